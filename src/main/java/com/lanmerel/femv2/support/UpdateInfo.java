/*
 * Holds the outcome of one update step: which check or load it was, an error code with a message,
 * and whether a newer build is listed for Google. The constructor starts it in the success state
 * with an empty message, and every field can then be overwritten.
 */
package com.lanmerel.femv2.support;

import java.util.List;

public class UpdateInfo {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_ERROR_APK_VER = -2;

    /**
     * Check codes are 0 and 1 and load codes are 0x10 and 0x11, so in both pairs the lowest bit
     * separates the APK case (0) from the resource case (1).
     */
    public static final int UPDATE_TYPE_APK_CHECK = 0;
    public static final int UPDATE_TYPE_RES_CHECK = 1;
    public static final int UPDATE_TYPE_APK_LOAD = 0x10;
    public static final int UPDATE_TYPE_RES_LOAD = 0x11;

    public static final String VERSION_ERR = "needUpdateApp";

    protected int updateType;
    protected int errorNumber;
    protected String errorMessage;
    public boolean hasNewVersionForGoogle;
    public String googleLastVersion;

    /**
     * These three fields are package-private and have no accessors, so only classes in this
     * package can read or set them.
     */
    List<String> resVersions;
    String mainVersion;
    int totalFiles;

    public UpdateInfo(int typeKey) {
        this.updateType = typeKey;
        errorNumber = RESULT_OK;
        errorMessage = "";
    }

    public int getUpdateType() {
        return this.updateType;
    }

    public void setUpdateType(int type) {
        this.updateType = type;
    }

    public int getErrorNumber() {
        return this.errorNumber;
    }

    public void setErrorNumber(int error) {
        this.errorNumber = error;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public boolean isHasNewVersionForGoogle() {
        return hasNewVersionForGoogle;
    }

    public void setHasNewVersionForGoogle(boolean hasNewVersionForGoogle) {
        this.hasNewVersionForGoogle = hasNewVersionForGoogle;
    }

    public String getGoogleLastVersion() {
        return googleLastVersion;
    }

    public void setGoogleLastVersion(String googleLastVersion) {
        this.googleLastVersion = googleLastVersion;
    }
}
