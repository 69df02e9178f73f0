/*
 * Adapts the library's file download handler to IFileResponseStub. Progress, success and failure
 * events from FileAsyncHttpResponseHandler are forwarded to the stub, and a body counts as usable
 * only when the status is exactly 200. Each forwarder does nothing when the stub is null.
 */
package com.lanmerel.femv2.net.http;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.io.File;
import java.util.ArrayList;

public class FileResponse extends FileAsyncHttpResponseHandler {

    private ArrayList<Object> mObjects;

    private IFileResponseStub mStub = null;


    /**
     * The body is written into the given file; the Context constructors leave the choice of file
     * to the library.
     */
    public FileResponse(IFileResponseStub stub, File file, Object... objects)   {
        super(file);

        mStub = stub;
        mObjects = new ArrayList<Object>();
        for (Object item : objects) {
            mObjects.add(item);
        }
    }

    public FileResponse(IFileResponseStub stub, Context context) {
        super(context);

        mStub = stub;
    }

    public FileResponse(IFileResponseStub stub, Context context, Object... objects) {
        super(context);

        mStub = stub;

        mObjects = new ArrayList<Object>();
        for (Object item : objects) {
            mObjects.add(item);
        }
    }

    public FileResponse(IFileResponseStub stub, File file) {
        super(file);

        mStub = stub;
    }

    private void error(String message) {
        if (null != mStub) {
            mStub.error("no data for response.");
        }
    }

    private void success(String data) {
        if (null != mStub) {
            mStub.success(data);
        }
    }

    private void file(File file) {
        if (null != mStub) {
            mStub.file(file);
        }
    }

    private void progress(long progress, long total) {
        if (null != mStub) {
            mStub.progress(progress, total);
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        progress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        // A 2xx status other than 200, such as 204, is reported as an error.
        if (HttpStatus.SC_OK != statusCode) {
            error(null);
            return;
        }

        // success is called with an empty string before file, so a stub receives both calls, in
        // that order.
        success("");

        file(file);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        error("request file failure with code " + statusCode);
    }
}
