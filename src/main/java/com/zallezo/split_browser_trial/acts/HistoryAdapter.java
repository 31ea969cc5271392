/*
 * Turns HistoryEntry records into rows that show a title, an address, a visit time and an icon.
 * Rows are reused through the same view-holder tag pattern as the bookmark rows. The constructor
 * casts the context to HistoryAct, so the adapter must be built from that activity. Every bind
 * formats the entry's timestamp afresh. A null title or address shows "-", and a null icon shows
 * the bundled favicon.
 */
package com.zallezo.split_browser_trial.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.split_browser_trial.HistoryEntry;
import com.zallezo.split_browser_trial.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends ArrayAdapter<HistoryEntry> {

    private final LayoutInflater inflater;
    private final int layout;
    private final HistoryAct activity;
    private final List<HistoryEntry> items;

    public HistoryAdapter(Context context, int layout, List<HistoryEntry> items) {
        super(context, layout, items);
        // Any other context type fails here with ClassCastException.
        activity = (HistoryAct) context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = layout;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
            holder = new Holder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bName);
            holder.addressView = (TextView) convertView.findViewById(R.id.bAdrs);
            holder.visitView = (TextView) convertView.findViewById(R.id.bVisit);
            holder.iconView = (ImageView) convertView.findViewById(R.id.favIcon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).getTitle() == null ? "-" : items.get(position).getTitle());
        holder.addressView.setText(items.get(position).getUrl() == null ? "-" : items.get(position).getUrl());
        // A timestamp of exactly 0 shows "-". Any other value is read as milliseconds since the
        // epoch and printed in US English as month abbreviation, day, year, the word "at", 12-hour
        // time and AM/PM. A new SimpleDateFormat is built on every bind.
        holder.visitView.setText(items.get(position).getTimestamp() == 0 ? "-" : new SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.US).format(new Date(items.get(position).getTimestamp())));
        if (items.get(position).getIcon() == null) {
            holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.favicon));
        } else {
            holder.iconView.setImageBitmap(items.get(position).getIcon());
        }

        return convertView;
    }

    static class Holder {
        TextView nameView;
        TextView addressView;
        TextView visitView;
        ImageView iconView;
    }
}
