// Stand-in for the RongCloud IM SDK (io.rong.common.FileInfo): name, size and type (suffix) of a
// local file, as FileUtils.getFileInfoByUri reads them.
package io.rong.common;

public class FileInfo {
    private final String name;
    private final long size;
    private final String type;

    public FileInfo(String name, long size, String type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }
}
