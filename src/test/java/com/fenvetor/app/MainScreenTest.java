/*
 * Drives the main screen for several signed-in roles. Helpers read the drawer's page ids and click
 * rows by page id. They read the current fragment's web view URL and bridge through the static
 * SystemPagesUtility.LastRetrived, and store unread notifications for a role. The tests cover
 * drawer contents, denied menus and unread counts, toolbar and navigation actions, back handling,
 * offline state and role switching.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvetor.app.fragment.AbstractFragmentNew;
import com.fenvetor.app.slidingmenu.NavDrawerItem;
import com.fenvetor.app.webview.WebAppInterface;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.service.NotificationService;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.SystemPagesUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {
    /**
     * Idling after launch lets the first page load before the test reads URLs or rows.
     */
    static MainActivity open(String roleType) {
        signIn(roleType);
        MainActivity main = (MainActivity) launch();
        idle();
        return main;
    }

    /**
     * Returns the page ids of the drawer rows in display order, so a whole drawer can be compared
     * as one list.
     */
    static List<Integer> rows(MainActivity main) {
        List<Integer> ids = new ArrayList<>();
        for (NavDrawerItem item : main.navDrawerItems)
            ids.add(item.id);
        return ids;
    }

    /**
     * The page id must be in the drawer, because the row position is found with indexOf; the
     * adapter builds the row view that is passed with the click.
     */
    static void clickRow(MainActivity main, int pageId) {
        int row = rows(main).indexOf(pageId);
        main.mDrawerList.performItemClick(main.adapter.getView(row, null, main.mDrawerList), row, row);
        idle();
    }

    /** Robolectric draws nothing, so the drawer's slide is finished by hand. */
    static void settleDrawer(MainActivity main) {
        // One second of looper time covers the slide, and computeScroll then moves the drawer to
        // where its scroller ended.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.drawer.computeScroll();
        idle();
    }

    /**
     * Whichever fragment was handed out last is taken as the page on screen.
     */
    static AbstractFragmentNew page() {
        return (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
    }

    static String pageUrl() {
        return shadowOf(page()._webView).getLastLoadedUrl();
    }

    static WebAppInterface bridge() {
        return (WebAppInterface) shadowOf(page()._webView).getJavascriptInterface("Device");
    }

    /**
     * Stores an unread notification for token "tk-test" and the given role type; the tag decides
     * which drawer row counts it, and tag "1" counts on row 4.
     */
    static void unread(String tag, String roleType) throws Exception {
        Notification n = new Notification("n" + tag, "عنوان", "متن", null, null, tag, null, null, null);
        n.Token = "tk-test";
        n.RoleType = roleType;
        n.RegTime = "2020-04-03 10:30:00";
        new NotificationService(RuntimeEnvironment.getApplication()).InsertEntity(n);
    }

    @Test
    public void drawerFollowsTheRoleTheDenialsAndTheCounts() throws Exception {
        assertEquals(List.of(0, 1, 16, 9, 19, 14, 20, 10, 7, 22), rows(open("1")));
        resetApp();
        MainActivity parent = open("4");
        // The parent role has 16 rows, and the third row's title refers to the user's child.
        assertEquals(List.of(0, 1, 2, 3, 16, 4, 5, 8, 19, 6, 15, 14, 7, 20, 12, 22), rows(parent));
        assertEquals("برنامه هفتگی فرزندم", parent.navDrawerItems.get(2).title);
        // The denial key is the token, an underscore and the role type; denying "quiz,message"
        // removes rows 1, 3 and 20.
        new SystemConfigService(parent).SetAccessDenieMenues("tk-test_4", "quiz,message");
        unread("1", "4");
        unread("1", "4");
        // This notification belongs to role 3, so it does not add to the role 4 count below.
        unread("1", "3");
        // Rebuilding the menu applies the new denials and unread counts.
        parent.InitializeMenu(null);
        assertEquals(List.of(0, 2, 16, 4, 5, 8, 19, 6, 15, 14, 7, 12, 22), rows(parent));
        // The two tag "1" notifications for role 4 give row 4 a count of 2.
        assertEquals(2, parent.navDrawerItems.get(rows(parent).indexOf(4)).count);
        resetApp();
        // The teacher role differs from the parent role by dropping row 14 and adding row 10.
        assertEquals(List.of(0, 1, 2, 3, 16, 4, 5, 8, 19, 6, 15, 7, 20, 10, 12, 22), rows(open("3")));
    }

    @Test
    public void rowOpensItsPageAndMarksItsTagRead() throws Exception {
        unread("1", "4");
        MainActivity main = open("4");
        // The dashboard URL carries the role type, v=1, the token and the education year.
        assertEquals(server.url() + "MobileVersion/dashboard/index?RoleType=4&v=1&token=tk-test&EducationYearId=1403", pageUrl());
        assertEquals(1, main.navDrawerItems.get(rows(main).indexOf(4)).count);
        // Opening row 4 loads its page and marks its tag read, so the count drops from 1 to 0.
        clickRow(main, 4);
        assertEquals(server.url() + "MobileVersion/educationalstatus/index?RoleType=4&v=1&token=tk-test&EducationYearId=1403", pageUrl());
        assertEquals(0, main.navDrawerItems.get(rows(main).indexOf(4)).count);
    }

    @Test
    public void navigationViewItems() {
        MainActivity main = open("4");
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_Events));
        assertEquals("رویدادها", main.getSupportActionBar().getTitle().toString());
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_UserSetting));
        assertEquals(UserSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarActions() throws Exception {
        MainActivity main = open("4");
        // Home is hidden while the dashboard is shown and appears once another page is open.
        assertFalse(main.Main_Menu.findItem(R.id.action_home).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_upload);
        shadowOf(main).clickMenuItem(R.id.action_notification2);
        // With nothing unread, the notification action only shows a toast.
        assertEquals("هیچ اعلان خوانده نشده ای وجود ندارد", ShadowToast.getTextOfLatestToast());
        clickRow(main, 2);
        assertTrue(main.Main_Menu.findItem(R.id.action_home).isVisible());
        // Blanking the web view makes the following URL checks prove that each action loaded
        // something new.
        page()._webView.loadUrl("about:blank");
        shadowOf(main).clickMenuItem(R.id.action_commands);
        idle();
        assertTrue(pageUrl().contains("MobileVersion/ClassCalendar/index?"));
        shadowOf(main).clickMenuItem(R.id.action_help);
        idle();
        // Help does not navigate; it calls the page's ShowHelpWindow script.
        assertTrue(pageUrl().startsWith("javascript:try{ShowHelpWindow('AndroidVersion')}"));
        shadowOf(main).clickMenuItem(R.id.action_home);
        idle();
        assertTrue(pageUrl().contains("MobileVersion/dashboard/index?"));
        unread("0", "4");
        // onResume refreshes the badge, so the new unread item shows as 1, and tapping the badge
        // opens the notification list.
        main.onResume();
        View badge = main.Main_Menu.findItem(R.id.action_notification2).getActionView();
        assertEquals("1", ((TextView) badge.findViewById(R.id.menu_badge)).getText().toString());
        badge.performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWalksTheHistoryHandsBackToThePageAndAsksBeforeExit() {
        MainActivity main = open("4");
        clickRow(main, 2);
        // A secondary level makes back go to the page's HandleBack script first and reset
        // PageLevel to 0; the next back returns to the dashboard.
        bridge().SetSecondary(1);
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(pageUrl().startsWith("javascript:try{HandleBack('AndroidVersion')}"));
        assertEquals(0, page().PageLevel);
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(pageUrl().contains("MobileVersion/dashboard/index?"));
        // From the second of two custom pages back leads to the first, then on.
        main.goToFragement("Custom/A", null);
        idle();
        main.goToFragement("Custom/B", null);
        idle();
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(pageUrl().contains("/Custom/A?"));
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(pageUrl().contains("MobileVersion/dashboard/index?"));
        // On the dashboard back asks before exiting; the negative button opens the drawer instead,
        // back with the drawer open closes it, and the positive button finishes the screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settleDrawer(main);
        assertTrue(main.drawer.isDrawerOpen(main.navigationView));
        main.getOnBackPressedDispatcher().onBackPressed();
        settleDrawer(main);
        assertFalse(main.drawer.isDrawerOpen(main.navigationView));
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkLossMarksTheScreenAndReturnAsksToReload() {
        MainActivity main = open("4");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network marks the title with an offline suffix and sets the toolbar
        // color to 0xFFE91E63.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(main.getSupportActionBar().getTitle().toString().endsWith("  (آفلاین)"));
        assertEquals(0xFFE91E63, ((ColorDrawable) main.main_toolbar.getBackground()).getColor());
        // Blanking the page here shows that the reload comes from the dialog answer.
        page()._webView.loadUrl("about:blank");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(main.getSupportActionBar().getTitle().toString().contains("آفلاین"));
        AlertDialog reload = ShadowAlertDialog.getLatestAlertDialog();
        // When the connection returns, the offline mark goes away, a dialog offers a reload, and
        // accepting it loads the dashboard again.
        assertEquals("اینترنت دوباره وصل شد. صفحه دوباره بارگذاری شود؟", ((TextView) reload.findViewById(android.R.id.message)).getText().toString());
        reload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pageUrl().contains("MobileVersion/dashboard/index?"));
    }

    @Test
    public void userSettingsSwitchesTheRole() throws Exception {
        signIn("4");
        // The two roles have different education years, so a switch must change both the role type
        // and the year.
        prefs().setRoleValues("[{\"key\":\"4\",\"value\":\"نقش 4\",\"EducationYearId\":\"1403\"},{\"key\":\"3\",\"value\":\"معلم\",\"EducationYearId\":\"1402\"}]");
        MainActivity main = (MainActivity) launch();
        idle();
        // Row 22 opens user settings and closes the main screen.
        clickRow(main, 22);
        assertTrue(main.isFinishing());
        UserSettingActivity settings = next(main);
        android.widget.ListView list = settings.findViewById(R.id.role_list);
        // The current role, 4, is listed first and is checked.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("3", prefs().RoleType());
        assertEquals("1402", prefs().UserEducationYear());
        // Settings starts a fresh main screen whose drawer and dashboard URL follow role 3 and
        // year 1402.
        MainActivity again = next(settings);
        idle();
        assertEquals(List.of(0, 1, 2, 3, 16, 4, 5, 8, 19, 6, 15, 7, 20, 10, 12, 22), rows(again));
        assertEquals(server.url() + "MobileVersion/dashboard/index?RoleType=3&v=1&token=tk-test&EducationYearId=1402", pageUrl());
        assertNotNull(again.getSupportActionBar());
        // After the role switch a new push token is sent once; settling before the count shows
        // that no second call follows.
        PushTest.service().onNewToken("push-3");
        waitFor(() -> !server.callsTo("/Mobile/Account/SetApnTokenNew").isEmpty());
        settle();
        assertEquals(1, server.callsTo("/Mobile/Account/SetApnTokenNew").size());
    }
}
