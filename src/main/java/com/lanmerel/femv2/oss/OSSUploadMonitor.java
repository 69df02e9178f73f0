package com.lanmerel.femv2.oss;

import android.net.Uri;

import com.hoho.android.usbserial.util.ThreadCachePoolUtil;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.oss.model.AppFileUploadInfo;
import com.lanmerel.femv2.oss.model.FileInfos;
import com.lanmerel.femv2.oss.model.NeedUploadFileInfo;
import com.lanmerel.femv2.oss.model.OSSFileInfos;
import com.lanmerel.femv2.oss.model.OSSUploadFileRecordInfo;
import com.lanmerel.femv2.oss.model.ProcessBean;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * Singleton that reports local files under folders chosen by the server, uploads the files the
 * server asks for, and queues single user files for upload.
 */
public class OSSUploadMonitor {
    private boolean isStartUpload=false;
    private List<String> uploadDirList;
    private DeviceInfo deviceInfo;
    private String mDeviceId;
    private String mDeviceName;
    private LinkedBlockingQueue<String> sendQueue=new LinkedBlockingQueue<>();
    public static OSSUploadMonitor getInstance(){
        return SingletonHolder.sInstance;
    }
    private static class SingletonHolder {
        static OSSUploadMonitor sInstance = new OSSUploadMonitor();
    }
    /**
     * Device fields are replaced on every call. Only a call made while isStartUpload is false
     * starts a new check, and onComplete clears that flag.
     */
    public void startCheckServerRule(DeviceInfo device_info){
        deviceInfo=device_info;
        mDeviceId=device_info.getDeviceID();
        if(isStartUpload){
            return;
        }
        isStartUpload=true;
        ThreadCachePoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // No scheduler is given, so both steps run in order on this pool thread. The file
                // list is reported before the server is asked which files to upload. The emitted
                // beans are ignored.
                Observable.create(new ObservableOnSubscribe<ProcessBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<ProcessBean> emitter) throws Throwable {
                        ProcessBean tk1=getUploadFileRule();
                        emitter.onNext(tk1);
                        ProcessBean tk2 =isNeedUploadFile();
                        emitter.onNext(tk2);
                        emitter.onComplete();
                    }
                }).subscribe(new Observer<ProcessBean>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable=d;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ProcessBean processBean) {
                    }

                    @Override
                    public void onComplete() {
                        isStartUpload=false;
                        disposable.dispose();
                    }
                });
            }
        });
    }
    public void startCheckServerRule(){
        getUploadFileRule();
    }
    /**
     * A 200 response replaces uploadDirList and reports the files. On any other status or an
     * exception the old list stays and nothing is sent. It always returns a success bean.
     */
    public ProcessBean getUploadFileRule(){
        try {
            String queryUrl= OSSFileUploadConfig.getUrl();
            HttpResponse methodHttpRes=HttpUtils.doGet(queryUrl,ServerCmd.CMD_OPEN_TASK,"get",new HashMap<>(),null);
            if(methodHttpRes.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                HttpEntity entity0 = methodHttpRes.getEntity();
                String methodResult = EntityUtils.toString(entity0);
                JSONArray jsStr=new JSONArray(methodResult);
                uploadDirList= OSSDataUtils.parseResponseJSONArray(jsStr);
                sendFileListToServer();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ProcessBean("getUploadFileRule",true);
    }
    /**
     * Needs deviceInfo and uploadDirList set; if either is null, the call ends in the catch and
     * nothing is posted.
     */
    public void sendFileListToServer(){
        try {
            AppFileUploadInfo appFileUploadInfo=new AppFileUploadInfo();
            appFileUploadInfo.setDeviceId(deviceInfo.getDeviceID());
            appFileUploadInfo.setDeviceName(deviceInfo.getName());
            List<FileInfos> fsList=new ArrayList<>();
            for(String dpath:uploadDirList){
                File file=new File(OSSFileUploadConfig.getDirFullPath(dpath));
                if(file.exists()) {
                    checkDirFile(file,fsList);
                }
            }
            appFileUploadInfo.setFileInfos(fsList);
            // An empty list sends no request at all.
            if(fsList.size()==0){
                return;
            }
            UploadFileHelper.uploadFileList(OSSFileUploadConfig.getUrl(),appFileUploadInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Walks depth first, newest entries first in each folder, so a subfolder's files are listed
     * where that subfolder sorts. On an exception it returns false, and the entries added so far
     * stay in the list.
     */
    public boolean checkDirFile(File dir, List<FileInfos> mNeedUploadFileList){
        try {
            final File[] lastTypeFiles = dir.listFiles();
            if(lastTypeFiles!=null) {
                // newest files first
                Arrays.sort(lastTypeFiles, new Comparator<File>() {
                    public int compare(File file1, File file2) {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
            }
            for (File tFile : lastTypeFiles) {
                if (tFile.isDirectory()) {
                    checkDirFile(tFile, mNeedUploadFileList);
                } else {
                    FileInfos fileInfo = new FileInfos();
                    fileInfo.setFileName(tFile.getName());
                    fileInfo.setFileSize(String.valueOf(tFile.length()));
                    // The folder URL is the full path from "UserData" on: ".../UserData/a/b.bin"
                    // gives "UserData/a/b.bin". A path without "UserData" makes indexOf return -1,
                    // so this scan ends with false.
                    fileInfo.setFolderUrl(tFile.getPath().substring(tFile.getPath().indexOf("UserData")));
                    mNeedUploadFileList.add(fileInfo);
                }
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * The query and its callback run on this thread before the method returns. Only uploads with
     * an "ok" result get a record posted.
     */
    public ProcessBean isNeedUploadFile(){
        try {

            UploadFileHelper.queryUploadFileInfo(OSSFileUploadConfig.getUrl(), mDeviceId, new UploadFileHelper.CallBack() {
                @Override
                public void callback(String result, List<NeedUploadFileInfo> fileInfos) {
                    if(result.equals("ok")){
                        OSSFileUploader.getInstance().asyncUploadFileList(fileInfos, new OSSFileUploader.OssUploadCallBack() {
                            @Override
                            public void callback(String type, Object obj) {
                                if(type.equals("ok")){
                                    uploadRecordToServer(obj);
                                }
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ProcessBean("isNeedUploadFile",true);
    }
    /**
     * obj must be an OSSUploadFileRecordInfo, or the cast throws.
     */
    public static void uploadRecordToServer(Object obj) {
        String queryUrl=OSSFileUploadConfig.getUrl();
        UploadFileHelper.uploadFileRecordToServer(queryUrl,(OSSUploadFileRecordInfo)obj);
    }
    private boolean isUpdateLoading=false;
    private String remoteDestFile;
    private String remoteLocalDestFile;
    public void uploadUserFileToServer(String localPath,CallBack callBack) {
        try {
            sendQueue.put(localPath);
            ThreadCachePoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    while (true){
                        if(sendQueue.size()>0){
                            // wait until the running upload has finished
                            if(isUpdateLoading){
                                continue;
                            }
                            try {
                                isUpdateLoading=true;
                                String uploadFilePath=sendQueue.take();
                                // The path is split at its last '/': "/a/b/c.txt" gives
                                // fileDirPath "/a/b" and fileName "c.txt". A path with no '/'
                                // makes substring(0, -1) throw into the catch below.
                                String fileName=uploadFilePath.substring(uploadFilePath.lastIndexOf("/")+1);
                                String fileDirPath=uploadFilePath.substring(0,uploadFilePath.lastIndexOf("/"));
                                String hdDir;
                                String hdFileName;
                                // The app root prefix becomes "develope/" or "aliyun/", depending
                                // on whether that root contains "develope". The remote file name
                                // is always prefixed with the device name and an underscore.
                                if(AppFolderDef.getPath("lanmerel_acdp").contains("develope")){
                                    hdDir=fileDirPath.replace(AppFolderDef.getPath("lanmerel_acdp"),"develope/");
                                    hdFileName=ConstDefine.DeviceName+"_"+fileName;
                                }else{
                                    hdDir=fileDirPath.replace(AppFolderDef.getPath("lanmerel_acdp"),"aliyun/");
                                    hdFileName=ConstDefine.DeviceName+"_"+fileName;
                                }
                                remoteDestFile=String.format("%s%s%s", hdDir, "/", hdFileName);
                                // Same as remoteDestFile, but with the file name percent-encoded.
                                // It is used for the record URL, while the raw name goes to the
                                // uploader.
                                remoteLocalDestFile=String.format("%s%s%s", hdDir, "/", Uri.encode(hdFileName,"utf-8"));
                                File testFile=new File(uploadFilePath);
                                if (testFile.exists()) {
                                    OSSUploadFileRecordInfo ossFileList=new OSSUploadFileRecordInfo();
                                    List<OSSFileInfos> ossFileInfos=new ArrayList<>();
                                    // the upload callback releases isUpdateLoading
                                    OSSFileUploader.getInstance().asyncUploadUserFileList(remoteDestFile.replace("UserData","ATmatch"),uploadFilePath, new OSSFileUploader.OssUploadFileResult() {
                                        @Override
                                        public void callback(String type, String filePath) {
                                            if(type.equals("ok")){
                                                ossFileList.setDeviceId(DeviceManager.getInstance().getDeviceInfo().getDeviceID());
                                                ossFileList.setDeviceName(ConstDefine.DeviceName);
                                                OSSFileInfos ossFileInfo=new OSSFileInfos();
                                                ossFileInfo.setOssUrl(OSSFileUploadConfig.ossUploadRecordDirectoryPath(remoteLocalDestFile.replace("UserData","ATmatch")));
                                                ossFileInfo.setFileSize(String.valueOf(testFile.length()));
                                                ossFileInfo.setFileName(ConstDefine.DeviceName+"_a_3.0.165_"+testFile.getName());
                                                ossFileInfo.setAppFileInfoId("0");
                                                ossFileInfo.setAppState("1");
                                                ossFileInfo.setOssState("200");
                                                ossFileInfos.add(ossFileInfo);
                                                ossFileList.setOSSFileInfos(ossFileInfos);
                                                uploadRecordToServer(ossFileList);
                                            }
                                            // The flag is released whether or not the upload
                                            // succeeded, and callBack fires once per file either
                                            // way.
                                            isUpdateLoading=false;
                                            if(callBack!=null){
                                                callBack.onResult();
                                            }
                                        }
                                    });
                                }else{
                                    // A missing file ends this worker with break. Paths still
                                    // queued wait for the worker started by the next call.
                                    if(callBack!=null){
                                        callBack.onResult();
                                    }
                                    isUpdateLoading=false;
                                    break;
                                }
                            }catch (Exception e){
                                // Any failure, including a malformed path, releases the flag, and
                                // the loop goes on to the next queued path.
                                e.printStackTrace();
                                if(callBack!=null){
                                    callBack.onResult();
                                }
                                isUpdateLoading=false;
                            }
                        }else{
                            break;
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            callBack.onResult();
        }
    }
    public interface CallBack{
        void onResult();
    }
}
