/*
 * Reacts to a WebView's load events. Each page start shows the progress bar. Each finish hides it,
 * makes the web view visible and passes the event name "onPageFinished" to the listener. A
 * main-frame load error goes to onLoadFailed, which hides the progress bar, shows the reload
 * button if there is one and, unless the activity is finishing, opens a dialog with the error text
 * whose two buttons dismiss or cancel it. The activity, progress bar and listener are used without
 * null checks.
 */
package com.syvivia.common.baseclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Web client of the app's pages: shows progress while a page loads, tells the listener when it
 * finished, and on a failed load shows the reload button and a dialog.
 */
public class CustomWebView extends WebViewClient {
    public final Activity activity;
    public final ProgressBar progressBar;
    public final View reloadButton;
    public final IActionListener listener;
    public final String hostUrl;

    public CustomWebView(Activity activity, ProgressBar progressBar, View reloadButton, IActionListener listener, String hostUrl) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.reloadButton = reloadButton;
        this.listener = listener;
        this.hostUrl = hostUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        // Shows the web view itself as well, so a view kept hidden while its first page loads
        // appears only once it has content.
        view.setVisibility(View.VISIBLE);
        listener.onChange("onPageFinished");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a failed main page counts; errors of sub-resources such as images or scripts leave
        // the page as it is.
        if (request.isForMainFrame())
            onLoadFailed(String.valueOf(error.getDescription()));
    }

    /**
     * Public, so a caller can report a failure with its own text through the same path.
     */
    public void onLoadFailed(String description) {
        progressBar.setVisibility(View.GONE);
        // The reload button is optional; with null, only the progress bar and the dialog react.
        if (reloadButton != null)
            reloadButton.setVisibility(View.VISIBLE);
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is skipped then.
        if (!activity.isFinishing())
            new AlertDialog.Builder(activity)
                    .setTitle("صفحه بارگذاری نشد")
                    .setMessage(description)
                    .setPositiveButton("قبول", new DismissOnClickListener())
                    .setNegativeButton("بستن", new CancelOnClickListener())
                    .show();
    }

    /**
     * Closes the dialog whichever button was pressed.
     */
    class DismissOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }

    /**
     * Cancels rather than dismisses, so a cancel listener also fires.
     */
    class CancelOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.cancel();
        }
    }
}
