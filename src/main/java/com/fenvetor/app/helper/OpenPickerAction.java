package com.fenvetor.app.helper;

import android.content.Intent;
import android.provider.MediaStore;

import com.fxn.pix.Pix;

/**
 * The upload's picker, run once the camera may be used: images from the gallery or the camera,
 * voice from the recorder, any other kind as one or several files; all come back under 3422.
 */
public class OpenPickerAction implements Runnable {
    public final FileUploadHelper helper;
    public final String keyName;
    public final String sendURL;
    public final String pageHidden;

    public OpenPickerAction(FileUploadHelper helper, String keyName, String sendURL, String pageHidden) {
        this.helper = helper;
        this.keyName = keyName;
        this.sendURL = sendURL;
        this.pageHidden = pageHidden;
    }

    @Override
    public void run() {
        if (sendURL.equalsIgnoreCase("image")) {
            Pix.start(keyName, helper.activity, 3422, Integer.MAX_VALUE);
        } else if (sendURL.equalsIgnoreCase("voice")) {
            helper.activity.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 3422);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            helper.activity.startActivityForResult(Intent.createChooser(pick, "انتخاب فایل"), 3422);
        }
    }
}
