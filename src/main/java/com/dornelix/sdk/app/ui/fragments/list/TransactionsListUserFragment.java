package com.dornelix.sdk.app.ui.fragments.list;

import android.view.View;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.filter.TransactionFilter;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;
import com.dornelix.sdk.app.utils.FragmentUtils;

import java.util.List;

/**
 * The logged-in user's transactions at the shop in {@link FragmentUtils#ARG_SHOP}, or at every
 * shop when there is none (the main shop's list). A tap on a row opens its details (545259525).
 */
public class TransactionsListUserFragment extends TransactionsListFragment {

    @Override
    protected Task loadTransactions(TransactionFilter filter, RequestCallback<Transactions> callback) {
        return HonkioApi.shopGetTransactions(filter, FragmentUtils.getShop(this), 0, callback);
    }

    @Override
    protected BaseRecyclerListAdapter<Transaction, ViewHolder> newAdapter(List<Transaction> list) {
        BaseRecyclerListAdapter<Transaction, ViewHolder> adapter = super.newAdapter(list);
        adapter.addOnItemClickListener(new BaseRecyclerListAdapter.OnItemClickListener<Transaction, ViewHolder>() {
            @Override
            public void onItemClick(ViewHolder itemHolder, View itemView, Transaction transaction) {
                startActivity(AppController.getIntent(545259525, transaction));
            }
        });
        return adapter;
    }
}
