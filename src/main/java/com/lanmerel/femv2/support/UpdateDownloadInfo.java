package com.lanmerel.femv2.support;

/**
 * Progress event of a download: the percentage done and whether it has finished. It starts at 0
 * and unfinished; the control code tells which download it belongs to.
 */
public class UpdateDownloadInfo extends UpdateInfo {
    protected int percent; // 下载百分比 0-100
    protected boolean isFinished; // 是否下载完毕

    public UpdateDownloadInfo(int ctrlCode) {
        super(ctrlCode);
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }
}
