package com.lanmerel.femv2.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.fragment.HelpDetailForLocalFragment;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;

/**
 * Help pages of one function row: hosts HelpDetailForLocalFragment for the help text file
 * "HELPTXT" under the function's "RelationPath", titled with the "title" extra (else help_title).
 */
public class HelpDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        AppContext.getInstance().put(this);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.activity_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.help_title) : title);

        if (savedInstanceState == null) {
            showHelp(getIntent().getStringExtra("HELPTXT"), getIntent().getStringExtra("RelationPath"));
        }
    }

    /**
     * Hosts the fragment for the help text file helpTxt under the folder relationPath (HelpActivity
     * puts both from its "addr" into the extras). newInstance stores the paths last shown; these
     * replace them, non-null as the fragment needs.
     */
    private void showHelp(String helpTxt, String relationPath) {
        HelpDetailForLocalFragment fragment = HelpDetailForLocalFragment.newInstance(null);
        fragment.getArguments().putString("HELPTXT", helpTxt == null ? "" : helpTxt);
        fragment.getArguments().putString("RelationPath", relationPath == null ? "" : relationPath);
        getSupportFragmentManager().beginTransaction().replace(R.id.help_detail_container, fragment).commit();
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
