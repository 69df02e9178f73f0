/*
 * Shows the welcome screen with three choices: register, log in, or skip to the main screen.
 * Registering and skipping store FIRST_IN as false in shared data, while logging in leaves it
 * unchanged. The activity is added to AppContext on create and removed on destroy.
 */
package com.lanmerel.femv2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.tech.LoginActivity;
import com.lanmerel.femv2.activity.tech.RegisterActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.utils.SharedDataManager;

public class WelcomePageActivity extends Activity {
    private TextView title;


    private static SharedDataManager.SharedData mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_page);

        AppContext.getInstance().put(this);
        title=findViewById(R.id.activity_title);
        title.setText(getResources().getString(R.string.string_welcome));
        mShare =SharedDataManager.crop().getSharedData(this);

    }

    public void onClickBackImg(View view){
        finish();
    }

    public  void onNewUserRegistration(View view){
        startActivity(new Intent(this, RegisterActivity.class));
        mShare.put("FIRST_IN", false);
    }
    public  void onLogin(View view){

        startActivity(new Intent(this, LoginActivity.class));
    }
    public  void onSkip(View view){

        // Goes straight to MainActivity without registering or logging in; this screen stays on
        // the back stack, since it is not finished here.
        startActivity(new Intent(this, MainActivity.class));
        mShare.put("FIRST_IN", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }
}
