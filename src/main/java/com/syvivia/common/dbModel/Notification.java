/*
 * ORMLite-persisted record of a push notification. It is filled either from explicit values or
 * from a Firebase RemoteMessage.Notification, and GetType maps its Tag to a display category. Both
 * filling constructors leave tableId, RegTime, ReadTime, Token and RoleType unset, so those must
 * be assigned separately before saving if they are needed.
 */
package com.syvivia.common.dbModel;

import android.net.Uri;

import com.syvivia.common.baseclasses.IEntity;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.field.DatabaseField;

public class Notification  implements IEntity {

    /**
     * generatedId lets the database assign this key on insert, so a new instance keeps 0 until it
     * is created through ORMLite.
     */
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;

    @DatabaseField(columnName = "register_time")
    public String RegTime;

    @DatabaseField(columnName = "read_time")
    public String ReadTime;

    @DatabaseField(columnName = "token")
    public String Token;

    @DatabaseField(columnName = "roletype")
    public String RoleType;

    @DatabaseField(columnName = "Id")
    public String Id;

    @DatabaseField(columnName = "Title")
    public String Title;

    @DatabaseField(columnName = "Body")
    public String Body;


    @DatabaseField(columnName = "Icon")
    public String Icon;

    @DatabaseField(columnName = "Sound")
    public String Sound;

    @DatabaseField(columnName = "Tag")
    public String Tag;

    @DatabaseField(columnName = "Color")
    public String Color;

    @DatabaseField(columnName = "ClickAction")
    public String ClickAction;

    @DatabaseField(columnName = "Link")
    public String Link;

    public Notification() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Link stays null when link is null, because a null Uri is never converted to a string.
     */
    public Notification(String id, String title, String body, String icon, String sound, String tag, String color, String clickAction, Uri link) {
        this.Id = id;
        this.Title = title;
        this.Body = body;
        this.Icon = icon;
        this.Sound = sound;
        this.Tag = tag;
        this.Color = color;
        this.ClickAction = clickAction;
        if (link!=null)
            this.Link=link.toString();
    }

    /**
     * Id is not copied from the Firebase payload here, so it stays null unless set afterwards.
     */
    public Notification(RemoteMessage.Notification notify) {
        this.Title =notify.getTitle();
        this.Body = notify.getBody();
        this.Icon = notify.getIcon();
        this.Sound = notify.getSound();
        this.Tag = notify.getTag();
        this.Color = notify.getColor();
        this.ClickAction = notify.getClickAction();

        // getLink can return null when the payload carries no link, so Link is only filled when
        // one is present.
        Uri link= notify.getLink();
        if (link!=null)
            this.Link=link.toString();
    }

    /**
     * Maps the numeric Tag to a Persian category label, and unknown or missing tags fall back to
     * the generic label.
     */
    public String GetType()
    {
        // Switching on a null String throws NullPointerException, so a null Tag is turned into ""
        // and reaches the default label; a tag such as "11" does the same, while "4" matches its
        // own case.
        switch (this.Tag == null ? "" : this.Tag)
        {
            case "0":return "پیام";
            case "1":return "کارنمای آموزشی";
            case "2": return "کار نمای رفتاری";
            case "3": return "رخداد";
            case "4": return "حضور غیاب";
            case "5": return "سیستمی";
            case "6":return "تبریک تولد";
            case "7": return "خبر";
            case "8": return "نظر سنجی";
            case "9": return "تکالیف";
            case "10": return "حساب مالی";
            default:return "اعلان";
        }
    }


}
