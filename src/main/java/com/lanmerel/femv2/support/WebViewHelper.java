/*
 * Configures WebView settings and clears the app's cache folders off the calling thread.
 * setWebViewSettings edits the settings it is given in place and returns them for chaining.
 * clearWebViewCache hands its work to the shared executor, returns at once, and reports only
 * through the optional callback.
 */
package com.lanmerel.femv2.support;

import android.content.Context;
import android.webkit.WebSettings;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.utils.FileUtils;

public class WebViewHelper {

    private static final String TAG = "WebViewHelper";
    private static final String DB_CACHE_FILE_WEB_VIEW = "webview.db";
    private static final String DB_CACHE_FILE_WEB_VIEW_CACHE = "webviewCache.db";
    private static final String URL_CACHE_FILE = "webviewCache";


    /**
     * Applies the standard WebView settings (JavaScript, zoom, file access, DOM and database storage).
     * @param set the settings to configure
     * @return the same settings instance
     */
    public static WebSettings setWebViewSettings(WebSettings set){

        set.setJavaScriptEnabled(true);

        // Together with the automatic-open flag below, window.open requests go to the
        // WebChromeClient's onCreateWindow instead of loading in this view.
        set.setSupportMultipleWindows(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        // Pinch zoom still works; only the on-screen zoom buttons are hidden.
        set.setDisplayZoomControls(false);
        set.setAllowFileAccess(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setPluginState(WebSettings.PluginState.ON);

        set.setDatabaseEnabled(true);
        set.setDomStorageEnabled(true);
        return set;
    }

    public static void clearWebViewCache(final Context context, final ClearWebViewCacheCallback cacheCallback){
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // A folder that does not exist is skipped rather than treated as an error;
                    // getDir creates the private 'cache' folder if it is absent.
                    String cache_db = context.getCacheDir().getAbsolutePath();
                    if (FileUtils.isFolderExist(cache_db)) {
                        FileUtils.clearDirStake(cache_db);
                    }
                    String cache_dir = context.getDir("cache", Context.MODE_PRIVATE).getPath();
                    if(FileUtils.isFolderExist(cache_dir)){
                        FileUtils.clearDirStake(cache_dir);
                    }
                    if(cacheCallback != null){
                        cacheCallback.onResult();
                    }
                } catch (Exception e) {
                    // Any exception, even one thrown by onResult, stops the remaining steps, and
                    // its message, which may be null, goes to onError.
                    e.printStackTrace();
                    if(cacheCallback != null){
                        cacheCallback.onError(e.getMessage());
                    }
                }
            }
        });

    }


    public interface ClearWebViewCacheCallback{
        void onResult();
        void onError(String error);
    }

}
