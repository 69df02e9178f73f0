/*
 * Holds one device function's authorization record: an id, a localized name, an English name, an
 * authorization time string and a status flag. It can be passed between Android components as a
 * Parcelable, and it also implements Serializable. The parcel writer and the parcel constructor
 * must keep the same field order. getStatusForStr turns the status flag into a localized label.
 */
package com.lanmerel.femv2.device.mode;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanmerel.femv2.R;

import java.io.Serializable;

public class DeviceAuthInfo implements Parcelable, Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form stable; changing it makes instances
     * serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 123456789L;

    /**
     * Only UNLOADED counts as unauthorized in getStatusForStr; DOWNLOADED and any other value show
     * as authorized.
     */
    public static final int UNLOADED = 0;
    public static final int DOWNLOADED = 1;

    private String mFuncId;
    private String mFuncName;
    private String mFuncNameEn;
    private String mAuthTime;

    private int mDownloadedStatus;

    /**
     * The English name comes after authTime in this parameter list, unlike the field order, so
     * callers must not swap the two strings.
     */
    public DeviceAuthInfo(String funcId, String funcName, String authTime, String funcNameEn, int status) {
        mFuncId = funcId;
        mFuncName = funcName;
        mAuthTime = authTime;
        mFuncNameEn  = funcNameEn;
        mDownloadedStatus = status;
    }

    public String getFuncId(){
        return mFuncId;
    }

    public String getFuncName() {
        return mFuncName;
    }

    public String getFuncNameEn() {
        return mFuncNameEn;
    }

    public String getAuthTime(){
        return mAuthTime;
    }

    public int getStatus() {
        return mDownloadedStatus;
    }

    public void setStatus(int status) {
        mDownloadedStatus = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is id, name, authTime, English name, status; the Parcel constructor reads in
        // exactly this order, so both must change together.
        parcel.writeString(mFuncId);
        parcel.writeString(mFuncName);
        parcel.writeString(mAuthTime);
        parcel.writeString(mFuncNameEn);
        parcel.writeInt(mDownloadedStatus);
    }

    private DeviceAuthInfo(Parcel parcel) {
        mFuncId = parcel.readString();
        mFuncName = parcel.readString();
        mAuthTime = parcel.readString();
        mFuncNameEn = parcel.readString();
        mDownloadedStatus = parcel.readInt();
    }

    public static final Parcelable.Creator<DeviceAuthInfo> CREATOR = new Creator<DeviceAuthInfo>() {
        @Override
        public DeviceAuthInfo createFromParcel(Parcel parcel) {
            return new DeviceAuthInfo(parcel);
        }

        @Override
        public DeviceAuthInfo[] newArray(int size) {
            return new DeviceAuthInfo[size];
        }
    };

    /**
     * Example: a status of 1, or any non-zero value such as 5, returns the authorized string.
     */
    public String getStatusForStr(Context context) {
        return mDownloadedStatus == UNLOADED
                    ? context.getString(R.string.dev_auth_status_unauthorized)
                    : context.getString(R.string.dev_auth_status_authorized);
    }

    @Override
    public String toString() {
        return "DeviceAuthInfo{" +
                "mFuncId='" + mFuncId + '\'' +
                ", mFuncName='" + mFuncName + '\'' +
                ", mAuthTime='" + mAuthTime + '\'' +
                ", mFuncNameEn='" + mFuncNameEn + '\'' +
                ", mDownloadedStatus=" + mDownloadedStatus +
                '}';
    }
}
