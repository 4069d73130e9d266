package com.fenvetor.app.helper;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The close button of the "no access" dialog: says that the access is blocked.
 */
public class PermissionDialogCloseListener implements DialogInterface.OnClickListener {
    public final FileUploadHelper helper;
    public final String message;

    public PermissionDialogCloseListener(FileUploadHelper helper, String message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(helper.activity, "دسترسی برنامه به " + message + " مسدود می باشد ", Toast.LENGTH_LONG).show();
    }
}
