package com.syvivia.common.baseclasses;

import android.content.DialogInterface;

/**
 * Closes the dialog whichever button was pressed.
 */
class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
