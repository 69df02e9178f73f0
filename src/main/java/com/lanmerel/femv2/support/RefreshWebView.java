package com.lanmerel.femv2.support;

/**
 * EventBus event posted after the web cache is cleared; subscribers reload their web pages.
 */
public class RefreshWebView {
}
