/*
 * Static helpers: a stream copy, {name} placeholder substitution, a blocking HTTP GET, a
 * one-button alert, a mobile number pattern check, an empty-string test and a keyboard detector
 * based on layout height. The keyboard detector keeps orientation and maximum height in static
 * fields, so every listener registered through it shares them.
 */
package com.syvivia.common.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syvivia.common.baseclasses.IKeyboardVisibilityListener;
import com.syvivia.common.model.dic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {
    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, and
     * neither stream is closed.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces every "{name}" with its value, pair by pair. For example, Format("code {message}",
     * new dic("message", "timeout")) gives "code timeout", and later pairs also see text inserted
     * by earlier ones.
     */
    public static String Format(String str, dic... replaces) {
        for (int i = 0; i < replaces.length; i++) {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append(replaces[i].name);
            builder.append("}");
            str = str.replace(builder.toString(), replaces[i].value);
        }

        return str;
    }

    /**
     * Blocking GET that returns the body with its line breaks removed, or null for a non-200
     * status or a URL or I/O error.
     */
    static public String GetResponce(String Url) {
        String responceString = null;
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(Url);
            connection = (HttpURLConnection) url
                    .openConnection();

            if (connection.getResponseCode() == 200) {

                // Stream here
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()))) {
                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    responceString = buffer.toString();
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection on every path.
            if (connection != null)
                connection.disconnect();
        }

        return responceString;
    }

    public static class MessageBox {
        public static void ShowAlert(Activity activity, String title, String message) {
            AlertDialog ad = new AlertDialog.Builder(activity).create();
            ad.setTitle(title);
            ad.setMessage(message);
            // The single neutral button only dismisses the dialog.
            ad.setButton(AlertDialog.BUTTON_NEUTRAL, "قبول", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.show();
        }
    }


    public static boolean ValidateMobileNumber(String mobile) {
        if (mobile == null || mobile.length() == 0)
            return false;
        // Accepts 09, then 01-09, 10-59 or 90-99, then three and four digits with optional
        // hyphens: 09121234567 and 0912-123-4567 pass, and 09611234567 fails.
        if (mobile.matches("09(0[1-9]|1[0-9]|2[0-9]|3[0-9]|4[0-9]|5[0-9]|9[0-9])-?[0-9]{3}-?[0-9]{4}"))
            return true;
        return false;
    }

    public static boolean isEmpty(String text) {
        if (text == null || text.length() == 0)
            return true;
        return false;
    }


    static public boolean InternetConnected = false;



    public static void setKeyboardVisibilityListener(final Activity activity, final IKeyboardVisibilityListener visibilityListener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public int lastHeight;

            @Override
            public void onGlobalLayout() {
                int newHeight = contentView.getHeight();

                // 1. زود برگرد اگر اندازه تغییر نکرده
                if (newHeight == lastHeight) return;

                // 2. بروز رسانی ارتفاع
                lastHeight = newHeight;

                // 3. بروز رسانی حداکثر ارتفاع
                if (activity.getResources().getConfiguration().orientation != lastOrientation) {
                    // A change of orientation resets the maximum, so heights from the other
                    // orientation do not count.
                    lastOrientation = activity.getResources().getConfiguration().orientation;
                    maxHeight = 0;
                }
                if (newHeight >= maxHeight) {
                    maxHeight = newHeight;
                }
                // A height of 0 still takes part in the maximum tracking but never triggers a
                // report.
                if (newHeight != 0) {
                    // A height below the tallest seen in this orientation counts as keyboard
                    // shown: 1800 then 1000 reports true, and a return to 1800 reports false.
                    if (maxHeight > newHeight) {
                        visibilityListener.onKeyboardVisibilityChanged(true);
                    } else {
                        visibilityListener.onKeyboardVisibilityChanged(false);
                    }

                }

            }
        });
    }

    // last seen orientation and the tallest content height measured in it
    public static int lastOrientation = -1;
    public static int maxHeight = 0;
}
