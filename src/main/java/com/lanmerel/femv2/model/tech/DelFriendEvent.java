package com.lanmerel.femv2.model.tech;

/**
 * EventBus event posted after a friend was deleted; uid is that friend's user id.
 */
public class DelFriendEvent {
    public final int uid;

    public DelFriendEvent(int uid) {
        this.uid = uid;
    }
}
