/*
 * Handles a progress-dialog button click for an UploadSyncTask: kind 0 cancels the upload callback
 * and runs the task's finish hook, while any other kind only hides the dialog and leaves the
 * upload running.
 */
package com.syvivia.common.utility;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final UploadSyncTask task;

    public DialogButtonListener(UploadSyncTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                task.callback.cancel();
                task.onFinish("showDialog setButton");
                break;
            default:
                task.progressDialog.hide();
        }
    }
}
