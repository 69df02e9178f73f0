/*
 * Shows groups as rows with a name and a portrait image, using the mObjects list and mInflater
 * held by BaseArrayAdapter. setData replaces the list contents without calling
 * notifyDataSetChanged. getView binds each row's name and loads its avatar with Picasso, showing a
 * placeholder image while loading and on error.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.GroupInfo;
import com.lanmerel.femv2.utils.URLUtil;

import java.util.List;

public class GroupListAdapter extends BaseArrayAdapter {
	
	ViewHolder viewHolder = null;
	private Context context;

	public GroupListAdapter(Context context) {
		super(context);
		
		this.context = context;
	}
	
	public void setData(List<GroupInfo> groupList) {
		mObjects.clear();
		mObjects.addAll(groupList);
		
	}
	
	/**
	 * Returns the backing list itself, so any change the caller makes changes what the adapter
	 * shows.
	 */
	public List<Object> getData() {
		return mObjects;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so a position outside the list throws.
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friendlist_item,
					null);
			viewHolder.icon_img = (ImageView) convertView.findViewById(R.id.icon_img);
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.nick_name_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(viewHolder);
		
		GroupInfo groupInfo = (GroupInfo) getItem(position);

		String name = groupInfo.getName();
		
		viewHolder.groupName.setText(name);


		// The portrait URL is built from the group's avatar value through URLUtil, and one
		// placeholder image covers both loading and failed loads.
		Picasso.with(context).load(URLUtil.getDownloadPortraitUrl(getContext(), groupInfo.getAvatar())).placeholder(R.mipmap.pictures_no)
				.error(R.mipmap.pictures_no).into(viewHolder.icon_img);

		return convertView;
	}

	private static class ViewHolder {
		public ImageView icon_img;
		public TextView groupName;
	}
}
