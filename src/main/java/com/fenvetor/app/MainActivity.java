/*
 * Hosts the app's pages in one fragment container behind a navigation drawer. It builds the drawer
 * rows from the user's role, a per-user list of denied actions and unread counts, then maps a
 * clicked row to a page code in ShowView, which creates or reuses the fragment and swaps it in.
 * goToFragement does the same for URL pages. A history stack drives back navigation, and receivers
 * track connectivity and push broadcasts to update the toolbar, badges and the current page.
 * Several pieces of state are shared: SystemPagesUtility.LastRetrived and LastPageId mark the page
 * on screen, which receives forwarded results and listener callbacks, and
 * PrefManager.CurrentPosition holds what a refresh reloads.
 */
package com.fenvetor.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.baseclasses.IFileUploadListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.MessageParametersModel;
import com.syvivia.common.model.dic;
import com.syvivia.common.service.ErrorReporting;
import com.syvivia.common.service.NotificationService;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.DateHelper;
import com.syvivia.common.utility.RequestQueueSingleton;
import com.syvivia.common.utility.SystemPagesUtility;
import com.syvivia.common.utility.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvetor.app.fragment.AbstractFragmentNew;
import com.fenvetor.app.fragment.ClassCalendarFragment;
import com.fenvetor.app.fragment.CustomFragment;
import com.fenvetor.app.fragment.DisciplinaryFragment;
import com.fenvetor.app.fragment.EducationalStatusFragment;
import com.fenvetor.app.fragment.ElearningRoomFragment;
import com.fenvetor.app.fragment.EventsFragment;
import com.fenvetor.app.fragment.FeedBackFragment;
import com.fenvetor.app.fragment.HealthFragment;
import com.fenvetor.app.fragment.HelpFragment;
import com.fenvetor.app.fragment.HomeFragment;
import com.fenvetor.app.fragment.HomeWorksFragment;
import com.fenvetor.app.fragment.MessageFragment;
import com.fenvetor.app.fragment.QuizFragment;
import com.fenvetor.app.fragment.ReportFragment;
import com.fenvetor.app.fragment.SchoolConnectionFragment;
import com.fenvetor.app.fragment.StudentDailyActivitiesFragment;
import com.fenvetor.app.fragment.SupportFragment;
import com.fenvetor.app.fragment.SurveyFragment;
import com.fenvetor.app.fragment.TrainingBankFragment;
import com.fenvetor.app.fragment.TuitionFragment;
import com.fenvetor.app.model.MenuItemBadge;
import com.fenvetor.app.service.NabuNotificationService;
import com.fenvetor.app.slidingmenu.NavDrawerItem;
import com.fenvetor.app.slidingmenu.NavDrawerItemCountModel;
import com.fenvetor.app.slidingmenu.NavDrawerListAdapter;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;

/**
 * Acts as the IActionListener and IFileUploadListener for its pages by forwarding each callback to
 * the fragment in SystemPagesUtility.LastRetrived, so these callbacks reach whichever page was
 * shown last.
 */
public class MainActivity extends AppCompatActivity implements IActionListener, IFileUploadListener, NavigationView.OnNavigationItemSelectedListener {

    //region Fields
    NavDrawerListAdapter adapter;
    /**
     * Rebuilt on every InitializeMenu call; an item's index here is the row index the drawer
     * ListView reports on click.
     */
    ArrayList<NavDrawerItem> navDrawerItems;
    TypedArray navMenuIcons;
    Menu Main_Menu;
    /**
     * menuPosition translates a drawer row index into a page code and is filled by AddItemToMenu.
     * The longest list InitializeMenu builds has 17 rows, which fits in these 18 slots.
     */
    int MenuCount = 18;
    int[] menuPosition = new int[MenuCount];
    /**
     * Starts as true, so the first broadcast that reports no connection counts as a change and
     * marks the title offline, while a first broadcast that reports a connection changes nothing
     * but the toolbar color.
     */
    Boolean ConnectedToInternet = true;
    /**
     * Next free drawer row; reset to 0 at the start of each menu rebuild.
     */
    int navDrawerItemsIndex;
    /**
     * Indexed by page code (0 to 23), not by drawer row; AddItemToMenu looks titles up with the
     * code.
     */
    String[] navMenuTitles;
    WebView _webView;
    /**
     * Positions passed to ShowView or goToFragement in visit order, with the current page last; a
     * position equal to the current top is not pushed again.
     */
    ArrayList<Integer> HistoryStack = new ArrayList<>();
    DrawerLayout drawer;
    RequestQueue requestQueue;
    Context ctx;
    BroadcastReceiver mRegistrationBroadcastReceiver;
    BroadcastReceiver mNetworkReceiver;
    /**
     * Last badge total written by _setNotificationNumber; the notification action opens the list
     * only when it is above zero.
     */
    private int NotificationTotalNumber = 0;
    Toolbar main_toolbar;
    NavigationView navigationView;
    ListView mDrawerList;
    /**
     * Kept in a field so the receiver can reach its views for centering after show().
     */
    AlertDialog reload_dialog;
    //endregion

    //region -- Inherited Methods --

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ctx = this;

