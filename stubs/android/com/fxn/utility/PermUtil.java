package com.fxn.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvivia.common.model.namevalue;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pix image-picker library's permission helper (no registry here serves it).
 * Checks a set of permissions (display name, permission) and tells the caller: 0 all granted,
 * 2 refused before (the caller offers the settings), 1 the system was asked and answers through
 * onRequestPermissionsResult with the request code.
 */
public class PermUtil {
    public interface PermissionCallback {
        void onResult(int status, List<namevalue> missing);
    }

    /**
     * The display names of the permissions missing at the last check.
     */
    public static String permissionStr = "";

    public static void checkForPermissions(Activity activity, int requestCode, ArrayList<namevalue> permissions, PermissionCallback callback) {
        ArrayList<namevalue> missing = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        boolean refusedBefore = false;
        for (namevalue permission : permissions) {
            String name = (String) permission.value;
            if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                names.add(permission.name);
                refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
            }
        }
        permissionStr = TextUtils.join(" و ", names);
        if (missing.isEmpty()) {
            callback.onResult(0, missing);
        } else if (refusedBefore) {
            callback.onResult(2, missing);
        } else {
            String[] asked = new String[missing.size()];
            for (int i = 0; i < asked.length; i++)
                asked[i] = (String) missing.get(i).value;
            ActivityCompat.requestPermissions(activity, asked, requestCode);
            callback.onResult(1, missing);
        }
    }
}
