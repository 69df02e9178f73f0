package com.lanmerel.femv2.rongcloud.provider;

import static com.lanmerel.femv2.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AccountScreens;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.stubs.AccountServer;

import io.rong.imkit.conversation.extension.RongExtension;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Customer-service reception: a user without a sales consultant writes to the online customer
 * service, a consultant takes him from the reception hall.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceptionHallNoticeProviderTest {
    @Rule public final AppHost host = AppHost.account().freshIm();
    private final AppDriver driver = host.driver;

    @Test
    public void userWritesToOnlineServiceAndASellerReceivesHimFromTheReceptionHall() {
        MainActivity main = logInAs(driver, AccountServer.USER_EMAIL, AccountServer.USER_PASSWORD);
        RecyclerView list = openMessageTab(main);
        tapRow(list, R.id.rc_conversation_title, "Online customer service");
        AppDriver.clickInLatestDialog(R.id.tv_yet);
        MyConversationActivity service = AccountScreens.follow(driver, MyConversationActivity.class);
        ((RongExtension) service.findViewById(R.id.rc_extension)).getInputEditText().setText("My programmer will not start");
        service.findViewById(R.id.input_panel_send_btn).performClick();
        assertTrue(AppDriver.idleUntil(5000, () -> AccountServer.current().lastForm("/ajax/chat/send-reception.get") != null));
        service.finish();

        AccountScreens.openMeTab(main);
        AccountScreens.click(main, R.id.logout_text);
        main = AccountScreens.logIn(driver, AccountScreens.openLogin(driver, main), AccountServer.SELLER_EMAIL, AccountServer.SELLER_PASSWORD);
        list = openMessageTab(main);
        awaitRows(list, R.id.rc_conversation_content, AccountServer.USER_NICK_NAME + " is waiting for your response", "");
        tapRow(list, R.id.rc_conversation_title, "Reception hall");
        MyConversationActivity hall = AccountScreens.follow(driver, MyConversationActivity.class);
        RecyclerView notices = hall.findViewById(R.id.rc_message_list);
        awaitRows(notices, R.id.tv_msg, "My programmer will not start\n");

        assertTrue(AppDriver.clickText(hall, AccountServer.USER_NICK_NAME + " is waiting for your response"));
        assertTrue(AppDriver.idleUntil(5000, hall::isFinishing));
        MyConversationActivity chat = (MyConversationActivity) driver.start(AppDriver.nextStarted(5000));
        assertEquals(AccountServer.USER_NICK_NAME, AccountScreens.text(chat, R.id.title));
    }
}
