/*
 * Handles Firebase tokens and incoming messages. A new token is saved to the preferences and
 * announced locally. A message that has a notification part becomes a Notification row tied to the
 * signed-in user's token and current role. The row is stored, then announced twice, so screens can
 * show the message and refresh their unread counts.
 */
package com.fenvetor.app.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.service.NotificationService;
import com.syvivia.common.utility.DateHelper;

import java.sql.SQLException;

/**
 * Firebase messaging: stores a new push token and tells the app ("registrationComplete"); stores
 * each message for the signed-in user and role and tells the app ("pushNotification", then
 * "pushDataNotification" for the unread counts).
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        new PrefManager(getApplicationContext()).SetGcmToken(token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        RemoteMessage.Notification notify = remoteMessage.getNotification();
        // Data-only messages have no notification part, so they are neither stored nor announced.
        if (notify == null)
            return;
        PrefManager prefManager = new PrefManager(getApplicationContext());
        Notification notification = new Notification(notify);
        notification.Id = remoteMessage.getMessageId();
        // The unread-count query filters on the token and role type set here.
        notification.Token = prefManager.UserToken();
        notification.RoleType = prefManager.RoleType();
        notification.RegTime = DateHelper.GetCurrentDate();
        try {
            // A failed insert is only logged, and both broadcasts are still sent.
            new NotificationService(getApplicationContext()).InsertEntity(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushNotification")
                .putExtra("title", notify.getTitle())
                .putExtra("message", notify.getBody()));
        // Sent after the row is stored, so counts taken in response include the new message unless
        // the insert failed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushDataNotification"));
    }
}
