/*
 * Runnable with two behaviours, chosen by the order of the constructor's parameters. Mode 0 posts
 * a mode-1 copy of itself onto the web view's message queue. Mode 1 hides the reload button and
 * the web view, shows the progress bar and loads the owner's index URL. The reload click listener
 * in WebViewActivity1 runs mode 0 on the UI thread.
 */
package com.fenvetor.app.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

public final class ReloadClickRunnable implements Runnable {

    public final View reloadButton;
    public final WebView webView;
    public final ProgressBar progressBar;
    /**
     * Set by the constructor that was called: 0 when the WebView comes before the reload button in
     * the arguments, 1 when it comes after.
     */
    public final int mode;
    public final WebViewActivity1 owner;

    // mode 0: queues the actual reload on the web view
    public ReloadClickRunnable(WebViewActivity1 owner, WebView webView, View reloadButton, ProgressBar progressBar) {
        this.mode = 0;
        this.owner = owner;
        this.webView = webView;
        this.reloadButton = reloadButton;
        this.progressBar = progressBar;
    }

    // mode 1: hides the views, shows the progress bar and reloads the index page
    public ReloadClickRunnable(WebViewActivity1 owner, View reloadButton, WebView webView, ProgressBar progressBar) {
        this.mode = 1;
        this.owner = owner;
        this.reloadButton = reloadButton;
        this.webView = webView;
        this.progressBar = progressBar;
    }


    @Override
    public final void run() {

        switch (this.mode) {

            case 0: {
                // Passing reloadButton before webView selects the mode-1 overload, and posting it
                // defers the visible reload to a later message on the web view's queue.
                webView.post(new ReloadClickRunnable(owner, reloadButton, webView, progressBar));
                return;
            }

            case 1: {
                reloadButton.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(owner.GetIndexUrl());

            }


            default: {
                return;
            }


        }

    }


}
