/*
 * Runs the app's upload flow, from choosing files to sending them one at a time.
 * UploadFileFromFileManager either opens VoiceRecorderActivity or stores a static OpenPickerAction
 * and asks for camera permission under code 9923. RequestPermissionsResult runs that action once
 * permission is granted. Results come back to onActivityResult under code 3422 and are gathered
 * into UploadFileItems, which NameDescriptionDialog shows. processQueue then takes pendingItems
 * one by one, resolves each to a local file, compresses large videos and calls startUpload. The
 * UploadSyncTask that startUpload starts calls processQueue again when it finishes, so uploads run
 * in sequence. The host activity must forward its permission and activity results to this helper.
 */
package com.fenvetor.app.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.baseclasses.IFileUploadListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.ApiTokenModel;
import com.syvivia.common.model.MediaFileContext;
import com.syvivia.common.model.UploadFileItem;
import com.syvivia.common.model.namevalue;
import com.syvivia.common.utility.FileHelper;
import com.syvivia.common.utility.UploadSyncTask;
import com.fxn.utility.PermUtil;
import com.fenvetor.app.DialogClickHandler;
import com.fenvetor.app.R;
import com.fenvetor.app.VoiceRecorderActivity;
import com.fenvetor.app.webview.WebAppInterface;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FileUploadHelper {
    /**
     * Holds the most recently started upload, which ShowUploadDialog uses; each startUpload
     * replaces it.
     */
    public UploadSyncTask uploadTask;
    public final AppCompatActivity activity;
    /**
     * Nothing in this class assigns the queue, so it must be set before processQueue runs, because
     * processQueue calls isEmpty on it.
     */
    public  LinkedList<UploadFileItem> pendingItems;
    /**
     * It is static, so the action stored by one helper instance is the one a later permission
     * result runs, even on a new instance.
     */
    public static OpenPickerAction pendingAction;


    public FileUploadHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void RequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A single denial sets the flag false and stops the loop, while an empty grantResults
        // array counts as all granted.
        boolean allgranted;
        switch (requestCode) {
            // For 9921 a full grant does nothing more, and any denial opens the settings prompt.
            case 9921:
                allgranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;

                    }
                }
                if (allgranted) {
                    break;
                } else {
                    SetPermission(PermUtil.permissionStr);

                }
                break;
            // For 9923, the code UploadFileFromFileManager requests, a full grant runs the picker
            // action it stored; other request codes are ignored.
            case 9923:
                allgranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }
                if (allgranted) {
                    pendingAction.run();
                } else {
                    SetPermission(PermUtil.permissionStr);
                }
                break;
        }

    }

    //show message that permision not granted and user must set it from application setting
    public void SetPermission(String MessageDescript) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // The message puts the caller's permission description inside a fixed sentence; the
        // positive button goes to DialogClickHandler with code 1, and the negative button goes to
        // PermissionDialogCloseListener, which gets the same description.
        dialog.setIcon(R.mipmap.ic_launcher)
                .setTitle("عدم دسترسی")
                .setMessage("برنامه به " + MessageDescript + " دسترسی ندارد")
                .setPositiveButton("رفتن به تنظیمات"
                        , new DialogClickHandler(1, this))
                .setNegativeButton("بستن"
                        , new PermissionDialogCloseListener(this, MessageDescript))
                .show();

    }

    public void ShowUploadDialog() {
        // Before the first upload starts there is no task, and the call does nothing.
        if (uploadTask != null)
            uploadTask.showDialog();
    }

    public void UploadFileFromFileManager(String keyName,
                                          String sendURL,
                                          String pageHidden) {
        // The in-app recorder is used only when sendURL is "voice" (case ignored) and no installed
        // app handles RECORD_SOUND_ACTION; if a recorder app exists, "voice" takes the permission
        // path below like any other upload.
        if (sendURL.equalsIgnoreCase("voice") &&
                new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).
                        resolveActivity(activity.getPackageManager()) == null
        ) {
            Intent intent = new Intent(activity, VoiceRecorderActivity.class);
            // 3422 is the code onActivityResult handles, so the recording returns through its
            // "recordedFile" branch.
            activity.startActivityForResult(intent, 3422);
        } else {
            ArrayList<namevalue> permissions = new ArrayList<>();
            permissions.add(new namevalue("دوربین", Manifest.permission.CAMERA));
            // It is stored before the permission check, because the result handler for 9923 runs
            // this static field.
            pendingAction = new OpenPickerAction(this,
                    keyName,
                    sendURL,
                    pageHidden);
            // 9923 must match the case in RequestPermissionsResult that runs pendingAction.
            PermUtil.checkForPermissions(activity, 9923,
                    permissions, new UploadPermissionCallback(10, this));
        }
    }

    /**
     * Deletes only temp copies whose name contains "TmpSendFileToApp", the prefix
     * getMediaFileContext uses, comparing both sides in lowercase; files the user picked directly
     * are never touched.
     */
    public void UploadFinish(ApiTokenModel upload, boolean userCancelNoPromise) {
        File f;
        if (upload.isTemp) {
            f = new File(upload.filePath);
            if (f.exists() &&
                    f.getName().toLowerCase().contains("TmpSendFileToApp".toLowerCase())) {
                f.delete();
            }
        }


    }

    public final void startUpload( ApiTokenModel upload){
        // The check is strict, so a file exactly at maxSize is refused.
        if (upload.fileSize < upload.maxSize) {
            // The token and role type are read from preferences at start time, so each upload uses
            // the current login.
            PrefManager mg = new PrefManager(activity.getBaseContext());
            upload.token = mg.UserToken();
            upload.roletype = mg.RoleType();
            // Each upload gets a new single-thread executor.
            Executor ex = Executors.newSingleThreadExecutor();
            uploadTask = new UploadSyncTask(activity, upload) {
                @Override
                public void onFinish(String result) {
                    // The result is replaced with an empty string before it reaches the base
                    // handler; processQueue then starts the next item, which chains the uploads.
                    super.onFinish("");
                    processQueue();
                }
            };
            ex.execute(uploadTask);
        } else {
            // On this path processQueue isn't called, so the remaining items stay queued. The
            // button casts the activity to IFileUploadListener, which throws ClassCastException if
            // the activity doesn't implement it.
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage("حجم فایل انتخاب شده بیشتر از حد مجاز می باشد")
                    .setNegativeButton("می\u200cپذیرم",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((IFileUploadListener) activity).onFinish();
                                }
                            }).show();
        }
    }

    public final void processQueue() {
        // Every path below either starts an upload (whose finish calls back here) or calls this
        // method again, so the queue is drained one item at a time.
        if (pendingItems.isEmpty()) return;
        UploadFileItem item = pendingItems.poll();
        Uri uri=item.uri;
        MediaFileContext mf= getMediaFileContext(uri);
        // Upload settings are read from WebAppInterface's static fields when each item is taken
        // off the queue, not when it was queued.
        String uploadId = WebAppInterface.UPLOAD_ID;
        Long maxsize =WebAppInterface.UPLOAD_MAX_SIZE;
        String tokenBearerId = WebAppInterface.TOKEN_BEARER_ID;
        String serverTemp = WebAppInterface.TEMP_SERVER;

        try {
            File file = mf.file;
            // A file that couldn't be resolved or copied is skipped by recursing to the next item,
            // so each skipped item in a row adds one stack frame.
            if(!file.exists()){
                processQueue();
                return;
            }
            String mimeType = mf.mediaFile.getMimeType();
            ApiTokenModel upload =
                    new ApiTokenModel(uploadId, mf.mediaFile.getPath(), 1, mimeType,
                            item.getMessageText(),
                            item.getFileDescription(),tokenBearerId,mf.isTemp,serverTemp);
            upload.fileSize = file.length();
            upload.maxSize =maxsize;
            // Example: a 30720 KB video with 900 frames gives 30720/900 = 34 KB per frame (integer
            // division) and is compressed, while 5000 KB over 600 frames gives 8 and is sent as
            // is. A frame count of 0 throws ArithmeticException, and the catch below skips the
            // file.
            if(mimeType.startsWith("video/"))

            {
                // The frame count, or 15 when the metadata has none.
                int frameCount = getVideoFrameCount(activity,file);
                // compress only when there are more than 10 KB per frame
                if ((upload.fileSize / 1024/frameCount) <=10) {
                    startUpload(upload);
                } else {
                    // The compressed copy goes into the cache directory and is named by the
                    // current time down to the second.
                    String compressedPath = activity.getCacheDir().getPath() + File.separator +
                            "CVID_"+

                            new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +
                            ".mp4";
                   // It is created here but set up and shown only once compression reports
                   // onStart.
                   ProgressDialog progressDialog=new ProgressDialog(activity) ;

                    // The callbacks continue the queue: success uploads the compressed file and
                    // failure moves to the next item.
                    VideoCompress.compressVideoLow(mf.mediaFile.getPath(), compressedPath, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {
                            //Start Compress
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(100);

                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setMessage("در حال فشرده سازی فیلم ... با حجم "+( upload.fileSize/1024)+" kb" );
                            progressDialog.setCancelable(false);
                            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,"انصراف", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            progressDialog.show();

                        }

                        @Override
                        public void onSuccess() {
                            //Finish successfully
                            progressDialog.dismiss();
                            File file = new File(compressedPath);
                            // The same model is reused with the compressed path and size, so
                            // startUpload's size limit applies to the compressed file.
                            upload.fileSize = file.length();

                            upload.filePath =  file.getPath();
                            upload.file =  file ;

                            startUpload(upload);
                        }

                        @Override
                        public void onFail() {
                            //Failed: the queue goes on with the next file
                            progressDialog.dismiss();
                            processQueue();
                        }

                        @Override
                        public void onProgress(float percent) {
                            //Progress
                          progressDialog.setProgress((int) percent);
                        }
                    });
                }
            }
            else{
                startUpload(upload);
            }
        } catch (Exception e) {
            processQueue();
        }

    }

    /**
     * Reads the frame count from media metadata through a FileProvider URI.
     */
    public static int getVideoFrameCount(AppCompatActivity context,File file)
            throws IOException
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for the "<package>.provider" authority.
        Uri fileToSendUri =
                FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider", file);
        try {
            retriever.setDataSource(context, fileToSendUri);
            String frames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            int frameCount= 15 ;
            if (frames!=null)
                frameCount=Integer.parseInt(frames);
            return frameCount;
        } finally {
            // The retriever is released even when reading fails.
            retriever.release();
        }
    }

    @SuppressLint("Range")
    public MediaFileContext getMediaFileContext(Uri fileUri){
        MediaFileContext result = new MediaFileContext();
        String path = fileUri.getPath();
        File file = new File(path);
        result.isTemp=false;
        if (!file.exists()) {
            ContentResolver cr;
            InputStream ins=null;
            Cursor cursor;
            String extension;

            // When the path has no dot, the provider's display name stands in for it so an
            // extension can be found.
            if (path.lastIndexOf('.') == -1) {
                cursor = activity.getContentResolver().query(fileUri, FileHelper.FILE_PROJECTION, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                cursor.close();
            }
            int index = path.lastIndexOf('.') + 1;
            int slashIndex = path.lastIndexOf('/') + 1;
            // Example: in "/raw/a.b/photo" the last dot is before the last slash, so the extension
            // comes from the MIME type instead, where "image/jpeg" gives "jpeg"; in "/x/IMG_1.jpg"
            // it is simply "jpg".
            if (slashIndex > index) {
                extension = activity.
                        getApplicationContext()
                        .getContentResolver()
                        .getType(fileUri);
                extension = extension.substring(extension.lastIndexOf('/') + 1);

            } else {
                extension = path.substring(index);
            }
            try {
                cr = activity
                        .getContentResolver();
                ins = cr.openInputStream(fileUri);
                // createTempFile uses the default temp directory, and the suffix keeps the
                // extension so the MIME type can be found from the name.
                file = File.createTempFile("TmpSendFileToApp", "." + extension);
                FileHelper.copyFile(ins, file);
                result.isTemp=true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            result.mediaFile = FileHelper.FileToMediaFile(file, true);
        } else {
            result.mediaFile = FileHelper.FileToMediaFile(file, false);
        }

        result.file =file ;
        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle files returned by the picker, camera or voice recorder
        if (requestCode == 3422) {
            // Every source (picker, camera and in-app recorder) returns under 3422; a cancelled
            // result is ignored without a message.
            if ((resultCode == Activity.RESULT_OK)) {
                ArrayList<UploadFileItem> selectedFiles = new ArrayList<>();

                boolean isArray;
                if (data != null) {
                    // Sources are tried in order: multiple-choice ClipData, then a single data
                    // URI, then a camera bitmap, then the recorder's file path.
                    if (data.getClipData() != null) {
                        // Multiple files selected
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            selectedFiles.add(new UploadFileItem(uri, false));
                        }
                    } else if (data.getData() != null) {
                        // Single file selected
                        selectedFiles.add(new UploadFileItem(data.getData(), false));
                    } else if (data.getExtras() != null && data.getExtras().containsKey("data")) {
                        // File captured via camera (if present)
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        Uri uri = null;
                        try {
                            File file = File.createTempFile("captured_", ".jpg", activity.getCacheDir());
                            FileOutputStream out = new FileOutputStream(file);
                            // The JPEG quality is 90 on the 0–100 scale.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            out.close();
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                        } catch (IOException e) {
                            Toast.makeText(activity, "ذخیره تصویر ممکن نشد", Toast.LENGTH_SHORT).show();
                            // A failed save ends the whole result handling, so no dialog appears.
                            return;
                        }
                        // Only this camera image is created with the flag set to true.
                        if (uri != null) selectedFiles.add(new UploadFileItem(uri, true));
                    } else {
                        // Custom activity (like voice recorder)
                        String recordedFile = data.getStringExtra("recordedFile");
                        if (recordedFile != null) {
                            selectedFiles.add(new UploadFileItem(Uri.fromFile(new File(recordedFile)), false));
                        }
                    }
                }
                if (!selectedFiles.isEmpty()) {
                    String mimeType;
                    for (UploadFileItem uri : selectedFiles) {
                        mimeType = activity.getContentResolver().getType(uri.uri);
                        if (mimeType == null || !mimeType.startsWith("image/")) {
                            break;
                        }
                    }
                    // The message field is enabled only when exactly one file was chosen.
                    isArray = selectedFiles.size() != 1;

                    // Show dialog and pass the array
                    new NameDescriptionDialog(!isArray, selectedFiles, new UploadResultListener(this,!isArray,selectedFiles), this)
                            .show(activity.getSupportFragmentManager(), "name_description_dialog");
                } else {
                    Toast.makeText(activity, "هیچ فایلی انتخاب یا گرفته نشد", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Lets the user add text to the picked files before sending. It shows the files in a grid and
     * offers a message field (single file only), a description field and send/close buttons. The
     * items, listener and helper are kept only in fields.
     */
    public static class NameDescriptionDialog extends DialogFragment {

        public final OnResultListener resultListener;
        public final List<UploadFileItem> items;
        public EditText messageInput, descriptionInput;
        public Button sendButton, closeButton;
        public RecyclerView fileList;
        public final FileUploadHelper helper;
        public final boolean messageEnabled;


        public NameDescriptionDialog(boolean messageEnabled,
                                      List<UploadFileItem> items,
                                      OnResultListener resultListener,
                                     FileUploadHelper helper) {
            this.messageEnabled = messageEnabled;
            this.items = items;
            this.resultListener = resultListener;
            this.helper = helper;
        }

        /**
         * The system makes the dialog again this way when the screen is rebuilt; the picked files
         * and their helper went with the old screen, so it closes.
         */
        public NameDescriptionDialog() {
            this(false, null, null, null);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (helper == null)
                dismiss();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflate the layout containing both the file list and the input fields
            View view = inflater.inflate(R.layout.dialog_name_description, container, false);
            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Initialize views
            messageInput = view.findViewById(R.id.etMessagetext);
            descriptionInput = view.findViewById(R.id.etFileDescription);
            sendButton = view.findViewById(R.id.btnSend);
            closeButton = view.findViewById(R.id.btnClose);
            fileList = view.findViewById(R.id.rvFiles);

            // Setup RecyclerView for file list
            if (items != null && !items.isEmpty()) {
               int spanCount;
                // Columns follow the count: 1 file gives 1 column, 2 give 2, and 3 or more give 3,
                // so 5 files fill 2 rows of 3.
                if (items.size() > 2) {
                    spanCount = 3;
                } else if (items.size() == 2) {
                    spanCount = 2;
                } else spanCount = 1;
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
                fileList.setLayoutManager(layoutManager);


                // The adapter shares this helper, so each cell resolves its file through
                // getMediaFileContext.
                FileAdapter adapter = new FileAdapter(items, helper);
                fileList.setAdapter(adapter);
            } else {
                // No files to display, maybe hide the RecyclerView
                fileList.setVisibility(View.GONE);
            }
            if (!messageEnabled) messageInput.setVisibility(View.GONE);
            // Set click listeners
            sendButton.setOnClickListener(new DialogButtonClickListener(this, 0));

            closeButton.setOnClickListener(new DialogButtonClickListener(this, 1));
        }

        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            if (dialog != null) {
                Button btnClose = dialog.findViewById(R.id.btnClose);


// Set a click listener for the close button
                btnClose.setOnClickListener(new DialogButtonClickListener(this, 2));
                // Set the dialog to not close when touched outside
                dialog.setCanceledOnTouchOutside(false);

                // Disable the dialog from being cancelable
                dialog.setCancelable(false);


                // Get the window of the dialog
                Window window = dialog.getWindow();
                // Set the attributes of the window
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                // Set the width to 90% of the screen width
                int width = (int) (screenWidth * 0.9);
                // Set the height to wrap content
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Set the width and height of the window
                window.setLayout(width, height);

                // Create a new GradientDrawable
                GradientDrawable
                        drawable = new GradientDrawable();

                // Set the color of the drawable
                drawable.setColor(Color.WHITE);

                // Set the corner radius of the drawable
                drawable.setCornerRadius(32);

                // Set the background drawable of the window
                window.setBackgroundDrawable(drawable);
            }
        }

        // Callback interface to communicate result (message and description) back to activity
        public interface OnResultListener {
            /**
             * Carries the message and description the user typed.
             */
            void onResult(String message, String description);
        }
    }

    /**
     * Both handlers are empty, so a request given this callback drops its result and its errors.
     */
    static class IgnoreResultCallback extends CancelableCallback {
        @Override
        public void onSuccess(Object result,
                              Response response) {

        }

        @Override
        public void onFailure(RetrofitError error) {

        }
    }
}
