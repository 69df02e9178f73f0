/*
 * Shows the aircraft authorization sharing page: a titled screen with two buttons, one opening
 * GenerateAuthSynchronizationCodeActivity and the other
 * SynchronizeAuthorizationInformationActivity.
 */
package com.lanmerel.femv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;

/**
 * 飞机授权信息分享页面
 */
public class AuthorizeShareInformationActivity extends BaseActivity {

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_share_information);

        mTitle = findViewById(R.id.activity_title);
        mTitle.setText(getResources().getString(R.string.string_aircraft_authorization_title));

        // Each button only starts its target screen without finishing this one, so this page stays
        // underneath on the back stack.
        findViewById(R.id.bt_generate_authorization_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorizeShareInformationActivity.this, GenerateAuthSynchronizationCodeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.bt_synchronization_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorizeShareInformationActivity.this, SynchronizeAuthorizationInformationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Closes this page and returns to the screen below it.
     */
    public void onClickBackImg(View view) {
        finish();
    }
}
