/*
 * Shows a grid or list of square images, one for each string in the inherited mObjects list. Each
 * string is turned into an image URL by RongYunServer.getAvatarUrl and loaded with Picasso, which
 * shows a loading image first and a failure image on error.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lanmerel.femv2.R;
import com.lanmerel.rong_yun_server.RongYunServer;

import java.util.List;

public class BrandListAdapter extends BaseArrayAdapter {

    ViewHolder viewHolder = null;

    private Context context;

    public  BrandListAdapter(Context context){
        super(context);
        this.context = context;
    }
    /**
     * Replaces the contents without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<String> data){
        mObjects.clear();
        mObjects.addAll(data);
    }

    public List<Object> getData(){
        return mObjects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int i) {
        return mObjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.brand_list_item, null);
            viewHolder.icon_img = (ImageView) convertView
                    .findViewById(R.id.icon_img);
            convertView.setTag(viewHolder);
            // The cell is sized to the parent's height in both width and height. With a parent 120
            // px tall, each cell is 120×120.
            convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getHeight(), parent.getHeight()));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Applied again on reuse, so recycled cells follow the parent's current height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getHeight(), parent.getHeight()));
        }
        convertView.setTag(viewHolder);
        // The item's toString() is the key passed to getAvatarUrl.
        String url = RongYunServer.getInstance().getAvatarUrl(mObjects.get(i).toString());
        Picasso.with(context).load(url).placeholder(R.mipmap.loading_img)
                .error(R.mipmap.load_img_failed).into(viewHolder.icon_img);

        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon_img;
    }
}
