/*
 * Mutable progress record for resource downloads, holding overall and per-file percentages, byte
 * counts, the file index and total count, a status code and a message. init resets every field, so
 * one instance can be reused for a new run.
 */
package com.lanmerel.femv2.support;

/**
 *  用于升级资源文件下载状态信息的事件通知
 */
public class UpdateDownloadResInfo extends UpdateInfo{
    /**
     * Overall states 0 to 2 and per-file events 10 to 21 share the single status field.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_COMPLETED = 0;
    public static final int STATUS_ERROR = 2;

    public static final int STATUS_SINGLE_START = 10; // 单个文件下载开始
    public static final int STATUS_SINGLE_END = 11; // 单个文件下载完毕
    public static final int STATUS_SINGLE_ERR = 12; // 单个文件下载错误，出现错误中断时
    public static final int STATUS_UNZIP_OK = 20; // 单个资源文件解压完毕
    public static final int STATUS_UNZIP_ERR = 21; // 单个资源文件解压缩错误，出现错误时


    /**
     * Percentages are stored as given; nothing here derives them from the byte counts.
     */
    private int totalPercent; // 总下载百分比
    private int loadingPercent; // 当前文件下载百分比
    private String loadingFile; // 进行下载的文件名
    private int status; // 下载状态
    private String message;

    private int loadingFileIndex; // 进行下载的文件的索引
    private int totalFileCount; // 总的下载次数

    /**
     * Byte counts are long so totals above 2 GB fit.
     */
    private long totalSize; // 总的文件大小
    private long loadedSize; // 已经下载的总大小

    private long loadingFileTotalSize; // 正在下载的文件的总大小
    private long loadingFileLoadedSize; // 正在下载的文件已经下载的大小

    public UpdateDownloadResInfo() {
        // Control code UPDATE_TYPE_RES_LOAD marks resource-download events; init then resets every field.
        super(UPDATE_TYPE_RES_LOAD);
        init();
    }

    /**
     * Public, so the same instance can be reset between download runs as well as at construction.
     */
    public void init() {
        totalFileCount = 0;
        loadingFileIndex = 0;
        totalSize = 0;
        loadedSize = 0;
        loadingFileLoadedSize = 0;
        loadingFileTotalSize = 0;

        // -1 matches none of the STATUS constants, marking a fresh or reset record.
        status = -1;
        totalPercent = 0;
        loadingPercent = 0;

        message = null;
        loadingFile = null;
    }

    /**
     * One of two setLoadedSize overloads; the int form below stores into the same long field.
     */
    public void setLoadedSize(long loadedSize) {
        this.loadedSize = loadedSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getLoadingPercent() {
        return loadingPercent;
    }

    public void setLoadingPercent(int loadingPercent) {
        this.loadingPercent = loadingPercent;
    }

    public int getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(int totalPercent) {
        this.totalPercent = totalPercent;
    }

    public int getLoadingFileIndex() {
        return loadingFileIndex;
    }

    public void setLoadingFileIndex(int loadingFileIndex) {
        this.loadingFileIndex = loadingFileIndex;
    }

    public int getTotalFileCount() {
        return totalFileCount;
    }

    public void setTotalFileCount(int totalFileCount) {
        this.totalFileCount = totalFileCount;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(int loadedSize) {
        this.loadedSize = loadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getLoadingFile() {
        return loadingFile;
    }

    public void setLoadingFile(String loadingFile) {
        this.loadingFile = loadingFile;
    }

    public long getLoadingFileTotalSize() {
        return loadingFileTotalSize;
    }

    public void setLoadingFileTotalSize(long loadingFileTotalSize) {
        this.loadingFileTotalSize = loadingFileTotalSize;
    }

    public long getLoadingFileLoadedSize() {
        return loadingFileLoadedSize;
    }

    public void setLoadingFileLoadedSize(long loadingFileLoadedSize) {
        this.loadingFileLoadedSize = loadingFileLoadedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
