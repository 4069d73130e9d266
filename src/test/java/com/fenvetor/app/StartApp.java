/*
 * A step player kept in the test tree. The screen field holds the current activity. After each
 * step the looper is settled, and if the step started an activity with an explicit component, the
 * player moves on to that activity before printing. Printing walks the window's view tree and also
 * lists drawer rows, WebView URLs, an open dialog and the latest toast.
 */
package com.fenvetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the app from its launcher under Robolectric with the stub
 * school server on loopback, plays the steps given in -Dsteps (";"-separated: type:ID=TEXT,
 * click:ID, menu:ID, row:DRAWER_ROW_TITLE, back, dialog:BUTTON_TEXT; $SERVER stands for the stub server's address), and prints each screen it reaches: the activity,
 * its visible texts, an open dialog and the last toast. Not a test: run it by name.
 */
public class StartApp extends AppTestBase {
    /**
     * Replaced only when a step starts an activity named by component; implicit intents such as
     * scanner or settings actions leave it on the current screen.
     */
    Activity screen;

    @Test
    public void run() throws Exception {
        screen = launch();
        print("start");
        String steps = System.getProperty("steps", "");
        // An empty property gives one blank element, which the blank check skips.
        for (String step : steps.split(";")) {
            if (step.isBlank())
                continue;
            play(step.trim().replace("$SERVER", server.url()));
            settle();
            // Peeking leaves the intent queued; an intent with no component is not followed.
            Intent started = shadowOf(screen).peekNextStartedActivity();
            if (started != null && started.getComponent() != null)
                screen = next(screen);
            print(step);
        }
    }

    void play(String step) {
        String[] parts = step.split(":", 2);
        switch (parts[0]) {
            case "type": {
                String[] target = parts[1].split("=", 2);
                ((TextView) screen.findViewById(id(target[0]))).setText(target[1]);
                break;
            }
            case "click":
                screen.findViewById(id(parts[1])).performClick();
                break;
            case "menu":
                shadowOf(screen).clickMenuItem(id(parts[1]));
                break;
            case "row": {
                android.widget.ListView rows = screen.findViewById(R.id.lst_menu_items);
                // Every row whose title matches is clicked, not only the first; getView builds the
                // row view that performItemClick needs.
                for (int i = 0; i < rows.getCount(); i++)
                    if (parts[1].equals(((com.fenvetor.app.slidingmenu.NavDrawerItem) rows.getItemAtPosition(i)).title))
                        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                break;
            }
            case "back":
                screen.onBackPressed();
                break;
            case "dialog": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog is cast to AlertDialog, and any of its three buttons whose
                // trimmed label equals the argument is clicked.
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    View button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && parts[1].equals(((TextView) button).getText().toString().trim()))
                        button.performClick();
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    static int id(String name) {
        // Looks up the id by resource name in the app package; an unknown name gives 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.fenvetor.app");
    }

    void print(String step) {
        StringBuilder out = new StringBuilder("=== after " + step + ": " + screen.getClass().getSimpleName()
                + (screen.isFinishing() ? " (finishing)" : "") + " title=" + screen.getTitle() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        System.out.print(out);
    }

    static void texts(View view, StringBuilder out) {
        // Hidden subtrees are skipped, except a NavigationView, so a closed drawer's rows are
        // still listed.
        if (view.getVisibility() != View.VISIBLE && !(view instanceof com.google.android.material.navigation.NavigationView))
            return;
        if (view instanceof android.webkit.WebView)
            out.append("  webview: ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append('\n');
        // The drawer list prints its adapter rows with counts above zero and returns, so its child
        // views are not printed again.
        if (view instanceof android.widget.ListView && view.getId() == R.id.lst_menu_items) {
            for (int i = 0; i < ((android.widget.ListView) view).getCount(); i++) {
                com.fenvetor.app.slidingmenu.NavDrawerItem row = (com.fenvetor.app.slidingmenu.NavDrawerItem) ((android.widget.ListView) view).getItemAtPosition(i);
                out.append("  drawer row: ").append(row.title).append(row.count > 0 ? " (" + row.count + ")" : "").append('\n');
            }
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views without a positive id are printed with an empty name; buttons and edit fields
            // count as TextViews here.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            CharSequence error = text.getError();
            out.append("  ").append(name).append(": ").append(text.getText())
                    .append(error != null ? "  [error: " + error + "]" : "").append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
