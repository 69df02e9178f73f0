// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.MessageListAdapter): adapter of the
// conversation screen; rows come from the message providers registered in RongConfigCenter.
package io.rong.imkit.conversation;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.BaseAdapter;
import io.rong.imkit.widget.adapter.IViewProviderListener;

public class MessageListAdapter extends BaseAdapter<UiMessage> {
    public MessageListAdapter(IViewProviderListener<UiMessage> listener) {
        super(RongConfigCenter.conversationConfig().getMessageListProvider(), listener);
    }
}
