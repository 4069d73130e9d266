package com.fenvetor.app.slidingmenu;

import android.content.Context;

/**
 * A drawer row: page id, title, icon, unread count and the notification tag it marks read.
 */
public class NavDrawerItem {
    public final Context context;
    public final int id;
    public final String title;
    public final int icon;
    public final int count;
    public final String TagValue;

    public NavDrawerItem(Context context, int id, String title, int icon, int count, String tagValue) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.count = count;
        this.TagValue = tagValue;
    }
}
