package com.lanmerel.femv2.activity.tech;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseFragmentActivity;
import com.lanmerel.femv2.fragment.RongConversationListFragment;

import io.rong.imlib.model.Conversation;

public class ConversationServiceListActivity extends BaseFragmentActivity {

    private boolean isSaleList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_service_list);
        // With no extra in the intent the flag stays false, so the technician title and list are
        // used.
        isSaleList = getIntent().getBooleanExtra("arg_is_sale_key", false);

        String title = isSaleList ? getString(R.string.conversation_item_salesmen) : getString(R.string.conversation_item_technician);
        TextView titleView = findViewById(R.id.activity_title);

        titleView.setText(title);

        updateView();
    }

    public void onClickBackImg(View view) {
        this.finish();
    }

    private void updateView() {
        RongConversationListFragment fragment = RongConversationListFragment.newInstance(false, isSaleList);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("aaaaconversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        fragment.setUri(uri);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add keeps a single list fragment in the container;
        // commitAllowingStateLoss lets the commit run even after state has been saved, at the cost
        // of the change not being restored.
        transaction.replace(R.id.conversation_list_fl, fragment);
        transaction.commitAllowingStateLoss();
    }


}
