package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FAQ list the chat's FAQ button opens: FAQ/FAQ.txt of the resources, one list per language
 * tab, and the picked question handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;

    @Before
    public void setUp() throws Exception {
        driver.launchToMain(10000);
    }

    /** The FAQ screen as the chat's FAQ button starts it, its list once filled. */
    private ListView openFaq() {
        Activity faq = driver.start(new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class));
        ListView list = faq.findViewById(R.id.listView);
        AppDriver.idleUntil(5000, () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String title(ListView list, int position) throws Exception {
        return ((JSONObject) list.getAdapter().getItem(position)).getString(FAQActivity.FAQ_TITLE);
    }

    @Test
    public void theFaqComesFromTheServerPerLanguageTabAndThePickedQuestionGoesBack() throws Exception {
        ListView list = openFaq();
        Activity faq = driver.current();
        assertTrue(FileUtils.isFileExist(AppFolderDef.getPath("CCDP_Web") + "en/FAQ/FAQ.txt"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("How do I connect the device?", title(list, 0));

        ViewGroup tabs = faq.findViewById(R.id.segment);
        tabs.getChildAt(0).performClick();
        assertEquals("如何连接设备？", title(list, 0));
        tabs.getChildAt(1).performClick();
        assertEquals("How do I update the resources?", title(list, 1));

        list.performItemClick(null, 1, 0);
        assertTrue(faq.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(faq).getResultCode());
        Intent result = shadowOf(faq).getResultIntent();
        assertEquals("How do I update the resources?", result.getStringExtra(FAQActivity.FAQ_Q_KEY));
        assertEquals("http://127.0.0.1:" + host.servers.http.getPort() + "/CCDPWebServer/CCDP_Web/en/FAQ/update.html",
                result.getStringExtra(FAQActivity.FAQ_URL_KEY));
    }

    /**
     * The file holds a "cn" and an "en" list: Chinese shows "cn" first; a file without both is
     * refused with the app's tip and nothing listed.
     */
    @Test
    public void faqFileNeedsBothListsAndChineseOpensOnTheChineseOne() throws Exception {
        LanguageChange.setLanguage(RuntimeEnvironment.getApplication(), LanguageChange.CHANGE_LANGUAGE_CHINA);
        assertEquals("如何连接设备？", title(openFaq(), 0));

        FileUtils.writeFile(AppFolderDef.getPath("CCDP_Web") + "zh-cn/FAQ/FAQ.txt", "{\"cn\": [{\"title\": \"Q\", \"link\": \"L\"}]}");
        Activity faq = driver.start(new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class));
        assertTrue(AppDriver.toastShows(faq.getString(R.string.resFileNotExistNeedUpdateRes), 3000));
        assertEquals(0, ((ListView) faq.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
