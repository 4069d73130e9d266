/*
 * Binds stored notifications to RecyclerView rows and passes a tapped row's notification to the
 * listener. Each holder inflates its row once and caches its four text views. onBindViewHolder
 * refills those views from the item at the given position every time a holder is reused.
 */
package com.fenvetor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvetor.app.R;
import com.syvivia.common.baseclasses.IFragmentInteractionListener;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.utility.DateHelper;
import com.syvivia.common.utility.FormatHelper;

import java.util.List;

/**
 * A row per notification: its type, title, body and Jalali time.
 */
public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.ViewHolder> {
    public final Context context;
    public final List<Notification> items;
    public final IFragmentInteractionListener listener;

    public NotificationRecyclerViewAdapter(Context context, List<Notification> items, IFragmentInteractionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Notification item = items.get(position);
        holder.type.setText(item.GetType());
        holder.title.setText(item.Title);
        holder.body.setText(item.Body);
        // Shows the Jalali date followed by characters 11 to 15 of RegTime, the HH:mm part of a
        // yyyy-MM-dd HH:mm:ss timestamp, all in Persian digits; a null RegTime gives an empty
        // text.
        holder.time.setText(item.RegTime == null ? "" : FormatHelper.toPersianNumber(DateHelper.ToJalaliStr(item.RegTime) + " " + item.RegTime.substring(11, 16)));
        // The listener is set on every bind, so a reused row always reports its current item; with
        // no listener, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onListFragmentInteraction(item);
        });
    }

    @Override
    public int getItemCount() {
        // items is the caller's own list, so outside changes show here once the adapter is
        // notified.
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView type;
        public final TextView title;
        public final TextView body;
        public final TextView time;

        public ViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.notification_type);
            title = view.findViewById(R.id.notification_title);
            body = view.findViewById(R.id.notification_body);
            time = view.findViewById(R.id.notification_time);
        }
    }
}
