/*
 * Handles a tap on one of the upload helper's dialog buttons according to kind. For kind 1 it
 * opens the system's detail page for this app, where its permissions can be changed. Every other
 * kind does nothing, and so does the choice of which button was tapped.
 */
package com.fenvetor.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fenvetor.app.helper.FileUploadHelper;

/**
 * Buttons of the upload helper's dialogs; kind 1 opens the app's page in the system settings.
 */
public class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final FileUploadHelper helper;

    public DialogClickHandler(int kind, FileUploadHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            // The settings action expects a package: URI that names the app, built here from the
            // helper's activity.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", helper.activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            helper.activity.startActivity(intent);
        }
    }
}
