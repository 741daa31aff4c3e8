/*
 * Base for lists of transactions fetched one page at a time, where subclasses make the actual
 * request in loadTransactions. The loader writes each page's limit and offset into the
 * TransactionFilter kept in the arguments and passes that same filter on, so any other criteria a
 * caller sets on it apply to every page. Each response is unwrapped to its transaction list. Rows
 * show shop name, date and time, amount with currency symbol, and status through a ViewHolder, and
 * subclasses can add click handling to the adapter that super.newAdapter returns.
 */
package com.dornelix.sdk.app.ui.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.utils.Currency;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.filter.TransactionFilter;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;
import com.dornelix.sdk.app.ui.adapters.binder.SimpleListBinder;
import com.dornelix.sdk.app.utils.FormatUtils;

import java.util.List;

/**
 * Transactions found by the {@link TransactionFilter} in {@link #ARG_FILTER}, page by page, each
 * row with its shop, time, amount and status. Subclasses say where the transactions come from.
 */
public abstract class TransactionsListFragment extends BaseRecycleLazyListFragment<Transaction, Transactions> {

    /**
     * Bundle key of the TransactionFilter that getFilter returns.
     */
    public static final String ARG_FILTER = "Filter";

    /**
     * @return the filter of the list, the same object on each call; a change takes effect with the
     * next refresh.
     */
    public TransactionFilter getFilter() {
        TransactionFilter filter = getArguments() != null ? (TransactionFilter) getArguments().getSerializable(ARG_FILTER) : null;
        // With no stored filter a blank one is made and kept in the arguments, created first if
        // needed, so later calls and the loader share the same object.
        if (filter == null) {
            filter = new TransactionFilter();
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putSerializable(ARG_FILTER, filter);
        }
        return filter;
    }

    /**
     * Must start the request for the page described by filter, whose count and skip are already
     * set, and report the outcome to callback; the returned Task goes back to the loader.
     */
    protected abstract Task loadTransactions(TransactionFilter filter, RequestCallback<Transactions> callback);

    @Override
    protected int getDefaultListItemLayoutId(int itemViewType) {
        return R.layout.hk_list_item_history;
    }

    @Override
    public ListLoader<Transaction, Transactions> onCreateLoader(int id, Bundle args) {
        return new ListLoader<Transaction, Transactions>(getContext()) {
            @Override
            protected Task loadList(Context context, RequestCallback<Transactions> callback, int limit, int offset) {
                // This is the shared stored filter, so count and skip are overwritten for each
                // page: loading offset 0 and then 20 with limit 20 leaves skip at 20 in the
                // arguments.
                TransactionFilter filter = getFilter();
                filter.setCount(limit);
                filter.setSkip(offset);
                return loadTransactions(filter, callback);
            }

            @Override
            protected List<Transaction> toList(Response<Transactions> response) {
                return response.getResult().getTransactionsList();
            }
        };
    }

    /**
     * Returns the adapter with its binder but without a click listener, so subclasses can add one
     * before handing it on.
     */
    @Override
    protected BaseRecyclerListAdapter<Transaction, ViewHolder> newAdapter(List<Transaction> list) {
        BaseRecyclerListAdapter<Transaction, ViewHolder> adapter = new BaseRecyclerListAdapter<Transaction, ViewHolder>(
                getContext(), list, getListItemLayoutId(0)) {
            @Override
            protected ViewHolder newViewHolder(View itemView, int viewType) {
                return new ViewHolder(itemView);
            }
        };
        adapter.addItemBinder(new SimpleListBinder<Transaction, ViewHolder>() {
            @Override
            public void bind(Context context, ViewHolder holder, Transaction item) {
                holder.txtShopName.setText(item.getShopName());
                holder.txtDate.setText(DateFormat.getDateFormat(context).format(item.getTimeStamp())
                        + " " + DateFormat.getTimeFormat(context).format(item.getTimeStamp()));
                holder.txtAmount.setText(FormatUtils.format(item.getAmount()) + " " + Currency.getSymbol(item.getCurrency()));
                holder.txtStatus.setText(item.getStatus());
            }
        });
        return adapter;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtShopName;
        final TextView txtDate;
        final TextView txtAmount;
        final TextView txtStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            txtShopName = (TextView) itemView.findViewById(R.id.hk_txtShopName);
            txtDate = (TextView) itemView.findViewById(R.id.hk_txtDate);
            txtAmount = (TextView) itemView.findViewById(R.id.hk_txtAmount);
            txtStatus = (TextView) itemView.findViewById(R.id.hk_txtStatus);
        }
    }
}
