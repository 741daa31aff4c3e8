/*
 * Lists the user's pushes one page at a time: the loader's limit and offset go into a ListFilter's
 * count and skip, the pushes request fetches that page, and each response's list is handed on to
 * the adapter. Each row shows the message and the push time as a locale date followed by a locale
 * time, through a ViewHolder that looks up its two text views once.
 */
package com.dornelix.sdk.app.ui.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.PushesList;
import com.dornelix.sdk.api.model.push.Push;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.filter.ListFilter;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;
import com.dornelix.sdk.app.ui.adapters.binder.SimpleListBinder;

import java.util.List;

/**
 * The user's pushes, the newest first, page by page: each row with its message and time.
 */
public class PushesListFragment extends BaseRecycleLazyListFragment<Push<?>, PushesList> {

    @Override
    protected int getDefaultListItemLayoutId(int itemViewType) {
        return R.layout.hk_list_item_push;
    }

    @Override
    public ListLoader<Push<?>, PushesList> onCreateLoader(int id, Bundle args) {
        return new ListLoader<Push<?>, PushesList>(getContext()) {
            @Override
            protected Task loadList(Context context, RequestCallback<PushesList> callback, int limit, int offset) {
                // A fresh filter for each page, with only count and skip set; with limit 20,
                // offset 0 fetches the first 20 pushes and offset 20 the next 20.
                ListFilter filter = new ListFilter();
                filter.setCount(limit);
                filter.setSkip(offset);
                return HonkioApi.userGetPushes(filter, 0, callback);
            }

            @Override
            protected List<Push<?>> toList(Response<PushesList> response) {
                return response.getResult().getList();
            }
        };
    }

    @Override
    protected BaseRecyclerListAdapter<Push<?>, ViewHolder> newAdapter(List<Push<?>> list) {
        BaseRecyclerListAdapter<Push<?>, ViewHolder> adapter = new BaseRecyclerListAdapter<Push<?>, ViewHolder>(
                getContext(), list, getListItemLayoutId(0)) {
            @Override
            protected ViewHolder newViewHolder(View itemView, int viewType) {
                return new ViewHolder(itemView);
            }
        };
        adapter.addItemBinder(new SimpleListBinder<Push<?>, ViewHolder>() {
            @Override
            public void bind(Context context, ViewHolder holder, Push<?> item) {
                holder.txtMessage.setText(item.getMessage());
                // Date and time are formatted separately with the context's locale and 12/24-hour
                // settings, then joined by one space.
                holder.txtDate.setText(DateFormat.getDateFormat(context).format(item.getTimeStamp())
                        + " " + DateFormat.getTimeFormat(context).format(item.getTimeStamp()));
            }
        });
        return adapter;
    }

    /**
     * Finds the message and date views once when a row is created, so binding a recycled row needs
     * no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtMessage;
        final TextView txtDate;

        public ViewHolder(View itemView) {
            super(itemView);
            txtMessage = (TextView) itemView.findViewById(R.id.hk_txtMessage);
            txtDate = (TextView) itemView.findViewById(R.id.hk_txtDate);
        }
    }
}
