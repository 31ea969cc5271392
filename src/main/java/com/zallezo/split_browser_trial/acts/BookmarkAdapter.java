/*
 * Turns a list of PageItem entries into rows that show a title, an address and an icon. Each row
 * keeps its child views in a Holder stored as the view's tag, so recycled rows are reused without
 * new lookups. getView reads the list by position on every bind. A missing title or address shows
 * "-", and a missing icon shows the bundled favicon.
 */
package com.zallezo.split_browser_trial.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.split_browser_trial.PageItem;
import com.zallezo.split_browser_trial.R;

import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<PageItem> {

    private final LayoutInflater inflater;
    private final int layout;
    private final MainAct activity;
    private final List<PageItem> items;

    public BookmarkAdapter(Context context, int layout, List<PageItem> items) {
        super(context, layout, items);
        // The cast throws ClassCastException unless the adapter is built from a MainAct, which
        // then supplies the inflater and the resources.
        activity = (MainAct) context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = layout;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A fresh row is inflated and its three child views are found once, then kept in the tag.
        // A recycled row takes them back from the tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
            holder = new Holder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bName);
            holder.addressView = (TextView) convertView.findViewById(R.id.bAdrs);
            holder.iconView = (ImageView) convertView.findViewById(R.id.favIcon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).getTitle() == null ? "-" : items.get(position).getTitle());
        holder.addressView.setText(items.get(position).getUrl() == null ? "-" : items.get(position).getUrl());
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
        ImageView iconView;
    }
}
