package com.lanmerel.femv2.activity.tech;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseFragmentActivity;
import com.lanmerel.femv2.fragment.MyRongConversationListFragment;

/**
 * The conversation list opened from the shop page: hosts MyRongConversationListFragment, whose
 * own title bar gets a back button that closes this screen.
 */
public class ConversationListForshopActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list_forshop);

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v,
                                              @Nullable Bundle savedInstanceState) {
                // The fragment hides its back button in onViewCreated; this runs right after.
                View back = v.findViewById(R.id.setting_back);
                if (f instanceof MyRongConversationListFragment && back != null) {
                    back.setVisibility(View.VISIBLE);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }
        }, false);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.conversation_list_container, new MyRongConversationListFragment())
                    .commit();
        }
    }
}
