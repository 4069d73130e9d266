/*
 * Immutable feed entry whose final fields are assigned once in the constructor and exposed through
 * plain getters.
 */
package com.syvivia.common.model;

public class MessageItem {

    public final String feedName;
    public final String content;
    public final String imgUrl;
    public final int rating;

    public MessageItem(String feedName,String content, String imgUrl,int rating) {
        this.feedName = feedName;
        this.content = content;
        this.imgUrl = imgUrl;
        this.rating = rating;
    }

    public String getContent() {
        return this.content;
    }

    public String getFeedName() {
        return this.feedName;
    }

    /**
     * The getter is named getImgURL while the field is imgUrl, so callers must use this exact
     * spelling.
     */
    public String getImgURL() {
        return this.imgUrl;
    }
    public int getRating() {
        return this.rating;
    }
}
