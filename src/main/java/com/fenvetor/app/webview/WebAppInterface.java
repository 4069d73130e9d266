/*
 * Connects script in a WebView to the host activity: each @JavascriptInterface method turns a page
 * call into a toast, dialog, intent, preference change or helper call. Upload entry points first
 * write the four static upload fields and then either hand off to FileUploadHelper or start a
 * picker for result. Downloads go to FileDownloadHelper. Sharing a stream runs through
 * _shareStream, which picks a file under the app's external files folder and lets
 * FileDownloaderTask fetch it in the background and then open a share chooser. Package checks scan
 * the list of installed applications.
 */
package com.fenvetor.app.webview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.syvivia.common.component.ProgressDialog2;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.SystemPagesUtility;
import com.fxn.pix.Pix;
import com.fenvetor.app.LoginActivity;
import com.fenvetor.app.R;
import com.fenvetor.app.VideoPlayerActivity;
import com.fenvetor.app.fragment.AbstractFragmentNew;
import com.fenvetor.app.helper.FileDownloadHelper;
import com.fenvetor.app.helper.FileUploadHelper;
import com.fenvetor.filepicker.activity.FilePickerActivity;
import com.fenvetor.filepicker.config.Configurations;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class WebAppInterface {
	public final FileDownloadHelper downloadHelper;
	public final FileUploadHelper uploadHelper;
	public final AppCompatActivity activity;

	/**
	 * Set only by the four-argument constructor; SetSecondary dereferences it, so a page that
	 * calls SetSecondary needs an instance built that way.
	 */
	public AbstractFragmentNew fragment;

	/**
	 * Instantiate the interface and set the context
	 */
	public WebAppInterface(AppCompatActivity activity, FileUploadHelper uploadHelper) {
		this.activity = activity;
		downloadHelper = new FileDownloadHelper(activity);
		this.uploadHelper = uploadHelper;
	}

	/**
	 * The webView argument is accepted but not stored.
	 */
	public WebAppInterface(AppCompatActivity activity, AbstractFragmentNew fragment,
			WebView webView, FileUploadHelper uploadHelper) {
		this.activity = activity;
		downloadHelper = new FileDownloadHelper(activity);
		this.uploadHelper = uploadHelper;
		this.fragment = fragment;
	}

	/** Show a toast from the web page */
	@JavascriptInterface
	public String ShowMessage(String message) {

	    // Returns the string "true" on every call; that is the only value page script gets back.
	    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	    return "true";

	}

	/**
	 * Check a package is existed.
	 */
	@JavascriptInterface
	public boolean IsPackageExisted(String packageName) {
		return isPackageInstalled(packageName);
	}

	/**
	 * Go back to module (or last page)
	 */
	@JavascriptInterface
	public void GoBack() {
		// Bridge calls arrive on a WebView background thread, so back navigation is posted to the
		// UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.onBackPressed();
			}
		});
	}

	/** Exit Application */
	@JavascriptInterface
	public void ExitApp() {
		new AlertDialog.Builder(activity)
				.setIcon(R.mipmap.ic_warning)
				.setTitle(R.string.home_exit_dialog_title)
				.setMessage(R.string.home_exit_dialog_message)
				.setPositiveButton(R.string.home_exit_dialog_btnYes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
                                                int which) {
								activity.finish();
							}
						})
				.setNegativeButton(R.string.home_exit_dialog_btnNo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
                                                int which) {
								// The negative button only dismisses the dialog, and the activity
								// stays open.
								return;
							}
						}).show();
	}

	/** Open external page (or application) */
	@JavascriptInterface
	public void OpenExternalUrl(String url, String packageName) {
		Toast.makeText(activity, "لطفا منتظر بمانید  ...", Toast.LENGTH_LONG)
				.show();
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package is pinned only when it is installed; otherwise the system picks any app that
		// handles the URL, so a missing app falls back to another viewer.
		if (isPackageInstalled(packageName))
			webIntent.setPackage(packageName);
		activity.startActivity(webIntent);
	}

	/** Play a video in full screen */
	@JavascriptInterface
	public void OpenVideoFullScreen(String url) {
		OpenVideoAsFullScreen(url);
	}

	/**
	 * Check Application (and package) version
	 */
	@JavascriptInterface
	public String PackageVersion(String targetPackage) {
		PackageManager pm = activity.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		// Calls getPackageInfo only for a name found in the installed list. An unknown name, or a
		// NameNotFoundException that skips to the next entry, ends in "-1".
		for (ApplicationInfo packageInfo : packages) {

			if (packageInfo.packageName.equals(targetPackage))
				try {
					return pm.getPackageInfo(targetPackage, 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}

		}
		return "-1";
	}

	/**
	 * Open the gallery to pick an image for upload
	 */
	@JavascriptInterface
	public void UploadImage(final String token_bearer_id, String fileName,
			final String callBackFunction) {
		// Resets all four shared upload fields. 10L*1024*1024 is 10,485,760 bytes. TOKEN_BEARER_ID
		// and TEMP_SERVER are cleared, unlike in UploadTemporaryFile, which fills them.
		UPLOAD_ID = token_bearer_id;
		UPLOAD_MAX_SIZE = 10L * 1024 * 1024;
		TOKEN_BEARER_ID = "";
		TEMP_SERVER = null;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ProgressDialog2 progress = new ProgressDialog2(activity);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(false);
				progress.setTitle("لطفا منتظر بمانید");
				progress.setMessage("در حال باز کردن گالری ...");
				progress.show();
				// The progress dialog is handed to Pix through its static field before start.
				// Request code 3422 is the same one UploadTempFile uses.
				Pix.dialog = progress;
				Pix.start(token_bearer_id, activity, 3422, 1);
			}
		};

		// Dialog creation has to happen on the UI thread, hence runOnUiThread.
		activity.runOnUiThread(runnable);
	}

	/** Upload a file through the file manager */

	@JavascriptInterface
	public void UploadFile(String token_bearer_id, String fileName,
			String callBackFunction) {
		// 10*1024*1024 gives "10485760", passed as a string so UploadFileMS parses it the same way
		// as a size sent by the page.
		String fileSize = String.valueOf(10 * 1024 * 1024);
		UploadFileMS(token_bearer_id, fileName, callBackFunction, fileSize);
	}

	/**
	 * Shared by every instance and overwritten by each upload call, so only the latest upload's
	 * id, size limit, token and temp server are held.
	 */
	public static String TOKEN_BEARER_ID;
	public static String UPLOAD_ID;
	public static Long UPLOAD_MAX_SIZE;
	public static String TEMP_SERVER;

	/** Upload a file through the file manager with a maximum size */
	@JavascriptInterface
	public void UploadFileMS(String token_bearer_id, String fileName,
			String callBackFunction, String fileSize) {
		UPLOAD_ID = token_bearer_id;
		// Long.valueOf throws NumberFormatException for an empty or non-numeric fileSize;
		// UPLOAD_ID is already updated by then, while the other fields keep the previous call's
		// values.
		UPLOAD_MAX_SIZE = Long.valueOf(fileSize);
		TOKEN_BEARER_ID = "";
		TEMP_SERVER = null;
		uploadHelper.UploadFileFromFileManager(token_bearer_id, fileName,
				callBackFunction);
	}

	/** Upload a voice file through the file manager */

	@JavascriptInterface
	public void UploadVoice(String token_bearer_id, String fileName,
			String callBackFunction) {
		// 4*1024*1024 is 4,194,304 bytes, the voice default, lower than the 10,485,760 used for
		// files and images.
		String fileSize = String.valueOf(4 * 1024 * 1024);
		UploadVoiceMS(token_bearer_id, fileName, callBackFunction, fileSize);
	}

	/** Upload a voice file through the file manager with a maximum size */

	@JavascriptInterface
	public void UploadVoiceMS(String token_bearer_id, String fileName,
			String callBackFunction, String fileSize) {
		UPLOAD_ID = token_bearer_id;
		UPLOAD_MAX_SIZE = Long.valueOf(fileSize);
		TOKEN_BEARER_ID = "";
		TEMP_SERVER = null;
		// Uses the same file-manager helper as UploadFileMS; only the default size in UploadVoice
		// differs.
		uploadHelper.UploadFileFromFileManager(token_bearer_id, fileName,
				callBackFunction);
	}

	/** Upload an image file through the file manager */

	@JavascriptInterface
	public void UploadImageFile(String token_bearer_id, String fileName,
			String callBackFunction) {
		UPLOAD_ID = token_bearer_id;
		UPLOAD_MAX_SIZE = 10L * 1024 * 1024;
		TOKEN_BEARER_ID = "";
		TEMP_SERVER = null;

		uploadHelper.UploadFileFromFileManager(token_bearer_id, fileName,
				callBackFunction);
	}

	/** Upload an image file through the file manager with a maximum size */

	@JavascriptInterface
	public void UploadImageMS(String token_bearer_id, String fileName,
			String callBackFunction, String fileSize) {
		UPLOAD_ID = token_bearer_id;
		UPLOAD_MAX_SIZE = Long.valueOf(fileSize);
		TOKEN_BEARER_ID = "";
		TEMP_SERVER = null;

		uploadHelper.UploadFileFromFileManager(token_bearer_id, fileName,
				callBackFunction);
	}

	/**
	 * The only upload path that keeps the token in TOKEN_BEARER_ID and sets TEMP_SERVER from the
	 * page.
	 */
	@JavascriptInterface
	public void UploadTemporaryFile(String token_bearer_id, String fileName,
			String callBackFunction, String tempServer, String fileSize,
			String extensions) {
		UPLOAD_ID = token_bearer_id;
		UPLOAD_MAX_SIZE = Long.valueOf(fileSize);
		TOKEN_BEARER_ID = token_bearer_id;
		TEMP_SERVER = tempServer;
		uploadHelper.UploadFileFromFileManager(token_bearer_id, fileName,
				callBackFunction);
	}

	/** Open the file picker for a temporary upload */
	@JavascriptInterface
	public void UploadTempFile(String token_bearer_id, String fileType,
			String suffixes) {
		UPLOAD_ID = token_bearer_id;
		UPLOAD_MAX_SIZE = 10L * 1024 * 1024;
		TOKEN_BEARER_ID = "";
		TEMP_SERVER = null;
		// For example "pdf,docx" gives {"pdf","docx"}; spaces are not trimmed, so "pdf, docx"
		// keeps " docx".
		String[] types = suffixes.split(",");
		Intent intent = new Intent(activity, FilePickerActivity.class);
		Configurations.Builder builder = new Configurations.Builder()
				.setCheckPermission(true).setMaxSelection(1)
				.setSkipZeroSizeFiles(true);
		boolean showFiles = false;
		boolean showImages = false;
		boolean showVideos = false;
		boolean showAudios = false;
		boolean imageCapture = false;
		boolean videoCapture = false;
		// Matching ignores case through toUpperCase. A type other than FILE, VIDEO, AUDIO or IMAGE
		// leaves every show and capture flag false, so only the suffix list and the fixed builder
		// options apply.
		if (fileType.toUpperCase().equals("FILE"))
			showFiles = true;
		else if (fileType.toUpperCase().equals("VIDEO")) {
			showVideos = true;
			videoCapture = true;
		} else if (fileType.toUpperCase().equals("AUDIO"))
			showAudios = true;
		else if (fileType.toUpperCase().equals("IMAGE")) {
			imageCapture = true;
			showImages = true;
		}
		builder.setSuffixes(types).enableVideoCapture(videoCapture)
				.enableImageCapture(imageCapture).setShowImages(showImages)
				.setShowVideos(showVideos).setShowAudios(showAudios)
				.setShowFiles(showFiles);
		intent.putExtra("CONFIGS", builder.build());
		intent.putExtra("token_bearer_id", token_bearer_id);
		// The result returns to the activity under request code 3422, the same code as
		// UploadImage.
		activity.startActivityForResult(intent, 3422);
	}

	/* Remove cach and logout user */
	@JavascriptInterface
	public void LogOut() {
		// Cache and stored sign-in are cleared before the login screen starts; finish then removes
		// this activity so back does not return to it.
		SystemPagesUtility.ClearCache();
		new PrefManager(activity).SignOutUser();
		Intent nextActivity = new Intent(activity, LoginActivity.class);
		activity.startActivity(nextActivity);
		activity.finish();
	}

	/* Close the current page */
	@JavascriptInterface
	public void ClosePage() {
		activity.finish();
	}

	@JavascriptInterface
	public void SetRoleType(String roleName) {
		new PrefManager(activity).setRoleType(roleName);
	}

	@JavascriptInterface
	public void SetSecondary(int pageLevel) {
		fragment.PageLevel = pageLevel;
	}

	/**
	 * Send Data to Application with special package
	 */
	@JavascriptInterface
	public void SendDataToSpecificPackage(String packageName, String data) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(data));
		i.setPackage(packageName);
		activity.startActivity(i);
	}

	/**
	 * check an application exists in phone (with packageName)
	 * 
	 * @param targetPackage
	 * @return bolean
	 */
	public final boolean isPackageInstalled(String targetPackage) {
		// Linear scan of installed apps; a null or unknown name matches nothing and returns false.
		PackageManager pm = activity.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage))
				return true;
		}
		return false;
	}

	/** Download file from server **/
	@JavascriptInterface
	public void DownLoadFile(String fileUrl, String fileName,
			String updateElementId, String downloadPageUrl) {
		// The work is delegated to the FileDownloadHelper built in the constructor for this
		// activity.
		downloadHelper.DownLoadFileFromApi(fileUrl, fileName, updateElementId,
				downloadPageUrl);
	}

	/** Download file from server and show it to user **/
	@JavascriptInterface
	public void DownLoadFile2(String fileUrl, String mime) {
		downloadHelper.DownLoadFileFromApi2(fileUrl, mime);
	}

	/**
	 * Share text message to other apps
	 * 
	 * @param textMessage
	 */
	@JavascriptInterface
	public void ShareText(String textMessage) {
		_shareText(textMessage);
	}

	/**
	 * Share stream photo, audio or other file to other apps
	 * 
	 * @param fileUrl
	 * @param mimeType
	 * @param fileTitle
	 */
	@JavascriptInterface
	public void ShareStream(String fileUrl, String mimeType, String fileTitle) {
		_shareStream(fileUrl, mimeType, fileTitle);
	}

	/** share a location with other application **/
	@JavascriptInterface
	public void ShareLocation(String latitude, String longitude) {
        // Float.parseFloat throws NumberFormatException on non-numeric input, ending the call
        // before any intent starts.
        float lat = Float.parseFloat(latitude);
        float lng = Float.parseFloat(longitude);
        String uri = "geo:" + (double) lat + "," + (double) lng;
        Intent mapIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(uri));
        // A chooser lets the user pick a map app on each call rather than a fixed default.
        Intent chooser = Intent.createChooser(mapIntent, "باز کردن موقعیت با");
        activity.startActivity(chooser);
	}

	/** Share file **/
	public void _shareStream(final String url, final String type,
			final String title) {
		String dirName = "Other";
		// The folder is chosen by MIME prefix: "image/png" goes to Photo, "audio/mpeg" to Audio,
		// "video/mp4" to Video, and anything else to Other.
		if (type.startsWith("image/"))
			dirName = "Photo";
		else if (type.startsWith("audio/"))
			dirName = "Audio";
		else if (type.startsWith("video/"))
			dirName = "Video";
		File dir = new File(activity.getExternalFilesDir(null),
				"FenveTor/SharedMedia/" + dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File target = new File(dir + "/" + title);
		try {
			// The target's canonical path must stay inside the chosen folder. A title such as
			// "../x" resolves to the parent, and the method returns without downloading or telling
			// the page. An IOException while resolving the path also returns silently.
			String base = dir.getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(base))
				return;
		} catch (IOException e) {
			return;
		}
		AsyncTask<Void, Void, Object> downloadTask = new FileDownloaderTask(url,
				type, target);
		// Download and sharing continue on the task; this method returns at once.
		downloadTask.execute();
	}

	/** share text message in other app **/
	public void _shareText(String message) {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "ارسال متن پیام");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		sharingIntent.setType("text/plain");
		// A null chooser title leaves the system's default title.
		Intent intent = Intent.createChooser(sharingIntent, null);
		activity.startActivity(intent);
	}

	/* Download file, then share it */
	public class FileDownloaderTask extends AsyncTask<Void, Void, Object> {
		public final String url;
		public final String mimeType;
		public final File file;

		public FileDownloaderTask(String url, String type, File file) {
			this.url = url;
			this.mimeType = type;
			this.file = file;
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final Object doInBackground(Void... voids) {
			try {
				URL u = new URL(url);
				// an existing file is shared as it is
				if (!file.exists()) {
					// The file is created before the stream opens, so a failed openStream leaves
					// an empty file that the catch block removes.
					file.createNewFile();

					try (BufferedInputStream is = new BufferedInputStream(u.openStream());
						 FileOutputStream fos = new FileOutputStream(file)) {

						/*
						 * Read bytes to the Buffer until there is nothing more to
						 * read(-1).
						 */
						byte[] buffer = new byte[1024];
						int len = 0;

						// Copies up to 1024 bytes per read until read returns -1 at end of stream.
						while ((len = is.read(buffer, 0, buffer.length)) != -1) {
							fos.write(buffer, 0, len);
							System.out.println(len);
						}
						// try-with-resources closes both streams after this flush, even when a
						// write fails.
						fos.flush();
					}
				}
			} catch (IOException ioe) {
				// a broken download is neither shared nor kept for the next share
				file.delete();
				return ioe;
			}
			return null;
		}

		@Override
		public final void onPostExecute(Object result) {
			// Only an IOException result stops sharing, and the user sees a short toast instead.
			if (result instanceof IOException) {
				Toast.makeText(activity, "خطا در دریافت فایل", Toast.LENGTH_SHORT).show();
				return;
			}

			// The authority is the package name plus ".provider". It must match a FileProvider
			// declared with that authority and a path covering the external files folder, or
			// getUriForFile throws IllegalArgumentException.
			Uri sharedFile = FileProvider.getUriForFile(activity, activity.getPackageName()+".provider",
					file);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType(mimeType);
			shareIntent.putExtra(Intent.EXTRA_STREAM, sharedFile);
			// The read grant lets the receiving app open the content URI without storage
			// permission.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(shareIntent,
					"اشتراک‌ گذاری با..."));

			super.onPostExecute(result);
		}

	}

	/**
	 * VideoPlayerActivity receives the address under the extra key "URL".
	 */
	public void OpenVideoAsFullScreen(String mediaUrl) {
		Intent vvIntent = new Intent(activity, VideoPlayerActivity.class);
		vvIntent.putExtra("URL", mediaUrl);
		activity.startActivity(vvIntent);
	}

}
