/*
 * Lists shops matching a ShopFilter kept in the fragment arguments, one page at a time. The loader
 * from onCreateLoader turns each requested limit and offset into count and skip query parameters
 * for a shop search with the current filter, and unwraps each response into a list of Shop.
 * newAdapter wraps the binder from newItemBinder in an adapter using the row layout from
 * getListItemLayoutId(0), and a tap on a row starts the activity that AppController returns for
 * that shop.
 */
package com.dornelix.sdk.app.ui.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;
import com.dornelix.sdk.app.ui.adapters.binder.BaseShopsListBinder;
import com.dornelix.sdk.app.ui.adapters.binder.ShopsListBinder;

import java.util.HashMap;
import java.util.List;

/**
 * Shops found by the {@link ShopFilter} in {@link #ARG_FILTER} (shopfind), page by page. A tap on a
 * shop opens it (screen 545259522).
 */
public class BaseShopsListFragment extends BaseRecycleLazyListFragment<Shop, ShopFind> {

    /**
     * Bundle key of the ShopFilter; getFilter stores a new filter under it when there is none, so
     * later calls return that stored filter.
     */
    public static final String ARG_FILTER = "ShopsListFragment.ARG_FILTER";

    /**
     * @return the filter of the list, the same object on each call; a change takes effect with the
     * next refresh.
     */
    public ShopFilter getFilter() {
        ShopFilter filter = getArguments() != null ? (ShopFilter) getArguments().getSerializable(ARG_FILTER) : null;
        // With no stored filter, or no arguments at all, a blank filter is created and put into
        // the arguments (made first if missing) so the next call finds it.
        if (filter == null) {
            filter = new ShopFilter();
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putSerializable(ARG_FILTER, filter);
        }
        return filter;
    }

    @Override
    protected int getDefaultListItemLayoutId(int itemViewType) {
        return R.layout.list_item_shop;
    }

    /**
     * Subclasses can override this to show shops with another binder; the one binder both makes
     * the view holders and binds the rows, through the generic newAdapter.
     */
    protected BaseShopsListBinder<Shop, ?> newItemBinder() {
        return new ShopsListBinder();
    }

    @Override
    public ListLoader<Shop, ShopFind> onCreateLoader(int id, Bundle args) {
        return new ListLoader<Shop, ShopFind>(getContext()) {
            @Override
            protected Task loadList(Context context, RequestCallback<ShopFind> callback, int limit, int offset) {
                // The limit and offset the loader passes in become QUERY_COUNT and QUERY_SKIP; for
                // example limit 20 with offset 40 asks for results 41 to 60.
                HashMap<String, Object> params = new HashMap<>();
                params.put(Message.Param.QUERY_COUNT, limit);
                params.put(Message.Param.QUERY_SKIP, offset);
                // getFilter is read on each page request, so the search uses whatever the filter
                // holds at that moment, not when the loader was made.
                return HonkioApi.shopFind(getFilter(), params, 0, callback);
            }

            @Override
            protected List<Shop> toList(Response<ShopFind> response) {
                return response.getResult().getList();
            }
        };
    }

    @Override
    protected BaseRecyclerListAdapter<Shop, ?> newAdapter(List<Shop> list) {
        return newAdapter(list, newItemBinder());
    }

    /**
     * The type variable VH ties the binder's holder type to the adapter's, so the holder the
     * binder creates is the one later handed back to it and to the click listener.
     */
    private <VH extends RecyclerView.ViewHolder> BaseRecyclerListAdapter<Shop, VH> newAdapter(List<Shop> list,
            final BaseShopsListBinder<Shop, VH> binder) {
        BaseRecyclerListAdapter<Shop, VH> adapter = new BaseRecyclerListAdapter<Shop, VH>(getContext(), list,
                getListItemLayoutId(0)) {
            @Override
            protected VH newViewHolder(View itemView, int viewType) {
                return binder.newViewHolder(itemView);
            }
        };
        adapter.addItemBinder(binder);
        adapter.addOnItemClickListener(new BaseRecyclerListAdapter.OnItemClickListener<Shop, VH>() {
            @Override
            public void onItemClick(VH itemHolder, View itemView, Shop shop) {
                // Builds the intent from this number and the tapped shop and starts it.
                startActivity(AppController.getIntent(545259522, shop));
            }
        });
        return adapter;
    }
}
