/*
 * Copies the texts from the name/description dialog onto every picked file, then gives the files
 * to the helper as its upload queue and starts it.
 */
package com.fenvetor.app.helper;

import com.syvivia.common.model.UploadFileItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Takes the texts of the name/description dialog onto the picked files and starts their upload
 * queue.
 */
public class UploadResultListener implements FileUploadHelper.NameDescriptionDialog.OnResultListener {
    public final FileUploadHelper helper;
    public final boolean messageEnabled;
    public final List<UploadFileItem> items;

    public UploadResultListener(FileUploadHelper helper, boolean messageEnabled, List<UploadFileItem> items) {
        this.helper = helper;
        this.messageEnabled = messageEnabled;
        this.items = items;
    }

    @Override
    public void onResult(String message, String description) {
        for (UploadFileItem item : items) {
            // The message text is set only when messages are enabled, but the description is
            // always set, even when empty.
            if (messageEnabled)
                item.setMessageText(message);
            item.setFileDescription(description);
        }
        // A fresh copy of the list, assigned before processQueue runs so the helper works on these
        // items.
        helper.pendingItems = new LinkedList<>(items);
        helper.processQueue();
    }
}
