package com.fenvetor.app.helper;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Receives the downloader's result (kind 0: the saved path) or its error (kind 1).
 */
public class ResultOrErrorConsumer implements Consumer<Object> {
    public final int kind;

    public ResultOrErrorConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 0)
            Log.i("FileDownloadHelper", "file saved: " + value);
        else
            Log.e("FileDownloadHelper", "download failed", (Throwable) value);
    }
}
