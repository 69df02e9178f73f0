/*
 * Lists File entries as rows of an icon and a name, choosing a folder or plain-file icon from
 * isDirectory. Rows are inflated once and reused through a Holder kept in the view tag. setData
 * and clear change the list in place and leave refreshing the view to the caller.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadingFileAdapter extends BaseAdapter{
    public static class Holder {
        private ImageView img;
        private TextView fileName;
    }
    private Context mContext;
    private List<File> mFiles = new ArrayList<>();
    public LoadingFileAdapter(Context context) {
        this.mContext = context;
    }
    /**
     * This constructor keeps the caller's list itself, so later setData and clear calls also
     * change that list.
     */
    public LoadingFileAdapter(Context context, List<File> files){
        this.mContext = context;
        this.mFiles = files;
    }
    public void setData(List<File> lists) {
        // Passing the adapter's own list here empties it, because clear runs before addAll copies.
        this.mFiles.clear();
        this.mFiles.addAll(lists);
    }
    public void clear() {
        this.mFiles.clear();
    }

    @Override
    public int getCount() {
        return this.mFiles.size();
    }

    @Override
    public File getItem(int position) {
        // An empty list yields null instead of an index error; any other out-of-range position
        // still throws from get.
        if(this.mFiles.size() == 0 ) return null;
        return this.mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(this.mContext).inflate(
                    R.layout.loading_file_item, null);
            holder = new Holder();
            holder.img = (ImageView) convertView.findViewById(R.id.load_img);
            holder.fileName = (TextView) convertView.findViewById(R.id.filename_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        File file = this.getItem(position);
        // Both branches set an icon, so a recycled row never keeps the previous file's image.
        if(file.isDirectory()){
            holder.img.setImageResource(R.mipmap.filepro);
        } else {
            holder.img.setImageResource(R.mipmap.normfile);
        }
        holder.fileName.setText(file.getName());
        return convertView;
    }
}
