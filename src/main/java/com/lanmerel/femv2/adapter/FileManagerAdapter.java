/*
 * Lists the entries of a File array as rows with an icon, a file name, a size and a last-modified
 * time. The three icon bitmaps are decoded once in the constructor and shared by every row.
 * setFileList swaps the array and triggers a refresh. getView reuses row views through a holder
 * and passes each File to bindItemData. That method picks the icon and shows either a size in
 * whole kilobytes or bytes, or a directory label, followed by the formatted timestamp.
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
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileManagerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null; getCount and getItem then report no rows.
     */
    private File[] fileList;
    private Bitmap zipBmp;
    private Bitmap fileBmp;
    private Bitmap folderBmp;
    private Context context;
    public FileManagerAdapter(File[] fileList , Context context ) {
        this.context = context;
        this.fileList = fileList;
        inflater = LayoutInflater.from(context);
        // Decoding here, once per adapter, avoids decoding a resource for every bound row.
        folderBmp =
                BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon_my_file_manager_folder);
        fileBmp =
                BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon_my_file_manager_file);
        zipBmp =
                BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon_my_file_zip);
    }

    public File[] getFileList() {
        return fileList;
    }

    public void setFileList(File[] fileList) {
        this.fileList = fileList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (fileList != null) ? fileList.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return (fileList != null) ? fileList[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("FM-Adapter" , "pos:"+position);
        View view = convertView;
        Holder holder ;
        // Only newly inflated rows look up their views. Recycled rows fetch the holder back from
        // their tag.
        if(convertView == null){
            holder = new Holder();
            view = inflater.inflate(R.layout.item_file_manager, null);
            bindItemView(holder, view);
            view.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }

        // Indexes the array directly, relying on the list asking only for positions below
        // getCount.
        File file = fileList[position];
        bindItemData(holder , file);

        return view;
    }

    private void bindItemData(Holder holder , File file){
        boolean isDir = file.isDirectory();
        // Sets the folder or file icon first. Then any name containing ".zip" anywhere, such as
        // "a.zip.txt" or a directory named "x.zip", switches to the zip icon.
        holder.fileIconView.setImageBitmap(isDir?folderBmp:fileBmp);
        if (file.getName().contains(".zip")){
            holder.fileIconView.setImageBitmap(zipBmp);
        }
        holder.fileNameView.setText(FileUtils.getFileName(file.getPath()));
        if (!isDir){
            // Sizes of 1024 bytes or more use integer division, so 1536 bytes shows "1 KB" and
            // 1023 bytes shows "1023 B".
            if(file.length() >= 1024){
                long fileLen = (file.length() / 1024);
                holder.fileSizeView.setText(String.format(Locale.ENGLISH ,"%d %s",fileLen, "KB"));
            }else {
                holder.fileSizeView.setText(String.format(Locale.ENGLISH , "%d %s",file.length(), "B"));
            }

        } else {
            // Directories show a localized label in place of a size.
            holder.fileSizeView.setText(context.getString(R.string.directory));
        }

        // File.lastModified gives epoch milliseconds, or 0 when unknown, in which case the epoch
        // is shown. A new formatter is built per bind and uses the device's default time zone.
        long lastModifiedDt = file.lastModified();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        String lastModify = fmt.format(lastModifiedDt);
        holder.lastModifiedView.setText(lastModify);
    }

    private void bindItemView(Holder holder,View convertView) {
        holder.fileIconView = (ImageView) convertView.findViewById(R.id.file_icon_v);
        holder.fileNameView = (TextView) convertView.findViewById(R.id.file_name_tv);
        holder.fileSizeView = (TextView) convertView.findViewById(R.id.file_size_tv);
        holder.lastModifiedView = (TextView) convertView.findViewById(R.id.file_datetime_tv);
    }

    final class Holder{
        ImageView fileIconView;
        TextView fileNameView;
        TextView fileSizeView;
        TextView lastModifiedView;

        public Holder(){
        }

    }
}
