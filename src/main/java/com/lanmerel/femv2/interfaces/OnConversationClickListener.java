/*
 * Callback that receives the message search model of a tapped conversation entry.
 */
package com.lanmerel.femv2.interfaces;

import com.lanmerel.femv2.rongcloud.viewModel.SearchMessageModel;

public interface OnConversationClickListener {
    void onMessageRecordConversationClick(SearchMessageModel searchMessage);
}
