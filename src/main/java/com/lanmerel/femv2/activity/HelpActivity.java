package com.lanmerel.femv2.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.fragment.HelpDetailForLocalFragment;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.log.FLog;

/**
 * Help asked for by a function page (JS command 3038): "addr" is the page's helpFileIndex, the
 * help text file under the language's Diagnosis folder, shown by HelpDetailForLocalFragment.
 * The "json" and "callback" extras of the request are only logged.
 */
public class HelpActivity extends BaseFragmentActivity {
    private static final String TAG = "HelpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        AppContext.getInstance().put(this);
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.help_title));

        String addr = getIntent().getStringExtra("addr");
        FLog.log(TAG, "onCreate", "addr:" + addr + ", json:" + getIntent().getStringExtra("json")
                + ", callback:" + getIntent().getStringExtra("callback"));
        if (savedInstanceState == null) {
            // The fragment joins Diagnosis, RelationPath and HELPTXT and needs both non-empty:
            // "Demo/help.txt" is the file help.txt of the folder Demo.
            int cut = addr == null ? -1 : addr.lastIndexOf('/');
            HelpDetailForLocalFragment fragment = HelpDetailForLocalFragment.newInstance(null);
            fragment.getArguments().putString("HELPTXT", cut < 0 ? (addr == null ? "" : addr) : addr.substring(cut + 1));
            fragment.getArguments().putString("RelationPath", cut < 0 ? "" : addr.substring(0, cut));
            getSupportFragmentManager().beginTransaction().replace(R.id.help_detail_container, fragment).commit();
        }
    }

    /**
     * The fragment puts its pager on the back stack; back closes the whole screen instead of
     * leaving it empty.
     */
    @Override
    public void onBackPressed() {
        finish();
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
