/*
 * Lets a WebView show full-screen custom content by hiding the normal view and putting the
 * supplied view into a container, then reverses this on hide. It holds at most one custom view at
 * a time. Title and new-window events go to the hosting activity only if that activity implements
 * the nested Callback interface, which is checked once at construction.
 */
package com.lanmerel.femv2.support;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {
	private View mCustomView;
	private CustomViewCallback mCustomViewCallback;

	private ViewGroup viewContainer;
	private View normalView;
	private Activity activity;

	private Callback callback;

	public interface Callback {
		void onReceivedTitle(WebView view, String title);
		void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
	}

	public CustomWebChromeClient(ViewGroup viewContainer, View normalView, Activity activity) {
		super();
		this.viewContainer = viewContainer;
		this.normalView = normalView;
		this.activity = activity;

		// Otherwise callback stays null, so titles only reach the base class and window requests
		// fall back to the default handling.
		if(activity instanceof Callback) {
			this.callback = (Callback) activity;
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);

		// If a custom view is already shown, the new request is refused by telling its caller that
		// the view is hidden.
		if (mCustomView != null)
		{
			callback.onCustomViewHidden();
			return;
		}
		mCustomView = view;
		viewContainer.addView(mCustomView);
		mCustomViewCallback = callback;
		normalView.setVisibility(View.GONE);
		viewContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView()
	{
		// The normal view is restored before the null check, so a repeated hide still leaves it
		// visible.
		normalView.setVisibility(View.VISIBLE);
		if (mCustomView == null)
			return;

		mCustomView.setVisibility(View.GONE);
		viewContainer.removeView(mCustomView);
		mCustomViewCallback.onCustomViewHidden();
		mCustomView = null;
		viewContainer.setVisibility(View.GONE);
	}


	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if(callback != null) {
			callback.onReceivedTitle(view, title);
		}
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if(callback != null) {
			// Returning true tells WebView that the host will complete resultMsg.
			callback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			return true;
		} else {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
	}

}
