/*
 * Lets the user edit a service description received under DESC_KEY and hands the edited text back
 * to the caller. onCreate fills the field and presets RESULT_CANCELED, so leaving by any route
 * other than a valid submit reports a cancel. onClick rejects blank text or text over 120
 * characters with a toast, and only then returns RESULT_OK with the text under the same DESC_KEY.
 */
package com.lanmerel.femv2.activity.tech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.ToastUtil;

public class ServerDescripActivity extends BaseActivity {
    public static final String DESC_KEY = "desc_key";

    public EditText mDescEt;
    public Button mBtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serverdescrip);
        initView();
        // Preset before any user action, so the back key or the setting_img branch finishes with
        // RESULT_CANCELED and no data.
        setResult(Activity.RESULT_CANCELED);

        String descrip = getIntent().getStringExtra(DESC_KEY);

        mDescEt.setText(descrip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initView() {
        mDescEt = (EditText) findViewById(R.id.descrip_et);
        mBtnSubmit = (Button) findViewById(R.id.submit_server_bt);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_img) {
            finish();
        } else if (id == R.id.submit_server_bt) {
            String descrip = mDescEt.getText().toString();

            // Trimming only decides whether the text is blank. The untrimmed text is what gets
            // measured and returned.
            if (TextUtils.isEmpty(descrip.trim())) {
                ToastUtil.showTipMessage(this, getString(R.string.serviceIntroductionEmpty));
                return;
            }

            // The limit counts the untrimmed string. For example, 118 letters plus 3 trailing
            // spaces make 121 characters and are rejected.
            if (descrip.length() > 120) {
                ToastUtil.showTipMessage(this, getString(R.string.serviceIntroductionTooLong));
                return;
            }

            Intent intent = new Intent();
            intent.putExtra(DESC_KEY, descrip);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the language from LanguageChange before the activity
        // attaches to it, and the toast strings are then read from this context.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
