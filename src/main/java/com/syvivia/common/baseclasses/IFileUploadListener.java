package com.syvivia.common.baseclasses;

/**
 * Told when an upload is over (or was refused), so the next queued file can go.
 */
public interface IFileUploadListener {
    void onFinish();
}
