package com.lanmerel.femv2.net;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmerel.log.FLog;

/**
 * Hooks the share bridge into a web page. prepare() puts an SSDKWebViewClient in front of the
 * page's own client: it catches the "sharesdk://init" request the page sends when it wants
 * sharing, and passes every other event on to the page's client.
 */
public class ShareSDKUtils {
    private static final String TAG = "ShareSDKUtils";

    private final WebView mWebView;
    private volatile boolean mInitialized;

    private ShareSDKUtils(WebView webView) {
        mWebView = webView;
    }

    /**
     * Replaces the web view's client with an SSDKWebViewClient that forwards to client (may be
     * null) and enables JavaScript, which the page's share calls need.
     */
    public static void prepare(WebView webView, WebViewClient client) {
        ShareSDKUtils utils = new ShareSDKUtils(webView);
        SSDKWebViewClient wrapper = new SSDKWebViewClient(utils);
        wrapper.setWebViewClient(client);
        Context context = webView.getContext();
        wrapper.setContext(context);
        if (context instanceof Activity) {
            // The file chooser of the wrapper starts its picker from this activity.
            wrapper.setActivity((Activity) context);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(wrapper);
    }

    /**
     * Called when the page asks for the share bridge ("sharesdk://init"). The first call marks the
     * bridge ready; repeated requests (the page may send one per load) are only logged.
     */
    public void onInit() {
        if (mInitialized) {
            FLog.log(TAG, "share bridge already initialised for " + mWebView.getUrl());
            return;
        }
        mInitialized = true;
        FLog.log(TAG, "share bridge initialised for " + mWebView.getUrl());
    }
}
