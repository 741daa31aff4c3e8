package com.dornelix.sdk.app.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.adapters.binder.SimpleListBinder;
import com.dornelix.sdk.app.utils.ApiLogTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows log records: level and time (hk_txtTitle) and the message (hk_txtMessage). The list can be
 * narrowed to the records whose message holds a text.
 */
public class LogsListAdapter extends BaseRecyclerListAdapter<ApiLogTracker.Record, LogsListAdapter.ViewHolder> {

    private final List<ApiLogTracker.Record> mRecords;

    /**
     * @param records all records; the adapter shows this list itself until it is filtered
     */
    public LogsListAdapter(Context context, List<ApiLogTracker.Record> records, int itemLayoutId) {
        super(context, records, itemLayoutId);
        mRecords = records;
        addItemBinder(new SimpleListBinder<ApiLogTracker.Record, ViewHolder>() {
            private final SimpleDateFormat mDateFormat = new SimpleDateFormat(" (yyyy-MM-dd HH:mm:ss)", Locale.ENGLISH);

            @Override
            public void bind(Context context, ViewHolder holder, ApiLogTracker.Record item) {
                holder.txtTitle.setText(item.level + mDateFormat.format(item.time));
                holder.txtMessage.setText(item.message);
            }
        });
    }

    @Override
    protected ViewHolder newViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    /**
     * Shows only the records whose message holds the query, ignoring case; an empty query shows
     * all records.
     */
    public void filter(String query) {
        if (TextUtils.isEmpty(query)) {
            changeList(mRecords);
            return;
        }
        String text = query.toLowerCase(Locale.ENGLISH);
        List<ApiLogTracker.Record> found = new ArrayList<>();
        for (ApiLogTracker.Record record : mRecords) {
            if (record.message != null && record.message.toLowerCase(Locale.ENGLISH).contains(text)) {
                found.add(record);
            }
        }
        changeList(found);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtMessage;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.hk_txtTitle);
            txtMessage = (TextView) itemView.findViewById(R.id.hk_txtMessage);
        }
    }
}
