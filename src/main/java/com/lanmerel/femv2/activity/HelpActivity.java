package com.lanmerel.femv2.activity;

import android.os.Bundle;

import com.lanmerel.log.FLog;

/**
 * Help asked for by a function page (JS command 3038): "addr" is the page's helpFileIndex, the
 * help text file under the language's Diagnosis folder, shown by HelpDetailForLocalFragment as
 * HelpDetailActivity shows it (no "title" extra: titled help_title).
 * The "json" and "callback" extras of the request are only logged.
 */
public class HelpActivity extends HelpDetailActivity {
    private static final String TAG = "HelpActivity";

    /**
     * The fragment joins Diagnosis, RelationPath and HELPTXT and needs both non-empty:
     * "Demo/help.txt" is the file help.txt of the folder Demo; HelpDetailActivity reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String addr = getIntent().getStringExtra("addr");
        FLog.log(TAG, "onCreate", "addr:" + addr + ", json:" + getIntent().getStringExtra("json")
                + ", callback:" + getIntent().getStringExtra("callback"));
        int cut = addr == null ? -1 : addr.lastIndexOf('/');
        getIntent().putExtra("HELPTXT", cut < 0 ? addr : addr.substring(cut + 1));
        getIntent().putExtra("RelationPath", cut < 0 ? "" : addr.substring(0, cut));
        super.onCreate(savedInstanceState);
    }
}
