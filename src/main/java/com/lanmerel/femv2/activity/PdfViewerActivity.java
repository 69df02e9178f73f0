package com.lanmerel.femv2.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.log.FLog;

import java.io.File;
import java.io.IOException;

/**
 * Shows the user agreement PDF of the current language (ConstDefine.TECH_XIE_YI_CH or _EN). The
 * file is downloaded into the cache, and its pages are drawn with PdfRenderer one under the other.
 * When the download fails, a copy kept from an earlier download is shown; with none, an error
 * text.
 */
public class PdfViewerActivity extends BaseActivity {
    private static final String TAG = "PdfViewerActivity";

    private LinearLayout mPagesLayout;
    private ProgressBar mProgressBar;
    private TextView mErrorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        AppContext.getInstance().put(this);
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.pdf_viewer_title));
        mPagesLayout = findViewById(R.id.pdf_pages_layout);
        mProgressBar = findViewById(R.id.pdf_progress);
        mErrorTv = findViewById(R.id.pdf_error_tv);

        final String url = ServerConf.toDevServer(LanguageChange.getLanguageNO() == LanguageChange.LANGUAGE_NO_CHINA
                ? ConstDefine.TECH_XIE_YI_CH : ConstDefine.TECH_XIE_YI_EN);
        final File file = new File(getCacheDir(), "agreement_" + LanguageChange.getLanguageNO() + ".pdf");
        final int width = getResources().getDisplayMetrics().widthPixels;
        AppContext.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        HttpUtils.download(url, file);
                    } catch (Exception e) {
                        FLog.log(TAG, "download", url + " failed: " + e.getMessage());
                        if (!file.isFile()) {
                            throw e;
                        }
                    }
                    render(file, width);
                } catch (Exception e) {
                    Log.e(TAG, "cannot show " + url, e);
                    showError();
                }
            }
        });
    }

    /**
     * Draws every page at the screen width on white, on the calling thread, handing each one to
     * the screen as soon as it is drawn.
     */
    private void render(File file, int width) throws IOException {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer;
        try {
            renderer = new PdfRenderer(fd);
        } catch (IOException | RuntimeException e) {
            fd.close();
            throw e;
        }
        try {
            int count = renderer.getPageCount();
            if (count < 1) {
                throw new IOException("no pages in " + file);
            }
            for (int i = 0; i < count && !isFinishing(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                try {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    showPage(bitmap);
                } finally {
                    page.close();
                }
            }
        } finally {
            // Also closes fd.
            renderer.close();
        }
    }

    private void showPage(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                ImageView imageView = new ImageView(PdfViewerActivity.this);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(bitmap);
                mPagesLayout.addView(imageView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    private void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mPagesLayout.removeAllViews();
                mErrorTv.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onClickBackImg(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
