/*
 * Lets the user choose between the Mini-ACDP and ACDP-II device, and stores the choice under
 * current_version_number in shared data. onCreate reads the stored value and marks the matching
 * image. The two tap handlers change only the mark and the pending value. The confirm button
 * writes that value and opens the welcome page on first launch, or the main screen otherwise.
 */
package com.lanmerel.femv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.utils.SharedDataManager;

public class SelectDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView btSure;
    public ImageView imageView1, imageView2;
    public String MiniACDP = "Mini-ACDP";
    public String ACDP_II = "ACDP-II";
    /**
     * The pending choice, written only by the confirm button; it starts as the stored value.
     */
    private int currentVersion = -1;
    private int version= -1;
    /**
     * Static, and replaced on each onCreate.
     */
    private static SharedDataManager.SharedData mShare;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        // Registered with AppContext here and removed again in onDestroy.
        AppContext.getInstance().put(this);

       mShare = SharedDataManager.crop().getSharedData(SelectDeviceActivity.this);
        version = mShare.get("current_version_number", -1);
        currentVersion = version;
        imageView1 = (ImageView) findViewById(R.id.imageview1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        btSure=(TextView) findViewById(R.id.bt_sure);
        btSure.setOnClickListener(this);
        // A stored ACDP_II value marks the second image. Any other value, including the default -1, marks the
        // first.
        if (version == ConstDefine.DeviceActionType.ACDP_II.getValue()) {
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.VISIBLE);
        } else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.GONE);
        }
    }

    public void changToAcdp1(View view) {
        changeVersion(MiniACDP);
    }

    public void changToAcdp2(View view) {
        changeVersion(ACDP_II);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_sure:
                // If neither option was tapped, currentVersion still holds the stored value, and
                // that is what gets stored.
                mShare.put("current_version_number",currentVersion);
                // KEY_FIRST_IN from the launching intent picks the next screen; this screen is not
                // finished.
                Intent intent=new Intent(SelectDeviceActivity.this, getIntent().getBooleanExtra(SplashActivity.KEY_FIRST_IN, false) ? WelcomePageActivity.class : MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void changeVersion(String versionName) {
        // Any string other than the two labels leaves the views and the pending value unchanged.
        if (MiniACDP.equals(versionName)) {
            imageView1.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.mipmap.icon_sure_select_device);
            imageView2.setVisibility(View.INVISIBLE);
            currentVersion = ConstDefine.DeviceActionType.MINI_ACDP.getValue();
        } else if (ACDP_II.equals(versionName)) {
            imageView2.setVisibility(View.VISIBLE);
            imageView2.setImageResource(R.mipmap.icon_sure_select_device);
            imageView1.setVisibility(View.INVISIBLE);
            currentVersion = ConstDefine.DeviceActionType.ACDP_II.getValue();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }
}
