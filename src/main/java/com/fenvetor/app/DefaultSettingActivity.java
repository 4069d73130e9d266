/*
 * Lets the user set the server base address the app uses, then saves it to system config and to a
 * shared static field. The address field starts with the stored default and stays editable while
 * the custom option is checked. Saving checks the address, normalizes it and stores it, and on a
 * first run goes on to the login screen. The field can also be filled by a camera barcode scan. A
 * camera permission check runs first, then an external scan activity starts, and its text result
 * is written into the field.
 */
package com.fenvetor.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.namevalue;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.RequestQueueSingleton;
import com.syvivia.common.utility.Utils;
import com.fxn.utility.PermUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultSettingActivity extends AppCompatActivity implements IActionListener {

    RadioButton select_host_default, select_host_custom;
    boolean IsInitial;
    EditText txt_host_address;
    Button btn_save_host;
    RequestQueue requestQueue;
            /**
             * Holds the address being saved, always ending in a slash once normalized.
             */
            String CitizenShipDefaultHost;
    PrefManager pref;

    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            // operation was successful
                        }
                    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_setting);

        // The "Initial" extra defaults to false. It changes the save button label, and a first-run
        // save goes on to the login.
        IsInitial = getIntent().getBooleanExtra("Initial", false);

        // Forces a right-to-left layout when the window resolved to left-to-right, so the screen
        // always lays out right-to-left.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        SystemConfigService systemconfigservice = new SystemConfigService(getApplicationContext());
        pref = new PrefManager(DefaultSettingActivity.this);

        select_host_default = findViewById(R.id.rd_defaulthost);
        select_host_default.setChecked(false);
        // The two radio buttons are kept mutually exclusive by hand: checking one unchecks the
        // other and enables or disables the address field. No listener fires during onCreate,
        // because each setChecked call comes before its listener is attached.
        select_host_default.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                select_host_custom.setChecked(false);
                txt_host_address.setEnabled(false);
            }
        });

        select_host_custom = findViewById(R.id.rd_customhost);
        // The custom option starts checked, which matches the address field being enabled below.
        select_host_custom.setChecked(true);
        select_host_custom.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                select_host_default.setChecked(false);
                txt_host_address.setEnabled(true);
            }
        });

        txt_host_address = findViewById(R.id.txt_host_address);
        txt_host_address.setEnabled(true);
        // Prefills the stored default host, so saving without edits writes the same value back,
        // with a trailing slash ensured.
        String host = systemconfigservice.GetConfigValue(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT);
        txt_host_address.setText(host);

        btn_save_host = findViewById(R.id.btn_save_host);

        btn_save_host.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an alert and stores nothing.
                if (TextUtils.isEmpty(txt_host_address.getText())) {
                    Utils.MessageBox.ShowAlert(DefaultSettingActivity.this, "پیغام", "اطلاعات وارد نشده است");
                } else {
                    CitizenShipDefaultHost = txt_host_address.getText().toString();
                    if (!CitizenShipDefaultHost.endsWith("/"))
                        CitizenShipDefaultHost += "/";
                    if (!isValidUrl(CitizenShipDefaultHost)) {
                        Utils.MessageBox.ShowAlert(DefaultSettingActivity.this, "پیغام", "آدرس وارد شده معتبر نمی باشد");
                    } else {
                        // The queue is fetched lazily once from the singleton and kept for later
                        // clicks.
                        if (requestQueue == null) {
                            requestQueue = RequestQueueSingleton
                                    .getInstance(getApplicationContext())
                                    .getRequestQueue(getApplicationContext());
                        }
                        // Persists the host and also sets the static PrefManager.DefaultHostUrl,
                        // so code already running in this process sees the new address without
                        // reading config again.
                        systemconfigservice.SetConfig(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT, CitizenShipDefaultHost);
                        PrefManager.DefaultHostUrl = CitizenShipDefaultHost;
                        // Only a first run goes on to login; in every case this screen finishes
                        // after a successful save.
                        if (IsInitial)
                            startActivity(new Intent(DefaultSettingActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }
        });

        // Only first-run launches relabel the button; otherwise the layout's label stays.
        if(IsInitial)
            btn_save_host.setText("   ذخیره   ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the address and resets the field to plain text input.
     */
    public void btn_delete_txt_host_address(View view) {
        txt_host_address.setText("");
        txt_host_address.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void btn_scan_qrcode(View view) {
        // Each namevalue pairs a display name with a permission; the names are used in the denial
        // message.
        ArrayList<namevalue> per = new ArrayList<>();
        per.add(new namevalue("دوربین", Manifest.permission.CAMERA));
        PermUtil.checkForPermissions(this, 9921, per, (status, r)->{
            onPermissionCheckResult(status, r);
        });
    }

    private void onPermissionCheckResult(int status, List<namevalue> r){
        // Status 0 starts the scan. Status 2 shows the settings dialog with the names from r. Any
        // other status does nothing in this method.
        if (status == 0) {
            scan_qrcode();
        } else if (status == 2) {
            ArrayList<String> per_message= new ArrayList<>();
            for (namevalue item : r){
                per_message.add(item.name);
            }
            // The denied permission names are joined into one string and inserted into the dialog
            // text.
            SetPermission(TextUtils.join(" و ", per_message) );
        }

    }

    public void SetPermission(String message){

        // The positive button opens this app's system settings page; the negative button only
        // shows a toast repeating the denial.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("عدم دسترسی")
                .setMessage("برنامه به "+ message +" دسترسی ندارد. از قسمت [Permissions]  و یا [دسترسی ها] تمامی دسترسی های مورد نیاز را به برنامه داده و ادامه دهید")
                .setPositiveButton("رفتن به تنظیمات", (dialog, which)->openAppSettings(dialog, which))
                .setNegativeButton("بستن", (dialog, which)-> showPermissionDenied(message, dialog, which))
                .show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens this package's details page in system settings, where permissions can be granted
        // by hand. NEW_TASK puts settings in its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showPermissionDenied(String message, DialogInterface dialog, int which) {
        Toast.makeText(this, "دسترسی برنامه به "+message+ " مسدود می باشد ", Toast.LENGTH_LONG).show();
    }

    @Override
    public void ReloadConversationFromThread() {

    }

    @Override
    public void onCallFunction(String functionName, String... parameter) {
    }

    @Override
    public void  onChange(String txt){

    }

    /**
     * Starts an external scanner through an implicit action, with request code 0, which
     * onActivityResult matches.
     */
    private void scan_qrcode() {
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
    }

    /**
     * Both checks must pass. URLUtil.isValidUrl needs a known scheme, so example.com/ fails, while
     * Patterns.WEB_URL checks the overall web address shape.
     */
    private boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 0 with RESULT_OK fill the field; a cancelled scan leaves
        // the text unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The scanned text replaces the field content but is not validated until the user
                // saves.
                String contents = data.getStringExtra("SCAN_RESULT");
                txt_host_address.setText(contents);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 9921 is the same request code passed to PermUtil. Any result that is not granted stops
        // the loop and shows a toast. An empty grantResults array leaves isGranted true, so the
        // scan still starts.
        if (requestCode == 9921) {
            boolean isGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            if (isGranted) {
                scan_qrcode();
            } else {
                Toast.makeText(this, "برخی دسترسی\u200cها رد شدند.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
