/*
 * Walks from the login screen through login help into the demo screen and drives its web view by
 * hand. The test checks the splash, progress and reload widgets and the URLs the screen loads. It
 * then checks the JavaScript bridge and the message shown when connectivity drops.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetor.app.help.DemoActivity;
import com.fenvetor.app.help.HelpLoginActivity;
import com.fenvetor.app.webview.WebAppInterface;
import com.syvivia.common.baseclasses.CustomWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DemoTest extends AppTestBase {
    @Test
    public void demoLoadsTheIndexPageWithSplashReloadBackAndBridge() {
        // The host is stored before launch, so the index URL below is built on the test server's
        // address.
        storeHost();
        LoginActivity login = (LoginActivity) launch();
        login.findViewById(R.id.btn_help_login).performClick();
        HelpLoginActivity help = next(login);
        help.findViewById(R.id.btn_help_demo).performClick();
        DemoActivity demo = next(help);
        WebView web = demo.findViewById(R.id.webview);
        // The demo is reached without signing in, so Token and RoleType carry the text null.
        String index = server.url() + "/CustomMobile/Home/Index?Token=null&RoleType=null&v=1";
        assertEquals(index, shadowOf(web).getLastLoadedUrl());
        View splash = demo.findViewById(R.id.splash), progress = demo.findViewById(R.id.progressBar), reload = demo.findViewById(R.id.btn_reload);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, reload.getVisibility());

        // The client is the app's CustomWebView, so its failure and finish callbacks can be fired
        // directly without a real network.
        CustomWebView client = (CustomWebView) shadowOf(web).getWebViewClient();
        // A failed load shows the reload button, and clicking it hides the button and loads the
        // same index URL again.
        client.onLoadFailed("net::ERR_CONNECTION_REFUSED");
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        idle();
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(index, shadowOf(web).getLastLoadedUrl());
        // A finished page hides the splash and progress views, shows the web view and calls the
        // page's PageLoaded script.
        client.onPageFinished(web, index);
        idle();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:try{PageLoaded("));

        // Back is handed to the page's HandleBack script instead of closing the screen.
        demo.onBackPressed();
        idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:try{HandleBack("));
        // The "Device" interface is the bridge the page uses, and its ShowMessage call appears as
        // a toast.
        WebAppInterface device = (WebAppInterface) shadowOf(web).getJavascriptInterface("Device");
        device.ShowMessage("دمو");
        assertEquals("دمو", ShadowToast.getTextOfLatestToast());

        // With no default network and no active network info, the connectivity broadcast makes the
        // screen show its disconnect message.
        ConnectivityManager cm = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        demo.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(PushTest.shows(demo.getWindow().getDecorView(), "اینترنت قطع شد."));
    }
}
