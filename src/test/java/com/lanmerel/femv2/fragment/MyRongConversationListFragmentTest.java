package com.lanmerel.femv2.fragment;

import static com.lanmerel.femv2.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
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
 * The message tab's conversation list, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRongConversationListFragmentTest {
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

    @Test
    public void sellerSeesReceptionHallAndCustomersWithUnreadMessagesAndSetsARemark() throws Exception {
        MainActivity main = logInAs(driver, AccountServer.SELLER_EMAIL, AccountServer.SELLER_PASSWORD);
        RecyclerView list = openMessageTab(main);
        awaitRows(list, R.id.rc_conversation_title, "Reception hall", AccountServer.TECH_NICK_NAME);

        sendText(AccountServer.TECH_EMAIL, AccountServer.SELLER_EMAIL, "Is the key ready?");
        awaitRows(list, R.id.rc_conversation_content, "", "Is the key ready?");
        awaitRows(list, R.id.rc_conversation_unread_count, "", "1");

        row(list, R.id.rc_conversation_title, AccountServer.TECH_NICK_NAME).performLongClick();
        assertTrue(AppDriver.idleUntil(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_input_note_name)).setText("Wang (key shop)");
        remark.findViewById(R.id.ok_btn).performClick();
        awaitRows(list, R.id.rc_conversation_title, "Reception hall", "Wang (key shop)");
    }
}
