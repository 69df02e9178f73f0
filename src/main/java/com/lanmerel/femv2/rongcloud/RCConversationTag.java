/*
 * Shared set of conversation tag strings behind a singleton that the first getInstance call
 * creates; a HashSet holds the tags, so adding a duplicate has no effect.
 */
package com.lanmerel.femv2.rongcloud;

import java.util.HashSet;
import java.util.Set;

public class RCConversationTag {

    private static RCConversationTag mInstance;

    private Set<String> set = new HashSet<>();

    private RCConversationTag() {

    }

    public static RCConversationTag getInstance() {
        if (mInstance == null) {
            mInstance = new RCConversationTag();
        }
        return mInstance;
    }

    public void addData(String str) {
        this.set.add(str);
    }

    public void removeData(String str) {
        this.set.remove(str);
    }

    public void clearData() {
        this.set.clear();
    }

    /**
     * Returns the live set, not a copy, so edits through it change the shared state.
     */
    public Set<String> getData() {
        return set;
    }
}
