/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform). The real SDK hands the share to the
 * target app (e.g. WeChat), which is not available here. This stand-in checks the share
 * parameters, logs the share and reports it to the PlatformActionListener as the SDK would: a
 * complete share (with the shared fields as the result map) or an error for unusable
 * parameters, always asynchronously on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
    private static final String TAG = "ShareSDK";

    /** Share type: a web page link with title and text. */
    public static final int SHARE_WEBPAGE = 4;

    /** Action code passed to the listener for a share. */
    static final int ACTION_SHARE = 9;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shares sp and reports the outcome later on the main thread.
     */
    public void share(final ShareParams sp) {
        final PlatformActionListener l = listener;
        final HashMap<String, Object> result = new HashMap<>();
        final Throwable error = check(sp);
        if (error == null) {
            result.put("title", sp.title);
            result.put("text", sp.text);
            result.put("url", sp.url);
            result.put("shareType", sp.shareType);
            Log.i(TAG, getName() + " share: " + result);
        } else {
            Log.w(TAG, getName() + " share rejected: " + error.getMessage());
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (error == null) {
                    l.onComplete(Platform.this, ACTION_SHARE, result);
                } else {
                    l.onError(Platform.this, ACTION_SHARE, error);
                }
            }
        });
    }

    private static Throwable check(ShareParams sp) {
        if (sp == null) {
            return new IllegalArgumentException("no share parameters");
        }
        if (sp.shareType == SHARE_WEBPAGE && TextUtils.isEmpty(sp.url)) {
            return new IllegalArgumentException("a web page share needs a url");
        }
        if (TextUtils.isEmpty(sp.title) && TextUtils.isEmpty(sp.text) && TextUtils.isEmpty(sp.url)) {
            return new IllegalArgumentException("nothing to share");
        }
        return null;
    }

    public static class ShareParams {
        private String text;
        private String title;
        private String url;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
