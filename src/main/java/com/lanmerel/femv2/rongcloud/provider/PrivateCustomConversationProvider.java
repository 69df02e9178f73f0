/*
 * Customizes single-chat rows of the conversation list on top of the kit's default binding. It
 * claims every PRIVATE conversation and reuses the base view holder. The base class fills the row
 * first, and then this class overwrites the title and, for forwarded text, the content line, so
 * these values replace what the base class set.
 */
package com.lanmerel.femv2.rongcloud.provider;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.rongcloud.message.TransTextMessage;
import com.lanmerel.femv2.rongcloud.resources.ResourceConstDefine;

import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.provider.BaseConversationProvider;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 单聊会话列表项的显示：设置标题，置顶在线客服会话，并为转发的文本消息加上前缀。
 */
public class PrivateCustomConversationProvider extends BaseConversationProvider {
    private static final String TAG = PrivateCustomConversationProvider.class.getSimpleName();

    @Override
    public boolean isItemViewType(BaseUiConversation baseUiConversation) {
        return baseUiConversation.mCore.getConversationType().equals(Conversation.ConversationType.PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the base layout, so the title and content ids looked up below come from it.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, BaseUiConversation data, int position, List<BaseUiConversation> list, IViewProviderListener<BaseUiConversation> listener) {
        super.bindViewHolder(holder, data, position, list, listener);
        TextView title = (TextView) holder.getView(R.id.rc_conversation_title);
        title.setText(data.mCore.getConversationTitle());

        TextView view = (TextView) holder.getView(R.id.rc_conversation_content);
        if(data != null
                && data.mCore.getConversationType() == ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE
                && ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID.equals(data.mCore.getTargetId())){
            // Called on every bind of the customer service row, with a null callback, so the
            // result is not checked and the row is re-pinned each time it is drawn.
            RongIMClient.getInstance().setConversationToTop(ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TYPE, ResourceConstDefine.ONLINE_CUSTOMER_SERVICE_TARGET_ID, true, null);
        }
        if(data.mCore.getMessage() != null && data.mCore.getMessage().getContent() instanceof TransTextMessage){
            // The prefix string is joined directly before the message's content.
            view.setText(holder.getContext().getString(R.string.string_trans_msg) + ((TransTextMessage) data.mCore.getMessage().getContent()).getContent());
        }
    }

}
