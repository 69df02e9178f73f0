/*
 * Update-check event that adds a new-version flag to UpdateInfo's control code; the flag stays
 * false until set.
 */
package com.lanmerel.femv2.support;

public class UpdateCheckInfo extends UpdateInfo {
    protected boolean isHaveNewVersion;

    public UpdateCheckInfo(int ctrlCode) {
        super(ctrlCode);
    }

    public boolean isHaveNewVersion() {
        return isHaveNewVersion;
    }

    public void setHaveNewVersion(boolean haveNewVersion) {
        isHaveNewVersion = haveNewVersion;
    }
}
