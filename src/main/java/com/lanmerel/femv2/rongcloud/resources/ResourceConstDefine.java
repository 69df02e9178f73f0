/*
 * Pairs each special RongCloud conversation (online customer service, reception hall, change of
 * seller, support selection) with a fixed target ID from
 * TechCircleAction.LoginSpecialSessionTargetID and a conversation type. It also gives a localized
 * title for each conversation from string resources. All members are static, so callers read the
 * constants directly and pass a Context only to get a title.
 */
package com.lanmerel.femv2.rongcloud.resources;

import android.content.Context;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.rongcloud.TechCircleAction;

import io.rong.imlib.model.Conversation;

public class ResourceConstDefine {
    //在线客服的 TargetID
    public static final String ONLINE_CUSTOMER_SERVICE_TARGET_ID = TechCircleAction.LoginSpecialSessionTargetID.ONLINE_CUSTOMER_SERVICE_TARGET_ID.getValue();
    /**
     * Online customer service is a one-to-one PRIVATE conversation, while the reception hall is a
     * GROUP one. Code that opens a session needs both the target ID and its matching type.
     */
    public static final Conversation.ConversationType ONLINE_CUSTOMER_SERVICE_TYPE = Conversation.ConversationType.PRIVATE;
    //前台服务
    public static final String RECEPTION_HALL_SERVICE_TARGET_ID = TechCircleAction.LoginSpecialSessionTargetID.RECEPTION_HALL.getValue();
    public static final Conversation.ConversationType RECEPTION_HALL_SERVICE_TYPE = Conversation.ConversationType.GROUP;
    //修改销售
    public static final String CHANGE_SELLER_TARGET_ID = TechCircleAction.LoginSpecialSessionTargetID.CHANGE_SELLER_TARGET_ID.getValue();
    /**
     * Change-seller and select-support both use the SYSTEM type, so only their target IDs tell
     * them apart.
     */
    public static final Conversation.ConversationType CHANGE_SELLER_TYPE = Conversation.ConversationType.SYSTEM;
    //选择客服
    public static final String SELECT_SUPPORT_TARGET_ID = TechCircleAction.LoginSpecialSessionTargetID.SELECT_SUPPORT_TARGET_ID.getValue();
    public static final Conversation.ConversationType SELECT_SUPPORT_TYPE = Conversation.ConversationType.SYSTEM;
    /**
     * The title getters use the Context only to resolve a string resource and keep no reference to
     * it.
     */
    public static String getOnlineCustomerServiceTitle(Context context) {
        return context.getString(R.string.string_online_customer_service);
    }

    public static String getReceptionHallServiceTitle(Context context) {
        return context.getString(R.string.String_reception_hall);
    }

    public static String getchangeSellerTitle(Context context){
        return context.getString(R.string.string_change_customer_service);
    }

    public static String getSelectSupportTitle(Context context){
        return context.getString(R.string.string_select_customer_support);
    }
}
