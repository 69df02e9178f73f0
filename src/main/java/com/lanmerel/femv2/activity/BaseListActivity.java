package com.lanmerel.femv2.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;

import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;

/**
 * Base of the app's list screens: a ListActivity (the layout holds a ListView with the id
 * android:id/list, rows are clicked through onListItemClick) in the app's language, tracked by
 * AppContext while it exists.
 */
public class BaseListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().put(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().popActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
