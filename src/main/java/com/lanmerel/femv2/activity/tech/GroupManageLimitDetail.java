/*
 * Shows a notice that an administrator has restricted the user in a group, and lets the user open
 * a private chat with that administrator. onCreate fills four text views from intent extras and
 * keeps adminId and adminName for contact(). The back key is ignored, so goBack is the one method
 * here that finishes the screen.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseActivity;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class GroupManageLimitDetail extends BaseActivity {
    /**
     * Intent extra keys that callers use to fill this screen.
     */
    public static final String ADMIN_NAME = "admin_name";
    public static final String ADMIN_ID = "admin_id";
    public static final String ADMIN_ICO = "admin_ico";
    public static final String EVENT_STMT = "event_stmt";
    public static final String REASON_STMT = "reason_stmt";

    private String adminId;
    private String adminName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage_limit_detail);
        try {
            Intent intent = getIntent();

            // The admin id arrives as an int and is stored as a String because RongIM conversation
            // targets are strings; a missing extra becomes "0".
            adminId = String.valueOf(intent.getIntExtra(ADMIN_ID, 0));
            adminName = intent.getStringExtra(ADMIN_NAME);

            // The text is the admin name followed by the administrator label in parentheses; a
            // null name is formatted as the text "null".
            String adminInfo = String.format("%s(%s)",
                    adminName, getString(R.string.administrator));

            TextView infoView = findViewById(R.id.textViewAdmin);
            infoView.setText(adminInfo);

            infoView = findViewById(R.id.textViewInfo);
            infoView.setText(intent.getStringExtra(EVENT_STMT));

            infoView = findViewById(R.id.textViewReason);
            infoView.setText(String.format("%s:", getString(R.string.groupUserEventReason)));

            infoView = findViewById(R.id.textViewReasonStmt);
            infoView.setText(intent.getStringExtra(REASON_STMT));

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Opens a private RongIM chat with the admin read in onCreate; the View parameter is the
     * signature Android needs for a click handler named in a layout.
     */
    public void contact(View v) {
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, adminId, adminName);
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
