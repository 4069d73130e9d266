/*
 * Uploads the file described by an ApiTokenModel through a Retrofit service, as a Runnable that
 * holds its activity only weakly. run() checks that the activity and file still exist and measures
 * the file. It then posts creation of a kilobyte progress dialog to the UI thread and dispatches
 * the request with a body that posts cumulative kilobytes to that dialog. The CancelableCallback
 * built in the constructor closes the dialog, deletes temporary copies through UploadFinish,
 * caches video paths and reloads the conversation. DialogButtonListener connects the dialog's
 * buttons back to this task.
 */
package com.syvivia.common.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.ApiTokenModel;
import com.syvivia.common.model.dic;
import com.syvivia.common.service.ErrorReporting;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UploadSyncTask implements Runnable {

    /**
     * Callbacks and progress updates re-read this reference and skip their work once the activity
     * is gone.
     */
    public final WeakReference<Activity> activityRef;
    public final ApiTokenModel model;
    public final RestClient client;
    public final int endpointType;
    /**
     * Created on the UI thread by showDialog, and null until that posted runnable has run.
     */
    public ProgressDialog progressDialog;
    public long fileSizeKb;
    public int lastProgress;
    public final CancelableCallback callback;




    /**
     * activity must be non-null here because its application context is read at once.
     */
    public UploadSyncTask(Activity activity, ApiTokenModel model) {
        this.activityRef = new WeakReference<>(activity);
        this.model = model;

        // A null tempUrl is written back into the model as the messaging path. That exact path
        // selects endpoint type 1, and anything else selects type 2.
        if (model.tempUrl == null)
            model.tempUrl = "MobileVersion/Message/SendMessageUploadFile";
        this.endpointType = model.tempUrl.equals("MobileVersion/Message/SendMessageUploadFile") ? 1 : 2;



        PrefManager prefManager = new PrefManager(activity.getApplicationContext());
        String baseUrl = PrefManager.GetDefHostUrl() + model.tempUrl;
        this.client = new RestClient(baseUrl);


        this.callback = new CancelableCallback() {
            @Override
            public void onFailure(RetrofitError error) {
                // If the activity has been collected, nothing happens, not even the temp-file
                // cleanup.
                Activity activity = activityRef.get();
                if (activity != null) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Deletes a temporary source file before the error is reported and shown.
                    UploadFinish(false);

                    ErrorReporting errorReporting = new ErrorReporting(activity.getApplicationContext());
                    errorReporting.SendError(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE + ":" + Utils.Format(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE_MESSAGE,
                            new dic("message", error.getMessage())), new CancelableCallback() {
                        @Override
                        public void onSuccess(Object o, Response response) {

                        }

                        @Override
                        public void onFailure(RetrofitError error) {

                        }
                    });

                    ToastUtil.showErrorToast(activity, "خطا در بارگذاری فایل");
                    onFinish("handleFailure");
                    Log.e("UploadSyncTask", "Upload failed: " + error.getMessage());
                }
            }

            @Override
            public void onSuccess(Object o, Response response) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    PrefManager prefManager = new PrefManager(activity.getApplicationContext());
                    try {
                        String json = new Gson().toJson(response);
                        String body = JsonHelper.GetJsonBody(new JSONObject(json));
                        JSONObject jsonObjectResult = new JSONObject(body);
                        // getInt throws JSONException when "message" is missing or not numeric,
                        // which leads to the error toast; optString yields "" when "fileurl" is
                        // absent.
                        int messageId = jsonObjectResult.getInt("message");
                        String fileUrl = jsonObjectResult.optString("fileurl", "");

                        // A negative id shows an info toast and skips UploadFinish, so any
                        // temporary file stays in place.
                        if (messageId >= 0) {
                            // remember the local copy of an uploaded video under a key derived from its url
                            if (!TextUtils.isEmpty(fileUrl) && model.mimeType.toLowerCase().startsWith("video")) {
                                String absoluteUrl = fileUrl;
                                // For a relative URL, one trailing slash is trimmed from the host
                                // before joining, so the result has a single slash at the seam.
                                if (absoluteUrl.startsWith("/")) {
                                    String baseUrl = PrefManager.GetDefHostUrl();
                                    if (baseUrl.endsWith("/")) {
                                        baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                                    }
                                    absoluteUrl = baseUrl + absoluteUrl;
                                }

                                String file = model.filePath;
                                // Equal URLs give equal hashes, so a later lookup with the same
                                // absolute URL finds this local path.
                                String key = String.valueOf(Math.abs(absoluteUrl.hashCode()));
                                prefManager.SetStringValue("CacheKey" + key, file);
                            }

                            UploadFinish(true);
                            // The reload is skipped when the activity does not implement
                            // IActionListener.
                            if (activity instanceof IActionListener) {
                                IActionListener actionListener = (IActionListener) activity;
                                actionListener.ReloadConversationFromThread();
                            }
                        } else {
                            Toast.makeText(activity, "فایل بارگذاری شد", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        ToastUtil.showErrorToast(activity, "خطا در بارگذاری فایل");
                        e.printStackTrace();
                    } finally {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    onFinish("handleSuccess");
                }
            }
        };
    }

    /**
     * Empty hook that both callback paths and the cancel button call, each with a tag naming the
     * caller.
     */
    public void onFinish(String callerclass) {

    }

    /**
     * Deletes the source only when the model is marked temporary and the file name contains
     * TmpSendFileToApp, compared case-insensitively; isSuccess plays no part.
     */
    public void UploadFinish(boolean isSuccess) {
        String filePath = model.filePath;
        if (model.isTemp) {
            File file = new File(filePath);
            if (file.exists() && file.getName().toLowerCase().contains("TmpSendFileToApp".toLowerCase())) {
                file.delete();
            }
        }
    }

    @Override
    public void run() {
        Activity activity = activityRef.get();
        // Returns before any dialog or request when the activity is gone or finishing, so the
        // callback never fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // model.file takes precedence over model.filePath, and a missing file ends the run
        // silently.
        File file = model.file != null ? model.file : new File(model.filePath);
        if (!file.exists()) return;
        // Measured before showDialog so the bar maximum is the real size; 2,500,000 bytes gives
        // 2441.
        fileSizeKb = file.length() / 1024;
        showDialog();
        TypedFile typedFile = new TypedFile(model.mimeType, file) {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                // Copies in 1024-byte chunks and, while the activity lives, posts the cumulative
                // whole kilobytes to the dialog before each write; after three chunks the bar
                // shows 3.
                try (FileInputStream in = new FileInputStream(file())) {
                    byte[] buffer = new byte[1024];
                    long totalLength = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        totalLength += len;
                        // A fresh local for each chunk, so each posted lambda captures that
                        // chunk's value.
                        int currentProgressKb = (int) (totalLength / 1024);
                        Activity currentActivity = activityRef.get();
                        if (currentActivity != null) {
                            currentActivity.runOnUiThread(() -> progressDialog.setProgress(currentProgressKb));
                        }
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
            }
        };
        // Type 1 sends message text and description; the other type sends the bearer token. Both
        // report through the shared callback.
        if (endpointType == 1) {
            client.getService().upload(typedFile, model.uniqueid, model.messageText, model.fileDescription, model.token,
                    model.roletype, model.oriention, true, callback);
        } else {
            client.getService().UploadTempFile(typedFile, model.tokenBearer, model.uniqueid, model.token,
                    model.roletype, model.oriention, true, callback);
        }
    }

    public void showDialog() {
        Activity activity = activityRef.get();
        // All dialog work runs on the UI thread; activity is taken as non-null, as run() checked
        // it just before.
        activity.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            // Throws NumberFormatException if the kilobyte count is beyond int range.
            progressDialog.setMax(Integer.parseInt(String.valueOf(fileSizeKb)));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The name comes from the file run() uploads: model.file, else model.filePath.
            progressDialog.setMessage("در حال بارگذاری " + (model.file != null ? model.file : new File(model.filePath)).getName() + " ...");
            progressDialog.setCancelable(false);
            // Kind 0 cancels the callback and calls onFinish; kind 1 only hides the dialog.
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "انصراف", new DialogButtonListener(this, 0));
            progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "نمایش در پس زمینه", new DialogButtonListener(this, 1));
            progressDialog.show();
        });
    }
}
