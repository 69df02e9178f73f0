package com.lanmerel.femv2.net.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.utils.ToolsHexString;

import java.io.File;

public class FileUploader {
    /**
     * Queues a multipart POST of the file to the user log upload URL and returns true once it is
     * queued; the upload's outcome reaches the stub later. It returns false when building the
     * request throws, for example when the file does not exist.
     */
    public static boolean upload(Context context, String filePath, int encryptType, int fileType, IFileResponseStub stub) {
        try {
            File fileToUpload = new File(filePath);

            RequestParams params = new RequestParams();
            params.put("DataType", ToolsHexString.IntToHexString4(fileType));
            params.put("DataPack", fileToUpload);
            params.put("EncryptType", ToolsHexString.IntToHexString4(encryptType));
            // Lets the entity be sent again if the request is retried.
            params.setHttpEntityIsRepeatable(true);

            HTTPClient.post(ServerConf.getUserLogUploadURL(), params, new FileResponse(stub, context));

            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}
