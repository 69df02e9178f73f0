package com.lanmerel.femv2.ui.webview;

/**
 * Passed to a JS-bridge method so it can hand its result back to the page's JavaScript callback.
 */
public interface CompletionHandler {
    void complete(String retValue);
}
