/*
 * Base activity that hosts a web app in a WebView. It loads an index page built from stored
 * preferences and calls page JavaScript by loading javascript: URLs. It exposes a "Device" bridge
 * to the page, registers the push token with the server and reports changes in connectivity. Page
 * events arrive through the IActionListener callbacks onChange and onCallFunction, and these call
 * back into the page. InitWebView and onStart use the view fields and both receivers without
 * creating them, so a subclass has to set those first.
 */
package com.fenvetor.app.webview;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.baseclasses.CustomWebView;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.dic;
import com.syvivia.common.service.ErrorReporting;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.LibraryUtils;
import com.syvivia.common.utility.NotificationUtils;
import com.syvivia.common.utility.RequestQueueSingleton;
import com.syvivia.common.utility.Utils;
import com.fxn.utility.PermUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvetor.app.helper.FileUploadHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public abstract class WebViewActivity1 extends AppCompatActivity implements IActionListener {

    /**
     * Starts true, so the first connectivity callback shows a snackbar only if the device is
     * offline.
     */
    protected boolean ConnectedToInternet = true;
    protected ImageView _btnReload;
    protected WebView _webView;
    protected ProgressBar _progressBar;
    protected ImageView _splashView;
    protected BroadcastReceiver mRegistrationBroadcastReceiver;
    protected RequestQueue requestQueue;
    protected Context ctx;
    protected BroadcastReceiver mNetworkReceiver;
    protected static DownloadManager Photodm;
    /**
     * Created in InitWebView and shared with the JavaScript bridge. onActivityResult and
     * onRequestPermissionsResult dereference it, so they rely on InitWebView having run.
     */
    FileUploadHelper fileUploadHelper;

    public WebViewActivity1() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
    }

    /**
     * Joins the default host, the stored user token and role type, and the app version as v. For
     * example, host H, token T, role R and version 5 give
     * H/CustomMobile/Home/Index?Token=T&RoleType=R&v=5.
     */
    public String GetIndexUrl() {
        PrefManager prefManager = new PrefManager(ctx);
        String roleType = prefManager.RoleType();
        String url = PrefManager.GetDefHostUrl() + "/CustomMobile/Home/Index?Token=" + prefManager.UserToken() + "&RoleType=" + roleType;
        String ver = "&v=" + LibraryUtils.appVersionNumber(getApplicationContext());
        return url + ver;
    }


    /**
     * Enables JavaScript and DOM storage and stops pages loaded from file URLs from reaching other
     * files or origins. Installs a CustomWebView client that gets this activity as a listener,
     * along with the "Device" bridge. Then it shows the progress bar, hides the reload button and
     * loads the index page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void InitWebView() {
        fileUploadHelper = new FileUploadHelper(this);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);


        this._webView.setWebViewClient(new CustomWebView(this, this._progressBar, this._btnReload, this, PrefManager.GetDefHostUrl()));
        this._webView.addJavascriptInterface(new WebAppInterface(this, this.fileUploadHelper), "Device");


        this._progressBar.setVisibility(View.VISIBLE);

        this._btnReload.setVisibility(View.GONE);

        this._webView.loadUrl(GetIndexUrl());
    }

    public void PageFinished() {
        // Switches to the UI thread. callJavaScript then posts again to a Handler on that thread,
        // so PageLoaded runs in the page as a later message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callJavaScript(_webView, "PageLoaded");
            }
        });

    }

    public void CallUploadUrlFileCallback(String callbackName, String url) {
        this.callJavaScript(this._webView, callbackName, url);
    }


    public void PreviewUploadedTempFileFromDevice(String urls, String tokens, Long types) {
        callJavaScript(_webView, "PreviewUploadedTempFileFromDevice", urls, tokens, types);
    }

    /**
     * Builds a javascript: URL that calls methodName with the parameters in order, wrapped in
     * try/catch so a page error is logged to the console. It runs on the UI thread because WebView
     * methods must be called there. Strings are single-quoted and other values use their toString,
     * so null becomes null. Example: F with "a'b" and 3 gives
     * javascript:try{F('a\'b',3)}catch(error){console.error(error.message);}.
     */
    public void callJavaScriptOnUI(final WebView webView, final String methodName, final Object... params) {
        runOnUiThread(new Runnable() {
            public void run() {
                String call = "javascript:try{" + methodName + "(";


                // Empty before the first argument and a comma after it, so arguments are
                // comma-separated with no trailing comma.
                String sep = "";
                for (Object p : params) {
                    call += sep;

                    if (p instanceof String)
                        call += "'";
                    // string arguments are escaped so they stay inside their quotes
                    call += p instanceof String ? ((String) p).replace("\\", "\\\\").replace("'", "\\'") : p;

                    if (p instanceof String)
                        call += "'";

                    sep = ",";
                }

                call += ")}catch(error){console.error(error.message);}";

                webView.loadUrl(call);
            }
        });
    }

    /**
     * Builds the same call as callJavaScriptOnUI but posts it through a Handler bound to the
     * calling thread's Looper. The caller therefore needs a thread with a Looper, and the call
     * runs on that thread instead of switching to the UI thread.
     */
    public void callJavaScript(final WebView webView, final String methodName, final Object... params) {
        new Handler().post(new Runnable() {
            public void run() {
                String call = "javascript:try{" + methodName + "(";


                String sep = "";
                for (Object p : params) {
                    call += sep;

                    if (p instanceof String)
                        call += "'";
                    // string arguments are escaped so they stay inside their quotes
                    call += p instanceof String ? ((String) p).replace("\\", "\\\\").replace("'", "\\'") : p;

                    if (p instanceof String)
                        call += "'";

                    sep = ",";
                }

                call += ")}catch(error){console.error(error.message);}";

                webView.loadUrl(call);
            }
        });
    }


    public String GetFirebaseRegId() {
        return new PrefManager(getApplicationContext()).GetGcmToken();
    }

    @Override
    public void ReloadConversationFromThread() {
        // Both thread callbacks pass the literal text AndroidVersion as the only argument.
        this.callJavaScriptOnUI(this._webView, "ReloadConversation", "AndroidVersion");
    }

    public void ReciveMessageFromThread() {
        this.callJavaScriptOnUI(this._webView, "ReciveMessage", "AndroidVersion");
    }

    public String DefaultTempUrl(String accessLevel) {
        // A null or empty accessLevel falls back to /Mobile/Messaging.
        return TextUtils.isEmpty(accessLevel) ? "/Mobile/Messaging" : accessLevel;
    }

    public void HandleBack() {
        callJavaScript(_webView, "HandleBack");
    }

    public void SeedDefaultConfiguration() {
        // Replaces PrefManager.DefaultHostUrl only when a global host config value exists; a null
        // value leaves it unchanged.
        String value = new SystemConfigService(getApplicationContext()).GetConfigValue(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT);
        if (value != null)
            PrefManager.DefaultHostUrl = value;
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Every request code goes to the upload helper unfiltered, so the helper has to tell its
        // own requests apart.
        fileUploadHelper.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only these two request codes are checked. On the first denied permission the helper is
        // given PermUtil.permissionStr and the loop stops; an all-granted or empty result does
        // nothing.
        if (requestCode == 9921 || requestCode == 9922) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    fileUploadHelper.SetPermission(PermUtil.permissionStr);
                    return;
                }
            }

        }
    }

    @Override
    public void onStart() {
        PrefManager pref = new PrefManager(getApplicationContext());
        // Retries the token registration on every start until a server reply of 1 marks it
        // registered.
        if (!pref.ApnTokenRegistred() && pref.GetGcmToken() != null)
            sendRegistrationToServer(pref.GetGcmToken());

        // Registration here is paired with unregistration in onStop, so both receivers listen only
        // while the activity is started.
        registerNetworkBroadcastForNougat();
        // The same receiver is registered for all three actions, and its onReceive tells them
        // apart by action name.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));


        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushDataNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());

        super.onStart();
    }


    @Override
    public void onStop() {
        // One call removes the receiver from all three filters registered in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        this.unregisterNetworkChanges();
        super.onStop();
    }

    public void registerNetworkBroadcastForNougat() {
        // Listens for the system connectivity broadcast on the activity context;
        // unregisterNetworkChanges undoes this.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * onStart registers whatever this field holds, so this method has to run before it.
     */
    public void registerBroadcastReceiver() {
        //Creating a broadcast receiver for gcm registration
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // gcm successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // Sends the token stored in preferences, not a value carried by the intent.
                    sendRegistrationToServer(GetFirebaseRegId());

                } else if (intent.getAction().equals("pushNotification")) {
                    // push messages need no handling here
                } else if (intent.getAction().equals("pushDataNotification")) {
                    // data messages need no handling here
                }
            }
        };
    }


    /**
     * Posts the stored user token and the given push token as form parameters to SetApnTokenNew;
     * without a user token nothing is sent. The shared queue is fetched once and cached in
     * requestQueue.
     */
    public void sendRegistrationToServer(final String token) {
        PrefManager pref = new PrefManager(getApplicationContext());

        String TokenId = pref.UserToken();
        if (TokenId == null)
            return;
        if (requestQueue == null)
            requestQueue = RequestQueueSingleton.getInstance(getApplicationContext()).
                    getRequestQueue(getApplicationContext());
        String url =
                PrefManager.GetDefHostUrl() + "/Mobile/Account/SetApnTokenNew";

        Map<String, String> params = new HashMap<String, String>();
        params.put("TokenId", TokenId);
        params.put("ApnTokenId", token);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                getSetApnTokenPostResponseListener(token),
                getSetApnTokenPostErrorListener()
        ) {
            @Override
            public final Map<String, String> getParams() {
                return params;
            }
        };
        // The tag lets this request be found or cancelled by name in the queue.
        postRequest.setTag("json_obj_" + "sendRegistrationToServer");
        requestQueue.add(postRequest);

    }

    /**
     * Errors are ignored, which leaves the token unregistered so the next onStart tries again.
     */
    public Response.ErrorListener getSetApnTokenPostErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    public Response.Listener<String> getSetApnTokenPostResponseListener(final String token) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the exact body 1 counts as success. Any other body sends an error report
                // that contains the token, and its callbacks ignore how the report turns out.
                if (response.equals("1"))
                    new PrefManager(getApplicationContext()).SetApnTokenRegistred(true);
                else
                    new ErrorReporting(getApplicationContext())
                            .SendError(ErrorReporting.NOTIFICATION_TOKEN_SEND_ERROR + ":" + Utils.Format(ErrorReporting.NOTIFICATION_TOKEN_SEND_ERROR_MESSAGE,
                                    new dic("token", token)), new CancelableCallback() {

                                @Override
                                public void onSuccess(Object obj, retrofit.client.Response r) {
                                }

                                @Override
                                public void onFailure(RetrofitError retrofitError) {
                                }
                            });
            }
        };
    }

    public void registerNetworkReceiver() {
        // Builds the connectivity receiver that onStart registers.
        mNetworkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = isOnline(context);
                // A snackbar appears only when the state changes: the first message for coming
                // online, the second for going offline. The new state is then stored both here and
                // in Utils.InternetConnected.
                if (ConnectedToInternet != connected) {
                    Snackbar.make(getWindow().getDecorView().getRootView(),
                            connected
                                    ? "\u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0634\u062f"
                                    : "\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                ConnectedToInternet = connected;
                Utils.InternetConnected = connected;
            }

        };
    }

    public void unregisterNetworkChanges() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // exception is caught and logged so onStop carries on.
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Treats the device as online only when the active network has Wi-Fi, cellular or Ethernet
     * transport. A missing service, network or capability set means offline, and so does another
     * transport such as Bluetooth.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null)
            return false;
        NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
        return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    public View.OnClickListener getReloadClickListener(final WebView webView, final ProgressBar progressBar, final View reloadButton) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the mode-0 ReloadClickRunnable on the UI thread. It then posts a mode-1
                // runnable that hides the web view and button and reloads the index page.
                WebViewActivity1.this.runOnUiThread(new ReloadClickRunnable(WebViewActivity1.this, webView, reloadButton, progressBar));
            }
        };
    }


    @Override
    public void onChange(String type) {
        // The splash view is hidden on every change event, and onPageFinished also notifies the
        // page.
        if (type == "onPageFinished")
            PageFinished();
        this._splashView.setVisibility(View.GONE);

    }

    @Override
    public void onCallFunction(String action, String... args) {
        // For UploadUrlFile the args are the callback name and URL. For UploadTempFile they are
        // the URLs, the tokens and a type parsed with Long.valueOf, which throws
        // NumberFormatException on non-numeric text. Other actions are ignored.
        if (action == "UploadUrlFile")
            CallUploadUrlFileCallback(args[0], args[1]);
        else if (action == "UploadTempFile")
            PreviewUploadedTempFileFromDevice(args[0], args[1], Long.valueOf(args[2]));

    }

    /**
     * super is not called, so back never finishes the activity here; the page's HandleBack
     * function decides what back does.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        WebViewActivity1.this.runOnUiThread(new Runnable() {
            public void run() {
                HandleBack();
            }
        });

    }
}
