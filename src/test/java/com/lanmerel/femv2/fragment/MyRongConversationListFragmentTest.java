package com.lanmerel.femv2.fragment;

import static com.lanmerel.femv2.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AccountScreens;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.tech.MyConversationActivity;
import com.lanmerel.femv2.activity.tech.SelectSupportServiceActivity;
import com.lanmerel.stubs.AccountServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message tab's conversation list, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRongConversationListFragmentTest {
    @Rule public final AppHost host = AppHost.account().freshIm();
    private final AppDriver driver = host.driver;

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
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_input_note_name) != null));
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_input_note_name)).setText("Wang (key shop)");
        remark.findViewById(R.id.ok_btn).performClick();
        awaitRows(list, R.id.rc_conversation_title, "Reception hall", "Wang (key shop)");
    }

    @Test
    public void userWithoutSellerHasTheOnlineServiceOnTopAndAfterChoosingASupportHisGroupAndSeller() {
        MainActivity main = logInAs(driver, AccountServer.USER_EMAIL, AccountServer.USER_PASSWORD);
        sendText(AccountServer.US_TECH_EMAIL, AccountServer.USER_EMAIL, "Hi, I saw your question");
        RecyclerView list = openMessageTab(main);
        String group = AccountServer.USER_NICK_NAME + "'s tech group";
        awaitRows(list, R.id.rc_conversation_title, "Online customer service", group, "Mike Ross");

        tapRow(list, R.id.rc_conversation_title, "Online customer service");
        AppDriver.clickInLatestDialog(R.id.tv_yet);
        MyConversationActivity service = AccountScreens.follow(driver, MyConversationActivity.class);
        AccountScreens.click(service, R.id.iv_right);
        assertTrue(AppDriver.clickText("Select sales support"));
        SelectSupportServiceActivity select = AccountScreens.follow(driver, SelectSupportServiceActivity.class);
        RecyclerView sellers = select.findViewById(R.id.rl_customer_list);
        tapRow(sellers, R.id.name, AccountServer.SELLER_NAME);
        AccountScreens.click(select, R.id.tv_sure);
        assertTrue(AppDriver.idleUntil(5000, () -> AppDriver.latestDialogShows("You have chosen your sales support")));
        AppDriver.clickInLatestDialog(R.id.okBtn);
        AppDriver.deliverResult(service, select);
        assertTrue(AppDriver.idleUntil(5000, service::isFinishing));
        MyConversationActivity seller = (MyConversationActivity) driver.start(AppDriver.nextStarted(5000));
        assertEquals(AccountServer.SELLER_NAME, AccountScreens.text(seller, R.id.title));

        seller.finish();
        driver.comeBackTo(main);
        pass(1000);
        awaitRows(list, R.id.rc_conversation_title, group, AccountServer.SELLER_NAME, "Mike Ross");
    }
}
