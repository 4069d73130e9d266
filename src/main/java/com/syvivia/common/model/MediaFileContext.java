package com.syvivia.common.model;

import java.io.File;

/**
 * A picked file as the upload sees it: the real file, whether it is a temp copy, and its media
 * details.
 */
public class MediaFileContext {
    public File file;
    public boolean isTemp;
    public MediaFile mediaFile;
}
