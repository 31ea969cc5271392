/*
 * Lists the open tabs of one pane, showing each SplitWebView's title and favicon next to a close
 * control. targetPage chooses which layout region acts as a row's clickable tab area, and it is
 * passed back when a tab is opened from the list. The context must be a MainAct, which handles
 * opening and closing tabs and receives the tab view for its context menu.
 */
package com.zallezo.split_browser_trial.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallezo.split_browser_trial.R;

import java.util.List;

public class TabAdapter extends ArrayAdapter<SplitWebView> {

    private final LayoutInflater inflater;
    private final int layout;
    private final int targetPage;
    private final MainAct activity;
    private final List<SplitWebView> tabs;

    public TabAdapter(Context context, int layout, List<SplitWebView> tabs, int targetPage) {
        super(context, layout, tabs);
        activity = (MainAct) context;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = layout;
        this.targetPage = targetPage;
        this.tabs = tabs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
            holder = new Holder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.favIcon);
            // Pane 3201 uses the first tab layout, any other pane the second
            holder.tabView = convertView.findViewById(targetPage == 3201 ? R.id.lytTab1 : R.id.lytTab2);
            holder.closeView = convertView.findViewById(R.id.tabClose);
            // Registered only when a row is inflated. The tab view's position tag is set again on
            // every bind, so it always names the row being shown.
            activity.registerForContextMenu(holder.tabView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Both click listeners capture this bind's position and are replaced on every bind, so a
        // recycled row opens or closes the tab it now shows. Closing passes only the position, not
        // targetPage.
        holder.tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openTabFromList(targetPage, position);
            }
        });
        holder.tabView.setTag(position);

        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeTab(position);
            }
        });

        // The title comes from the overridden getTitle, so a tab without a page title shows the
        // new-tab label. A tab with no favicon shows the bundled icon.
        holder.titleView.setText(tabs.get(position).getTitle());
        if (tabs.get(position).getFavicon() == null) {
            holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.favicon));
        } else {
            holder.iconView.setImageBitmap(tabs.get(position).getFavicon());
        }

        return convertView;
    }

    static class Holder {
        TextView titleView;
        ImageView iconView;
        View tabView;
        View closeView;
    }
}
