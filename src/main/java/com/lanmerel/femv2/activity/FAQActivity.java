/*
 * Lists FAQ questions from a JSON file that holds a "cn" array and an "en" array, and returns the
 * chosen question's title and link to the calling screen. After the list and the language segment
 * are set up, initView asks LocalResManager to check the FAQ file for the current language. Its
 * onResult reads and parses the file and picks the array that matches the app language. The
 * segment switches between the two arrays through the shared index field. A click puts the item's
 * title and link into the launching intent as the result and finishes.
 */
package com.lanmerel.femv2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.adapter.FaqAdapter;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.xml.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQActivity extends BaseActivity
{
    private static final String TAG = "FAQActivity";
    public static final String FAQ_FILE_RELATION_PATH = "FAQ/FAQ.txt";
    public static final String FAQ_TITLE = "title";
    public static final String FAQ_LINK = "link";
    private FaqAdapter faqAdapter;
    /**
     * 0 selects cnArr and any other value selects enArr. Both the segment listener and the
     * language check in onResult set it.
     */
    private int index = 0;
    /**
     * The chosen question's title and link are returned under these two extras with RESULT_OK.
     */
    public static final String FAQ_Q_KEY = "question_key";
    public static final String FAQ_URL_KEY = "url_key";
    /**
     * Null until onResult has parsed the file, so a click before then fails inside the try and is
     * only logged.
     */
    JSONArray cnArr;
    JSONArray enArr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The result defaults to canceled, so leaving without a click returns no question.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_faq);
        ListView listView = (ListView) findViewById(R.id.listView);

        faqAdapter = new FaqAdapter(null, this);
        listView.setAdapter(faqAdapter);

        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        ((TextView) findViewById(R.id.activity_title)).setText(getString(R.string.faq));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The result goes into the intent that started this screen and is handed back
                // through setResult. For index 1 and position 2, the extras hold the title and
                // link of the third object in enArr.
                Intent intent = getIntent();
                try
                {
                    intent.putExtra(FAQ_Q_KEY, getCurrentArr().getJSONObject(position).getString(FAQ_TITLE));
                    intent.putExtra(FAQ_URL_KEY, getCurrentArr().getJSONObject(position).getString(FAQ_LINK));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        SegmentControlView segment = (SegmentControlView) findViewById(R.id.segment);
        segment.setSelectedIndex(index);
        faqAdapter.notifyDataSetChanged();
        segment.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener()
        {
            @Override
            public void onSegmentChanged(int index)
            {
                FAQActivity.this.index = index;
                // Switching segments reloads the adapter titles from the other array. That array
                // is still null if the file has not been parsed yet.
                faqAdapter.setItemTitles(getCurrentArr());
                faqAdapter.notifyDataSetChanged();
            }
        });

        initView();
    }

    private void initView()
    {
        // This relative path is handed to LocalResManager for the check. onResult then reads the
        // same file under the absolute CCDP_Web folder from AppFolderDef.
        String path = FileUtils.combinePath(new String[]{".using",
                "CCDP_Web",
                LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()),
                FAQ_FILE_RELATION_PATH});

        LocalResManager.getInstance().checkLocalResource(path, new LocalResManager.Handler()
        {
            @Override
            public void onResult()
            {
                // Language number LANGUAGE_NO_CHINA selects the "cn" array, and every other language selects "en".
                index = (LanguageChange.LANGUAGE_NO_CHINA == LanguageChange.getLanguageNO()) ? 0 : 1;
                ((SegmentControlView) findViewById(R.id.segment)).setSelectedIndex(index);
                final String FAQ_FILE_PATH = FileUtils.combinePath(new String[]{AppFolderDef.getPath("CCDP_Web"),
                        LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage()),
                        FAQ_FILE_RELATION_PATH});

                // A missing file, unreadable text, or JSON that lacks either array ends in the
                // same toast asking for a resource update.
                if (FileUtil.ExistFile(FAQ_FILE_PATH))
                {
                    try
                    {
                        String faqContent = FileUtils.readTxtFile(FAQ_FILE_PATH);
                        JSONObject configObj = new JSONObject(faqContent);
                        cnArr = configObj.getJSONArray("cn");
                        enArr = configObj.getJSONArray("en");

                        faqAdapter.setItemTitles(getCurrentArr());

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        ToastUtil.showTipMessage(FAQActivity.this, getString(R.string.resFileNotExistNeedUpdateRes));
                    }
                }
                else
                {
                    ToastUtil.showTipMessage(FAQActivity.this, getString(R.string.resFileNotExistNeedUpdateRes));
                }
            }

            @Override
            public void onProgress(int percent)
            {

            }

            @Override
            public void onError(String errorMsg)
            {
                // Falls back to the same update message when no error text is given.
                ToastUtil.showTipMessage(FAQActivity.this,
                        errorMsg == null ? getString(R.string.resFileNotExistNeedUpdateRes) : errorMsg);
            }
        });
    }

    private JSONArray getCurrentArr()
    {
        // The arrays are read at call time, so a click after a segment switch uses the newly
        // selected array.
        return (0 == index) ? cnArr : enArr;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // As in the other screens, the base context is wrapped with the language LanguageChange
        // reports before the activity attaches to it.
        super.attachBaseContext(YhContextWrapper.wrap(newBase, LanguageChange.getLanguage()));
    }
}
