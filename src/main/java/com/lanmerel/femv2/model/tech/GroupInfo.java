/*
 * Group record built on SimpleObject, whose id, name and icon serve as the group id, name and
 * icon. It adds an owner id, a member count and an add state. Parcel support writes SimpleObject's
 * part first, then the three ints, and the protected Parcel constructor reads them back in that
 * order.
 */
package com.lanmerel.femv2.model.tech;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupInfo extends SimpleObject implements Parcelable{
    private int memberCount=0;
    /**
     * Stays -1 unless the six-argument constructor, a Parcel constructor or setAddState assigns
     * it.
     */
    private int addState=-1;
    /**
     * Defaults to -1 when no owner id is given.
     */
    private int ownerId=-1;//群主id

    public GroupInfo(int ownerId, int groupId, String groupName, String groupIcon) {
        super(groupId, groupName, groupIcon);
        this.ownerId = ownerId;
    }

    /**
     * Leaves memberCount at 0 and both ownerId and addState at -1.
     */
    public GroupInfo(int groupId, String groupName, String groupIcon) {
        super(groupId, groupName, groupIcon);

    }

    public GroupInfo(int groupId, String groupName, String groupIcon,int memberCount) {
        super(groupId, groupName, groupIcon);
        this.memberCount=memberCount;
    }

    public int getGroupId() {
        return super.getId();
    }

    public void setGroupId(int groupId) {
        super.setId(groupId);
    }

    public String getGroupName() {
        return getName();
    }

    public void setGroupName(String groupName) {
        super.setName(groupName);
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public GroupInfo(int ownerId, int groupId, String groupName, String groupIcon,int memberCount,int addState) {
        super(groupId, groupName, groupIcon);
        this.ownerId = ownerId;
        this.memberCount=memberCount;
        this.addState=addState;
    }

    /**
     * Reads only SimpleObject's part from the parcel. All three ints come from the arguments
     * rather than from in.
     */
    public GroupInfo(Parcel in, int ownerId, int memberCount, int addState) {
        super(in);
        this.ownerId = ownerId;
        this.memberCount = memberCount;
        this.addState = addState;
    }


    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    /**
     * Reads ownerId, memberCount and then addState after the superclass data. This matches the
     * write order in writeToParcel.
     */
    protected GroupInfo(Parcel in) {
        super(in);
        ownerId = in.readInt();
        memberCount = in.readInt();
        addState=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must come first so the protected Parcel constructor finds it where
        // super(in) expects it.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.ownerId);
        dest.writeInt(this.memberCount);
        dest.writeInt(this.addState);
    }
}
