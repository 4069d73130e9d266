/*
 * Small file helpers. They copy a stream into a file and build a MediaFile from a file's path and
 * the mime type guessed from its extension. The column list names display name and size for
 * queries against content rows.
 */
package com.syvivia.common.utility;

import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.syvivia.common.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    public static final String[] FILE_PROJECTION = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};

    /**
     * Copies in 8 KB chunks until read returns -1. The output is closed by try-with-resources and
     * the input in finally, so both close even when a copy fails, and the caller's stream cannot
     * be reused afterwards.
     */
    public static void copyFile(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
        } finally {
            in.close();
        }
    }

    /**
     * The mime type comes from the extension; an unknown one gives application/octet-stream.
     */
    public static MediaFile FileToMediaFile(File file, boolean isTemp) {
        String name = file.getName();
        // Takes the text after the last dot, lowercased: "a.tar.GZ" gives "gz", and a name with no
        // dot gives "", which MimeTypeMap does not map, so it falls back to octet-stream.
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return new MediaFile(file.getPath(), mimeType == null ? "application/octet-stream" : mimeType);
    }
}
