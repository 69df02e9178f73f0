/*
 * Renders group conversations in the conversation list, adjusting what the stock provider drew.
 * isItemViewType claims only GROUP conversations. bindViewHolder lets the base class bind the row,
 * then sets the group-marker icon by login role and target id. It rewrites the title and preview
 * for the reception-hall conversation, and finally falls back to the target id as the title when
 * none is set.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.model.tech.LoginInfo;
import com.lanmerel.femv2.model.tech.UserLoginManager;
import com.lanmerel.femv2.rongcloud.TechCircleAction;
import com.lanmerel.femv2.rongcloud.message.CustomerReceptionMsg;
import com.lanmerel.femv2.rongcloud.resources.ResourceConstDefine;

import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.provider.BaseConversationProvider;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class GroupConversationProvider extends BaseConversationProvider {
    private static final String TAG=GroupConversationProvider.class.getSimpleName();

    /**
     * This public field is reused across every bound row. It is reset to "" before each
     * reception-hall row is built, so it only holds the most recent preview.
     */
    public String contentString = "";

    @Override
    public boolean isItemViewType(BaseUiConversation baseUiConversation) {
        return baseUiConversation.mCore.getConversationType().equals(Conversation.ConversationType.GROUP);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return super.onCreateViewHolder(group, viewType);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, BaseUiConversation uiConversation, int i, List<BaseUiConversation> list, IViewProviderListener<BaseUiConversation> iViewProviderListener) {
        // Base binding runs first; everything below overrides views it has already filled.
        super.bindViewHolder(holder, uiConversation, i, list, iViewProviderListener);
        TextView conversationTitle=(TextView) holder.getView(R.id.rc_conversation_title);
        TextView conversationContent=(TextView) holder.getView(R.id.rc_conversation_content);
        ImageView groupTargetIcon=(ImageView) holder.getView(R.id.rc_conversation_group_target);

        LoginInfo loginInfo= UserLoginManager.getInstance().getLoginInfo();
        // Without login info, the icon keeps whatever visibility the base class gave it.
        if(loginInfo!=null){
            // Sales and tech users see the marker on every group except the four fixed service
            // targets; other roles see it only on targets containing "sg-".
            if(loginInfo.getRole() == TechCircleAction.LoginRolesType.LOGIN_SALE.getValue() ||  loginInfo.getRole() == TechCircleAction.LoginRolesType.LOGIN_TECH.getValue()){
                // Service conversations show no group marker
                if(uiConversation.mCore.getTargetId().equals(ResourceConstDefine.SELECT_SUPPORT_TARGET_ID) ||
                        uiConversation.mCore.getTargetId().equals(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID) ||
                        uiConversation.mCore.getTargetId().equals(ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID) ||
                        uiConversation.mCore.getTargetId().equals(ResourceConstDefine.CHANGE_SELLER_TARGET_ID)){
                    groupTargetIcon.setVisibility(View.GONE);
                }else {
                    groupTargetIcon.setVisibility(View.VISIBLE);
                }
            }else {
                if(uiConversation.mCore.getTargetId().contains("sg-")){
                    groupTargetIcon.setVisibility(View.VISIBLE);
                }else {
                    groupTargetIcon.setVisibility(View.GONE);
                }

            }

        }


        //预约大厅特殊处理
        if(uiConversation!=null){
            if(uiConversation.mCore.getConversationType() == ResourceConstDefine.RECEPTION_HALL_SERVICE_TYPE){
                if(ResourceConstDefine.RECEPTION_HALL_SERVICE_TARGET_ID.equals(uiConversation.mCore.getTargetId())){
                    //预约大厅
                    contentString = "";
                    // A preview is built only when the latest message is a CustomerReceptionMsg;
                    // any other latest message leaves the preview empty.
                    MessageContent msg= uiConversation.mCore.getLatestMessage();
                    if(msg instanceof CustomerReceptionMsg){
                        CustomerReceptionMsg customerReceptionMsg=(CustomerReceptionMsg)msg;
                        // A valid reception shows the waiting-for-response text, and any other
                        // value shows the already-received text, both with the customer's name.
                        if(customerReceptionMsg.getValid()==TechCircleAction.ReceptionStatus.VALID.getValue()){
                            contentString = holder.getContext().getString(R.string.String_system_notify_waiting_for_your_response,customerReceptionMsg.getYhUser().getName());
                        }else {
                            contentString = holder.getContext().getString(R.string.String_user_has_been_received,customerReceptionMsg.getYhUser().getName());
                        }
                    }

                    conversationTitle.setText(ResourceConstDefine.getReceptionHallServiceTitle(holder.getContext()));
                    conversationContent.setText(contentString);
                    // Storing the title on the conversation core keeps the fallback below from
                    // replacing it with the target id.
                    uiConversation.mCore.setConversationTitle(ResourceConstDefine.getReceptionHallServiceTitle(holder.getContext()));
                }
            }
        }



        // Falls back when the title is empty or just repeats the target id. For example, target
        // "sg-1024" shows "1024", while a target without "sg-" is shown unchanged; replace drops
        // every occurrence of "sg-".
        if(TextUtils.isEmpty(uiConversation.mCore.getConversationTitle())||uiConversation.mCore.getConversationTitle().equals(uiConversation.mCore.getTargetId())){
            if(uiConversation.mCore.getTargetId().contains("sg-")){
                conversationTitle.setText(uiConversation.mCore.getTargetId().replace("sg-",""));
            }else {
                conversationTitle.setText(uiConversation.mCore.getTargetId());
            }
        }



    }

}
