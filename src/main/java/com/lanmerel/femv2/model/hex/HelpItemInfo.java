package com.lanmerel.femv2.model.hex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One help page. type 0 is an image, 1 and 2 are text, 4 is an image with text under it;
 * bitmapPath is a local image file and text the page text (either may be null).
 */
public class HelpItemInfo implements Parcelable {
    private int type;
    private String bitmapPath;
    private String text;

    public HelpItemInfo(int type, String bitmapPath, String text) {
        this.type = type;
        this.bitmapPath = bitmapPath;
        this.text = text;
    }

    protected HelpItemInfo(Parcel in) {
        type = in.readInt();
        bitmapPath = in.readString();
        text = in.readString();
    }

    public static final Creator<HelpItemInfo> CREATOR = new Creator<HelpItemInfo>() {
        @Override
        public HelpItemInfo createFromParcel(Parcel in) {
            return new HelpItemInfo(in);
        }

        @Override
        public HelpItemInfo[] newArray(int size) {
            return new HelpItemInfo[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(bitmapPath);
        dest.writeString(text);
    }
}
