package com.fenvetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvetor.stub.SchoolServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.SystemPagesUtility;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stub school server on loopback, which points both
 * the stored host and GetDefHostUrl() at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("school.defhost", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The system starts the manifest's providers with the app; Robolectric creates them on first use. */
    @Before
    public void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenvetor.app.firebaseinitprovider");
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Each test is a fresh start of the app: its static singletons begin empty. */
    @Before
    public void resetApp() throws Exception {
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        OpenHelperManager.setHelper(null);
        SystemPagesUtility.ClearCache();
        screens.clear();
        PrefManager.DefaultHostUrl = null;
        PrefManager.CurrentPosition = 0;
        PrefManager.SelectedPage = 0;
        server.calls.clear();
        server.uploads.clear();
        server.errors.clear();
    }

    protected static PrefManager prefs() {
        return new PrefManager(RuntimeEnvironment.getApplication());
    }

    protected static void storeHost() {
        new SystemConfigService(RuntimeEnvironment.getApplication())
                .SetConfig(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT, server.url());
    }

    /** A stored host and a signed-in user with the given role, as a login leaves them. */
    protected static void signIn(String roleType) {
        storeHost();
        PrefManager prefs = prefs();
        prefs.setToken("tk-test");
        prefs.setPersonId("501");
        prefs.setRoleValues("[{\"key\":\"" + roleType + "\",\"value\":\"نقش " + roleType + "\",\"EducationYearId\":\"1403\"}]");
        prefs.setRoleType(roleType);
        prefs.setRoleValue("نقش " + roleType);
        prefs.setEducationYear("1403");
    }

    /** Runs the main looper, with its clock 50 ms on, so short delays (a drawer close) run too. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /** Runs the main looper for about a second, for work that shows nothing to wait on. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private static <T extends Activity> T show(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /** Starts the app from its launcher and opens the screen the launcher starts. */
    protected static Activity launch() {
        return next(show(Robolectric.buildActivity(LauncherActivity.class)));
    }

    /** Rebuilds an open screen as the system does on a rotation, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> screen : screens)
            if (screen.get() == activity)
                return (T) screen.recreate().get();
        throw new AssertionError("not open: " + activity);
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T opened = show(Robolectric.buildActivity(type, intent));
            // Screens that finished are destroyed once the next one is up.
            for (ActivityController<?> screen : new ArrayList<>(screens))
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
            return opened;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
