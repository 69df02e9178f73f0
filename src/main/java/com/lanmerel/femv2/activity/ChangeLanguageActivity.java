package com.lanmerel.femv2.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.log.FLog;

/**
 * Lists the languages of R.array.languageList (in the order of LanguageChange's language numbers)
 * with the current one checked. Choosing another one stores it and restarts the app in it.
 */
public class ChangeLanguageActivity extends BaseActivity {
    private static final String TAG = "ChangeLanguageActivity";
    private static final String[] LANGUAGES = {LanguageChange.CHANGE_LANGUAGE_CHINA, LanguageChange.CHANGE_LANGUAGE_ENGLISH};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        AppContext.getInstance().put(this);
        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.string_language_setting));

        ListView listView = findViewById(R.id.language_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.languageList)));
        listView.setItemChecked(LanguageChange.getLanguageNO() - 1, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String language = LANGUAGES[position];
                FLog.log(TAG, "onItemClick", language);
                if (!language.equals(LanguageChange.getLanguage())) {
                    AppContext.getInstance().setLanguage(language);
                    AppContext.getInstance().restartApp();
                } else {
                    finish();
                }
            }
        });
    }

    public void onClickBackImg(View view) {
        finish();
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
