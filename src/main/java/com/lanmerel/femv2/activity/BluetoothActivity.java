/*
 * First screen of Bluetooth device setup: it shows a localized tip and animation, then leads to
 * BluetoothListActivity or, through the skip link, to RegisterActivity, passing on the FIRST_IN
 * flag each time.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.RegisterActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;

import pl.droidsonroids.gif.GifImageView;

public class BluetoothActivity extends BaseFragmentActivity {
    private boolean isFirstIn = false;
    public TextView jumpTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            isFirstIn = getIntent().getBooleanExtra("FIRST_IN", false);
        }
        setContentView(R.layout.activity_bluetooth_tip);
        initView();
        TextView tipTv = findViewById(R.id.tip);
        tipTv.setText(getString(R.string.initDevTip));
        // The skip link appears only during first setup.
        if (!isFirstIn) {
            jumpTv.setVisibility(View.GONE);
        }
        // Registered with AppContext, as BindDevActivity is, so AppContext can close it together
        // with the rest of the flow.
        AppContext.getInstance().put(this);
        // When getLanguageNO() returns LANGUAGE_NO_ENGLISH, the tip animation is replaced with the settingdev_en
        // image.
        if(LanguageChange.LANGUAGE_NO_ENGLISH==LanguageChange.getLanguageNO()){
            GifImageView tipsView = findViewById(R.id.settingdev);
            tipsView.setImageResource(R.mipmap.settingdev_en);
        }
    }

    public void initView() {
        jumpTv = findViewById(R.id.jumpTv);
    }

    /**
     * Moves on to BluetoothListActivity and keeps this screen on the back stack.
     */
    public void nextStep(View view) {
            Intent intent = new Intent(this, BluetoothListActivity.class);
            intent.putExtra("FIRST_IN", isFirstIn);
            startActivity(intent);
    }

    public void jumpStep(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("FIRST_IN", isFirstIn);
        startActivity(intent);
    }

    public void onClickBackImg(View view) {
        finish();
    }

    /**
     * The back key is ignored; only the back image closes the screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Wraps the base context with the saved language so the tip text matches the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
