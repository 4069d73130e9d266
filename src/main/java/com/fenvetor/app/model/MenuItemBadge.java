/*
 * Draws a counter badge on a menu item's custom action view. Callers fill a Builder with an icon,
 * a tint, colours and the count text, then pass it to update. update applies these to the view's
 * icon and badge text and routes taps on the view to the activity's menu handler.
 */
package com.fenvetor.app.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetor.app.R;

/**
 * Fills a menu item's badge action view (menu_action_item_badge) with an icon and a count.
 */
public class MenuItemBadge {
    /**
     * Fields left unset stay null or 0, and a colour of 0 has zero alpha.
     */
    public static class Builder {
        Drawable iconDrawable;
        int iconTintColor;
        int textBackgroundColor;
        int textColor;
        String count;

        public Builder iconDrawable(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
            return this;
        }

        public Builder iconTintColor(int color) {
            this.iconTintColor = color;
            return this;
        }

        public Builder textBackgroundColor(int color) {
            this.textBackgroundColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setCount(String count) {
            this.count = count;
            return this;
        }
    }

    /**
     * The count shows only when show is true; a tap on the view reaches onOptionsItemSelected.
     */
    public static void update(final Activity activity, final MenuItem item, Builder builder, boolean show) {
        // The item must already carry the menu_action_item_badge action view, because the icon and
        // badge are looked up inside it.
        View view = item.getActionView();
        ImageView icon = view.findViewById(R.id.menu_badge_icon);
        icon.setImageDrawable(builder.iconDrawable);
        icon.setColorFilter(builder.iconTintColor);
        TextView badge = view.findViewById(R.id.menu_badge);
        // Each call makes a new rounded shape with 24-pixel corners to hold the badge's background
        // colour.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24);
        background.setColor(builder.textBackgroundColor);
        badge.setBackground(background);
        badge.setTextColor(builder.textColor);
        badge.setText(builder.count);
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
        // A custom action view does not raise onOptionsItemSelected by itself, so its taps are
        // passed on here.
        view.setOnClickListener(v -> activity.onOptionsItemSelected(item));
    }
}
