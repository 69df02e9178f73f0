/*
 * Callback that hands a tapped checkable conversation entry, wrapping an instant-messaging
 * Conversation, to its listener.
 */
package com.lanmerel.femv2.interfaces;

import com.lanmerel.femv2.rongcloud.viewModel.CheckableContactModel;

import io.rong.imlib.model.Conversation;

public interface OnCheckConversationClickListener {
    void onCheckConversationClick(CheckableContactModel<Conversation> checkableConversation);
}
