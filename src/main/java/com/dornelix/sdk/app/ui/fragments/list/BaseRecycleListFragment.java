package com.dornelix.sdk.app.ui.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * A RecyclerView list (hk_list) inside a swipe-to-refresh layout (hk_refresh), with a progress
 * view (hk_progress) shown instead of the list until it is shown, and a text (hk_txtEmpty) shown
 * instead of an empty list. As with a ListFragment, the list is shown once it gets its first
 * adapter. Row layouts come from {@link #ARG_LIST_ITEM_LAYOUT_ID}, one for each view type, else
 * from {@link #getDefaultListItemLayoutId(int)}.
 */
public class BaseRecycleListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView.Adapter<?> mAdapter;
    private boolean isListShown = false;

    /**
     * Keeps the empty text in step with the adapter's items.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateListShown();
        }
    };

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_recycle_list;
    }

    protected int getDefaultListItemLayoutId(int itemViewType) {
        return 0;
    }

    protected int getListItemLayoutId(int viewType) {
        int[] layouts = getArguments() != null ? getArguments().getIntArray(ARG_LIST_ITEM_LAYOUT_ID) : null;
        return layouts != null && viewType < layouts.length ? layouts[viewType] : getDefaultListItemLayoutId(viewType);
    }

    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (RecyclerView) view.findViewById(R.id.hk_list);
        mListView.setLayoutManager(getLayoutManager(getContext()));
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.hk_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        isListShown = false;
        updateListShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setListAdapter(null);
        mListView = null;
        mRefreshLayout = null;
    }

    public RecyclerView getListView() {
        return mListView;
    }

    public RecyclerView.Adapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Sets the list's adapter; a list not shown yet is shown with its first adapter.
     */
    public void setListAdapter(RecyclerView.Adapter adapter) {
        boolean hadAdapter = mAdapter != null;
        if (hadAdapter) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        if (mListView != null) {
            mListView.setAdapter(adapter);
            if (!isListShown && !hadAdapter && adapter != null) {
                setListShown(true);
            }
        }
    }

    /**
     * @param shown true shows the list (or the empty text), false the progress view
     */
    public void setListShown(boolean shown) {
        isListShown = shown;
        updateListShown();
    }

    protected void setRefreshing(boolean refreshing) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Called by a swipe on the list.
     */
    @Override
    public void onRefresh() {
        reloadList();
    }

    protected void reloadList() {
        setRefreshing(false);
    }

    protected boolean isListEmpty() {
        return mAdapter == null || mAdapter.getItemCount() == 0;
    }

    private void updateListShown() {
        if (getView() != null) {
            setVisibilityIfExists(R.id.hk_progress, isListShown ? View.GONE : View.VISIBLE);
            setVisibilityIfExists(R.id.hk_refresh, isListShown ? View.VISIBLE : View.GONE);
            setVisibilityIfExists(R.id.hk_txtEmpty, isListShown && isListEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
