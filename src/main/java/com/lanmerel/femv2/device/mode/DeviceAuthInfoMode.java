package com.lanmerel.femv2.device.mode;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanmerel.femv2.R;

import java.io.Serializable;

/**
 * One permission entry, sent both as a Parcelable and as a Serializable.
 */
public class DeviceAuthInfoMode implements Parcelable, Serializable {
    public static final int DOWNLOADED = 1;//下载
    public static final int UNLOADED = 0;//未下载
    /**
     * Keep this value unchanged so that streams written by earlier builds of this class still
     * deserialize.
     */
    private static final long serialVersionUID = 123456789L;
    public static final Creator<DeviceAuthInfoMode> CREATOR = new Creator<DeviceAuthInfoMode>() {
        @Override
        public DeviceAuthInfoMode createFromParcel(Parcel source) {
            return new DeviceAuthInfoMode(source);
        }

        @Override
        public DeviceAuthInfoMode[] newArray(int size) {
            return new DeviceAuthInfoMode[size];
        }
    };


    private String mFuncId;//权限id
    private String mFuncName;
    private String mAuthTime;
    private String mFuncNameEn;
    private int mDownloadedStatus;//下载状态

    public DeviceAuthInfoMode(String FuncId, String FuncName, String authTime, String FuncNameEn, int downloadedStatus) {
        this.mFuncId = FuncId;
        this.mFuncName = FuncName;
        this.mAuthTime = authTime;
        this.mFuncNameEn = FuncNameEn;
        this.mDownloadedStatus = downloadedStatus;
    }

    public String getFuncId() {
        return mFuncId;
    }

    public String getFuncName() {
        return mFuncName;
    }

    public String getFuncNameEn() {
        return mFuncNameEn;
    }

    public String getAuthTime() {
        return mAuthTime;
    }

    public int getStatus() {
        return mDownloadedStatus;
    }

    public void setStatus(int status) {
        this.mDownloadedStatus = status;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly. A new field goes
        // at the same position in both.
        dest.writeString(this.mFuncId);
        dest.writeString(this.mFuncName);
        dest.writeString(this.mAuthTime);
        dest.writeString(this.mFuncNameEn);
        dest.writeInt(this.mDownloadedStatus);
    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them.
     */
    private DeviceAuthInfoMode(Parcel in) {
        this.mFuncId = in.readString();
        this.mFuncName = in.readString();
        this.mAuthTime = in.readString();
        this.mFuncNameEn = in.readString();
        this.mDownloadedStatus = in.readInt();
    }

    public String getStatusForStr(Context context) {
        String info;
        // Only UNLOADED shows as unauthorized. DOWNLOADED and any other value show as authorized.
        if (this.mDownloadedStatus == UNLOADED) {
            info = context.getString(R.string.dev_auth_status_unauthorized);
        } else {
            info = context.getString(R.string.dev_auth_status_authorized);
        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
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
