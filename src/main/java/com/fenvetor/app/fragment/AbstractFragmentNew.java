/*
 * Hosts a server-rendered page in a WebView inside a fragment and links that page with native
 * code. onCreateView inflates the layout once, and then InitWebView configures the WebView. It
 * attaches a CustomWebView client and a WebAppInterface that the page sees as "Device", builds the
 * page URL from Controller/Action or CustomUrl plus stored preferences, and loads it. Native
 * events reach the page by loading javascript: URLs that call a named page function inside
 * try/catch. Subclasses only assign the public fields in their constructors, which run before
 * onCreateView reads them.
 */
package com.fenvetor.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Locale;

import com.syvivia.common.baseclasses.CustomWebView;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.FormatHelper;
import com.syvivia.common.utility.LibraryUtils;
import com.fenvetor.app.R;
import com.fenvetor.app.helper.FileUploadHelper;
import com.fenvetor.app.webview.WebAppInterface;

public class AbstractFragmentNew extends Fragment implements IActionListener {
    public View rootView;
    public WebView _webView;
    public ProgressBar progressBar;
    public AppCompatActivity activity;
    public CustomWebView _customWebView;
    public int PageLevel = 0;
    /**
     * Appended as-is after every other query parameter, so a value such as "&id=5" adds one more
     * parameter.
     */
    public String ExtraParam = "";
    /**
     * When non-null, replaces the "MobileVersion/Controller/Action" path; the same query string is
     * still appended.
     */
    public String CustomUrl = null;
    /**
     * When false, onCreateView disables pull-to-refresh.
     */
    public boolean ActiveSwipeRefresh = false;
    /**
     * Controller and Action are concatenated into the path only when CustomUrl is null.
     */
    public String Controller = null;
    public String Action = null;
    public FileUploadHelper fileUploadHelper;

    /**
     * fileUploadHelper is created in InitWebView, so this forward depends on onCreateView having
     * run first.
     */
    public void ActivityResult(int requestCode, int resultCode, Intent data) {
        fileUploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void BackPress() {
        // Lets the page decide what back means by calling its HandleBack('AndroidVersion').
        runJavascript(_webView, "HandleBack", "AndroidVersion");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void InitWebView(AppCompatActivity activity) {
        fileUploadHelper = new FileUploadHelper(activity);
        WebSettings settings = _webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDatabaseEnabled(true);
        // The client receives this fragment as its IActionListener, along with the progress bar
        // and the default host URL.
        _customWebView = new CustomWebView(activity, progressBar, null, this, PrefManager.GetDefHostUrl());
        _webView.setWebViewClient(_customWebView);
        _webView.addJavascriptInterface(new WebAppInterface(activity, this, _webView, fileUploadHelper), "Device");
        PrefManager prefManager = new PrefManager(activity);
        int vNumber = LibraryUtils.appVersionNumber(activity);
        String EducationYearId = prefManager.UserEducationYear();
        // Example with CustomUrl null, Controller "homework" and Action "index": host +
        // "MobileVersion/homework/index?RoleType=R&v=N&token=T&EducationYearId=Y" + ExtraParam.
        // The EducationYearId part is left out when the stored year is empty.
        String url = CustomUrl == null ? PrefManager.GetDefaultHostUrl() + "MobileVersion/" + Controller + "/" + Action + "?RoleType=" + prefManager.RoleType() + "&v=" + vNumber + "&token=" + prefManager.UserToken() + (!TextUtils.isEmpty(EducationYearId) ? "&EducationYearId=" + FormatHelper.toGeorgianNumber(prefManager.UserEducationYear()) : "") + ExtraParam
                :
                PrefManager.GetDefaultHostUrl() + CustomUrl + "?RoleType=" + prefManager.RoleType() + "&v=" + vNumber + "&token=" + prefManager.UserToken() + (!TextUtils.isEmpty(EducationYearId) ? "&EducationYearId=" + FormatHelper.toGeorgianNumber(prefManager.UserEducationYear()) : "") + ExtraParam
        ;
        // The bar is shown before loading starts so the page load is visible from the first
        // moment.
        progressBar.setVisibility(View.VISIBLE);
        _webView.loadUrl(url);
    }

    /**
     * May be called off the main thread, so the WebView call is moved onto the UI thread with
     * runOnUiThread. The script it loads is
     * javascript:try{ReciveMessage('AndroidVersion')}catch(error){console.error(error.message);}.
     */
    public void ReceiveMessageFromThread() {
        final WebView webView = _webView;
        final String functionName = "ReciveMessage";
        final Object[] args = {"AndroidVersion"};
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:try{");
                sb.append(functionName);
                sb.append("(");
                String prefix = "";
                for (Object arg : args) {
                    sb.append(prefix);
                    boolean isString = arg instanceof String;
                    // Strings are only wrapped in single quotes here, not escaped; the sole
                    // argument is a fixed literal.
                    if (isString) {
                        sb.append("'");
                    }
                    sb.append(arg);
                    if (isString) {
                        sb.append("'");
                    }
                    prefix = ",";
                }
                sb.append(")}catch(error){console.error(error.message);}");

                final String call = sb.toString();
                webView.loadUrl(call);
            }
        });
    }

