/*
 * Builds the drawer's list rows from NavDrawerItem entries, reusing recycled views and giving the
 * row at SelectedItem a light background.
 */
package com.fenvetor.app.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetor.app.R;
import com.syvivia.common.utility.FormatHelper;

import java.util.ArrayList;

/**
 * The drawer's rows: icon, title and, above zero, the unread count; the selected row is marked.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<NavDrawerItem> items;
    /**
     * -1 matches no position, so no row is highlighted until a caller sets this field.
     */
    public int SelectedItem = -1;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_drawer, parent, false);
        NavDrawerItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.nav_icon)).setImageResource(item.icon);
        ((TextView) convertView.findViewById(R.id.nav_title)).setText(item.title);
        TextView counter = convertView.findViewById(R.id.nav_counter);
        // The count is shown in Persian digits, and a count of zero or less hides the counter.
        counter.setText(FormatHelper.toPersianNumber(String.valueOf(item.count)));
        counter.setVisibility(item.count > 0 ? View.VISIBLE : View.GONE);
        // Every row sets its background, because a recycled view may still carry another
        // position's highlight.
        convertView.setBackgroundColor(position == SelectedItem ? Color.parseColor("#C5CAE9") : Color.TRANSPARENT);
        return convertView;
    }
}
