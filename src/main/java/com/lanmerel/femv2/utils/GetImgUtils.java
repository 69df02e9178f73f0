package com.lanmerel.femv2.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads photos from the system media store.
 */
public class GetImgUtils {
    private static final String TAG = "GetImgUtils";

    public static class ImgBean {
        /**
         * Absolute file path of the image.
         */
        public String imgUrl;

        public ImgBean(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /**
     * The most recently added photo whose file still exists, as a list of at most one entry.
     * Empty when there is none or the media store cannot be read (e.g. no storage permission).
     * Runs a content query, so call it off the main thread.
     */
    public static List<ImgBean> getLatestPhoto(Context context) {
        List<ImgBean> result = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return result;
            }
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows can outlive their files, so the first row with a real file wins.
                if (path != null && new File(path).isFile()) {
                    result.add(new ImgBean(path));
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getLatestPhoto failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