    @Override
    public void ReloadConversationFromThread() {
        final WebView webView = _webView;
        final String functionName = "ReloadConversation";
        final Object[] args = {"AndroidVersion"};
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:try{");
                sb.append(functionName);
                sb.append("(");
                String prefix = "";
                for (Object arg : args) {
                    sb.append(prefix);
                    boolean isString = arg instanceof String;
                    if (isString) {
                        sb.append("'");
                    }
                    sb.append(arg);
                    if (isString) {
                        sb.append("'");
                    }
                    prefix = ",";
                }
                sb.append(")}catch(error){console.error(error.message);}");

                final String call = sb.toString();
                webView.loadUrl(call);
            }
        });
    }

    public void RequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards permission results to the upload helper, which also depends on InitWebView
        // having run.
        fileUploadHelper.RequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void ShowHelp() {
        // Opens the page's help by calling ShowHelpWindow('AndroidVersion').
        runJavascript(_webView, "ShowHelpWindow", "AndroidVersion");
    }

    public void ShowUploadDialog() {
        fileUploadHelper.ShowUploadDialog();
    }

    // Calls a page function through a javascript: URL, quoting string arguments.
    public final void runJavascript(final WebView webView, final String functionName, final Object... args) {
        // A Handler built with no argument binds to the calling thread's Looper. The caller must
        // therefore be on a thread that has one, and the script runs later on that thread, not
        // inline.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:try{");
                sb.append(functionName);
                sb.append("(");
                String prefix = "";
                for (Object arg : args) {
                    sb.append(prefix);
                    // Strings go through quoteJsString; other values use their toString form, so
                    // Long 1024 becomes 1024.
                    if (arg instanceof String) {
                        sb.append(quoteJsString((String) arg));
                    } else {
                        sb.append(arg);
                    }
                    prefix = ",";
                }
                sb.append(")}catch(error){console.error(error.message);}");

                final String call = sb.toString();
                webView.loadUrl(call);
            }
        });
    }

    private static String quoteJsString(String value) {
        StringBuilder out = new StringBuilder(value.length() + 2);
        out.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                // Locale.ROOT keeps the hex digits ASCII whatever the device locale is; the result
                // is always four lowercase hex digits.
                out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('\'');
        return out.toString();
    }

    @Override
    public void onCallFunction(String func, String... data) {
        // UploadTempFile needs at least three entries in data, and the third must parse as a long
        // or Long.valueOf throws. Any other func value is ignored.
        if (func == "UploadTempFile") {
            runJavascript(_webView, "PreviewUploadedTempFileFromDevice", data[0], data[1], Long.valueOf(data[2]));
        } else if (func == "UploadUrlFile") {
            // Here data[0] names the page function to call and data[1] is its single argument.
            runJavascript(_webView, data[0], data[1]);
        }
    }

    @Override
    public void onChange(String eventName) {
        // Only onPageFinished is handled; the page is then told it has loaded by calling its
        // PageLoaded().
        if (eventName == "onPageFinished") {
            // Posting to the UI thread first makes runJavascript create its Handler on the main
            // Looper.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript(_webView, "PageLoaded");
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();
        // The inflated view is kept, so when the fragment's view is recreated the same WebView
        // returns without reloading. The activity reference is refreshed on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            progressBar = rootView.findViewById(R.id.progressBar);
            _webView = rootView.findViewById(R.id.webview);
            InitWebView(activity);
            SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    _webView.reload();
                    // The spinner is cleared right after reload is requested; it does not wait for
                    // the page to finish.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            if (!ActiveSwipeRefresh) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
            }
        }
        return rootView;
    }
}
