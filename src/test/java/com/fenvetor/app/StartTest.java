/*
 * Tests of the screen chosen at launch: the server address screen on first run, login once a host
 * is stored, and the main screen once a user is signed in.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.syvivia.common.config.PrefManager;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void firstRunOpensServerAddressScreen() {
        Activity screen = launch();
        assertTrue(screen instanceof DefaultSettingActivity);
        // The Initial extra marks the address screen as opened on first run.
        assertTrue(screen.getIntent().getBooleanExtra("Initial", false));
        assertEquals("   ذخیره   ", ((Button) screen.findViewById(R.id.btn_save_host)).getText().toString());
    }

    @Test
    public void storedHostWithoutUserOpensLogin() {
        storeHost();
        assertTrue(launch() instanceof LoginActivity);
        // Launching loads the stored host into the static DefaultHostUrl.
        assertEquals(server.url(), PrefManager.DefaultHostUrl);
    }

    @Test
    public void signedInUserOpensMainScreen() {
        signIn("4");
        assertTrue(launch() instanceof MainActivity);
    }
}
