/*
 * Shows an array of files as rows with an icon, a name, a size or directory label and a
 * modification time, and reports taps on a row's menu areas to one OnItemClick listener. The three
 * icon bitmaps are decoded once in the constructor and shared by all rows. getView reuses views
 * through a Holder filled by bindItemView, then bindItemData writes the current file into it and
 * rebinds the click handlers. setFileList swaps the array and refreshes the list at once.
 */
package com.lanmerel.femv2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyFileManagerAdapter extends BaseAdapter {

    /**
     * A null listener is allowed; taps then do nothing.
     */
    private OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    private File[] fileList;

    private Context context;
    private LayoutInflater inflater;
    private Bitmap folderBmp;
    private Bitmap fileBmp;
    private Bitmap zipBmp;


    public File[] getFileList() {
        // Returns the adapter's array itself, so writes into it show up on the next refresh.
        return fileList;
    }

    public void setFileList(File[] fileList) {
        this.fileList = fileList;
        // Notifying here makes the list call getCount and getView again for the new array.
        this.notifyDataSetChanged();
    }

    public MyFileManagerAdapter(File[] fileList, Context context) {
        this.context = context;
        this.fileList = fileList;
        inflater = LayoutInflater.from(context);
        // Decoding once per adapter avoids decoding the same bitmaps for each row.
        folderBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_my_file_manager_folder);
        fileBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_my_file_manager_file);
        zipBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_my_file_zip);
    }

    public int getCount() {
        return this.fileList != null ? this.fileList.length : 0;
    }

    public Object getItem(int position) {
        return this.fileList != null ? this.fileList[position] : null;
    }

    public long getItemId(int position) {
        return position;
    }

    final class Holder {
        LinearLayout llItemMenu;
        TextView fileNameView;
        TextView lastModifiedView;
        TextView fileSizeView;
        ImageView fileIconView;
        ImageView ivMenu;

        public Holder() {

        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Log.e("FM-Adapter", "pos:" + position);

        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_my_file_manager, null);
            this.bindItemView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Unlike getItem, this indexes fileList directly, so it relies on getCount having reported
        // rows from a non-null array.
        this.bindItemData(holder, this.fileList[position]);
        return convertView;
    }

    private void bindItemData(final Holder holder, final File f) {

        boolean isDir = f.isDirectory();

        holder.fileIconView.setImageBitmap(isDir ? folderBmp : fileBmp);

        // The zip icon replaces the folder or file icon for any name containing ".zip" anywhere,
        // so "a.zip.bak" or a directory named "x.zip" also gets it.
        if (f.getName().contains(".zip")) {
            holder.fileIconView.setImageBitmap(zipBmp);
        }
        holder.fileNameView.setText(FileUtils.getFileName(f.getPath()));
        if (!isDir) {
            // sizeOf gives the byte count and byteCountToDisplaySize turns it into a whole-unit
            // label rounded down, so 1536 bytes shows as "1 KB".
            String fileSize = org.apache.commons.io.FileUtils.byteCountToDisplaySize(org.apache.commons.io.FileUtils.sizeOf(f));
            holder.fileSizeView.setText(fileSize);

        } else {
            holder.fileSizeView.setText(context.getString(R.string.directory));
        }

        long lastModified = f.lastModified();
        // The English locale keeps the output the same whatever the device language is.
        String datetime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(lastModified);
        holder.lastModifiedView.setText(datetime);

        // Both listeners are set on every bind and capture this file, so a recycled row reports
        // the file it shows now rather than the one it showed before.
        holder.llItemMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClick != null) {
                    onItemClick.OnClickResult(holder.llItemMenu,f);
                }
            }
        });
        holder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClick != null) {
                    onItemClick.OnClickResult(holder.ivMenu,f);
                }
            }
        });
    }

    private void bindItemView(Holder holder, View convertView) {
        holder.fileIconView = (ImageView) convertView.findViewById(R.id.file_icon_v);
        holder.fileNameView = (TextView) convertView.findViewById(R.id.file_name_tv);
        holder.fileSizeView = (TextView) convertView.findViewById(R.id.file_size_tv);
        holder.lastModifiedView = (TextView) convertView.findViewById(R.id.file_datetime_tv);
        holder.llItemMenu = (LinearLayout) convertView.findViewById(R.id.ll_item_menu);
        holder.ivMenu = (ImageView) convertView.findViewById(R.id.iv_menu);
    }

    public interface OnItemClick {
        void OnClickResult(View view, File file);
    }

}
