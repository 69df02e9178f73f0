package com.lanmerel.femv2.net.http;

import java.io.File;

/**
 * Adds per-file callbacks. FileResponse calls file only after a 200 response.
 */
public interface IFileResponseStub extends IResponseStub {

        /**
         * 获取服务器响应
         */
        void file(File file);

        /**
         * 下载、上传进度
         * @param progress 当前进度
         * @param total 总量
         */
        void progress(long progress, long total);
}
