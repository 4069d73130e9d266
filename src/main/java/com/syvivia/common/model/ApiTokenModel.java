/*
 * Mutable bundle of auth token data and file details for one upload request. The constructor fills
 * the request fields and derives imageType from the MIME type, while fileSize, file, maxSize,
 * token and roletype are left for callers to set.
 */
package com.syvivia.common.model;

import java.io.File;

public class ApiTokenModel {
    public String roletype;
    public String tokenBearer;
    public String token;
    public String uniqueid;
    public String filePath;
    public int oriention;
    public String mimeType;
    public String messageText;
    public String fileDescription;

    public long fileSize;
    public String imageType;

    public boolean isTemp;
    public String tempUrl;
    public File file;
    public Long maxSize;

    public ApiTokenModel()
    {

    }

    public ApiTokenModel(String uniqueid, String filepath, int oriention, String mimeType, String messageText, String fileDescription, String tokenBearer, boolean isTemp, String tempUrl) {
        this.uniqueid = uniqueid;
        this.filePath = filepath;
        this.oriention = oriention;
        this.mimeType = mimeType;
        this.messageText = messageText;
        this.fileDescription = fileDescription;
        this.tokenBearer = tokenBearer;
        this.isTemp = isTemp;
        this.tempUrl = tempUrl;

        // The check is case-insensitive: "IMAGE/PNG" and a null mimeType both get the picture
        // label, while "application/pdf" gets the file label.
        if (mimeType != null && !mimeType.toLowerCase().contains("image"))
            this.imageType = "فایل";
        else
            this.imageType = "عکس";
    }


}
