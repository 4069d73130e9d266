package com.fenvetor.app.help;

import android.os.Bundle;

import com.fenvetor.app.R;
import com.fenvetor.app.webview.WebViewActivity1;

/**
 * The demo: the company host's index page in a WebView, with splash, progress and reload button.
 */
public class DemoActivity extends WebViewActivity1 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        _webView = findViewById(R.id.webview);
        _progressBar = findViewById(R.id.progressBar);
        _btnReload = findViewById(R.id.btn_reload);
        _splashView = findViewById(R.id.splash);
        registerBroadcastReceiver();
        registerNetworkReceiver();
        _btnReload.setOnClickListener(getReloadClickListener(_webView, _progressBar, _btnReload));
        InitWebView();
    }
}
