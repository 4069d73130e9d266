package com.fenvetor.app.helper;

import android.view.View;

/**
 * Buttons of the name/description dialog: kind 0 sends the two texts on and closes, 1 and 2 close.
 */
public class DialogButtonClickListener implements View.OnClickListener {
    public final FileUploadHelper.NameDescriptionDialog dialog;
    public final int kind;

    public DialogButtonClickListener(FileUploadHelper.NameDescriptionDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0)
            dialog.resultListener.onResult(dialog.messageInput.getText().toString(),
                    dialog.descriptionInput.getText().toString());
        dialog.dismiss();
    }
}
