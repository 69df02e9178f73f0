/*
 * Holds five strings for one entry in a group list and supports Parcel transport. The only
 * constructor is the protected Parcel one, so code outside the package and subclasses obtains
 * instances through CREATOR. The setters can then change any field.
 */
package com.lanmerel.femv2.model.tech;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupListInfo implements Parcelable {

    private String portraitUri;
    private String name;
    private String id;
    private String noteName;
    private String remark;

    /**
     * Reads portraitUri, name, id, noteName and then remark, the same order writeToParcel uses.
     */
    protected GroupListInfo(Parcel in) {
        portraitUri = in.readString();
        name = in.readString();
        id = in.readString();
        noteName = in.readString();
        remark = in.readString();
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Declared as Object although the field is a String, so callers need a cast or toString to use
     * it as text.
     */
    public Object getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    /**
     * Returns Object over a String field, the same as getNoteName.
     */
    public Object getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // noteName and remark print without quotes, unlike the other three fields.
        return "GroupListInfo{" +
                "portraitUri='" + portraitUri + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", noteName=" + noteName +
                ", remark=" + remark +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(portraitUri);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(noteName);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written.
        return 0;
    }

    public static final Creator<GroupListInfo> CREATOR = new Creator<GroupListInfo>() {
        @Override
        public GroupListInfo createFromParcel(Parcel in) {
            return new GroupListInfo(in);
        }

        @Override
        public GroupListInfo[] newArray(int size) {
            return new GroupListInfo[size];
        }
    };
}
