package com.lanmerel.femv2.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.UIHelper;
import com.lanmerel.log.FLog;

/**
 * A learning page (e.g. a pushed learning message) in a WebView: the "load_url_key" extra is the
 * page. The title bar shows the page's own title. Back goes back in the page history first. When
 * opened for a push message ("ispushmsg" "1") as the only screen of its task, closing it opens the
 * main screen.
 */
public class LearnDetailActivity extends BaseActivity {
    private static final String TAG = "LearnDetailActivity";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitleTv;
    private TextView mErrorTv;
    private String mIsPushMsg;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_detail);
        AppContext.getInstance().put(this);
        mTitleTv = findViewById(R.id.activity_title);
        mTitleTv.setText(getString(R.string.learn_detail_title));
        mProgressBar = findViewById(R.id.learn_progress);
        mErrorTv = findViewById(R.id.learn_error_tv);
        mWebView = findViewById(R.id.learn_webview);

        String url = getIntent().getStringExtra("load_url_key");
        mIsPushMsg = getIntent().getStringExtra("ispushmsg");
        FLog.log(TAG, "onCreate", url);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mErrorTv.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself counts; a missing picture or script leaves it shown.
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    mTitleTv.setText(title);
                }
            }
        });

        if (TextUtils.isEmpty(url)) {
            showError();
        } else {
            mWebView.loadUrl(url);
        }
    }

    private void showError() {
        mProgressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mErrorTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            close();
        }
    }

    public void onClickBackImg(View view) {
        close();
    }

    private void close() {
        if ("1".equals(mIsPushMsg) && isTaskRoot()) {
            UIHelper.showActivity(this, MainActivity.class);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
