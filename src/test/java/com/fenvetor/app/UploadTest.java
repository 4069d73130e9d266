/*
 * Robolectric tests of the file upload flow started from the web page bridge. Each test calls a
 * bridge upload method, answers the permission request and picker intent the activity starts,
 * fills the name and description dialog, and waits until the test server has received the files
 * and the page has been told to reload. The main field holds the activity, and the file, pick,
 * dialog and send helpers all act on it, so open or openWithCamera must run first. The tests cover
 * size limits, queues of several files, temporary copies, video compression with its cache, the
 * temporary upload path, and the app's own file picker and recorder.
 */
package com.fenvetor.app;

import static com.fenvetor.app.MainScreenTest.bridge;
import static com.fenvetor.app.MainScreenTest.open;
import static com.fenvetor.app.MainScreenTest.pageUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.fenvetor.app.helper.FileUploadHelper;
import com.fenvetor.filepicker.activity.FilePickerActivity;
import com.fenvetor.filepicker.config.Configurations;
import com.fenvetor.app.webview.WebAppInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UploadTest extends AppTestBase {
    MainActivity main;

    /**
     * Grants camera and audio before the flow starts, so the bridge call can go straight to the
     * picker without a permission prompt.
     */
    MainActivity openWithCamera() {
        main = open("4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return main;
    }

    File file(String name, int size) throws Exception {
        // Zero-filled file in the app cache; only its size matters, for the limit and compression
        // checks.
        File file = new File(main.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Returns the picker's result to the activity as the system would. */
    void pick(Intent data) {
        // Consumes the oldest started-for-result intent and answers it with RESULT_OK, then runs
        // the looper so the activity handles the result and opens the dialog.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, data);
        idle();
    }

    FileUploadHelper.NameDescriptionDialog dialog() {
        // Null when the dialog is not shown, for example after the activity is rebuilt.
        return (FileUploadHelper.NameDescriptionDialog) main.getSupportFragmentManager().findFragmentByTag("name_description_dialog");
    }

    void send(String message, String description) {
        FileUploadHelper.NameDescriptionDialog dialog = dialog();
        dialog.messageInput.setText(message);
        dialog.descriptionInput.setText(description);
        dialog.sendButton.performClick();
        idle();
    }

    void waitUploads(int count) throws InterruptedException {
        // An upload counts as done only when the server has the files and the page has been sent
        // the ReloadConversation call.
        waitFor(() -> server.uploads.size() >= count && pageUrl().startsWith("javascript:try{ReloadConversation('AndroidVersion')}"));
    }

    @Test
    public void pickedFileIsNamedUploadedWithProgressAndThePageReloads() throws Exception {
        main = open("4");
        // The last argument is the size limit in bytes, 1048576 here, so the 3000-byte file is
        // under it.
        bridge().UploadFileMS("u-1", "file", "cb", "1048576");
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 9923 is the code the activity checks before opening the chooser.
        main.onRequestPermissionsResult(9923, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The chooser wraps the inner intent in EXTRA_INTENT; for this upload it accepts any type.
        assertEquals("*/*", ((Intent) shadowOf(main).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(3422, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        pick(new Intent().setData(Uri.fromFile(file("note.txt", 3000))));
        // The message field is visible when one file is picked; with several files it is GONE.
        assertEquals(View.VISIBLE, dialog().messageInput.getVisibility());
        send("پیام", "توضیح");
        // Taken right after sending, before the background upload finishes, so the later checks
        // see the same dialog.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        waitUploads(1);
        assertEquals(2, progress.getMax());
        assertEquals("انصراف", progress.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("نمایش در پس زمینه", progress.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        Map<String, String> upload = server.uploads.get(0);
        assertEquals("/MobileVersion/Message/SendMessageUploadFile", upload.get("path"));
        assertEquals("u-1", upload.get("UniqueId"));
        assertEquals("پیام", upload.get("MessageText"));
        assertEquals("توضیح", upload.get("FileDescription"));
        assertEquals("tk-test", upload.get("Token"));
        // The server stored all 3000 bytes of the picked file.
        assertEquals(3000, Files.size(new File(upload.get("storedFile")).toPath()));
        // The progress dialog is closed once the upload ends.
        assertFalse(progress.isShowing());
        shadowOf(main).clickMenuItem(R.id.action_upload);
        idle();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nameDialogClosesWhenTheScreenIsRebuilt() throws Exception {
        openWithCamera();
        bridge().UploadFile("u-1", "file", "cb");
        pick(new Intent().setData(Uri.fromFile(file("note.txt", 30))));
        assertNotNull(dialog());
        // After the activity is rebuilt, the dialog fragment is not restored and the page goes
        // back to the dashboard URL.
        main = recreate(main);
        idle();
        assertNull(dialog());
        assertTrue(pageUrl().contains("MobileVersion/dashboard/index"));
    }

    @Test
    public void refusedCameraOffersTheSettings() {
        main = open("4");
        // With a rationale due, the app shows its no-access alert instead of requesting the
        // camera.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        bridge().UploadImageFile("u-1", "image", "cb");
        AlertDialog noAccess = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("برنامه به دوربین دسترسی ندارد", ((TextView) noAccess.findViewById(android.R.id.message)).getText().toString());
        // The negative button only shows a toast; the positive button, pressed on the next try,
        // opens the app's details screen in system settings.
        noAccess.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("دسترسی برنامه به دوربین مسدود می باشد ", ShadowToast.getTextOfLatestToast());
        bridge().UploadImageFile("u-1", "image", "cb");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void severalFilesGoInTurnAndAFileOverTheLimitIsRefused() throws Exception {
        openWithCamera();
        // A limit of 100 bytes: of the files of 10, 500 and 20 bytes, only the 500-byte one is
        // over it.
        bridge().UploadFileMS("u-2", "file", "cb", "100");
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(file("a.txt", 10)));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("big.txt", 500))));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("b.txt", 20))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(picked);
        assertEquals(View.GONE, dialog().messageInput.getVisibility());
        // Several files are shown in a three-column grid.
        assertEquals(3, ((GridLayoutManager) dialog().fileList.getLayoutManager()).getSpanCount());
        send("", "سه فایل");
        // ProgressDialog is an AlertDialog, so it is excluded to wait for the size alert itself.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog tooBig = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("حجم فایل انتخاب شده بیشتر از حد مجاز می باشد", ((TextView) tooBig.findViewById(android.R.id.message)).getText().toString());
        // The queue stops at the oversized file after a.txt has been sent.
        assertEquals(1, server.uploads.size());
        // The negative button skips the file, and the queue goes on with b.txt carrying the same
        // description.
        tooBig.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.uploads.size() == 2);
        assertTrue(server.uploads.get(1).get("storedFile").endsWith("b.txt"));
        assertEquals("سه فایل", server.uploads.get(1).get("FileDescription"));
    }

    @Test
    public void galleryImageGoesThroughATempCopyThatIsDeletedAfterUpload() throws Exception {
        main = open("4");
        bridge().UploadImage("u-3", "photo", "cb");
        // The bridge stores the upload id in a static field.
        assertEquals(WebAppInterface.UPLOAD_ID, "u-3");
        Intent chooser = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // No extra initial intents, so the image chooser offers no camera entry, and no permission
        // is requested on this path.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        assertNull(shadowOf(main).getLastRequestedPermission());
        // A content URI from the app's FileProvider; it is uploaded through a copy named
        // TmpSendFileToApp… in java.io.tmpdir.
        pick(new Intent().setData(FileProvider.getUriForFile(main, "com.fenvetor.app.provider", file("photo.jpg", 300))));
        send("عکس", "");
        waitUploads(1);
        String sent = new File(server.uploads.get(0).get("storedFile")).getName();
        assertTrue(sent.startsWith("TmpSendFileToApp"));
        // The temporary copy no longer exists once the upload is done.
        assertFalse(new File(System.getProperty("java.io.tmpdir"), sent).exists());
    }

    @Test
    public void largeVideoIsCompressedFirstAndCachedUnderItsUrl() throws Exception {
        openWithCamera();
        bridge().UploadFile("u-4", "file", "cb");
        // Removes the intent started before the grant, so pick() answers the one started after it.
        shadowOf(main).getNextStartedActivityForResult();
        main.onRequestPermissionsResult(9923, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A 400 KiB video; the upload receives a compressed copy named CVID_….
        pick(new Intent().setData(Uri.fromFile(file("clip.mp4", 400 * 1024))));
        send("فیلم", "");
        waitUploads(1);
        String stored = server.uploads.get(0).get("storedFile");
        assertTrue(new File(stored).getName().startsWith("CVID_"));
        String url = server.url() + "files/" + server.storage.relativize(new File(stored).toPath());
        // The cache key is "CacheKey" plus the absolute hashCode of the file's URL on the server,
        // and its value refers to the compressed copy.
        String cached = prefs().GetStringValue("CacheKey" + Math.abs(url.hashCode()));
        assertTrue(cached.contains("CVID_"));

        // A video whose compressed copy cannot be written is left out, and the queue goes on.
        for (File old : main.getCacheDir().listFiles((dir, name) -> name.startsWith("CVID_")))
            old.delete();
        // Directories with the CVID_ names for each second of the next minute block the compressed
        // file from being written, so clip2.mp4 is dropped and after.txt is still sent.
        for (int second = 0; second < 60; second++)
            new File(main.getCacheDir(), "CVID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() + second * 1000L)) + ".mp4").mkdir();
        bridge().UploadFile("u-4", "file", "cb");
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(file("clip2.mp4", 400 * 1024)));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("after.txt", 10))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(picked);
        send("", "");
        waitFor(() -> server.uploads.size() == 2);
        assertTrue(server.uploads.get(1).get("storedFile").endsWith("after.txt"));
    }

    @Test
    public void temporaryUploadGoesToTheTempServerAndAFailureIsReported() throws Exception {
        openWithCamera();
        // The arguments give the bearer token, upload path, size limit of 100000 bytes and the
        // allowed extension pdf.
        bridge().UploadTemporaryFile("bearer-1", "file", "cb", "MobileVersion/Message/UploadTempFile", "100000", "pdf");
        pick(new Intent().setData(Uri.fromFile(file("form.pdf", 50))));
        send("", "فرم");
        waitUploads(1);
        assertEquals("/MobileVersion/Message/UploadTempFile", server.uploads.get(0).get("path"));
        // The bearer token is sent as TokenBearer, and the upload goes to the path the page
        // passed.
        assertEquals("bearer-1", server.uploads.get(0).get("TokenBearer"));

        // A path the server does not serve makes the upload fail: the app posts an error report
        // starting with 413 and shows a toast, and no upload is recorded.
        bridge().UploadTemporaryFile("bearer-1", "file", "cb", "MobileVersion/Missing/Path", "100000", "pdf");
        pick(new Intent().setData(Uri.fromFile(file("form2.pdf", 50))));
        send("", "فرم");
        waitFor(() -> server.errors.size() == 1);
        assertTrue(server.errors.get(0).get("Message").startsWith("413:can not upload file to server"));
        assertEquals("خطا در بارگذاری فایل", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void appFilePickerReturnsTheChosenFileToTheUpload() throws Exception {
        openWithCamera();
        bridge().UploadTempFile("u-5", "FILE", "pdf");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The request opens the app's own file picker with file listing switched on.
        assertTrue(((Configurations) request.getSerializableExtra("CONFIGS")).showFiles);
        // The picker is built as a separate activity from the same intent, so its result is passed
        // back to main by hand below.
        FilePickerActivity picker = org.robolectric.Robolectric.buildActivity(FilePickerActivity.class, request).setup().get();
        android.widget.ListView list = picker.findViewById(R.id.file_list);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        // Until the storage permission is granted the files are out of reach.
        assertEquals(0, list.getCount());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "doc.pdf").toPath(), new byte[40]);
        Files.write(new File(downloads, "skip.txt").toPath(), new byte[40]);
        // Request code 2 is the one the picker handles; after the grant it lists the Downloads
        // folder, showing doc.pdf and filtering out skip.txt.
        picker.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        picker.findViewById(R.id.btn_pick_done).performClick();
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        send("", "");
        waitUploads(1);
        assertEquals("u-5", server.uploads.get(0).get("UniqueId"));
        assertTrue(server.uploads.get(0).get("storedFile").endsWith("doc.pdf"));
    }

    @Test
    public void voiceWithoutARecorderAppUsesTheAppsRecorder() throws Exception {
        openWithCamera();
        bridge().UploadVoice("u-6", "voice", "cb");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // With no recorder app installed, the request names the app's VoiceRecorderActivity, which
        // is started here from the same intent.
        VoiceRecorderActivity recorder = org.robolectric.Robolectric.buildActivity(VoiceRecorderActivity.class, request).setup().get();
        recorder.findViewById(R.id.btn_record_start).performClick();
        recorder.findViewById(R.id.btn_record_stop).performClick();
        assertTrue(recorder.isFinishing());
        // The result carries the recording's path in the recordedFile extra.
        Intent result = shadowOf(recorder).getResultIntent();
        // Robolectric's recorder writes no audio: the test writes a recording over the video threshold.
        Files.write(new File(result.getStringExtra("recordedFile")).toPath(), new byte[400 * 1024]);
        shadowOf(main).receiveResult(request, shadowOf(recorder).getResultCode(), result);
        idle();
        send("صدا", "");
        waitUploads(1);
        assertTrue(server.uploads.get(0).get("storedFile").endsWith("recorded_audio.m4a"));
        // The recording is uploaded at its full size and keeps its name, so it is not compressed
        // the way the video was.
        assertEquals(400 * 1024, Files.size(new File(server.uploads.get(0).get("storedFile")).toPath()));
    }
}
