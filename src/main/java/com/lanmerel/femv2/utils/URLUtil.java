/*
 * Builds portrait download and upload URLs by formatting string resources with a fixed host and
 * port.
 */
package com.lanmerel.femv2.utils;

import android.content.Context;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;

public class URLUtil {
	/**
	 * 取得头像下载的URL，使用AppContext实例.
	 * @param personalNumber
	 * @return
	 */
	public static String getDownloadPortraitUrl(String personalNumber) {
		// Uses the application-wide AppContext instance as the Context.
		return getDownloadPortraitUrl(AppContext.getInstance(), personalNumber);
	}

	public static String getDownloadPortraitUrl(Context context,String personalNumber) {
		return context.getString(R.string.portraitDownloadUrl, "www.portal.example", "20080", personalNumber, 1);
	}

	/**
	 * Uses the same resource as the personal download URL; only the id argument differs.
	 */
	public static String getGroupPortraitUrl(Context context, String groupId) {
		return context.getString(R.string.portraitDownloadUrl, "www.portal.example", "20080", groupId, 1);
	}

	public static String getUploadPortraitUrl(Context context) {
		return context.getString(R.string.portraitUploadUrl, "www.portal.example", "20080");
	}
}
