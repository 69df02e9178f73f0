// Stand-in for the RongCloud IM SDK (io.rong.common.FileUtils): file Uri helpers of the file
// message classes (scheme checks, suffix, name/size/type of a file:// or content:// Uri).
package io.rong.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static boolean uriStartWithFile(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean uriStartWithContent(Uri uri) {
        return uri != null && "content".equalsIgnoreCase(uri.getScheme());
    }

    /** The text after the last '.' of the name, or "" when there is none. */
    public static String getSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1);
    }

    /** Name, size and suffix of the file behind the Uri, or null when it cannot be read. */
    public static FileInfo getFileInfoByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uriStartWithFile(uri)) {
            File file = new File(uri.getPath());
            if (!file.isFile()) {
                return null;
            }
            return new FileInfo(file.getName(), file.length(), getSuffix(file.getName()));
        }
        if (uriStartWithContent(uri) && context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    String name = nameIndex >= 0 ? cursor.getString(nameIndex) : uri.getLastPathSegment();
                    long size = sizeIndex >= 0 ? cursor.getLong(sizeIndex) : 0;
                    return new FileInfo(name, size, getSuffix(name));
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
