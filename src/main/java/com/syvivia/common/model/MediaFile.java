package com.syvivia.common.model;

/**
 * A file on the device with its mime type.
 */
public class MediaFile {
    public final String path;
    public final String mimeType;

    public MediaFile(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
