package com.lanmerel.femv2.fragment;

import static com.lanmerel.femv2.ChatScreens.*;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AccountScreens;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.TransLangActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.stubs.AccountServer;
import com.lanmerel.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Translation in a conversation: received text translated into the chosen language, a message
 * translated on request and sent; and the per-conversation translation settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRongConversationFragmentTest {
    private StubServers servers;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        AppDriver.prepareHost(servers.http);
        newImDevice();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        AppContext.techLogout();
        servers.stop();
    }

    private MyConversationActivity openChatWithSeller() {
        return openChat(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD, AccountServer.SELLER_EMAIL,
                AccountServer.SELLER_NAME, "Hola");
    }

    @Test
    public void receivedTextIsTranslatedIntoThePickedLanguageAndATranslationIsSentOnRequest() {
        MyConversationActivity chat = openChatWithSeller();
        chat.findViewById(R.id.iv_transfer).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CompoundButton) settings.findViewById(R.id.sb_auto_translate)).setChecked(true);
        settings.findViewById(R.id.tv_choose_translate_recveive_language).performClick();
        pick("Japanese");
        settings.findViewById(R.id.tv_finish).performClick();

        sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Listo");
        RecyclerView messages = chat.findViewById(R.id.rc_message_list);
        awaitRows(messages, R.id.rc_translated_text, "[jp] Hola", "[jp] Listo");

        longPress(layOutAndGet(messages), "Listo");
        chooseOption(chat.getString(R.string.transExe));
        TransLangActivity trans = AccountScreens.follow(driver, TransLangActivity.class);
        TextView translation = trans.findViewById(R.id.editTextB);
        assertTrue(AppDriver.idleUntil(3000, () -> translation.getText().toString().endsWith("] Listo")));
        trans.sendB(null);
        AccountScreens.returnResult(trans, chat);
        awaitRows(messages, R.id.rc_text, "Hola", "Listo", translation.getText().toString());
    }
}
