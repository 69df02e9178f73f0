/*
 * Search screen whose content comes wholly from the activity_rong_search layout; the only
 * behaviour here is onClickBackImg closing it.
 */
package com.lanmerel.femv2.activity.tech;

import android.os.Bundle;
import android.view.View;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseFragmentActivity;

public class RongSearchActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_search);
    }

    public void onClickBackImg(View view) {
        finish();
    }
}
