/*
 * Shows a message as a long toast on the given activity.
 */
package com.syvivia.common.utility;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
    public static void showErrorToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
