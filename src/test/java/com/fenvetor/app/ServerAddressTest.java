/*
 * Tests of the server address screen. The save helper types an address, presses save and returns
 * the text of the alert that shows, or null when no alert is showing. An empty or malformed
 * address is refused and nothing is stored. A valid address gets a trailing slash, is stored as
 * config and in PrefManager.DefaultHostUrl, and leads to login. The clear and QR-scan buttons fill
 * or empty the field.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServerAddressTest extends AppTestBase {
    DefaultSettingActivity screen() {
        return (DefaultSettingActivity) launch();
    }

    /**
     * A null result means no alert is showing; a dismissed earlier alert also gives null.
     */
    static String save(DefaultSettingActivity screen, String address) {
        ((EditText) screen.findViewById(R.id.txt_host_address)).setText(address);
        screen.findViewById(R.id.btn_save_host).performClick();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() ? ((TextView) alert.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void emptyAndInvalidAddressesGetTheirAlerts() {
        DefaultSettingActivity screen = screen();
        assertEquals("اطلاعات وارد نشده است", save(screen, ""));
        // Dismissing the first alert keeps it from being read again if the second save showed
        // none.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals("آدرس وارد شده معتبر نمی باشد", save(screen, "not a url"));
        // Neither refused entry leaves a stored host value.
        assertEquals(null, new SystemConfigService(screen).GetConfigValue(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT));
    }

    @Test
    public void validAddressIsSavedWithSlashUsedByLoginAndKeptAfterRestart() {
        DefaultSettingActivity screen = screen();
        // server.url() ends with '/', so this drops the slash; the screen must add it back for the
        // stored value to equal server.url().
        String address = server.url().substring(0, server.url().length() - 1);
        assertEquals(null, save(screen, address));
        assertEquals(server.url(), new SystemConfigService(screen).GetConfigValue("configuration_global_host_default"));
        assertEquals(server.url(), PrefManager.DefaultHostUrl);
        assertTrue(screen.isFinishing());
        assertTrue(next(screen) instanceof LoginActivity);
        // Clearing the static field stands for a restart: launching again must reload the host
        // from storage into DefaultHostUrl.
        PrefManager.DefaultHostUrl = null;
        assertTrue(launch() instanceof LoginActivity);
        assertEquals(server.url(), PrefManager.DefaultHostUrl);
    }

    @Test
    public void clearButtonEmptiesTheField() {
        DefaultSettingActivity screen = screen();
        ((EditText) screen.findViewById(R.id.txt_host_address)).setText("http://school.example/");
        screen.findViewById(R.id.btn_delete_host).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.txt_host_address)).getText().toString());
    }

    @Test
    public void scanAsksForTheCameraStartsTheScannerAndFillsTheField() {
        DefaultSettingActivity screen = screen();
        screen.findViewById(R.id.btn_scan).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the grant under request code 9921, the code the screen checks before starting
        // the scanner.
        screen.onRequestPermissionsResult(9921, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scanner's SCAN_RESULT extra is copied into the address field unchanged.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://10.0.0.5/school/"));
        assertEquals("http://10.0.0.5/school/", ((EditText) screen.findViewById(R.id.txt_host_address)).getText().toString());
    }
}
