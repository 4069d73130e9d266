package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.syvivia.common.component.ProgressDialog2;

/**
 * The image picker: the gallery, with the camera offered beside it; the picked images (or the
 * photo) come back to the activity under the request code.
 */
public class Pix {
    /**
     * Shown by the caller while the picker opens; closed once it is open.
     */
    public static ProgressDialog2 dialog;

    public static void start(String tokenBearerId, Activity activity, int requestCode, int count) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        Intent chooser = Intent.createChooser(pick, "انتخاب تصویر");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, requestCode);
        if (dialog != null)
            dialog.dismiss();
    }
}
