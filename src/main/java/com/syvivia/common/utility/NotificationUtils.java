/*
 * Removes every notification this app has posted.
 */
package com.syvivia.common.utility;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, so the call is guarded.
        if (manager != null)
            manager.cancelAll();
    }
}
