/*
 * Describes one file chosen for upload by its Uri and temporary flag. messageText and
 * fileDescription stay null until their setters are called.
 */
package com.syvivia.common.model;

import android.net.Uri;

public class UploadFileItem {
    public Uri uri;
    public boolean isTemp;

    public String messageText;
    public String fileDescription;

    public UploadFileItem(Uri uri, boolean isTemp) {
        this.uri = uri;
        this.isTemp = isTemp;
    }

    public String getFileDescription() {
        return fileDescription;
    }
    public String getMessageText() {
        return messageText;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }
    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }


}
