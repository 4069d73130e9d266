/*
 * Robolectric tests of push handling. A new token is saved in prefs and registered with the test
 * server. An incoming message is stored in the notification table, shown on screen as "title:body"
 * text, passed to the web page and counted on the menu badge and drawer row. The helpers build the
 * service, build a RemoteMessage from the bundle keys that carry a notification, and search a view
 * tree for an exact text.
 */
package com.fenvetor.app;

import static com.fenvetor.app.MainScreenTest.open;
import static com.fenvetor.app.MainScreenTest.pageUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetor.app.service.PushMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushTest extends AppTestBase {
    /**
     * Builds and creates a fresh service instance on each call, so the tests share only what the
     * app persists, not service fields.
     */
    static PushMessagingService service() {
        return Robolectric.buildService(PushMessagingService.class).create().get();
    }

    /**
     * The message id is derived from the title, so messages with different titles get different
     * ids.
     */
    static RemoteMessage message(String title, String body, String tag) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        data.putString("gcm.n.tag", tag);
        data.putString("google.message_id", "m-" + title);
        return new RemoteMessage(data);
    }

    /**
     * Depth-first search that stops at the first TextView whose whole text equals the given
     * string; partial matches do not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void newTokenIsStoredAndSentToTheServer() throws Exception {
        open("4");
        service().onNewToken("push-1");
        assertEquals("push-1", prefs().GetGcmToken());
        // The server has not issued "tk-test" yet, so the first registration is rejected and the
        // app posts one error report instead of marking the token registered.
        waitFor(() -> server.errors.size() == 1);
        // The registration call carries the session token as TokenId, not the push token.
        assertEquals("tk-test", server.callsTo("/Mobile/Account/SetApnTokenNew").get(0).fields.get("TokenId"));
        assertEquals("102:can not send fcm token  - fcmtoken is  push-1", server.errors.get(0).get("Message"));
        assertFalse(prefs().ApnTokenRegistred());
        // Once the server knows the session token, the next refresh registers and no second error
        // is reported, so the error count stays at 1.
        server.issuedTokens.add("tk-test");
        service().onNewToken("push-2");
        waitFor(() -> prefs().ApnTokenRegistred());
        assertTrue(prefs().ApnTokenRegistred());
        assertEquals(1, server.errors.size());
    }

    @Test
    public void messageIsStoredShownAndToldToThePage() throws Exception {
        MainActivity main = open("4");
        service().onMessageReceived(message("عنوان", "متن", "0"));
        idle();
        // The stored row takes the session token and role of the signed-in user, plus a
        // registration time.
        List<Notification> stored = new NotificationService(RuntimeEnvironment.getApplication()).GetAllEntity();
        assertEquals(1, stored.size());
        assertEquals("tk-test", stored.get(0).Token);
        assertEquals("4", stored.get(0).RoleType);
        assertNotNull(stored.get(0).RegTime);
        assertTrue(shows(main.getWindow().getDecorView(), "عنوان:متن"));
        // The page is told through a javascript: URL that calls ReciveMessage.
        assertTrue(pageUrl().startsWith("javascript:try{ReciveMessage('AndroidVersion')}"));
        View badge = main.Main_Menu.findItem(R.id.action_notification2).getActionView();
        assertEquals("1", ((TextView) badge.findViewById(R.id.menu_badge)).getText().toString());
        // The drawer row is found by its position in MainScreenTest.rows, where indexOf(1) gives
        // the row of menu entry 1.
        assertEquals(1, main.navDrawerItems.get(MainScreenTest.rows(main).indexOf(1)).count);
        badge.performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSnackbarWhileTheMessagePageIsOpen() {
        MainActivity main = open("4");
        // Row 1 opens the message page; while it is open, the message is forwarded to the page but
        // no on-screen text appears.
        MainScreenTest.clickRow(main, 1);
        service().onMessageReceived(message("دوم", "پیام", "0"));
        idle();
        assertFalse(shows(main.getWindow().getDecorView(), "دوم:پیام"));
        assertTrue(pageUrl().startsWith("javascript:try{ReciveMessage('AndroidVersion')}"));
    }
}
