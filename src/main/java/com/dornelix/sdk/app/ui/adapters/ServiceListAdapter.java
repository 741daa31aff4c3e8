/*
 * Adapts an array of ListItem entries, either inflating the given layout or reusing a recycled
 * row, then filling its icon and title from the item's resource ids. The drop-down list shows the
 * same rows as the closed spinner.
 */
package com.dornelix.sdk.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelix.sdk.app.R;

/**
 * Spinner adapter of service types, each shown with its icon (hk_imgIcon) and title (hk_txtTitle)
 * in the given item layout.
 */
public class ServiceListAdapter extends ArrayAdapter<ServiceListAdapter.ListItem> {

    /**
     * Layout inflated by getView when there is no recycled row; the same id also goes to
     * ArrayAdapter's constructor.
     */
    private final int mItemLayoutId;

    public ServiceListAdapter(Context context, int itemLayoutId, ListItem[] items) {
        super(context, itemLayoutId, items);
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is, so both views are set again on every call and
        // not only after inflation.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mItemLayoutId, parent, false);
        // Titles and icons are resource ids, which setText and setImageResource resolve; the row
        // layout must hold both hk_imgIcon and hk_txtTitle.
        ListItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.hk_imgIcon)).setImageResource(item.imageResId);
        ((TextView) view.findViewById(R.id.hk_txtTitle)).setText(item.titleResId);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * A service type; a null type stands for all services.
     */
    public static class ListItem {
        public final String service_type;
        public final int titleResId;
        public final int imageResId;

        public ListItem(String serviceType, int titleResId, int imageResId) {
            this.service_type = serviceType;
            this.titleResId = titleResId;
            this.imageResId = imageResId;
        }
    }
}
