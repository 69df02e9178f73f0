package com.lanmerel.femv2.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: scaling and saving to a file.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Returns bitmap scaled to newWidth x newHeight (aspect ratio not kept).
     */
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes bitmap to dirPath + name, creating the folder if needed. dirPath ends with a
     * separator. A name ending in .jpg or .jpeg is written as JPEG, any other as PNG. A null
     * bitmap or a write error is only logged.
     */
    public static void saveBitmap(Bitmap bitmap, String dirPath, String name) {
        if (bitmap == null) {
            Log.w(TAG, "saveBitmap: no bitmap for " + name);
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "saveBitmap: cannot create " + dirPath);
            return;
        }
        String lower = name.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
