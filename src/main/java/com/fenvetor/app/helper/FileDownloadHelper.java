/*
 * Starts downloads into the public Downloads folder in one of two ways, each preceded by a long
 * toast. The first path builds a DownloadManager request, names the file after the last URL
 * segment and leaves notifications to the system. The second path hands the URL to RxDownloader
 * with a MIME type guessed from the title's extension. It routes the result and the error to two
 * ResultOrErrorConsumer instances.
 */
package com.fenvetor.app.helper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.esafirm.rxdownloader.RxDownloader;

public class FileDownloadHelper {
    public  final DownloadManager downloadManager;
    public final AppCompatActivity activity;



    public FileDownloadHelper(AppCompatActivity activity) {
        this.activity = activity;
        // The DownloadManager is looked up once, and requests go into the system queue and outlive
        // this helper.
        this.downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void DownLoadFileFromApi(String url,String title,String description,String fileStorageLocalId) {
        CharSequence messageTxt = "درحال دریافت فایل ...";
        Toast.makeText(activity, messageTxt,Toast.LENGTH_LONG).show();
        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
        request.setDescription(description);
        // Takes everything after the last slash, query included: ".../files/a.pdf?v=2" gives
        // "a.pdf?v=2".
        String filename = url.substring(url.lastIndexOf("/")+1);
        request.setTitle(title);
        request.allowScanningByMediaScanner();
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        downloadManager.enqueue(request);
    }

    @SuppressLint("CheckResult")
    public void DownLoadFileFromApi2(String url, String title) {
        // The extension comes from the title, not the URL: "clip.mp4" gives "mp4" and so
        // "video/mp4", and a title with no known extension gives a null MIME type.
        String extension= MimeTypeMap.getFileExtensionFromUrl(title);
        String mimeType= MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        CharSequence messageTxt = "درحال دریافت فایل ...";
        Toast.makeText(activity, messageTxt,Toast.LENGTH_LONG).show();
        RxDownloader rxDownloader = new RxDownloader(activity);

        // The first consumer (0) receives the download result and the second (1) receives the
        // error; the returned Disposable is dropped, which is why CheckResult is suppressed.
        rxDownloader.download(url, title,Environment.DIRECTORY_DOWNLOADS, mimeType, true)
                .subscribe(new ResultOrErrorConsumer(0) ,new ResultOrErrorConsumer(1));
    }

}
