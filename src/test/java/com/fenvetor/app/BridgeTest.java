/*
 * Robolectric tests of WebAppInterface, the object the main screen's web page calls. Each test
 * opens MainActivity for role "4" through MainScreenTest.open and takes the bridge with bridge().
 * It calls bridge methods and checks the intents, toasts, dialogs, stored prefs, downloads and
 * stub-server requests that follow. The helpers read the next started intent, unwrap a chooser,
 * put files on the stub server and make a call from another thread as a page does.
 */
package com.fenvetor.app;

import static com.fenvetor.app.MainScreenTest.bridge;
import static com.fenvetor.app.MainScreenTest.open;
import static com.fenvetor.app.MainScreenTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.VideoView;

import com.fenvetor.app.webview.WebAppInterface;
import com.syvivia.common.utility.SystemPagesUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BridgeTest extends AppTestBase {
    /**
     * Robolectric removes the intent it returns, so each call reads the next start in order and
     * gives null when none is left.
     */
    static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Fails unless the intent is a chooser, then returns the intent wrapped inside it.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A file the stub server stores and serves by its URL. */
    static String serverFile(String name, String text) throws Exception {
        // Written into the stub server's storage folder; the returned URL is the server root
        // followed by files/ and the name.
        Files.write(server.storage.resolve(name), text.getBytes(StandardCharsets.UTF_8));
        return server.url() + "files/" + name;
    }

    /** A page's calls reach the bridge on a thread of the WebView's, not the main one. */
    static void fromPage(Runnable call) throws InterruptedException {
        Thread page = new Thread(call);
        page.start();
        // join waits for the bridge method to return; idle() then runs any main-thread work it
        // posted.
        page.join();
        idle();
    }

    @Test
    public void simpleCalls() throws Exception {
        MainActivity main = open("4");
        WebAppInterface device = bridge();
        // ShowMessage answers the string "true" and shows the text as a toast.
        assertEquals("true", device.ShowMessage("سلام"));
        assertEquals("سلام", ShadowToast.getTextOfLatestToast());
        assertTrue(device.IsPackageExisted("com.fenvetor.app"));
        assertFalse(device.IsPackageExisted("com.other.app"));
        // The app's own package reports "1.0", and an unknown package reports "-1".
        assertEquals("1.0", device.PackageVersion("com.fenvetor.app"));
        assertEquals("-1", device.PackageVersion("com.other.app"));

        // Each of these calls starts exactly one intent, read straight after it so the next check
        // sees the right one.
        device.OpenExternalUrl("https://school.example/x", "com.fenvetor.app");
        Intent view = started(main);
        assertEquals(Uri.parse("https://school.example/x"), view.getData());
        assertEquals("com.fenvetor.app", view.getPackage());
        device.SendDataToSpecificPackage("com.pay.app", "pay://bill/12");
        Intent send = started(main);
        assertEquals("com.pay.app", send.getPackage());
        assertEquals(Uri.parse("pay://bill/12"), send.getData());
        device.ShareText("متن");
        assertEquals("متن", chosen(started(main)).getStringExtra(Intent.EXTRA_TEXT));
        device.ShareLocation("35.7", "51.4");
        assertTrue(chosen(started(main)).getData().toString().startsWith("geo:35.7"));
        // The player is opened from the intent the bridge started, and its VideoView must hold the
        // same URL.
        device.OpenVideoFullScreen(server.url() + "files/v.mp4");
        VideoPlayerActivity player = next(main);
        assertEquals(server.url() + "files/v.mp4", shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        device.SetRoleType("3");
        assertEquals("3", prefs().RoleType());
        // SetSecondary changes the current page's level, and 0 puts it back for the
        // back-navigation checks below.
        device.SetSecondary(2);
        assertEquals(2, page().PageLevel);
        device.SetSecondary(0);
        // Opening the second row moves off the dashboard; the first GoBack returns to it, and a
        // second GoBack there shows a dialog instead.
        MainScreenTest.clickRow(main, 2);
        fromPage(bridge()::GoBack);
        assertTrue(MainScreenTest.pageUrl().contains("MobileVersion/dashboard/index?"));
        fromPage(bridge()::GoBack);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        device.ExitApp();
        // Pressing the positive button of the latest dialog after ExitApp must finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutAndClosePage() throws Exception {
        MainActivity first = open("4");
        // Back plus confirm closes the first screen, so the next launch starts from the launcher
        // with the stored sign-in.
        first.getOnBackPressedDispatcher().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        MainActivity main = (MainActivity) launch();
        idle();
        // LogOut must empty the page cache, drop the token, start the login screen and finish the
        // main one.
        fromPage(bridge()::LogOut);
        assertNull(SystemPagesUtility.LastRetrived);
        assertNull(prefs().UserToken());
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Called by hand to begin a fresh app run inside the same test.
        resetApp();
        MainActivity other = open("4");
        // ClosePage, called on the test thread, finishes the screen.
        bridge().ClosePage();
        assertTrue(other.isFinishing());
    }

    @Test
    public void downloads() throws Exception {
        MainActivity main = open("4");
        // The request queued with DownloadManager is named after the URL's last segment,
        // report.pdf, not after the title argument.
        bridge().DownLoadFile(server.url() + "files/a/report.pdf", "کارنامه", "el1", "page");
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
        String url = serverFile("list.txt", "لیست");
        // DownLoadFile2 fetches the file itself, so the test waits until the saved file has
        // content.
        bridge().DownLoadFile2(url, "list.txt");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "list.txt");
        waitFor(() -> saved.length() > 0);
        assertEquals("لیست", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void shareStreamDownloadsOnceIntoItsFolderAndSharesThroughTheProvider() throws Exception {
        MainActivity main = open("4");
        String url = serverFile("photo.jpg", "jpeg");
        // The file lands in the SharedMedia/Photo folder under the app's external files directory
        // and is shared through the app's FileProvider authority with read permission granted.
        bridge().ShareStream(url, "image/jpeg", "photo.jpg");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = chosen(started(main));
        File saved = new File(main.getExternalFilesDir(null), "FenveTor/SharedMedia/Photo/photo.jpg");
        assertEquals("jpeg", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenvetor.app.provider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A second share of the same name reuses the saved file: the server sees only one request
        // for it.
        bridge().ShareStream(url, "image/jpeg", "photo.jpg");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(started(main));
        assertEquals(1, server.callsTo("/files/photo.jpg").size());
        // A failed download is neither shared nor kept: the next share fetches the file.
        bridge().ShareStream(server.url() + "files/late.jpg", "image/jpeg", "late.jpg");
        waitFor(() -> "خطا در دریافت فایل".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(main));
        // After the file is stored, sharing succeeds with the new content, which shows that the
        // failed attempt left no file behind.
        bridge().ShareStream(serverFile("late.jpg", "late"), "image/jpeg", "late.jpg");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(started(main));
        assertEquals("late", new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "FenveTor/SharedMedia/Photo/late.jpg").toPath()), StandardCharsets.UTF_8));
        // A name that climbs out of the folder gives no share and no file outside it. settle() is
        // used because nothing appears that a wait could detect.
        bridge().ShareStream(url, "image/jpeg", "../../escape.jpg");
        settle();
        assertNull(started(main));
        assertFalse(new File(main.getExternalFilesDir(null), "FenveTor/escape.jpg").exists());
    }
}
