// Stand-in for the RongCloud IM SDK (io.rong.imkit.config.DataProcessor): decides which
// conversations the conversation list shows (by type, then by a filter over the list).
package io.rong.imkit.config;

import io.rong.imlib.model.Conversation;

import java.util.List;

public interface DataProcessor<T> {
    Conversation.ConversationType[] supportedTypes();

    List<T> filtered(List<T> data);
}
