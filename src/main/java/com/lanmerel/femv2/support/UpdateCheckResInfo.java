/*
 * Update-check response carrying a result code, version strings, messages in two languages and the
 * list of files to fetch, with helpers that total and count those files.
 */
package com.lanmerel.femv2.support;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class UpdateCheckResInfo extends UpdateCheckInfo {

    public int Resault;
    public String MainVersion;
    /**
     * Kept as received; getUpdateSize computes its own sum and does not read this field.
     */
    public long totalSize;
    public String lang;
    public List<VersionsEntity> versions;
    public String Message;
    public String MessageEn;

    /**
     * Static nested class, so entries hold no reference to an enclosing
     * UpdateCheckResInfo.
     */
    public static class VersionsEntity implements Serializable{

        public String path;
        public int FileSize;
        public String appType;
        public String appVersion;
        public String requiredAppVersion;

        @Override
        public String toString() {
            // Null strings print as [null]; Locale.ENGLISH keeps %d digits the same under any
            // device locale.
            return String.format(Locale.ENGLISH,"path:%s\nFileSize:%d\nappType:%s\nappVersion:%s\nrequiredAppVersion:%s\n",
                    path==null?"[null]":path,FileSize,
                    appType==null?"[null]":appType,
                    appVersion==null?"[null]":appVersion,
                    requiredAppVersion==null?"[null]":requiredAppVersion);
        }
    }

    public UpdateCheckResInfo(int ctrlCode) {
        super(ctrlCode);
    }

    /**
     * 获取升级资源文件的大小信息
     * @return
     */
    public long getUpdateSize(){
        // Sums each int FileSize into a long so a large total does not overflow; sizes 100 and 250
        // give 350, and a null or empty list gives 0.
        long retSize = 0;
        if(versions != null && versions.size() >= 1){
            for(VersionsEntity nVersion:versions){
                retSize += nVersion.FileSize;
            }
        }
        return retSize;
    }

    public long getUpdateNum(){
        // A null list gives 0.
        return versions == null ? 0 : versions.size();
    }


}
