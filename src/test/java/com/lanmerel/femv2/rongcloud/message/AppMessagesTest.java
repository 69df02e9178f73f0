package com.lanmerel.femv2.rongcloud.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import com.lanmerel.femv2.rongcloud.RongCloudWrapper;
import com.lanmerel.femv2.rongcloud.bean.FileMsgBean;
import com.lanmerel.femv2.rongcloud.bean.MsgItem;
import com.lanmerel.femv2.rongcloud.bean.YhUser;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own message types on the wire (encode, and decode through the types the app
 * registers) and in an intent's parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    private static MessageContent decode(String objectName, String json) {
        RongCloudWrapper.init(RuntimeEnvironment.getApplication());
        return RongIMClient.decodeContent(objectName, json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void receptionNoticeKeepsItsUserAndMessagesAndDecodesAsTheRegisteredType() throws Exception {
        YhUser user = new YhUser();
        user.setId("tc1004");
        user.setName("Li Ming");
        MsgItem text = new MsgItem();
        text.setType("RC:TxtMsg");
        text.setContent("It will not start");
        FileMsgBean log = new FileMsgBean();
        log.setName("dump.bin");
        log.setSize(3);
        MsgItem file = new MsgItem();
        file.setType("RC:FileMsg");
        file.setContent(log);
        byte[] wire = CustomerReceptionMsg.obtain(1, Arrays.asList(text, file), user).encode();

        // "YH:SrvMsg" is read as CustomerReceptionMsg, not as ReceptionHallNoticeMessage of the same tag.
        CustomerReceptionMsg decoded = (CustomerReceptionMsg) decode("YH:SrvMsg", new String(wire, StandardCharsets.UTF_8));
        assertEquals(1, decoded.getValid());
        assertEquals("Li Ming", decoded.getYhUser().getName());
        assertEquals("It will not start", decoded.getMsgs().get(0).getContent());
        assertEquals("dump.bin", ((FileMsgBean) decoded.getMsgs().get(1).getContent()).getName());

        CustomerReceptionMsg taken = new CustomerReceptionMsg(CustomerReceptionMsg.obtain(0, new ArrayList<MsgItem>(), null).encode());
        assertEquals(0, taken.getValid());
        assertNull(taken.getMsgs());
        assertNull(taken.getYhUser());
    }

    @Test
    public void receptionNoticeKeepsTheLinkOfAFile() {
        FileMsgBean log = new FileMsgBean();
        log.setName("dump.bin");
        log.setFileUrl("http://127.0.0.1/f/dump.bin");
        MsgItem file = new MsgItem();
        file.setType("RC:FileMsg");
        file.setContent(log);
        byte[] wire = CustomerReceptionMsg.obtain(1, Arrays.asList(file), null).encode();

        CustomerReceptionMsg decoded = (CustomerReceptionMsg) decode("YH:SrvMsg", new String(wire, StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1/f/dump.bin", ((FileMsgBean) decoded.getMsgs().get(0).getContent()).getFileUrl());
    }

    @Test
    public void cardsAndNoticesReadTheirFieldsAndTheTopLevelSendStatusWins() throws Exception {
        OrderDetailMessage order = (OrderDetailMessage) decode(OrderDetailMessage.MSG_TAG_VALUE, new JSONObject()
                .put("content", new JSONObject().put("orderTitle", "Key programmer").put("orderSn", "SN1")
                        .put("msgsendstatus", "0").toString())
                .put("user", new JSONObject().put("id", "42").toString())
                .put("msgsendstatusall", "1").toString());
        assertEquals("Key programmer", order.getOrderTitle());
        assertEquals("SN1", order.getOrderSn());
        assertEquals("1", order.getMsgsendstatus());
        // Without "content" nothing is read.
        assertEquals("", ((OrderDetailMessage) decode(OrderDetailMessage.MSG_TAG_VALUE, "{\"orderTitle\":\"x\"}")).getOrderTitle());

        TransTextMessage trans = (TransTextMessage) decode(TransTextMessage.MSG_TAG_VALUE,
                new String(new TransTextMessage("[de] Listo").encode(), StandardCharsets.UTF_8));
        assertEquals("[de] Listo", trans.getContent());
        ShareTextToACDPMessage share = (ShareTextToACDPMessage) decode(ShareTextToACDPMessage.MSG_TAG_VALUE,
                new String(new ShareTextToACDPMessage("yh://func/7", "Read the ECU", "BMW").encode(), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("yh://func/7", "Read the ECU", "BMW"),
                Arrays.asList(share.getLink(), share.getContent(), share.getTitle()));

        NotifyCustomersOfConversationMsg notify = (NotifyCustomersOfConversationMsg) decode("YH:StsMsg", new String(
                NotifyCustomersOfConversationMsg.obtain("switch", "{\"sellerId\":\"tc1001\"}", null).encode(), StandardCharsets.UTF_8));
        assertEquals("tc1001", notify.getSellerIdFromData());
        assertEquals("", notify.getExtra());
        assertEquals("", NotifyCustomersOfConversationMsg.obtain("switch", "not json", "").getSellerIdFromData());
    }

    @Test
    public void hexFileMessageSurvivesTheWireAndTheIntentParcel() {
        YhFileMessage file = (YhFileMessage) decode("RC:YhFileMsg",
                "{\"name\":\"key.bin\",\"size\":3,\"type\":\"bin\",\"fileUrl\":\"http://127.0.0.1/f/key.bin\"}");
        YhFileMessage again = new YhFileMessage(file.encode());
        assertEquals("key.bin", again.getName());
        assertEquals(3, again.getSize());
        assertEquals("bin", again.getType());
        assertEquals(Uri.parse("http://127.0.0.1/f/key.bin"), again.getFileUrl());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(again, 0);
        parcel.setDataPosition(0);
        YhFileMessage read = parcel.readParcelable(YhFileMessage.class.getClassLoader());
        assertEquals("key.bin", read.getName());
        assertEquals(Uri.parse("http://127.0.0.1/f/key.bin"), read.getFileUrl());
        assertTrue(read.getSearchableWord().contains("key.bin"));
    }
}
