/*
 * Asks a server for a list of files, then fetches them one at a time into the app's temp folder.
 * The first GET returns Base64 text holding "|"-separated paths. Each path is prefixed with the
 * server base URL and queued in mFileURL. download() takes one URL per call and calls itself again
 * from each file callback until the queue is empty, then hands mDownloadedFiles to
 * IDownloadCallback.success. A failure goes to IDownloadCallback.error, and no further files are
 * requested.
 */
package com.lanmerel.femv2.net.http;

import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.ToolsString;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileDownloader {

    public interface IDownloadCallback{

        /**
         *
         * @param downloadedFileList 已下载的文件列表
         */
        void success(ArrayList<File> downloadedFileList);

        void error(String error);
    }

    private IDownloadCallback mCallback = null;
    /**
     * Queue of absolute URLs still to fetch, drained from the front; neither list is cleared
     * between download calls.
     */
    private ArrayList<String> mFileURL = new ArrayList<String>();
    private ArrayList<File> mDownloadedFiles = new ArrayList<File>();

    public FileDownloader(IDownloadCallback callback){
        mCallback = callback;
    }

    public void download(String proviceHead, String anchor){
        Map<String, String> params = new HashMap<String, String>();
        // The anchor is sent Base64-encoded, and DEFAULT mode may add line breaks to the encoded
        // value.
        params.put("DataPack", Base64.encodeToString(anchor.getBytes(),Base64.DEFAULT));
        params.put("DataType", "0");
        params.put("ServerType", "8");

        HTTPClient.get(proviceHead,
                new RequestParams(params),
                new BinaryResponse(new IResponseStub() {
            @Override
            public void success(String data) {
                byte[] bs  = Base64.decode(data, Base64.DEFAULT);
                // The decoded bytes are read as text in the platform default charset.
                String s = new String(bs);

                String[] urls = ToolsString.stringSplit(s, "|");

                download(urls);
            }

            @Override
            public void error(String error) {
                if(null != mCallback){
                    mCallback.error(error);
                }
            }
        }));
    }

    public void deleteFiles(){
        for (File f : mDownloadedFiles ) {
            // Removes the files from disk but leaves them in mDownloadedFiles.
            f.delete();
        }
    }

    private void download(String[] urls){
        if(null != urls) {
            for (String url : urls) {
                mFileURL.add(ServerConf.getServerBaseUrl() + url);
            }

            download();
        }
    }

    private void download(){
        // An empty queue means every file is done; a reply with zero URLs reports an empty list at
        // once.
        if(mFileURL.size() == 0){
            if(null != mCallback){
                mCallback.success(mDownloadedFiles);
            }

            return;
        }

        String url = mFileURL.remove(0);

        int i = url.lastIndexOf("/");
        // The file name is the text after the last slash, so ".../pkg/a.zip" gives "a.zip"; with
        // no slash lastIndexOf gives -1 and the whole URL is used.
        String fileName = url.substring(i + 1);

        File f = new File(FileUtils.combinePath(new String[] {AppFolderDef.getPath("temp"), fileName}));

        HTTPClient.get(url,
                new FileResponse(new IFileResponseStub() {
                    @Override
                    public void success(String data) {
                        // 以文件为单位响应
                    }

                    @Override
                    public void file(File file) {
                        mDownloadedFiles.add(file);
                        // The next download starts only after this file is saved, so the list
                        // keeps the server's order.
                        download();
                    }

                    @Override
                    public void progress(long progress, long total) {
                        // 暂不需要进度响应，不处理
                    }

                    @Override
                    public void error(String error) {
                        if(null != mCallback){
                            mCallback.error(error);
                        }
                    }
                }, f));
    }


}
