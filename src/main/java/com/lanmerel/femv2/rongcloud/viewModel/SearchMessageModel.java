package com.lanmerel.femv2.rongcloud.viewModel;

import io.rong.imlib.model.Message;

/**
 * A message row of the search results.
 */
public class SearchMessageModel extends SearchModel<Message> {
    public SearchMessageModel(Message item, int group_type) {
        super(item, group_type);
    }
}
