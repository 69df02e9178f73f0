/*
 * Displays TranslateInfo entries, each row with a Picasso-loaded portrait, nickname, user name and
 * a checkbox that mirrors the entry's check flag. The entries live in the inherited mObjects list,
 * which setData refills in place. In multiselect mode the checkbox is visible but neither
 * clickable nor focusable, so taps go to the row and the box only shows isCheck.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.TranslateInfo;
import com.lanmerel.femv2.utils.URLUtil;

import java.util.List;

public class TranslateAdapter extends BaseArrayAdapter {

	Context mContext;
	boolean isMultiselect = false; 
	public TranslateAdapter(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Replaces the contents without notifying observers, so the caller must call
	 * notifyDataSetChanged afterward; a null list throws from addAll.
	 */
	public void setData(List<TranslateInfo> list) {
		mObjects.clear();
		mObjects.addAll(list);
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<Object> getData() {
		return mObjects;
	}
	
	/**
	 * Applies to rows only as they are next bound, so visible rows need a redraw.
	 */
	public void setMultiselect(boolean flag) {
		isMultiselect = flag;
	}
	
	public boolean isMultiselect() {
		return isMultiselect;
	}

	@Override
	public int getCount() {
		if (mObjects == null) {
			return 0;
		}
		return mObjects.size();
	}
	
	@Override
	public TranslateInfo getItem(int position) {
		return (TranslateInfo) mObjects.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_translate, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
			holder.nickNameTv = (TextView) convertView.findViewById(R.id.nick_name_tv);
			holder.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		TranslateInfo user = getItem(position);
		String nick = user.getNickName();
		String state = user.getUserName();
		boolean isChecked = user.isCheck();
		
		// The portrait URL is built by URLUtil from the adapter's context and the entry's icon,
		// with one image serving as both placeholder and failure fallback.
		Picasso.with(mContext).load(URLUtil.getDownloadPortraitUrl(getContext(),user.getIcon())).placeholder(R.mipmap.pictures_no).error(R.mipmap.pictures_no).into(holder.iconImg);
		
		holder.nickNameTv.setText(nick);
		holder.stateTv.setText(state);
		// Set on every bind so a recycled row never keeps another entry's check state.
		holder.check.setChecked(isChecked);
		
		// Example: with multiselect on, an entry whose isCheck is true shows a visible, ticked box
		// that cannot be clicked; with multiselect off the box is GONE and takes no space.
		if (isMultiselect()) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setFocusable(false);
			holder.check.setClickable(false);
		}else {
			holder.check.setVisibility(View.GONE);
			holder.check.setFocusable(true);
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView iconImg;
		TextView nickNameTv;
		TextView stateTv;
		CheckBox check;
	}

}