        // Calls StrictMode.disableDeathOnFileUriExposure through reflection because the method is
        // not public API; if lookup or invocation throws, the trace is printed and startup
        // continues.
        try {
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Forces right-to-left layout on the whole window whenever the system reports
        // left-to-right, so drawer and toolbar mirror regardless of device locale.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        main_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(main_toolbar);

        // Both receivers stay registered until onDestroy unregisters them.
        registerBroadcastReceiver();

        registerNetworkReceiver();

        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, getResources().getString(R.string.snack_bar_test_btn_message), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });
            // The listener is attached but the button is hidden from the start.
            fab.setVisibility(View.INVISIBLE);
        }

        navDrawerItems = new ArrayList<>();
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, main_toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        // Draws the toggle icon to match the drawer's current open or closed state.
        drawerToggle.syncState();

        mDrawerList = findViewById(R.id.lst_menu_items);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Titles must be loaded before InitializeMenu, because AddItemToMenu reads navMenuTitles
        // by page code.
        navMenuTitles = getStringArray();

        // Passing null makes InitializeMenu query the unread counts itself.
        InitializeMenu(null);

        requestQueue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue(getApplicationContext());

        // Every back press, from hardware or gesture, goes through backPressed for drawer, inner
        // page and history handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // Only on first creation is the home page shown; after recreation the fragment manager
        // restores what was there.
        if (savedInstanceState == null) {
            displayView(0, true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed on to the page last shown, so a page that asked for permissions gets
        // the answer even though the activity received it.
        getAbstractFragmentNew().RequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same forwarding as for permissions: the current page sees every activity result.
        getAbstractFragmentNew().ActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the badge and rebuilds the drawer on each resume; until onCreateOptionsMenu
        // has stored Main_Menu this does nothing.
        SetNotificationNumber(true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNetworkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Stored so later badge updates and the home-button visibility can reach the inflated
        // items.
        Main_Menu = menu;
        // The menu exists only now, so the badge and drawer counts are filled in here as well as
        // in onResume.
        SetNotificationNumber(true);
        PrepareMainMenuItem();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation item selection
        selectItem(item.getItemId(), item.getTitle());
        drawer.closeDrawer(navigationView);
        // Returning false leaves the navigation item unselected.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_home) {
            displayView(0, true);
            return true;
        }

        if (id == R.id.action_upload) {
            getAbstractFragmentNew().ShowUploadDialog();
            return true;
        }

        // The notification list opens only when the last computed total is positive; otherwise a
        // short toast says nothing is unread.
        if (id == R.id.action_notification2) {
            if (NotificationTotalNumber > 0)
                startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
            else
                Toast.makeText(getApplicationContext(), "هیچ اعلان خوانده نشده ای وجود ندارد", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (id == R.id.action_help) {
            // Help is shown only when the current page is an AbstractFragmentNew; other pages
            // ignore the action.
            if (SystemPagesUtility.LastRetrived != null && SystemPagesUtility.LastRetrived instanceof AbstractFragmentNew) {
                ((AbstractFragmentNew) SystemPagesUtility.LastRetrived).ShowHelp();
            }
            return true;
        }

        if (id == R.id.action_commands) {
            // Reloads the current position in refresh mode, which for the page already on screen
            // reinitializes its web view instead of replacing the fragment.
            RefreshView(PrefManager.CurrentPosition, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region GUI Events

    public static void reloadViewAt(MainActivity m, int position) {
        // Static wrapper used by the reload dialog's listener to reach the private RefreshView.
        m.RefreshView(position, false);
    }

    @Override
    public void onCallFunction(String func, String... argv) {
        // String commands are passed through unchanged to the current page.
        getAbstractFragmentNew().onCallFunction(func, argv);
    }
    //endregion

    //region -- Private Methods --

    private void registerNetworkReceiver() {
        // On every connectivity broadcast it recomputes the online state, updates the title, shows
        // a snackbar and reload prompt on a change, and always recolors the toolbar.
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the active network through ConnectivityManager; a missing service yields
                // false.
                boolean internetConnectionState = checkOnline(MainActivity.this, context);

                // Title, snackbar and dialog work happens only when the state differs from the
                // last one seen, so repeated broadcasts with the same state only recolor the
                // toolbar.
                if (ConnectedToInternet != internetConnectionState) {
                    String message = internetConnectionState ? "دستگاه شما به اینترنت متصل شد" : "اینترنت قطع شد.";
                    // The offline suffix is stripped first so going offline twice never doubles it
                    // and going online removes it.
                    String Title = getSupportActionBar().getTitle().toString().replace("  (آفلاین)", "");
                    getSupportActionBar().setTitle(internetConnectionState ? Title : Title + "  (آفلاین)");
                    Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    // Only the offline-to-online transition offers a reload; losing the connection
                    // shows just the snackbar.
                    if (!ConnectedToInternet && internetConnectionState) {


                        // Not cancelable and with a single button, so the user must confirm, which
                        // reloads PrefManager.CurrentPosition in refresh mode.
                        reload_dialog = new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle(R.string.home_reload_dialog_title)
                                .setMessage(R.string.home_reload_dialog_message)
                                .setPositiveButton(R.string.home_reload_dialog_btnYes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        reloadViewAt(MainActivity.this, PrefManager.CurrentPosition);
                                    }
                                })
                                .show();
                        // Centers message, title and button by reaching into the dialog's platform
                        // views; if any view is missing or has a different layout type, the
                        // exception is ignored and the dialog keeps its default layout.
                        try {
                            TextView dialogbodyView = reload_dialog.findViewById(android.R.id.message);
                            dialogbodyView.setGravity(Gravity.CENTER);

                            // The title view has no public id constant, so its id is looked up by
                            // name in the android package.
                            int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                            TextView alertTitle = reload_dialog.findViewById(alertTitleId);
                            alertTitle.setGravity(Gravity.CENTER);
                            LinearLayout parent_titleText = (LinearLayout) alertTitle.getParent();
                            LinearLayout.LayoutParams layoutParams_title = (LinearLayout.LayoutParams) parent_titleText.getLayoutParams();
                            layoutParams_title.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParams_title.gravity = Gravity.CENTER;
                            parent_titleText.setLayoutParams(layoutParams_title);

                            Button btnPositive = reload_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            LinearLayout parent_btnpositive = (LinearLayout) btnPositive.getParent();
                            LinearLayout.LayoutParams layoutParams_btnpositive = (LinearLayout.LayoutParams) parent_btnpositive.getLayoutParams();
                            layoutParams_btnpositive.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParams_btnpositive.gravity = Gravity.CENTER;
                            parent_btnpositive.setLayoutParams(layoutParams_btnpositive);
                        } catch (Exception ignored) {

                        }
                    }

                }

                // The new state is also copied to Utils.InternetConnected so code outside this
                // activity can read it.
                ConnectedToInternet = internetConnectionState;
                Utils.InternetConnected = ConnectedToInternet;
                // The toolbar gets one color while online and another while offline.
                main_toolbar.setBackgroundColor(Color.parseColor((internetConnectionState) ? "#3F51B5" : "#E91E63"));
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void registerBroadcastReceiver() {
        // One receiver handles three local actions: token registration, a push message to show,
        // and a push data update that only changes counts.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All three actions are registered with the local broadcast manager; the push
                // service sends "pushDataNotification" after it stores a message.
                if (intent.getAction().equals("registrationComplete")) {
                    // token registered: subscribe to the `global` topic and send the token to the server
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    // Sends the token stored in preferences, not one carried in the intent.
                    sendRegistrationToServer(GetFirebaseRegId());
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String Title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");

                    // The snackbar is skipped while the message page with action index is on
                    // screen; the page itself is told either way so it can reload its content.
                    if (SystemPagesUtility.LastRetrived != null && SystemPagesUtility.LastRetrived instanceof AbstractFragmentNew) {
                        AbstractFragmentNew n = (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
                        if (!"message".equals(n.Controller) || !"index".equals(n.Action))
                            Snackbar.make(main_toolbar, Title + ":" + message, Snackbar.LENGTH_LONG).setAction("Action", null).show();

                        n.ReceiveMessageFromThread();
                    }
                } else if (intent.getAction().equals("pushDataNotification")) {
                    // Counts are recomputed and the drawer rebuilt so row badges reflect the new
                    // data.
                    updateNotificationNumber(MainActivity.this, true);
                }
            }
        };

        // The same receiver instance is registered under three filters, so a single unregister in
        // onDestroy removes all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushDataNotification"));
    }

    /**
     * Positions of 100000 and up stand for custom URL pages; if the page shown is the CustomFragment
     * of this position, its URL and extra parameters are reopened through goToFragement instead of
     * the switch below. Another custom position, such as the one back leads to, takes its cached
     * page below.
     */
    private void ShowView(int position, Boolean addToHistory, Boolean Refresh) {
        if (position >= 100000) {
            if (SystemPagesUtility.LastRetrived != null && SystemPagesUtility.LastRetrived instanceof CustomFragment
                    && SystemPagesUtility.LastPageId == position) {
                CustomFragment custom = (CustomFragment) SystemPagesUtility.LastRetrived;
                goToFragement(custom.CustomUrl, custom.ExtraParam);
                return;
            }
        }

        // Follows the system auto-rotate switch: a value of 1 allows sensor rotation, anything
        // else locks portrait.
        if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }

        PrefManager profile = new PrefManager(getApplicationContext());
        // The role string's part before the first underscore is parsed as the role number, e.g.
        // "4_7" gives 4; a string without an underscore is parsed whole.
        int RoleType = Integer.valueOf(profile.RoleType().split("_")[0]);

        // Each page switch starts at page level 0 and records the position a later refresh will
        // reload.
        SystemPagesUtility.CurrentPageLevel = 0;
        PrefManager.CurrentPosition = position;

        // Posted with a 1 ms delay so it runs after this call returns: it closes the drawer,
        // rebuilds the menu and then highlights a row. The highlight must come after the rebuild
        // because InitializeMenu replaces the adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void run() {
                drawer.closeDrawer(Gravity.RIGHT);

                InitializeMenu(null);

                // Page 1002 is not a drawer row, so the row whose page code is 13 is highlighted
                // instead; if none exists the highlight keeps the new adapter's default.
                if (position == 1002) {
                    for (int i = 0; i < menuPosition.length; i++) {
                        if (menuPosition[i] == 13) {
                            adapter.SelectedItem = i;
                            return;
                        }
                    }
                } else
                    adapter.SelectedItem = position;
            }
        }, 1);

        // Small positions are drawer rows and are translated through menuPosition, e.g. if row 2
        // holds code 16 then position 2 gives p 16. Larger values such as 1002 or 100000 are used
        // as codes directly.
        int p;
        if (position <= MenuCount)
            p = menuPosition[position];
        else
            p = position;

        PrefManager.SelectedPage = p;
        // Pos is the id compared with LastPageId: 1001 and 1002 reduce to 1 and 2 here (the switch
        // then sets both to 1), and 100000 reduces to 0.
        int Pos = p % 1000;
        boolean freshPage = SystemPagesUtility.LastPageId != Pos;

        // Refreshing the page already on screen keeps the same fragment and only reinitializes its
        // web view, then returns without a transaction.
        if (Refresh && !freshPage) {
            if (SystemPagesUtility.LastRetrived != null) {
                Fragment fragment = SystemPagesUtility.LastRetrived;
                if (fragment instanceof AbstractFragmentNew) {
                    AbstractFragmentNew n = (AbstractFragmentNew) fragment;
                    if (n._webView != null) {
                        n.InitWebView(MainActivity.this);
                    }
                }
                return;
            }
        }

        // Reopening the page already shown is ignored, except when Pos is 0, which always passes
        // through and is rebuilt.
        if (!Refresh && !freshPage && (Pos != 0))
            return;

        Fragment fragment = null;


        // Codes 13, 22, 23 and any unlisted code leave fragment null, so no transaction follows
        // unless the position is a custom one at 100000 or above.
        switch (p) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new MessageFragment();
                Pos = 1;
                break;
            case 1001:
                fragment = new MessageFragment();
                Pos = 1;
                break;
            case 2:
                fragment = new ClassCalendarFragment();
                break;
            case 3:
                fragment = new QuizFragment();
                break;
            case 20:
                fragment = new SurveyFragment();
                break;
            case 4:
                fragment = new EducationalStatusFragment();
                break;
            case 5:
                fragment = new DisciplinaryFragment();
                break;

            case 19:
                fragment = new StudentDailyActivitiesFragment();
                break;

            case 6:
                fragment = new EventsFragment();
                break;
            case 7:
                fragment = new ReportFragment();
                break;
            case 8:
                fragment = new HomeWorksFragment();
                break;
            case 13:
                // Role 4 gets a choice between the company message page (1002) and drawer row 1;
                // every other role goes straight to 1002.
                boolean Bypass = true;
                if (RoleType == 4) {
                    Bypass = false;

                    new AlertDialog.Builder(this).setIcon(R.drawable.ic_menu_manage).setTitle("اطلاع")
                            .setMessage("به منظور ارتباط با کادر اداری مدرسه به منوی ارتباط با مدرسه مراجعه فرمایید")
                            .setPositiveButton("ادامه می دهم", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Message parameters are put in the shared
                                    // PrefManager.MessageParams before page 1002 is requested.
                                    PrefManager.MessageParams = new MessageParametersModel("0", "ارتباط با شرکت نمونه", null);
                                    showViewFromDialog(MainActivity.this, 1002);
                                }
                            })
                            .setNegativeButton("ورود به ارتباط با مدرسه", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Position 1 is a drawer row, translated through menuPosition
                                    // when ShowView runs again.
                                    showViewFromDialog(MainActivity.this, 1);
                                }
                            })
                            .show();
                }

                if (Bypass) {
                    PrefManager.MessageParams = new MessageParametersModel("0", "ارتباط با شرکت نمونه", null);
                    // This nested ShowView does the page switch; the outer call continues with
                    // fragment still null and so changes nothing more.
                    displayView(1002, true);
                }

                break;
            case 10:
                fragment = new FeedBackFragment();
                break;
            case 11:
                fragment = new HealthFragment();
                break;
            case 12:
                fragment = new SchoolConnectionFragment();
                break;
            case 1002:
                MessageFragment messageFragment = new MessageFragment();
                // Query-string fragment appended to the message page's request.
                messageFragment.ExtraParam = "&SenderReciverPersonId=0";
                fragment = messageFragment;
                Pos = 1;
                break;

            case 9:
                fragment = new SupportFragment();
                break;
            case 14:
                fragment = new TuitionFragment();
                break;
            case 15:
                fragment = new TrainingBankFragment();
                break;
            case 16:
                fragment = new ElearningRoomFragment();
                break;
            case 21:
                fragment = new HelpFragment();
                break;

            case 22:
                // Opens the settings screen and finishes this activity rather than showing a
                // fragment.
                Intent userSetting = new Intent(getApplicationContext(), UserSettingActivity.class);
                startActivity(userSetting);
                finish();
                break;
            case 23:
                ExitApplication();
                break;
        }

        // Custom positions reach here with fragment null; the fragment for them comes from the
        // page cache below.
        if (fragment != null || position >= 100000) {

            // Refreshes never add history, and a position equal to the current top is not pushed
            // twice.
            if (addToHistory && !Refresh) {
                if (HistoryStack.isEmpty())
                    HistoryStack.add(position);
                else if (HistoryStack.get(HistoryStack.size() - 1) != position) {
                    HistoryStack.add(position);

                }
            }


            // Normal navigation asks the page cache under key p, passing the new fragment along; a
            // refresh stores the new fragment under that key so later visits get it.
            if (!Refresh)
                fragment = SystemPagesUtility.GetStoredPage("" + p, fragment);
            else
                SystemPagesUtility.StorePage("" + p, fragment);//save page in cache


            // These two shared values mark the page on screen; help, back handling and every
            // forwarded callback read them.
            SystemPagesUtility.LastRetrived = fragment;
            SystemPagesUtility.LastPageId = Pos;

            PrepareMainMenuItem();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Every fragment the manager holds is removed before the replace, so only the new page
            // stays in the container.
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (int i = 0; i < fragmentList.size(); i++)
                transaction.remove(fragmentList.get(i));

            transaction.replace(R.id.navigation_drawer, fragment).commit();

        }
    }

    private void displayView(int position, Boolean addToHistory) {
        // Normal navigation: a page already on screen is not rebuilt and history may grow.
        ShowView(position, addToHistory, false);
    }

    private void RefreshView(int position, Boolean addToHistory) {
        // Refresh mode: the page on screen reinitializes in place, and another page is rebuilt and
        // re-cached.
        ShowView(position, addToHistory, true);
    }

    private boolean isOnline(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Online means an active network exists and reports connected; a NullPointerException
            // from a missing service is caught and gives false.
            return (netInfo != null && netInfo.isConnected());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Handles the NavigationView items, separate from the ListView drawer rows. Fragments are
     * tagged "FRAGMENT_TAG_" plus the item id so a revisit reattaches the existing one instead of
     * creating another.
     */
    public void selectItem(int position, CharSequence item) {
        Fragment fragment = null;
        if (position == R.id.nav_Home) {
            fragment = new HomeFragment();
        } else if (position == R.id.nav_Events) {
            fragment = new MessageFragment();
        } else if (position == R.id.nav_UserSetting) {
            // The settings item opens an activity and leaves the title and fragments untouched.
            startActivity(new Intent(this, UserSettingActivity.class));
            return;
        }

        // The title is set before the duplicate check, so it changes even when the same item is
        // picked again.
        getSupportActionBar().setTitle(item);


        String fragmentTag = "FRAGMENT_TAG_" + Integer.toString(position);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);


        // Picking the item already shown does nothing more.
        if (currentFragment != null && fragmentTag.equals(currentFragment.getTag())) return;


        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (currentFragment != null) {
                // The outgoing fragment is detached, not removed, so it can be reattached later by
                // its tag.
                transaction.detach(currentFragment);
            }

            if (newFragment != null) {
                transaction.attach(newFragment);
            } else {
                transaction.add(R.id.navigation_drawer, fragment, fragmentTag);
            }

            transaction.commit();

            // Runs the transaction at once; any exception from building or running it is
            // swallowed.
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception ignored) {

        }
    }

    private String[] getStringArray() {
        // One title per page code 0 to 23; defaults first, then role-specific overrides, then
        // titles common to all roles, so all 24 entries end up set.
        String[] menuStrings = new String[23 + 1];

        PrefManager profile = new PrefManager(getApplicationContext());
        int RoleType = Integer.valueOf(profile.RoleType().split("_")[0]);

        //Defaults, overridden per role below
        menuStrings[0] = "صفحه اصلی";
        menuStrings[1] = "پیام ها";
        menuStrings[2] = "برنامه هفتگی";
        menuStrings[3] = "آزمون";
        menuStrings[4] = "وضعیت تحصیلی";
        menuStrings[5] = "وضعیت رفتاری";
        menuStrings[8] = "تکالیف دانش آموزان";
        menuStrings[19] = "روزنگار";
        menuStrings[16] = "کلاس های مجازی";
        menuStrings[14] = "حساب مالی مدرسه";


        // Roles 4, 3 and 2 replace some defaults with role-specific titles; any other role keeps
        // the defaults.
        switch (RoleType) {
            case 4://Role Parent
                menuStrings[2] = "برنامه هفتگی فرزندم";
                menuStrings[3] = "نتایج آزمون های فرزندم";
                menuStrings[4] = "کارنمای درسی فرزندم";
                menuStrings[5] = "کارنمای رفتاری فرزندم";
                menuStrings[8] = "تکالیف فرزندم";
                menuStrings[14] = "حساب مالی فرزندم";

                menuStrings[16] = "کلاس های مجازی فرزندم";
                menuStrings[19] = "روزنگار فرزندم";
                break;

            case 3://Role Teacher
                menuStrings[2] = "برنامه هفتگی کلاسم";
                menuStrings[3] = "ثبت نتایج آزمون ها";
                menuStrings[4] = "ثبت ارزشیابی درسی دانش آموزانم";
                menuStrings[5] = "ثبت ارزشیابی رفتاری دانش آموزانم";
                menuStrings[8] = "تکالیف دانش آموزانم";
                break;

            case 2://Role Manager
                menuStrings[2] = "برنامه هفتگی مدرسه";
                menuStrings[3] = "نتایج آزمون ها";
                menuStrings[4] = "وضعیت درسی دانش آموزان";
                menuStrings[5] = "وضعیت رفتاری دانش آموزان";
                break;

            default:
                break;
        }


        //Common for all
        menuStrings[6] = "رویدادها";
        menuStrings[7] = "گزارشات";
        menuStrings[9] = "پشتیبان";
        menuStrings[10] = "پیشنهاد سنجه";
        menuStrings[11] = "پرونده سلامت";
        menuStrings[12] = "درباره مدرسه";
        menuStrings[13] = "ارتباط با شرکت نمونه";
        menuStrings[15] = "بانک آموزش";
        // Codes 17, 18 and 21 share the same help title.
        menuStrings[17] = "راهنمای استفاده";
        menuStrings[18] = "راهنمای استفاده";
        menuStrings[20] = "نظرسنجی";
        menuStrings[21] = "راهنمای استفاده";

        menuStrings[22] = "تنظیمات کاربری";
        menuStrings[23] = "بستن برنامه";

        return menuStrings;
    }

    private void ExitApplication() {
        // Finishing this activity is the whole exit; nothing else is torn down here.
        finish();
    }

    private void PrepareMainMenuItem() {
        if (Main_Menu != null) {
            // The home action is hidden while page id 0 is shown and visible on every other page.
            Main_Menu.findItem(R.id.action_home).setVisible(SystemPagesUtility.LastPageId != 0);
        }
    }

    private void AddItemToMenu(int i, int notifyCount, String itemEventTypeKey) {
        // i is a page code: it picks the title, the icon from navMenuIcons (which must still be
        // unrecycled) and goes into menuPosition for this row. itemEventTypeKey becomes the row's
        // tag used to mark notifications read.
        navDrawerItems.add(navDrawerItemsIndex, new NavDrawerItem(getApplicationContext(), i, navMenuTitles[i], navMenuIcons.getResourceId(i, -1), notifyCount, itemEventTypeKey));
        menuPosition[navDrawerItemsIndex] = i;
        navDrawerItemsIndex++;
    }

    private void _setNotificationNumber(int noNew) {
        NotificationTotalNumber = noNew;

        final MenuItem item = Main_Menu.findItem(R.id.action_notification2);
        // The badge layout is set as the action view on every call, replacing the previous one.
        item.setActionView(R.layout.menu_action_item_badge);

        MenuItemBadge.update(this, item, new MenuItemBadge.Builder()
                .iconDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_bell2))
                .iconTintColor(Color.WHITE)
                .textBackgroundColor(Color.parseColor("#EF4738"))
                .textColor(Color.WHITE)
                .setCount("" + noNew), (noNew > 0));
    }

    private void SetNotificationNumber(boolean initMenu) {
        // Does nothing until the options menu exists, since the badge lives in it.
        if (Main_Menu != null) {
            NabuNotificationService ns = new NabuNotificationService(getApplicationContext());
            PrefManager profile = new PrefManager(MainActivity.this);
            // Counts come from the local notification service keyed by the user token and role
            // string.
            NavDrawerItemCountModel m = ns.getNavDrawerItemCountModel(profile.UserToken(), profile.RoleType());
            int total = m.TotalNumber();
            _setNotificationNumber(total);

            // The same counts object is reused for the drawer rebuild, sparing a second query.
            if (initMenu)
                InitializeMenu(m);
        }
    }

    public void goToFragement(String Url, String NewUrlParams) {
        if (android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }

        // Custom pages alternate between ids 100000 and 100001 based on the history top. E.g. from
        // history [0] the id is 100000; from top 100000 it is 100001; from top 100001 it stays
        // 100001, which matches the top and is neither pushed nor cached.
        int LastHistoryPage = HistoryStack.isEmpty() ? 0 : HistoryStack.get(HistoryStack.size() - 1);
        int position = (LastHistoryPage < 100000) ? 100000 : 100001;

        SystemPagesUtility.CurrentPageLevel = 0;
        PrefManager.CurrentPosition = position;
        PrefManager.SelectedPage = position;


        AbstractFragmentNew fragment = new CustomFragment();
        fragment.CustomUrl = Url;
        if (NewUrlParams != null)
            fragment.ExtraParam = NewUrlParams;

        // The fragment is stored in the page cache only when a new id is pushed onto a non-empty
        // history; the first entry is pushed without storing.
        if (HistoryStack.isEmpty()) {
            HistoryStack.add(position);
        } else if (LastHistoryPage != position) {
            HistoryStack.add(position);

            SystemPagesUtility.StorePage("" + position, fragment);//save page in cache
        }

        SystemPagesUtility.LastRetrived = fragment;
        // Unlike ShowView, the full position is recorded as LastPageId, which is what ShowView's
        // custom-page check compares against.
        SystemPagesUtility.LastPageId = position;

        PrepareMainMenuItem();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Clears every fragment before replacing, the same way ShowView does.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (int i = 0; i < fragmentList.size(); i++)
            transaction.remove(fragmentList.get(i));

        transaction.replace(R.id.navigation_drawer, fragment).commit();

    }

    /**
     * Rebuilds the drawer from scratch: counts (queried when none are passed, empty when the query
     * gives null), the denied-action list and the role decide which rows appear and which badges
     * they show.
     */
    public void InitializeMenu(NavDrawerItemCountModel m) {
        if (m == null) {
            NabuNotificationService ns = new NabuNotificationService(getApplicationContext());
            PrefManager profile = new PrefManager(MainActivity.this);
            m = ns.getNavDrawerItemCountModel(profile.UserToken(), profile.RoleType());
        }

        // Reset together so AddItemToMenu starts again at row 0; menuPosition slots are
        // overwritten only as far as the new list reaches.
        navDrawerItems.clear();
        navDrawerItemsIndex = 0;

        if (m == null)
            m = new NavDrawerItemCountModel();

        ArrayList<String> accessDenieActionList = FetchAccessDenieMenues();


        // Obtained on each rebuild and recycled at the end; AddItemToMenu reads it, so every row
        // must be added in between.
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        // Home is always row 0, ahead of any access check.
        AddItemToMenu(0, 0, null);

        // Roles 0, 1, 8 and 9 get the shorter staff list; every other role gets the academic list.
        // contains works on the parsed Integer through equals.
        ArrayList Staff = new ArrayList<Integer>();
        Staff.add(0);
        Staff.add(1);
        Staff.add(8);
        Staff.add(9);

        ArrayList Parent = new ArrayList<Integer>();
        Parent.add(4);

        Integer RoleType = Integer.valueOf(new PrefManager(getApplicationContext()).RoleType().split("_")[0]);

        // Each row below is added only if its action name is absent from the denied list.
        if (!accessDenieActionList.contains("message"))
            AddItemToMenu(1, m.Message, "0");//پیام ها

        if (Staff.contains(RoleType)) {
            if (!accessDenieActionList.contains("elearning"))
                AddItemToMenu(16, 0, null);//کلاس مجازی

            if (!accessDenieActionList.contains("support"))
                AddItemToMenu(9, 0, null);//پشتیبان

            if (!accessDenieActionList.contains("studentdailyactivities"))
                AddItemToMenu(19, m.StudentDailyActivities, null);//روزنگار

            // Role 3 never gets the tuition row, in either list.
            if (RoleType != 3 && !accessDenieActionList.contains("tuition"))
                AddItemToMenu(14, m.Tuition, null);//مالی مدرسه

            if (!accessDenieActionList.contains("message"))
                AddItemToMenu(20, m.Survey, null);//نظر سنجی

            // Role 4 never gets the feedback row.
            if (!Parent.contains(RoleType) && !accessDenieActionList.contains("feedback"))
                AddItemToMenu(10, 0, null);//پیشنهاد سنجه

            if (!accessDenieActionList.contains("report"))
                AddItemToMenu(7, 0, null);//گزارشات
        } else {
            if (!accessDenieActionList.contains("classcalendar"))
                AddItemToMenu(2, 0, null);//برنامه هفتگی

            if (!accessDenieActionList.contains("quiz"))
                AddItemToMenu(3, 0, null);//آزمون

            if (!accessDenieActionList.contains("elearning"))
                AddItemToMenu(16, 0, null);//کلاس مجازی

            if (!accessDenieActionList.contains("educationalstatus"))
                AddItemToMenu(4, m.EvaluationClassBase, "1");//کارنامه درسی

            if (!accessDenieActionList.contains("disciplinary"))
                AddItemToMenu(5, m.EvaluationDisiplinary, "2");//کارنمای رفتاری

            if (!accessDenieActionList.contains("homeworks"))
                AddItemToMenu(8, m.HomeWork, "9");//تکالیف دانش آموزان

            if (!accessDenieActionList.contains("studentdailyactivities"))
                AddItemToMenu(19, m.StudentDailyActivities, null);//روزنگار
            if (!accessDenieActionList.contains("events"))
                AddItemToMenu(6, m.EventLog, "3");//رویداد ها
            // The training bank row has no access check and always appears in the non-staff list.
            AddItemToMenu(15, 0, null);//بانک آموزش

            if (RoleType != 3 && !accessDenieActionList.contains("tuition"))
                AddItemToMenu(14, m.Tuition, null);//حساب مالی مدرسه

            if (!accessDenieActionList.contains("report"))
                AddItemToMenu(7, 0, null);//گزارشات

            if (!accessDenieActionList.contains("message"))
                AddItemToMenu(20, m.Survey, null);//نظر سنجی

            if (!Parent.contains(RoleType) && !accessDenieActionList.contains("feedback"))
                AddItemToMenu(10, 0, null);//پیشنهاد سنجه

            if (!accessDenieActionList.contains("schoolconnection"))
                AddItemToMenu(12, 0, null);//درباره مدرسه
        }
        // Settings is always the last row, whatever the role.
        AddItemToMenu(22, 0, null);//تنظیمات کاربری


        // recycling the array
        navMenuIcons.recycle();

        // A new adapter is made on each rebuild, which is why ShowView sets SelectedItem only
        // after its own rebuild.
        adapter = new NavDrawerListAdapter(this, navDrawerItems);

        //here we assign our custom adapter to the listView
        mDrawerList.setAdapter(adapter);
    }

    private ArrayList<String> FetchAccessDenieMenues() {
        PrefManager profile = new PrefManager(this);
        String UserToken = profile.UserToken();
        String RoleType = profile.RoleType();
        SystemConfigService scs = new SystemConfigService(getBaseContext());
        // Denied actions are looked up under the key made of user token and role string joined by
        // an underscore.
        return scs.GetAccessDenieMenues(UserToken + "_" + RoleType);
    }

    public String GetFirebaseRegId() {
        PrefManager pref = new PrefManager(getApplicationContext());
        // The registration token is read from preferences, where it is stored under the GCM name.
        return pref.GetGcmToken();
    }

    public void sendRegistrationToServer(final String FirebaseRegId) {
        PrefManager pref = new PrefManager(getApplicationContext());
        // Without a user token nothing is sent; the server needs it to link the device token to a
        // user.
        if (pref.UserToken() != null) {
            if (requestQueue == null)
                requestQueue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue(getApplicationContext());

            // The endpoint is built on the default host URL from PrefManager.
            String URL = PrefManager.GetDefHostUrl() + "/Mobile/Account/SetApnTokenNew";
            final Map<String, String> params = new HashMap<>();
            params.put("TokenId", pref.UserToken());
            params.put("ApnTokenId", FirebaseRegId);

            StringRequest sr = new StringRequest(Request.Method.POST, URL, getSetApnTokenPostResponseListener(FirebaseRegId),
                    getSetApnTokenPostErrorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // Adding String request to request queue
            sr.setTag("json_obj_sendRegistrationToServer");
            requestQueue.add(sr);
        }
    }

    public Response.Listener<String> getSetApnTokenPostResponseListener(final String FirebaseRegId) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Only the exact reply "1" counts as success and marks the token registered; any
                // other body is reported with the token put into the error message.
                if (result.equals("1")) {
                    PrefManager profile = new PrefManager(MainActivity.this.getApplicationContext());
                    profile.SetApnTokenRegistred(true);
                } else {
                    new ErrorReporting(MainActivity.this.getApplicationContext()).SendError(ErrorReporting.NOTIFICATION_TOKEN_SEND_ERROR + ":" + Utils.Format(ErrorReporting.NOTIFICATION_TOKEN_SEND_ERROR_MESSAGE, new dic("token", FirebaseRegId)),
                            new CancelableCallback() {
                                @Override
                                public void onSuccess(Object obj, retrofit.client.Response response) {
                                    // nothing to do once the error has been reported
                                }

                                @Override
                                public void onFailure(RetrofitError retrofitError) {
                                }
                            });
                }
            }
        };
    }

    public Response.ErrorListener getSetApnTokenPostErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Checks the error type in order and the first match picks the message; an
                // unmatched type logs only and shows no toast.
                VolleyLog.d("Error: %s", error.getMessage());
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                if (message != null)
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        };
    }

    public void ExitMessage() {
        // Yes finishes the activity through exitFromDialog; No keeps the app open and opens the
        // drawer.
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_warning)
                .setTitle(R.string.home_exit_dialog_title)
                .setMessage(R.string.home_exit_dialog_message)
                .setPositiveButton(R.string.home_exit_dialog_btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitFromDialog(MainActivity.this);
                    }

                })
                .setNegativeButton(R.string.home_exit_dialog_btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        drawer.openDrawer(navigationView);
                    }
                })
                .show();
    }

    //endregion

    //region -- Another Methods --

    private AbstractFragmentNew getAbstractFragmentNew() {
        // Casts the shared last page without a check; every forwarding method here relies on it
        // being an AbstractFragmentNew.
        return (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
    }

    public void backPressed() {
        // Back first closes an open drawer, then exits on empty or single-entry history, then
        // unwinds a page's inner levels, and only then goes to the previous history entry.
        if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        } else if (HistoryStack.isEmpty()) {
            ExitMessage();
        } else {

            int len = HistoryStack.size();
            int id;

            if (len - 1 == 0)
                ExitMessage();
            else {

                AbstractFragmentNew fragment = null;
                if (SystemPagesUtility.LastRetrived instanceof AbstractFragmentNew) {
                    fragment = (AbstractFragmentNew) SystemPagesUtility.LastRetrived;
                }

                // A page with inner levels handles back itself and its level drops by one, leaving
                // history unchanged.
                if (null != fragment && fragment.PageLevel > 0) {
                    fragment.BackPress();
                    fragment.PageLevel--;
                } else {
                    // E.g. history [0, 3, 7] shows position 3 and leaves [0, 3]; positions are
                    // stored as passed to ShowView, so a row index is translated through
                    // menuPosition again.
                    id = HistoryStack.get(len - 2);
                    HistoryStack.remove(len - 1);
                    // addToHistory is false so the position being returned to is not pushed again.
                    displayView(id, false);
                }
            }
        }
    }

    //endregion

    //region -- public static methods --

    public static void exitFromDialog(MainActivity m) {
        // Static helpers like this let anonymous dialog and receiver listeners call the activity's
        // private methods.
        m.ExitApplication();
    }

    public static void updateNotificationNumber(MainActivity m, boolean initMenu) {
        // Passing false updates only the badge and leaves the drawer rows as they are.
        m.SetNotificationNumber(initMenu);
    }

    public static void showViewFromDialog(MainActivity m, int position) {
        m.displayView(position, true);
    }

    public static boolean checkOnline(MainActivity m, Context ctx) {
        return m.isOnline(ctx);
    }

    //endregion

    @Override
    public void onChange(String value) {
        // Value changes are forwarded to the current page.
        getAbstractFragmentNew().onChange(value);
    }

    @Override
    public void ReloadConversationFromThread() {
        getAbstractFragmentNew().ReloadConversationFromThread();
    }

    /**
     * An upload is over or was refused: the current page's queue goes on with its next file.
     */
    @Override
    public void onFinish() {
        getAbstractFragmentNew().fileUploadHelper.processQueue();
    }

    /**
     * Handles drawer row clicks: highlights the row, marks that row's notifications read when it
     * carries an event-type tag, then shows the row's page.
     */
    public class SlideMenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);
            adapter.SelectedItem = position;

            NavDrawerItem item = navDrawerItems.get(position);
            // Only rows added with a key (messages, evaluations, homework, events) carry a tag;
            // the others skip the read-state update.
            if (!TextUtils.isEmpty(item.TagValue)) {
                NotificationService ns = new NotificationService(getApplicationContext());
                try {
                    ns.SetReadState(item.TagValue, DateHelper.GetCurrentDate());
                    // The badge is refreshed without rebuilding the menu; the rebuild happens in
                    // ShowView's posted task.
                    updateNotificationNumber(MainActivity.this, false);
                } catch (SQLException e) {
                    // A database failure while marking items read is only printed, and the page
                    // still opens.
                    e.printStackTrace();
                }
            }
            // position is the row index; ShowView translates it to a page code through
            // menuPosition.
            displayView(position, true);
        }
    }
}
