package com.lanmerel.femv2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The learning tab of the main screen: the article index of the account server, in the app's
 * language.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnDetailActivityTest {
    @Rule public final AppHost host = new AppHost().startedBefore().closing();
    private final AppDriver driver = host.driver;

    @Test
    public void theLearningTabOpensTheArticleIndex() throws Exception {
        Activity main = driver.launchToMain(10000);
        main.findViewById(R.id.learning_layout).performClick();
        Activity learn = driver.followTo(LearnDetailActivity.class, 5000);
        assertTrue(learn instanceof LearnDetailActivity);
        String url = shadowOf((WebView) learn.findViewById(R.id.learn_webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + host.servers.http.getPort() + "/technician/article/frontIndex?userId=&lang=en", url);
        // The WebView of this host loads nothing itself: the page it was given, as the server sends it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Learning</title>"));
        }
    }
}
