// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.SearchConversationResult): a conversation
// found by a search with the number of matching messages.
package io.rong.imlib.model;

public class SearchConversationResult {
    private Conversation conversation;
    private int matchCount;

    public SearchConversationResult(Conversation conversation, int matchCount) {
        this.conversation = conversation;
        this.matchCount = matchCount;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public int getMatchCount() {
        return matchCount;
    }
}
