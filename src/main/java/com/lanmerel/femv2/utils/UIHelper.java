/*
 * Shows short toasts and starts activities from a Context, skipping the call when its inputs are
 * missing.
 */
package com.lanmerel.femv2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * UI Helper
 * 
 * 
 */
public class UIHelper {
	public static final String TAG = "UIHelper";
	
	public static final int REQUEST_CODE = 1;
	public static final int RESULT_OK = 0;
	
	public static void ToastMessage(Context cont, String msg) {
		if (cont != null && msg != null)
			Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Treated as a string resource id; zero or negative values show nothing.
	 */
	public static void ToastMessage(Context cont, int msg) {
		if (cont != null && msg > 0) {
			Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();			
		}
	}

	/**
	 * time is passed straight to Toast as its duration.
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		if (cont != null && msg != null) {
			Toast.makeText(cont, msg, time).show();			
		}
	}

	public static void showActivity(Context context, Class cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}
	
	public static void showActivityOnresult(Context context, Class cls, int requestCode) {
		Intent intent = new Intent(context, cls);
		// Only an Activity can start another for a result, so other contexts launch nothing.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
