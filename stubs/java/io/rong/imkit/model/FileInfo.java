// Stand-in for the RongCloud IM SDK (io.rong.imkit.model.FileInfo): a file picked for sending
// (path and suffix), passed between screens as a Serializable.
package io.rong.imkit.model;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String filePath;
    private String suffix;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
