package com.lanmerel.femv2.fragment;

import static com.lanmerel.femv2.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AccountScreens;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.TransLangActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.stubs.AccountServer;

import io.rong.imkit.conversation.extension.RongExtension;

import org.junit.Rule;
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
    @Rule public final AppHost host = AppHost.account().freshIm();
    private final AppDriver driver = host.driver;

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
        assertTrue(AppDriver.idleUntil(10000, () -> translation.getText().toString().endsWith("] Listo")));
        trans.sendB(null);
        AppDriver.deliverResult(chat, trans);
        awaitRows(messages, R.id.rc_text, "Hola", "Listo", translation.getText().toString());
    }

    @Test
    public void sendModeAndTargetLanguageAreKeptPerConversation() {
        MainActivity main = logInAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Hola");
        sendText(AccountServer.US_TECH_EMAIL, AccountServer.TECH_EMAIL, "Hello from Mike");
        RecyclerView list = openMessageTab(main);
        tapRow(list, R.id.rc_conversation_title, AccountServer.SELLER_NAME);
        MyConversationActivity chat = AccountScreens.follow(driver, MyConversationActivity.class);
        AccountScreens.click(chat, R.id.rb_translation);
        AccountScreens.click(chat, R.id.tv_click_selected_language);
        pick("French");
        ((RongExtension) chat.findViewById(R.id.rc_extension)).getInputEditText().setText("Thanks");
        assertTrue(AppDriver.idleUntil(5000, () -> "[fra] Thanks".equals(AccountScreens.text(chat, R.id.et_translation))));
        AccountScreens.click(chat, R.id.input_panel_send_btn);
        awaitRows(chat.findViewById(R.id.rc_message_list), R.id.rc_text, "Hola", "[fra] Thanks");
        chat.finish();

        tapRow(list, R.id.rc_conversation_title, "Mike Ross");
        MyConversationActivity mike = (MyConversationActivity) driver.start(AppDriver.nextStarted(5000));
        assertTrue(((RadioButton) mike.findViewById(R.id.rb_original)).isChecked());
        assertEquals(View.GONE, mike.findViewById(R.id.et_translation).getVisibility());
        mike.finish();

        tapRow(list, R.id.rc_conversation_title, AccountServer.SELLER_NAME);
        MyConversationActivity again = (MyConversationActivity) driver.start(AppDriver.nextStarted(5000));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_translation)).isChecked());
        assertEquals("French", AccountScreens.text(again, R.id.tv_click_selected_language));
    }
}
