/*
 * Notification settings screen: sets its title and, on request, opens this app's details page in
 * the system settings through SystemSettingsHelper; the back image closes it.
 */
package com.lanmerel.femv2.activity.tech;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.utils.SystemSettingsHelper;

public class NotificationActivity extends BaseActivity {

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initView();
    }

    public void onClickBackImg(View view) {
        finish();
    }

    public void initView() {
        title = (TextView) findViewById(R.id.activity_title);
        // The title text is set in code rather than taken from the layout.
        title.setText(getResources().getString(R.string.String_notification_settings));
    }

    public void onClickAppSettings(View view) {
        SystemSettingsHelper.openAppDetailsSettings(this);
    }
}
