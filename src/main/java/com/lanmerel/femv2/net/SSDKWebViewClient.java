/*
 * Wraps an optional WebViewClient set through setWebViewClient, handles two URL schemes itself and
 * forwards the other callbacks it overrides to that client. When no client is set, request-style
 * callbacks refuse: redirect loops and form resubmissions send their cancel message, and SSL
 * errors and HTTP auth requests are cancelled. Page finish also closes the progress dialog that
 * showProcessState builds from the Context given to setContext. File chooser requests store the
 * page's callback and launch an image picker from the Activity given to setActivity, so that
 * Activity must be set before a chooser opens; the getters hand the stored callback back for
 * delivering the result.
 */
package com.lanmerel.femv2.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmerel.femv2.ui.dlg.BusinessStateDlg;

public class SSDKWebViewClient extends WebViewClient{

    /**
     * Same names and values as the error codes WebViewClient passes to onReceivedError.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_HOST_LOOKUP = -2;
    public static final int ERROR_UNSUPPORTED_AUTH_SCHEME = -3;
    public static final int ERROR_AUTHENTICATION = -4;
    public static final int ERROR_PROXY_AUTHENTICATION = -5;
    public static final int ERROR_CONNECT = -6; 
    public static final int ERROR_IO = -7;
    public static final int ERROR_TIMEOUT = -8;
    public static final int ERROR_REDIRECT_LOOP = -9;
    public static final int ERROR_UNSUPPORTED_SCHEME = -10; 
    public static final int ERROR_FAILED_SSL_HANDSHAKE = -11;
    public static final int ERROR_BAD_URL = -12;
    public static final int ERROR_FILE = -13;
    public static final int ERROR_FILE_NOT_FOUND = -14;
    public static final int ERROR_TOO_MANY_REQUESTS = -15;

    /**
     * Null means each callback takes its own fallback branch instead of delegating.
     */
    private WebViewClient wbClient;
    private ShareSDKUtils shareSDK;

    /**
     * Set by onPageStarted when one of the listed start pages begins loading; nothing in this
     * class resets it.
     */
    boolean isFirstOpen = false;

    public SSDKWebViewClient(ShareSDKUtils ssdk) {
        shareSDK = ssdk;
    }

    /**
     * Until this is set, showProcessState cannot build its dialog and does nothing.
     */
    private Context mContent;
    public void setContext(Context context){
        this.mContent = context;
    }

    /**
     * Launches the image picker, so the picker's result comes back to this Activity.
     */
    private Activity mActivity;
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Filled by the openFileChooser overloads (one Uri); the array form below is filled by
     * onShowFileChooser.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public void setValueCallback(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
    }

    public void setValueCallbackList(ValueCallback<Uri[]> uploadMsgAboveL){
        this.uploadMessageAboveL = uploadMsgAboveL;
    };

    public ValueCallback<Uri[]> getValueCallbackList(){
        return uploadMessageAboveL;
    }

    public ValueCallback<Uri> getValueCallback() {
        return uploadMessage;
    }

    public void setWebViewClient(WebViewClient wbClient) {
        this.wbClient = wbClient;
    }


    /**
     * Built lazily on the first showProcessState call that has a context, then reused for later
     * calls.
     */
    private BusinessStateDlg stateDlg;

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // The init URL is a signal to shareSDK, not a page: onInit runs, and returning true keeps
        // the WebView from loading it.
        if(url.startsWith("sharesdk://init")) {
            shareSDK.onInit();
            return true;
        } else if (url.startsWith("weixin://wap/pay")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().getApplicationContext().startActivity(intent);
            return true;
        } else if(wbClient != null) {
            return wbClient.shouldOverrideUrlLoading(view, url);
        }
        // False lets the WebView load the URL itself.
        return false;

    }
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap icon) {
        if ( !isFirstOpen && null != url && (url.contains("http://203.0.113.10:9902/phone/index.html#/") ||
                url.contains("http://www.service-three.example/cn/Functionch.html")|| url.contains("http://www.service-three.example/"))) {
            isFirstOpen = true;
        }
        // An init URL reaching page start is consumed here, and the delegate never sees it.
        if (url.startsWith("sharesdk://init")) {
                shareSDK.onInit();
        } else if (wbClient != null) {
            wbClient.onPageStarted(view, url, icon);

        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        // Dismissed before delegating, so the dialog closes even when no delegate is set.
        dismissProcessState();
        if(wbClient != null) {
            wbClient.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        if(wbClient != null) {
            wbClient.onLoadResource(view, url);
        }
    }

    @Override
    public void onTooManyRedirects(final WebView view, final Message cancelMsg, final Message continueMsg) {
        if(wbClient != null) {
            wbClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            // Sending cancelMsg stops following the redirects.
            cancelMsg.sendToTarget();
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        if(wbClient != null) {
            wbClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        if(wbClient != null) {
            wbClient.onFormResubmission(view, dontResend, resend);
        } else {
            // Sending dontResend means the form data is not posted again.
            dontResend.sendToTarget();
        }
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        if(wbClient != null) {
            wbClient.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        if(wbClient != null) {
            wbClient.onReceivedSslError(view, handler, error);
        } else {
            // cancel() aborts the load instead of going on past the certificate error.
            handler.cancel();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        if(wbClient != null) {
            wbClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            // cancel() declines the credentials request, so the page is not authenticated.
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
        if(wbClient != null) {
            return wbClient.shouldOverrideKeyEvent(view, event);
        }
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
        if(wbClient != null) {
            wbClient.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
        if(wbClient != null) {
            wbClient.onScaleChanged(view, oldScale, newScale); 
        }
    }

    /**
     * The first call that has a context creates the dialog; later calls only change the message,
     * and show() is skipped while it is visible, so repeated calls never stack dialogs.
     */
    public void showProcessState(String msg){
        if (null != mContent && null == stateDlg){
            stateDlg = new BusinessStateDlg(mContent);
        }
        if (null == stateDlg){
            return;
        }
        stateDlg.setCancelable(true);
        stateDlg.setMessage(msg);
        if (!stateDlg.isShowing()){
            stateDlg.show();
        }
    }

    public void dismissProcessState(){
        if (null != stateDlg && stateDlg.isShowing()){
            stateDlg.dismiss();
        }
    }

    /**
     * Each overload ignores its accept type and capture arguments and opens the same image picker.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
        this.openImageChooserActivity();
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        this.uploadMessage = uploadMsg;
        this.openImageChooserActivity();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.uploadMessage = uploadMsg;
        this.openImageChooserActivity();
    }

    /**
     * Returning true tells the WebView this client takes charge of filePathCallback, which is
     * stored for the host to complete later.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.uploadMessageAboveL = filePathCallback;
        this.openImageChooserActivity();

        return true;
    }

    /**
     * Asks for any openable image through the system chooser, started for a result with request
     * code 10000 on mActivity.
     */
    private void openImageChooserActivity() {
        Intent intnet = new Intent(Intent.ACTION_GET_CONTENT);
        intnet.addCategory(Intent.CATEGORY_OPENABLE);
        intnet.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intnet, "Image Chooser"), 10000);
    }
}
