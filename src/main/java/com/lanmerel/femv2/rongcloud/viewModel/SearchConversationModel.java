/*
 * Search result row for a conversation: the result item and group type go to the base, and the
 * matched text, filter, display name and portrait URL are kept here. Priority is set to 3; of the
 * fields kept here, only the match has a setter.
 */
package com.lanmerel.femv2.rongcloud.viewModel;

import io.rong.imlib.model.SearchConversationResult;

public class SearchConversationModel extends SearchModel<SearchConversationResult> {
    public SearchConversationModel(SearchConversationResult item, String match, int group_type, String filter, String name, String portraitUrl) {
        super(item, group_type);
        this.priority = 3;
        this.filter = filter;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.match = match;
    }

    private String filter;
    private String portraitUrl;
    private String name;
    private String match;

    public String getFilter() {
        return filter;
    }

    public String getName() {
        return name;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
