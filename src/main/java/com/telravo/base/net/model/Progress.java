/*
 * Tracks the bytes transferred and reports them at a throttled rate through ChangeListener. The
 * same object is changed and passed on with every report.
 */
package com.telravo.base.net.model;

import com.telravo.base.net.HttpManager;

/**
 * 上传/下载进度。changeProgress 至多每 HttpManager.progressInterval 毫秒通知一次，完成时总会通知
 */
public class Progress {

    public long totalSize = -1;
    public long currentSize;
    public float fraction;
    private long lastRefreshTime;

    public static Progress changeProgress(Progress progress, long writeSize, ChangeListener listener) {
        progress.currentSize += writeSize;
        long now = System.currentTimeMillis();
        // Needs exact equality; with totalSize -1 (unknown) done never holds, so only the time
        // check triggers reports.
        boolean done = progress.currentSize == progress.totalSize;
        if (done || now - progress.lastRefreshTime >= HttpManager.progressInterval) {
            // Example: 4096 of 16384 bytes gives 0.25.
            progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
            progress.lastRefreshTime = now;
            listener.onChange(progress);
        }
        return progress;
    }

    public interface ChangeListener {
        void onChange(Progress progress);
    }
}
