package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.common.C;
import com.lanmerel.femv2.javascript.JavaScriptInterface;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.utils.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start-up ads: fetched at a start, shown at the next one for their durations, each opening
 * the shop page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore();
    private final AppDriver driver = host.driver;
    private String server;

    @Before
    public void setUp() throws Exception {
        server = "http://127.0.0.1:" + host.servers.http.getPort();
    }

    /**
     * Starts the app: it fetches the ads of its language while the splash waits, and shows them
     * once their images are in data/adimg/&lt;language&gt;/.
     */
    private Activity startWithAds() {
        driver.launch();
        return driver.followTo(AdvertisementActivity.class, 8000);
    }

    private static String sorted(String dir) {
        String[] names = new File(dir).list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    private static Bitmap shown(Activity ads) {
        return ((BitmapDrawable) ((ImageView) ads.findViewById(R.id.advertisementbackground)).getDrawable()).getBitmap();
    }

    @Test
    public void anAdOpensTheShopPageWhoseWeChatShareGoesToShareSdk() throws Exception {
        Activity ads = startWithAds();
        assertTrue(ads instanceof AdvertisementActivity);
        ads.findViewById(R.id.advertisementbackground).performClick();
        assertTrue(ads.isFinishing());
        ShopActivity shop = (ShopActivity) driver.followTo(ShopActivity.class, 3000);
        String link = server + "/shop/index.html?ad=spring&yhdelay=2&language=en";
        assertEquals(link, shop.getIntent().getStringExtra(ShopActivity.LOAD_URL_KEY));
        assertEquals("1", shop.getIntent().getStringExtra("isfromadvertisementactivity"));
        WebView web = shop.findViewById(R.id.web);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // The page's WeChat button, as its script calls the app.
        JavaScriptInterface external = (JavaScriptInterface) shadowOf(web).getJavascriptInterface(JavaScriptInterface.JSInterface);
        external.SendToApp(C.UI.JS_REQ_SHARE, new JSONObject().put("url", link).put("title", "Shop").put("content", "ACDP shop").toString(), "1");
        assertTrue(AppDriver.idleUntil(10000, () -> ShadowLog.getLogsForTag("ShareSDK").stream()
                .anyMatch(l -> l.msg.startsWith("Wechat share: ") && l.msg.contains("url=" + link) && l.msg.contains("title=Shop"))));
    }

    /**
     * The ads of the app's language only; each shows for its duration, the countdown is their
     * sum, then the main screen opens.
     */
    @Test
    public void adsOfTheAppLanguageShowForTheirDurationsThenTheMainScreen() {
        Activity ads = startWithAds();
        assertEquals("[img.txt, spring.png, summer.png]", sorted(AppFolderDef.getPath("data") + "adimg/en/"));
        TextView title = ads.findViewById(R.id.title);
        assertEquals(ads.getString(R.string.advertisement_time) + "4s", title.getText().toString());
        Bitmap first = shown(ads);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertSame(first, shown(ads));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotSame(first, shown(ads));
        assertEquals(ads.getString(R.string.advertisement_time) + "2s", title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ads.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        LanguageChange.setLanguage(RuntimeEnvironment.getApplication(), LanguageChange.CHANGE_LANGUAGE_CHINA);
        assertTrue(startWithAds() instanceof AdvertisementActivity);
        assertEquals("[img.txt, spring-cn.png]", sorted(AppFolderDef.getPath("data") + "adimg/zh/"));
        assertTrue(FileUtils.readTxtFile(AppFolderDef.getPath("data") + "adimg/zh/img.txt").contains("\"language\":\"zh-CN\""));
    }
}
