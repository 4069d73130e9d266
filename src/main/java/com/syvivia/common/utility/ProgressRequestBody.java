/*
 * Holds the callback that receives upload progress as a percentage and a size in kilobytes; the
 * object itself only stores it.
 */
package com.syvivia.common.utility;

/**
 * The upload body whose progress ProgressReporter reports.
 */
public class ProgressRequestBody {
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, long kilobytes);
    }

    public final UploadCallbacks callbacks;

    public ProgressRequestBody(UploadCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
