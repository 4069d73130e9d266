/*
 * Exercises the login screen against the stub school server. A shared helper fills the fields,
 * presses login and waits until the screen either finishes or puts an error on the password field.
 * The tests cover a good login, field validation, server refusals, a dead host, the rotating
 * slides and the help screens.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvetor.app.help.DemoActivity;
import com.fenvetor.app.help.HelpLoginActivity;
import com.fenvetor.app.help.HelpLoginEmployeeActivity;
import com.fenvetor.app.help.HelpLoginParentActivity;
import com.fenvetor.app.help.HelpLoginTeacherActivity;
import com.fenvetor.stub.SchoolServer;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.TypeWriterTextView;
import com.syvivia.common.service.SystemConfigService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTestBase {
    LoginActivity open() {
        storeHost();
        return (LoginActivity) launch();
    }

    /**
     * The login result arrives asynchronously, so this waits for either outcome; it returns the
     * password error text, or null when the screen finished without an error.
     */
    static String login(LoginActivity screen, String user, String password) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.email)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        EditText passwordView = screen.findViewById(R.id.password);
        waitFor(() -> screen.isFinishing() || passwordView.getError() != null);
        return passwordView.getError() == null ? null : passwordView.getError().toString();
    }

    /**
     * Returns the error set on the field with the given id, or null when that field has none.
     */
    static CharSequence error(LoginActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMainScreen() throws Exception {
        LoginActivity screen = open();
        assertNull(login(screen, "teacher1", "1234"));
        PrefManager prefs = prefs();
        // The stored token must be one the stub server issued, and the person, roles, role type,
        // role label and year come from the same reply.
        assertTrue(server.issuedTokens.contains(prefs.UserToken()));
        assertEquals("502", prefs.PersonId());
        assertEquals(2, new JSONArray(prefs.RoleValues()).length());
        assertEquals("3", prefs.RoleType());
        assertEquals("معلم", prefs.RoleValue());
        assertEquals("1403", prefs.UserEducationYear());
        // The token must not also be copied into the system config store under "UserToken".
        assertNotEquals(prefs.UserToken(), new SystemConfigService(screen).GetConfigValue("UserToken"));
        // The welcome toast uses a custom view, so its text is read from that view's content
        // field.
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_action_success_content);
        assertEquals("معلم به نمونه خوش آمدید", welcome.getText().toString());
        assertTrue(next(screen) instanceof MainActivity);
        // The stub records each request; the Device field carries the device name, which is
        // "robolectric" under this runtime.
        SchoolServer.Call call = server.callsTo("/MobileVersion/Account/TakeTokenWithRoletypes").get(0);
        assertEquals("robolectric", call.fields.get("Device"));
        // The password travels in the POST body, never in the URL.
        assertEquals("POST", call.method);
        assertEquals("1234", call.fields.get("Password"));
        assertFalse(call.query.contains("Password"));
        // The screen width is also sent with the login request.
        assertNotNull(call.fields.get("WidthPixels"));
    }

    @Test
    public void fieldErrorsSendNothing() throws Exception {
        LoginActivity screen = open();
        // Both fields empty gives the same "fill this field" error on each field.
        login(screen, "", "");
        assertEquals("این فیلد را پر کنید", error(screen, R.id.email).toString());
        assertEquals("این فیلد را پر کنید", error(screen, R.id.password).toString());
        // A username containing a space is rejected on the screen.
        login(screen, "parent 1", "1234");
        assertEquals("نام کاربری نباید فاصله داشته باشد", error(screen, R.id.email).toString());
        // Neither rejected attempt reaches the token endpoint.
        assertTrue(server.callsTo("/MobileVersion/Account/TakeTokenWithRoletypes").isEmpty());
    }

    @Test
    public void wrongPasswordBlockedUserAndNoServerShowTheirErrors() throws Exception {
        LoginActivity screen = open();
        assertEquals("نام کاربری یا رمز عبور اشتباه است", login(screen, "parent1", "wrong"));
        assertEquals("حساب کاربری شما مسدود شده است", login(screen, "blocked1", "1234"));
        // Nothing listens on port 1 of the loopback address, so the request fails and the
        // connection error is shown.
        PrefManager.DefaultHostUrl = "http://127.0.0.1:1/";
        assertEquals("خطا در اتصال به سرور نمونه", login(screen, "parent1", "1234"));
        // After the three failures no token is stored and the login screen stays open.
        assertNull(prefs().UserToken());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void versionSlidesAndRotation() {
        LoginActivity screen = open();
        // The version label begins with a space.
        assertEquals(" نسخه 1.0", ((TextView) screen.findViewById(R.id.VersionNumberInfo)).getText().toString());
        TypeWriterTextView typeWriter = screen.findViewById(R.id.typeWriterText);
        LottieAnimationView lottie = screen.findViewById(R.id.lottieView);
        // Five slides repeat, so the sixth title is the first one again; slide k is checked at 1 +
        // 8k seconds, for example the third at 17 seconds.
        String[] titles = {"مدرسه در دست شما", "پرداخت آنلاین", "کارنامه", "تقویم", "گفتگو", "مدرسه در دست شما"};
        for (String title : titles) {
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After one second the typewriter text has begun with the slide title followed by a
            // newline.
            assertTrue(typeWriter.getText().toString().startsWith(title + "\n"));
            assertNotNull(lottie.getComposition());
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(7));
        }
    }

    @Test
    public void helpButtonOpensLoginHelpAndItsScreens() {
        LoginActivity screen = open();
        screen.findViewById(R.id.btn_help_login).performClick();
        HelpLoginActivity help = next(screen);
        // Parallel arrays: the button at index i must start the activity at index i;
        // getNextStartedActivity removes the intent it returns, so each check sees only that
        // click.
        int[] buttons = {R.id.btn_help_employee, R.id.btn_help_teacher, R.id.btn_help_parent, R.id.btn_help_demo};
        Class<?>[] screens = {HelpLoginEmployeeActivity.class, HelpLoginTeacherActivity.class, HelpLoginParentActivity.class, DemoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            help.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening the parent help for real checks its title.
        help.findViewById(R.id.btn_help_parent).performClick();
        HelpLoginParentActivity parent = next(help);
        assertEquals("راهنمای ورود اولیا", parent.getTitle().toString());
    }
}
