/*
 * Copies a successful response body into a file under the download directory of external storage
 * and returns that file. Bytes move in 8 KB chunks, and each chunk updates one shared Progress.
 * Throttled updates are posted to the main thread for downloadProgress.
 */
package com.telravo.base.net.callback;

import android.os.Environment;

import com.telravo.base.net.model.Progress;
import com.telravo.base.net.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 把成功响应的响应体写入外部存储 download 目录下的文件（文件名取自响应头或url），下载进度在主线程回调 downloadProgress
 */
public abstract class FileDownloadCallback extends ProgressCallback<File> {

    public void downloadProgress(Progress progress) {
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body or a non-2xx status gives null instead of a file.
        if (body == null || !response.isSuccessful()) return null;
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File file = new File(dir, HttpUtils.getFileName(response, response.request().url().toString()));
        final Progress progress = new Progress();
        // contentLength is -1 when the server sends no length, which leaves fraction at 0.
        progress.totalSize = body.contentLength();
        InputStream in = body.byteStream();
        // An existing file with the same name is overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                Progress.changeProgress(progress, len, new Progress.ChangeListener() {
                    @Override
                    public void onChange(final Progress p) {
                        // The same Progress object is posted each time, so when the main thread
                        // runs, its values may already include later chunks.
                        HttpUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgress(p);
                            }
                        });
                    }
                });
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
