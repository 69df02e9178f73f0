/*
 * Callback that hands a tapped chat search result to its listener.
 */
package com.lanmerel.femv2.interfaces;

import com.lanmerel.femv2.rongcloud.viewModel.SearchConversationModel;

public interface OnChatItemClickListener {
    void OnChatItemClicked(SearchConversationModel searchConversationWrap);
}
