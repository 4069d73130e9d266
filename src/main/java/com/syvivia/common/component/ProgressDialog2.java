/*
 * Builds and shows a custom AlertDialog with a title, a message and either a spinner or a
 * horizontal progress layout. Settings are kept in fields and applied when show builds the dialog.
 * setTitle and setMessage also update the text of a dialog that is already showing, and
 * setCancelable updates an existing dialog. setCanceledOnTouchOutside and setProgressStyle take
 * effect only on the next dialog that show builds.
 */
package com.syvivia.common.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvivia.common.R;

public class ProgressDialog2 {
    /**
     * Any progressStyle other than STYLE_HORIZONTAL yields the spinner layout.
     */
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;
    public final Context context;
    public String title = "";
    public String message = "";
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public int progressStyle = STYLE_SPINNER;
    public AlertDialog dialog;

    public ProgressDialog2(Context context) {
        this.context = context;
    }

    /**
     * The dialog reference is kept after dismissing, so a later show builds a fresh dialog instead
     * of reopening this one.
     */
    public void dismiss() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing())
            this.dialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (this.dialog != null)
            this.dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setMessage(String message) {
        this.message = message;
        // While the dialog is hidden only the field changes; the stored text is applied on the
        // next show.
        if (this.dialog != null && this.dialog.isShowing()) {
            TextView messageTextView = this.dialog.findViewById(R.id.dialog_message);
            if (messageTextView != null) {
                messageTextView.setText(message);
            }
        }
    }

    public void setProgressStyle(int style) {
        this.progressStyle = style;
    }

    public void setTitle(String title) {
        this.title = title;
        if (this.dialog != null && this.dialog.isShowing()) {
            TextView titleTextView = this.dialog.findViewById(R.id.dialog_title);
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) return;

        // Nothing is shown for a non-Activity context or a finishing Activity, since the dialog
        // needs a live Activity window to attach to.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(cancelable);

            // Inflate the layout for the chosen style
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view;
            if (progressStyle == STYLE_HORIZONTAL) {
                view = inflater.inflate(R.layout.dialog_progress_horizontal, null);
            } else {
                view = inflater.inflate(R.layout.dialog_progress_spinner, null);
            }

            TextView titleText = view.findViewById(R.id.dialog_title);
            TextView messageText = view.findViewById(R.id.dialog_message);

            // Both layouts must contain dialog_title and dialog_message views, otherwise these
            // calls throw NullPointerException.
            titleText.setText(title);
            messageText.setText(message);

            builder.setView(view);

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
        }
    }
}
