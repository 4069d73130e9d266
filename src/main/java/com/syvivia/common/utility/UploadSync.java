/*
 * Uploads one file described by an ApiTokenModel as an AsyncTask and shows a horizontal progress
 * dialog measured in kilobytes. onPreExecute builds the dialog on the UI thread. doInBackground
 * measures the file, resizes the dialog and dispatches a Retrofit upload whose request body
 * publishes cumulative kilobytes, and onProgressUpdate moves the bar. The CancelableCallback built
 * in the constructor receives the server's answer, closes the dialog, records a cache entry for
 * uploaded videos and reloads the activity's conversation. Only doInBackground sets the model
 * field, so the callback relies on execute() having passed a model first.
 */
package com.syvivia.common.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UploadSync extends AsyncTask<ApiTokenModel, String, Boolean> {

    public final Activity activity;
    public final String fileName;
    public final String mimeType;
    public final static int DEFAULT_CODE = 0;
    public final RestClient client;
    /**
     * Taken from the first execute() argument in doInBackground; the success callback later reads
     * its mimeType and filePath.
     */
    public ApiTokenModel model = null;
    public final int endpointType;
    public ProgressDialog mProgress;
    /**
     * Bar maximum in kilobytes; it starts at 100 so ShowDialog has a value, and doInBackground
     * then replaces it with the real size.
     */
    public Long fileSizeKb;

    @Override
    public void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so mProgress exists by the
        // time doInBackground and onProgressUpdate use it.
        ShowDialog();
    }

    /**
     * Empty hook that both callback paths call last, once the server has answered.
     */
    public void OnFinish() {

    }

    public void ShowDialog() {
        mProgress = new ProgressDialog(activity);
        mProgress.setIndeterminate(false);
        mProgress.setProgress(progress);
        // Integer.valueOf parses the decimal text of the Long and throws NumberFormatException if
        // the kilobyte count is beyond int range.
        mProgress.setMax(Integer.valueOf(String.valueOf(fileSizeKb)));
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("در حال بارگذاری " + fileName + " ...");
        // Back presses and outside touches do not close the dialog, so the user leaves it through
        // the two buttons below.
        mProgress.setCancelable(false);
        mProgress.setButton(ProgressDialog.BUTTON_POSITIVE, "انصراف", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });
        // Only hides the dialog; the upload goes on and the callback dismisses the dialog when the
        // answer arrives.
        mProgress.setButton(ProgressDialog.BUTTON_NEUTRAL, "نمایش در پس زمینه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mProgress.hide();
            }
        });

        mProgress.show();
    }

    public int progress = 0;


    public final CancelableCallback callback;

    public UploadSync(String url, final Activity activity, String filename, String mimetype) {
        super();
        this.activity = activity;
        // A null url falls back to the messaging path. That exact path selects endpoint type 1
        // (upload), and any other path selects type 2 (UploadTempFile).
        url = url == null ? "/Mobile/Messaging" : url;
        endpointType = url.equals("/Mobile/Messaging") ? 1 : 2;
        this.fileName = filename;
        this.mimeType = mimetype;
        PrefManager prefManager = new PrefManager(activity.getBaseContext());
        final String baseurl = PrefManager.GetDefHostUrl() + url;
        fileSizeKb = 100l;

        this.callback = new CancelableCallback() {
            @Override
            public void onFailure(RetrofitError error) {


                // Hides the cancel button before dismissing; mProgress must already exist here.
                mProgress.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setVisibility(View.GONE);
                mProgress.dismiss();
                ErrorReporting errorReporting = new ErrorReporting(activity.getBaseContext());
                // The error message replaces the {message} placeholder of the report template, and
                // the empty inner callback ignores the report's own outcome.
                errorReporting.SendError(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE + ":" + Utils.Format(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE_MESSAGE, new dic("message", error.getMessage())), new CancelableCallback() {
                    @Override
                    public void onSuccess(Object o, Response response) {

                    }

                    @Override
                    public void onFailure(RetrofitError error) {

                    }
                });
                Log.e("UploadSync", "onFailure");
                OnFinish();
            }

            @Override
            public void onSuccess(Object result, Response response) {

                // Wrapped so that a failure to hide the button does not stop the result handling
                // below.
                try {
                    mProgress.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setVisibility(View.GONE);
                } catch (Exception ex) {

                }
                // Only a 200 status is parsed; any other status just closes the dialog.
                if (response.getStatus() == 200) {
                    int messageId = -1;
                    String fileUrl = "";
                    try {
                        Gson s = new Gson();
                        // The Response is serialized with Gson, JsonHelper.GetJsonBody extracts
                        // the body text, and that text is parsed for an int "message" and an
                        // optional "fileurl".
                        String json = s.toJson(response);
                        String body = JsonHelper.GetJsonBody(new JSONObject(json));
                        JSONObject jsonObjectResult = new JSONObject(body);
                        messageId = jsonObjectResult.getInt("message");
                        if (jsonObjectResult.has("fileurl"))
                            fileUrl = jsonObjectResult.getString("fileurl");

                    } catch (JSONException e) {
                        // After a parse failure messageId stays -1, so control reaches the toast
                        // branch.
                        e.printStackTrace();
                    }
                    mProgress.dismiss();
                    // A non-negative message id leads to the cache step and a conversation reload;
                    // a negative id only shows a toast.
                    if (messageId >= 0) {
                        // remember the local copy of an uploaded video under a key derived from its url
                        if (!TextUtils.isEmpty(fileUrl) && model.mimeType.toLowerCase().startsWith("video")) {
                            String absoluteUrl=fileUrl;
                            // For a relative URL, one trailing slash is trimmed from the host
                            // before joining, so a host ending in "/" plus "/v.mp4" gets a single
                            // slash between them.
                            if (absoluteUrl.startsWith("/")){
                                String baseurl = PrefManager.GetDefHostUrl();
                                if (baseurl.charAt(baseurl.length() - 1) == '/')
                                    baseurl = baseurl.substring(0, baseurl.length() - 1);
                                absoluteUrl = baseurl + absoluteUrl;
                            }

                            String file = model.filePath;
                            // The key is the absolute value of the URL's String hash, so the same
                            // URL always maps to the same "CacheKey" + key entry that holds the
                            // local path.
                            String key =String.valueOf(Math.abs(absoluteUrl.hashCode()));
                            PrefManager prefManager=new PrefManager(activity.getBaseContext());
                            prefManager.SetStringValue("CacheKey"+key, file);
                        }

                        // Here the activity must implement IActionListener, or the cast throws
                        // ClassCastException.
                        IActionListener actionListener = (IActionListener) activity;
                        actionListener.ReloadConversationFromThread();
                    } else {
                        Toast.makeText(activity, "فایل بارگذاری شد", Toast.LENGTH_LONG).show();
                    }

                } else {
                    mProgress.dismiss();
                    Gson s = new Gson();
                    String json = s.toJson(response);
                    try {
                        String body = JsonHelper.GetJsonBody(new JSONObject(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                OnFinish();

            }
        };
        this.client = new RestClient(baseurl);

    }


    @Override
    public final Boolean doInBackground(ApiTokenModel... model) {


        try {
            // Only the first model is used; an empty argument list throws, is caught below and
            // yields false.
            this.model = model[0];
            File file = new File(this.model.filePath);
            // Integer division rounds down: 5,000,000 bytes gives 4882 KB, and any file under 1024
            // bytes gives 0.
            this.fileSizeKb = file.length() / 1024;
            this.mProgress.setMax(Integer.valueOf(String.valueOf(this.fileSizeKb)));
            // reports the uploaded kilobytes while the file is written to the request
            TypedFile typedFile = new TypedFile(mimeType, file) {

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    // Copies in 4096-byte chunks and publishes the cumulative kilobytes before
                    // each chunk is written, so after three chunks (12288 bytes) the bar shows 12.
                    int len = 0;
                    long totalLength = 0;
                    byte[] buffer = new byte[4096];
                    FileInputStream in = new FileInputStream(file());
                    try {
                        while ((len = in.read(buffer)) != -1) {
                            totalLength += len;
                            out.flush();
                            // publishProgress hands the text to onProgressUpdate, which runs on
                            // the UI thread.
                            UploadSync.this.publishProgress(String.valueOf(totalLength / 1024));
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                }
            };
            // Type 1 sends message text and description with the file; type 2 sends the bearer
            // token instead. Both pass the callback, so Retrofit runs the request asynchronously
            // and reports through it.
            if (this.endpointType == 1)
                this.client.getService().upload(typedFile, this.model.uniqueid, this.model.messageText, this.model.fileDescription, this.model.token, this.model.roletype, this.model.oriention, true, callback);
            if (this.endpointType == 2)
                this.client.getService().UploadTempFile(typedFile, this.model.tokenBearer, this.model.uniqueid, this.model.token, this.model.roletype, this.model.oriention, true, callback);
        } catch (Exception ex) {
            Log.e("UploadSync", String.valueOf(ex.getMessage()));
            return false;
        }
        // True only means the request was dispatched without an exception; the upload's result
        // arrives later in the callback.
        return true;
    }


    @Override
    public final void onPostExecute(Boolean result) {
        // Logs only, and the result reflects dispatch, not the server's answer.
        if (result)
            Log.e("UploadSync", "Upload zip successfully");
        else
            Log.e("UploadSync", "Upload zip failed");
    }


    @Override
    public final void onProgressUpdate(String... values) {
        // values[0] is the decimal kilobyte count from writeTo, parsed back to int to drive the
        // bar.
        this.progress = Integer
                .valueOf(values[0]);
        mProgress.setProgress(progress);
    }
}
