/*
 * Resolves a content Uri to a file path through the MediaStore DATA column, and can turn that path
 * into a file Uri.
 */
package com.lanmerel.femv2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import java.io.File;

public class UriUtils {
	public static String getFilePathFromContentUri(Uri selectedVideoUri,  ContentResolver contentResolver) {
		String filePath = null;
		String[] filePathColumn = { MediaColumns.DATA };
		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
		if (cursor != null) {
			try {
				// Only the first row is read; a null or empty cursor leaves the path null.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);  
					filePath = cursor.getString(columnIndex);
				}
			} finally {
				// Closed in finally so that a missing column, which throws, still releases the
				// cursor.
				cursor.close();
			}
		}
		return filePath;
	}

	public static Uri convertContentUriToFileUri(Context context, Uri contentUri) {
		String filePath = UriUtils.getFilePathFromContentUri(contentUri, context.getContentResolver());
		if (filePath != null) {
			File file = new File(filePath);
			return Uri.fromFile(file);
		}
		return null;
	}
}
