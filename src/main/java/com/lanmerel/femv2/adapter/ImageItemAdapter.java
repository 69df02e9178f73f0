package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.TranslateInfo;
import com.lanmerel.femv2.utils.URLUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of the chosen friends' avatars, one square image per TranslateInfo in mObjects. Cells are
 * built in code.
 */
public class ImageItemAdapter extends BaseArrayAdapter {

    private final Context mContext;

    public ImageItemAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Replaces the items and redraws. The list must be non-null.
     */
    public void setData(List<TranslateInfo> list) {
        mObjects.clear();
        mObjects.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public TranslateInfo getItem(int position) {
        return (TranslateInfo) mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        Picasso.with(mContext)
                .load(URLUtil.getDownloadPortraitUrl(mContext, getItem(position).getIcon()))
                .placeholder(R.mipmap.pictures_no)
                .error(R.mipmap.pictures_no)
                .into(imageView);
        return imageView;
    }
}
