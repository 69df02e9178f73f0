package com.lanmerel.femv2.activity.tech;

import static com.lanmerel.femv2.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerel.femv2.AccountScreens;
import com.lanmerel.femv2.AppDriver;
import com.lanmerel.femv2.AppHost;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.rongcloud.message.BargainingOrderMessage;
import com.lanmerel.femv2.rongcloud.message.OrderDetailMessage;
import com.lanmerel.femv2.rongcloud.message.OrderInformationMessage;
import com.lanmerel.stubs.AccountServer;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.widget.refresh.SmartRefreshLayout;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A conversation: sending and receiving text, cards and files, and the rules the screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyConversationActivityTest {
    @Rule public final AppHost host = AppHost.account().freshIm();
    private final AppDriver driver = host.driver;

    /** The technician opens his seller's conversation from the message tab. */
    private MyConversationActivity openChatWithSeller() {
        return openChat(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD, AccountServer.SELLER_EMAIL,
                AccountServer.SELLER_NAME, "Your order has shipped");
    }

    @Test
    public void techExchangesTextAnOrderCardAndAHexFileWithHisSeller() throws Exception {
        MyConversationActivity chat = openChatWithSeller();
        RecyclerView messages = chat.findViewById(R.id.rc_message_list);
        awaitRows(messages, R.id.rc_text, "Your order has shipped");

        ((RongExtension) chat.findViewById(R.id.rc_extension)).getInputEditText().setText("Thanks, which courier?");
        chat.findViewById(R.id.input_panel_send_btn).performClick();
        awaitRows(messages, R.id.rc_text, "Your order has shipped", "Thanks, which courier?");

        send(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, OrderDetailMessage.MSG_TAG_VALUE, new JSONObject().put("content",
                new JSONObject().put("orderTitle", "Key programmer").put("orderSn", "SN1217").put("orderStatus", "Shipped")));
        awaitRows(messages, R.id.item_msg_orderdetail_sn, "", "", "SN1217");

        Files.write(new File(AppFolderDef.getRootDir(), "key.bin").toPath(), new byte[]{0x55, (byte) 0xAA, 0x01});
        assertTrue(AppDriver.clickText(chat, "+"));
        assertTrue(AppDriver.clickText(chat, "Files"));
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.filelist);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals("key.bin")) {
                files.performItemClick(null, i, i);
            }
        }
        assertTrue(AppDriver.idleUntil(5000, () -> findText(layOutAndGet(messages), "key.bin") != null));
        assertTrue(AppDriver.clickText(chat, "key.bin"));
        HexFilePreviewActivity preview = AccountScreens.follow(driver, HexFilePreviewActivity.class);
        TextView dump = preview.findViewById(R.id.hex_file_content);
        assertTrue(AppDriver.idleUntil(5000, () -> dump.getText().toString().startsWith("00000000  55 AA 01")));
    }

    @Test
    public void aConversationOpensOnADeviceSetToTurkish() {
        MainActivity main = logInAs(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD);
        sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Your order has shipped");
        RecyclerView conversations = openMessageTab(main);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            tapRow(conversations, R.id.rc_conversation_title, AccountServer.SELLER_NAME);
            MyConversationActivity chat = AccountScreens.follow(driver, MyConversationActivity.class);
            awaitRows(chat.findViewById(R.id.rc_message_list), R.id.rc_text, "Your order has shipped");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void sendingABargainingCardReplacesThatCardAndKeepsTheLinesAfterIt() throws Exception {
        MyConversationActivity chat = openChatWithSeller();
        RecyclerView messages = chat.findViewById(R.id.rc_message_list);
        send(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, BargainingOrderMessage.MSG_TAG_VALUE, new JSONObject()
                .put("content", new JSONObject().put("orderTitle", "Key programmer").put("orderSn", "SN77")
                        .put("buttonTip", "Send").put("msgsendstatus", "0"))
                .put("user", new JSONObject().put("id", AccountServer.current().unionIdOf(AccountServer.SELLER_EMAIL))));
        sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Price as agreed");
        awaitRows(messages, R.id.rc_text, "Your order has shipped", "", "Price as agreed");
        row(messages, R.id.item_msg_ordersn, "SN77").findViewById(R.id.item_msg_send).performClick();
        awaitRows(messages, R.id.rc_text, "Your order has shipped", "Price as agreed", "");
    }

    @Test
    public void historyPagesBackwardsAndMessagesAreRecalledOrDeleted() {
        for (int i = 1; i <= 24; i++) {
            sendText(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, "Line " + i);
        }
        MyConversationActivity chat = openChat(driver, AccountServer.TECH_EMAIL, AccountServer.TECH_PASSWORD,
                AccountServer.SELLER_EMAIL, AccountServer.SELLER_NAME, "Line 25");
        RecyclerView messages = chat.findViewById(R.id.rc_message_list);
        assertTrue(AppDriver.idleUntil(5000, () -> rowTexts(messages, R.id.rc_text).size() == 20));
        assertEquals("Line 6", rowTexts(messages, R.id.rc_text).get(0));
        ((SmartRefreshLayout) chat.findViewById(R.id.rc_refresh)).autoRefresh();
        assertTrue(AppDriver.idleUntil(5000, () -> rowTexts(messages, R.id.rc_text).size() == 25));
        assertEquals("Line 1", rowTexts(messages, R.id.rc_text).get(0));

        ((RongExtension) chat.findViewById(R.id.rc_extension)).getInputEditText().setText("Wrong chat, sorry");
        chat.findViewById(R.id.input_panel_send_btn).performClick();
        assertTrue(AppDriver.idleUntil(5000, () -> rowTexts(messages, R.id.rc_text).contains("Wrong chat, sorry")));
        longPress(layOutAndGet(messages), "Wrong chat, sorry");
        chooseOption("Recall");
        longPress(layOutAndGet(messages), "Line 1");
        chooseOption("Delete");
        assertTrue(AppDriver.idleUntil(5000, () -> rowTexts(messages, R.id.rc_text).size() == 24));
        assertEquals("Line 2", rowTexts(messages, R.id.rc_text).get(0));
        assertEquals("Line 25", rowTexts(messages, R.id.rc_text).get(23));
    }

    @Test
    public void customerAsksToChangeHisSalesConsultantFromTheirChat() {
        MyConversationActivity chat = openChat(driver, AccountServer.CUSTOMER_EMAIL, AccountServer.CUSTOMER_PASSWORD,
                AccountServer.SECOND_SELLER_EMAIL, AccountServer.SECOND_SELLER_NAME, "How can I help?");
        AccountScreens.click(chat, R.id.iv_right);
        assertTrue(AppDriver.clickText("Change sales consultant"));
        ChangeCustomerServiceActivity change = AccountScreens.follow(driver, ChangeCustomerServiceActivity.class);
        RecyclerView sellers = change.findViewById(R.id.rl_customer_list);
        awaitRows(sellers, R.id.name, AccountServer.SELLER_NAME, AccountServer.SECOND_SELLER_NAME + " (current)");
        tapRow(sellers, R.id.name, AccountServer.SELLER_NAME);
        AccountScreens.click(change, R.id.tv_save);
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.edit_tv)).setText("He does not answer");
        reason.findViewById(R.id.ok_btn).performClick();
        assertTrue(AppDriver.idleUntil(5000,
                () -> AppDriver.latestDialogShows("Your request to change your sales support has been sent.")));
        AppDriver.clickInLatestDialog(R.id.okBtn);
        assertTrue(change.isFinishing());
    }

    @Test
    public void aGoodsCardIsForwardedToAFriendPickedFromTheContacts() throws Exception {
        MyConversationActivity chat = openChatWithSeller();
        RecyclerView messages = chat.findViewById(R.id.rc_message_list);
        send(AccountServer.SELLER_EMAIL, AccountServer.TECH_EMAIL, OrderInformationMessage.MSG_TAG_VALUE,
                new JSONObject().put("goodsTitle", "Key programmer KP100").put("goodsDesc", "In stock"));
        awaitRows(messages, R.id.item_msg_title, "", "Key programmer KP100");
        longPress(layOutAndGet(messages), "Key programmer KP100");
        chooseOption("Forward");
        pickContact(driver, chat, AccountServer.SELLER_NAME);
        assertTrue(AppDriver.toastShows("Forwarded", 5000));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSentAsAnImage() throws Exception {
        MyConversationActivity chat = openChatWithSeller();
        RecyclerView messages = chat.findViewById(R.id.rc_message_list);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppDriver.clickText(chat, "+"));
        assertTrue(AppDriver.clickText(chat, "Camera"));
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo to the file the app lends it.
        try (OutputStream photo = chat.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(AppDriver.idleUntil(5000, () -> findText(layOutAndGet(messages), "[RC:ImgMsg]") != null));
    }
}
