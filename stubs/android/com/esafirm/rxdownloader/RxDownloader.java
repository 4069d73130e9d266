package com.esafirm.rxdownloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the RxDownloader library: downloads the URL over HTTP into the public folder
 * named by dir and emits the saved file's path.
 */
public class RxDownloader {
    public final Context context;

    public RxDownloader(Context context) {
        this.context = context;
    }

    /**
     * The mimeType and showCompletedNotification arguments are ignored here, unlike the library,
     * which passes them to the system DownloadManager.
     */
    public Observable<String> download(final String url, final String name, final String dir, final String mimeType, final boolean showCompletedNotification) {
        return Observable.fromCallable(() -> {
            File folder = Environment.getExternalStoragePublicDirectory(dir);
            folder.mkdirs();
            File target = new File(folder, name);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
            } finally {
                connection.disconnect();
            }
            return target.getPath();
        }).subscribeOn(Schedulers.io());
    }
}
