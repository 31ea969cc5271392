/*
 * Supplies address-bar suggestions for one pane. A Filter collects matches from the activity's
 * bookmarks and from HistoryManager entries, and getView shows each match with click and
 * long-click handlers. Filter runs performFiltering on a worker thread, then publishResults on the
 * UI thread replaces the contents of items and refreshes the list. convertResultToString makes a
 * chosen suggestion complete to its URL. The context must be a MainAct, which supplies the
 * bookmarks and receives the row actions.
 */
package com.zallezo.split_browser_trial.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.split_browser_trial.HistoryEntry;
import com.zallezo.split_browser_trial.HistoryManager;
import com.zallezo.split_browser_trial.PageItem;
import com.zallezo.split_browser_trial.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions come from bookmarks first, then history. targetPage is handed back unchanged with
 * every click and long click on a row.
 */
public class SuggestAdapter extends ArrayAdapter<PageItem> {

    private final LayoutInflater inflater;
    private final int layout;
    private final int targetPage;
    private final MainAct activity;
    /**
     * Shared with publishResults, which clears and refills this list in place, and read by getView
     * for every row.
     */
    private List<PageItem> items;

    public SuggestAdapter(Context context, int layout, List<PageItem> items, int targetPage) {
        super(context, layout, items);
        activity = (MainAct) context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = layout;
        this.targetPage = targetPage;
        this.items = items;
    }

    private Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object result) {
            // A null result keeps the superclass conversion. Any PageItem completes to its URL,
            // which can itself be null.
            CharSequence value = super.convertResultToString(result);
            if (result != null) {
                value = ((PageItem) result).getUrl();
            }
            return value;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<PageItem> entries = new ArrayList<PageItem>();
            if (constraint != null) {
                String query = constraint.toString().toLowerCase(Locale.US);
                String stripped = query.replaceAll("(https?://|file:///)?(www\\.)?", "");
                for (PageItem item : activity.getBookmarks()) {
                    // A bookmark whose URL equals the whole query, ignoring case, drops every
                    // bookmark match gathered so far and ends the bookmark scan. History is still
                    // scanned afterwards.
                    if (query.equalsIgnoreCase(item.getUrl())) {
                        entries.clear();
                        break;
                    }
                    if (!entries.contains(item) && item.getTitle() != null && (item.getTitle().toLowerCase(Locale.US).startsWith(query) || item.getTitle().toLowerCase(Locale.US).contains(" " + query))) {
                        entries.add(item);
                    } else if (!entries.contains(item) && stripped.length() > 2 && item.getUrl() != null && item.getUrl().toLowerCase(Locale.US).replaceAll("(https?://|file:///)?(www\\.)?", "").startsWith(stripped)) {
                        entries.add(item);
                    }
                }
                List<HistoryEntry> historyEntries = new ArrayList<HistoryEntry>(HistoryManager.getInstance().getEntries());
                for (HistoryEntry entry : historyEntries) {
                    // An exact URL match in history clears everything gathered, bookmark matches
                    // included, and stops the scan, so the result is empty.
                    if (query.equalsIgnoreCase(entry.getUrl())) {
                        entries.clear();
                        break;
                    }
                    // HistoryEntry items go into the same PageItem list. Duplicates are skipped
                    // according to equals as defined on those item classes.
                    if (!entries.contains(entry) && entry.getTitle() != null && (entry.getTitle().toLowerCase(Locale.US).startsWith(query) || entry.getTitle().toLowerCase(Locale.US).contains(" " + query))) {
                        entries.add(entry);
                    } else if (!entries.contains(entry) && stripped.length() > 2 && entry.getUrl() != null && entry.getUrl().toLowerCase(Locale.US).replaceAll("(https?://|file:///)?(www\\.)?", "").startsWith(stripped)) {
                        entries.add(entry);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.count = entries.size();
            filterResults.values = entries;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When the constraint is null or nothing matches, the count is 0 and the suggestions
            // already shown stay as they are.
            if (results != null && results.count > 0) {
                items.clear();
                items.addAll((ArrayList<PageItem>) results.values);
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
            holder = new Holder();
            holder.nameView = (TextView) convertView.findViewById(R.id.dName);
            holder.addressView = (TextView) convertView.findViewById(R.id.dAdrs);
            holder.iconView = (ImageView) convertView.findViewById(R.id.favIcon);
            holder.dropView = convertView.findViewById(R.id.lytDrop);
            // Registered only when a row is inflated, because a recycled row keeps the same drop
            // view.
            activity.registerForContextMenu(holder.dropView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).getTitle() == null ? "-" : items.get(position).getTitle());
        holder.addressView.setText(items.get(position).getUrl() == null ? "-" : items.get(position).getUrl());
        // The listeners are reset on every bind but read the item from the drop view's tag when
        // clicked. The tag is set on every bind, so a recycled row acts on the item it currently
        // shows.
        holder.dropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadBookmark(targetPage, (PageItem) v.getTag());
            }
        });
        holder.dropView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.showBookmarkContextMenu(targetPage, (PageItem) v.getTag());
                return true;
            }
        });
        holder.dropView.setTag(items.get(position));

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
        View dropView;
    }
}
