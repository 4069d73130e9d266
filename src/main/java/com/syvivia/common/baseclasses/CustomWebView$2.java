package com.syvivia.common.baseclasses;

import android.content.DialogInterface;

/**
 * Cancels rather than dismisses, so a cancel listener also fires.
 */
class CancelOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
