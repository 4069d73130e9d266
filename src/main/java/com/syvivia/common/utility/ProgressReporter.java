package com.syvivia.common.utility;

/**
 * Reports the upload progress of a ProgressRequestBody as a percentage and in kilobytes.
 */
public final class ProgressReporter implements Runnable {
    public final long bytesDone;
    public final long totalBytes;
    public final ProgressRequestBody body;

    public ProgressReporter(
            final ProgressRequestBody body, final long bytesDone, final long totalBytes)
    {
        this.body = body;
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {

        // totalBytes must be non-zero, or the division throws; for example 512 of 2048 bytes gives
        // 25.
        final int progress = (int) (bytesDone * 100L / totalBytes); //percentage of work done
        body.callbacks.onProgressUpdate(progress,bytesDone/1024l);
    }
}
