/*
 * Wraps another OkHttp RequestBody and reports upload progress while its bytes are written.
 * writeTo sends the inner body through a ProgressSink, which forwards each chunk and then feeds
 * its byte count to Progress.changeProgress. When that reports a change, the update goes straight
 * to the ProgressListener if one is set; otherwise it is posted to the main thread for the
 * ProgressCallback. Content type and length come from the wrapped body.
 */
package com.telravo.base.net.request.base;

import com.telravo.base.net.callback.ProgressCallback;
import com.telravo.base.net.model.Progress;
import com.telravo.base.net.util.HttpUtils;
import com.telravo.base.net.util.NetErrorLogger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody<T> extends RequestBody {

    private RequestBody body;
    private ProgressCallback<T> callback;
    private ProgressListener listener;

    ProgressRequestBody(RequestBody body, ProgressCallback<T> callback) {
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // -1 is OkHttp's value for an unknown length, so a failed length lookup is logged and
        // treated as unknown instead of aborting the request.
        long contentLength = -1;
        try {
            contentLength = body.contentLength();
        } catch (IOException e) {
            NetErrorLogger.logError(e);
        }
        return contentLength;
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call makes a new ProgressSink, and so a new Progress starting at zero, so a retried
        // write counts from the start again.
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));
        body.writeTo(bufferedSink);
        // The buffer holds bytes until flushed; without this the tail of the body would neither
        // reach the real sink nor be counted.
        bufferedSink.flush();
    }

    private void notifyProgress(final Progress progress) {
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
    }


    /**
     * 设置后进度直接回调给此监听，不再通知callback
     */
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public interface ProgressListener {
        void onProgress(Progress progress);
    }


    private final class ProgressSink extends ForwardingSink {

        private Progress progress = new Progress();

        ProgressSink(Sink sink) {
            super(sink);
            progress.totalSize = contentLength();
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            Progress.changeProgress(progress, byteCount, new Progress.ChangeListener() {
                @Override
                public void onChange(Progress p) {
                    // The listener runs on the writing thread, while the callback path is moved to
                    // the main thread.
                    if (listener != null) {
                        listener.onProgress(p);
                    } else {
                        notifyProgress(p);
                    }

                }
            });
        }
    }
}
