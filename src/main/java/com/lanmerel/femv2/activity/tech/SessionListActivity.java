/*
 * Hosts a conversation list fragment in a frame layout. The screen orientation is taken from the
 * ORIENTATION extra, with portrait as the default. A back button finishes the activity. The
 * fragment is swapped into the container through a support FragmentTransaction.
 */
package com.lanmerel.femv2.activity.tech;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseFragmentActivity;
import com.lanmerel.femv2.fragment.MyRongConversationListFragment;

import io.rong.imlib.model.Conversation;

/**
 * 会话列表
 */
public class SessionListActivity extends BaseFragmentActivity {
    public static final String ORIENTATION = "orientation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_list);

        try {
            // The value is passed straight to setRequestedOrientation, so callers should send one
            // of the ActivityInfo SCREEN_ORIENTATION constants. A missing extra gives portrait.
            final int orientation = getIntent().getIntExtra(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MyRongConversationListFragment fragment = new MyRongConversationListFragment();

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("aaaconversationlist").appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //私聊
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .build();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so a fragment already in session_list_frame_layout, such as one
        // restored after recreation, is removed instead of stacked under the new one.
        transaction.replace(R.id.session_list_frame_layout, fragment);
        // Committing while allowing state loss avoids an IllegalStateException if the activity
        // state is already saved. The price is that the transaction may not survive a restore.
        transaction.commitAllowingStateLoss();
    }
}
