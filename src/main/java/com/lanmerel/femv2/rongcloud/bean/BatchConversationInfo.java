package com.lanmerel.femv2.rongcloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a batch request for conversation titles: the users and groups asked for, each with
 * its IM id, name, the note name and remark the current user gave it, and portrait address.
 */
public class BatchConversationInfo {
    private List<UsersBean> users;
    private List<GroupsBean> groups;

    /**
     * Never null: a reply without users gives an empty list.
     */
    public List<UsersBean> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }

    /**
     * Never null: a reply without groups gives an empty list.
     */
    public List<GroupsBean> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    /**
     * One user or group of the reply: its IM id, then the fields CustomUserInfo reads (same keys).
     */
    public static class ConversationBean extends CustomUserInfo {
        private String id;

        public String getId() {
            return id;
        }
    }

    public static class UsersBean extends ConversationBean {
    }

    public static class GroupsBean extends ConversationBean {
    }
}
