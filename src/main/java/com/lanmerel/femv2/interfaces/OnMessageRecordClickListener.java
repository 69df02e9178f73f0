/*
 * Callback that receives the message search model of a tapped message record.
 */
package com.lanmerel.femv2.interfaces;

import com.lanmerel.femv2.rongcloud.viewModel.SearchMessageModel;

public interface OnMessageRecordClickListener {
    void onMessageRecordClick(SearchMessageModel searchMessage);
}
