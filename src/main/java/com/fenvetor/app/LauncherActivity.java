package com.fenvetor.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.SystemPagesUtility;

/**
 * The launcher: with no school server stored it opens the server-address screen for a first run,
 * with no signed-in user the login, else the main screen. Pages cached by an earlier start are dropped.
 */
public class LauncherActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new start begins with no cached pages, even in the same process.
        SystemPagesUtility.ClearCache();
        PrefManager.DefaultHostUrl = new SystemConfigService(getApplicationContext())
                .GetConfigValue(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT);
        Intent next;
        if (TextUtils.isEmpty(PrefManager.DefaultHostUrl)) {
            next = new Intent(this, DefaultSettingActivity.class).putExtra("Initial", true);
        } else if (TextUtils.isEmpty(new PrefManager(this).UserToken())) {
            next = new Intent(this, LoginActivity.class);
        } else {
            next = new Intent(this, MainActivity.class);
        }
        startActivity(next);
        finish();
    }
}
