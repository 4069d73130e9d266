package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;

import com.syvivia.common.component.ProgressDialog2;

/**
 * Stand-in for the Pix image-picker library (no registry here serves it): opens the gallery; the
 * picked images come back to the activity under the request code.
 */
public class Pix {
    /**
     * Shown by the caller while the picker opens; closed once it is open.
     */
    public static ProgressDialog2 dialog;

    public static void start(String tokenBearerId, Activity activity, int requestCode, int count) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        activity.startActivityForResult(Intent.createChooser(pick, "انتخاب تصویر"), requestCode);
        if (dialog != null)
            dialog.dismiss();
    }
}
