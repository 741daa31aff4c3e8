/*
 * Lists items in a RecyclerView and loads them page by page through a support-library Loader, so
 * loaded pages outlive a recreated view. onViewCreated gets the ListLoader that the subclass
 * builds in onCreateLoader. It then either forces a first-page load or hands over the list the
 * loader already holds, and a scroll listener asks for the next page as the user nears the end.
 * The loader keeps the merged list, the raw item count used as the next offset, and the isUpdating
 * and isCanBeUpdated flags. It passes each page or error through deliverResult to onLoadFinished,
 * where the fragment updates its adapter and footer progress view or reports the error. Subclasses
 * supply the request, the response-to-list step and the adapter.
 */
package com.dornelix.sdk.app.ui.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.callback.ErrorCallback;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;

import java.util.List;

/**
 * ListType is the item type shown in the list; CallbackType is the server response type a page
 * arrives as.
 */
public abstract class BaseRecycleLazyListFragment<ListType, CallbackType>
        extends BaseRecycleListFragment
        implements LoaderManager.LoaderCallbacks<BaseRecycleLazyListFragment.ListLoaderResult<ListType>> {

    /**
     * The fragment's single loader id; reloadList destroys and restarts the loader under this same
     * id.
     */
    public static final int LIST_LOADER_ID = 1;
    
    /**
     * Created from the first delivered list and dropped in onDestroyView, so a recreated view
     * builds a new adapter with its new footer.
     */
    protected BaseRecyclerListAdapter<ListType, ?> mAdapter;
    private View mFooter;
    /**
     * The list last delivered by the loader; isListEmpty reads it.
     */
    private List<ListType> mList;
    private ListLoader<ListType, CallbackType> mListLoader;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // initLoader hands back the existing loader when one is already registered under this id,
        // so a cached list survives a recreated view; the cast relies on onCreateLoader returning
        // a ListLoader.
        mListLoader = (ListLoader<ListType, CallbackType>) getLoaderManager().initLoader(LIST_LOADER_ID, null, this);
        // Made before a cached list is re-delivered below, so the new adapter gets this view's footer.
        mFooter = newFooterProgressView(LayoutInflater.from(getContext()), getListView());
        
        // A load starts only when the loader was reset, or has no list and no request running;
        // otherwise any cached list is delivered straight away.
        if (mListLoader.isReset() || (mListLoader.getList() == null && !mListLoader.isUpdating())) {
            mListLoader.forceLoad();
        } else {
            if (mListLoader.getList() != null) {
                onLoadFinished(mListLoader, new ListLoaderResult<ListType>(mListLoader.getList()));
            }
        }

        getListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only one request runs at a time, and none starts after a short or failed page
                // has cleared isCanBeUpdated.
                if (!mListLoader.isUpdating() && mListLoader.isCanBeUpdated()) {
                    if (isShouldBeUpdated(recyclerView, dx, dy)) {
                        mListLoader.loadNext();
                    }
                }
            }
        });
    }
    
    /**
     * In case you want use custom Layout manager - realize this method.
     */
    protected boolean isShouldBeUpdated(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int totalItemCount = manager.getItemCount();
            int lastVisibleItem = ((LinearLayoutManager)manager).findLastVisibleItemPosition();
            // Loads when the last visible item is within five of the end: with 40 items and item
            // 35 visible, 40 <= 40 is true; with item 30 visible, 40 <= 35 is false.
            return totalItemCount <= (lastVisibleItem + 5);
        } else {
            // Other layout managers need this method overridden, or the first scroll throws.
            throw new IllegalStateException(
                    "Unknown Layout manager. Override 'isShouldBeUpdated' method to define behavior for custom layout manager.");
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter = null;
        setListAdapter(null);
    }
    
    @Override
    public void onRefresh() {
        // The indicator is turned on even when a request is already running; that request's result
        // turns it off.
        setRefreshing(true);
        if (isAdded() && mListLoader != null && !mListLoader.isUpdating()) {
            reloadList();
        }
    }
    
    @Override
    public void onResume() {
        // Same check as onViewCreated, repeated on every resume, so a cached list is delivered
        // again each time.
        if (mListLoader.isReset() || (mListLoader.getList() == null && !mListLoader.isUpdating())) {
            mListLoader.forceLoad();
        } else {
            if (mListLoader.getList() != null) {
                onLoadFinished(mListLoader, new ListLoaderResult<ListType>(mListLoader.getList()));
            }
        }
        super.onResume();
        // The refresh indicator follows whether a request is still in flight.
        setRefreshing(mListLoader != null && mListLoader.isUpdating());
    }
    
    @Override
    protected void reloadList() {
        // Destroying resets the old loader, whose onReset aborts its running task; the restarted
        // loader starts with no list and a zero offset.
        getLoaderManager().destroyLoader(LIST_LOADER_ID);
        mListLoader = (ListLoader<ListType, CallbackType>) getLoaderManager().restartLoader(LIST_LOADER_ID, null, this);
        mListLoader.forceLoad();
    }
    
    @Override
    protected boolean isListEmpty() {
        return mList == null || mList.size() <= 0;
    }

    @Override
    public abstract ListLoader<ListType, CallbackType> onCreateLoader(int id, Bundle args);

    @Override
    public void onLoaderReset(Loader<ListLoaderResult<ListType>> loader) {
        
    }
    
    @Override
    public void onLoadFinished(Loader<ListLoaderResult<ListType>> loader,
            ListLoaderResult<ListType> data) {
        // A result carries either a list or an error; one with neither is ignored.
        if (data.list != null) {
            ListLoader<ListType, CallbackType> listLoader = (ListLoader<ListType, CallbackType>)loader;
            setRefreshing(false);
            updateList(data.list);
            if (mFooter != null && getView() != null) {
                // The footer progress view shows only while another page may exist.
                if (!listLoader.isCanBeUpdated()) {
                    mFooter.setVisibility(View.GONE);
                } else if (listLoader.isCanBeUpdated()) {
                    mFooter.setVisibility(View.VISIBLE);
                }
            }
        } else if (data.error != null) {
            onError(data.error);
        }
    }

    @Override
    public boolean onError(RpError error) {
        // Once detached, nothing is changed and the error is not handled. Otherwise the list is
        // shown again, and the error counts as handled only if the hosting activity is an
        // ErrorCallback that handles it.
        if (getActivity() != null) {
            setRefreshing(false);
            if (getView() != null) {
                setListShown(true);
            }
            if (getActivity() instanceof ErrorCallback && ((ErrorCallback)getActivity()).onError(error)) {
                return true;
            }
        }
        return false;
    }

    public List<ListType> getList() {
        return mList;
    }

    protected abstract BaseRecyclerListAdapter<ListType, ?> newAdapter(List<ListType> list);

    /**
     * Inflated without attaching to the list; updateList adds it to the adapter as a footer.
     */
    protected View newFooterProgressView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.hk_list_item_history_progress, parent, false);
    }
    
    /**
     * The first list creates the adapter and adds the footer; later lists go through changeList.
     */
    private void updateList(List<ListType> list) {
        mList = list;
        if (getActivity() != null) {
            if (mAdapter == null) {
                mAdapter = newAdapter(list);
                if (mFooter != null) {
                    mAdapter.addFooterView(mFooter);
                }
                setListAdapter(mAdapter);
                if (isAdded()) {
                    setListShown(true);
                }
            } else {
                mAdapter.changeList(list);
                if (isAdded()) {
                    setListShown(true);
                }
            }
            // If a page leaves the adapter with no items and more may exist, the list is hidden
            // and the next page is fetched at once. For example, this happens when all 20 items of
            // a page are removed by filterList.
            if (mAdapter.getItemCount() == 0 && mListLoader.isCanBeUpdated()) { 
                // Load the next page if there are no items in the list
                if (isAdded()) {
                    setListShown(false);
                }
                mListLoader.loadNext();
            }
        }
    }
    
    /**
     * Loader that loads the list page by page.
     *
     * @param <ListType> type of the list items
     * @param <CallbackType> type of the request result
     */
    public static abstract class ListLoader<ListType, CallbackType> extends Loader<ListLoaderResult<ListType>> {
        
        /**
         * Page size for every request; a page with fewer items ends paging.
         */
        public static final int QUERY_COUNT = 20;
        
        /**
         * The request in flight, cleared when it finishes and aborted on reset.
         */
        private Task mTask;
        protected List<ListType> mList;
        /** The number of items the server returned so far, before filterList. */
        private int mLoadedCount = 0;
        
        /**
         * Set before each request starts and cleared in every callback path.
         */
        private boolean isUpdating = false;
        /**
         * False until a first page comes back full.
         */
        private boolean isCanBeUpdated = false;
        
        public ListLoader(Context context) {
            super(context);
        }

        public List<ListType> getList() {
            return mList;
        }
        
        public void loadNext() {
            // The offset is the number of items returned so far, filtered out or not, so a first
            // page must already have been loaded.
            loadNext(getContext(), mNextPageCallback, mLoadedCount);
        }
        
        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onForceLoad() {
            // The first page is requested at offset 0 through mFirstPageCallback, which replaces any
            // existing list.
            isUpdating = true;
            mTask = loadList(getContext(), mFirstPageCallback, QUERY_COUNT, 0);
        }

        @Override
        protected void onReset() {
            super.onReset();

            if (mTask != null) {
                mTask.abort();
            }
        }

        /**
         * isUpdating is set before the request so scroll events cannot start a second one.
         */
        private void loadNext(Context context, RequestCallback<CallbackType> callback, int offset) {
            isUpdating = true;
            mTask = loadList(context, callback, QUERY_COUNT, offset);
        }
        
        /**
         * Starts the request for limit items from offset; the returned task is kept so onReset can
         * abort it.
         */
        protected abstract Task loadList(Context context, RequestCallback<CallbackType> callback, int limit, int offset);

        protected abstract List<ListType> toList(Response<CallbackType> response);
        
        /**
         * The default keeps every item. Filtering never shifts offsets: if 5 of a 20-item page are
         * dropped, mList has 15 items but the next request still starts at 20.
         */
        protected List<ListType> filterList(List<ListType> list) {
            return list;
        }
        
        /**
         * The default appends to the given list in place and returns it, so the loader delivers
         * the same list object each time.
         */
        protected List<ListType> mergeLists(List<ListType> list, List<ListType> added) {
            list.addAll(added);
            return list;
        }
        
        /**
         * Handles the page at offset 0 and replaces mList and mLoadedCount rather than adding to
         * them.
         */
        private RequestCallback<CallbackType> mFirstPageCallback = new RequestCallback<CallbackType>() {

            @Override
            public boolean onError(RpError error) {
                mTask = null;
                isUpdating = false;
                isCanBeUpdated = false;
                // After a reset the flags are still cleared, but nothing is delivered.
                if (!isReset()) {
                    deliverResult(new ListLoaderResult<ListType>(error));
                }
                return true;
            }

            @Override
            public boolean onComplete(Response<CallbackType> response) {
                boolean result = true;
                mTask = null;
                isUpdating = false;
                if (!isReset()) {
                    if (response.isStatusAccept()) {
                        mList = toList(response);
                        mLoadedCount = mList.size();
                        // Decided before filtering: 20 returned items mean another page may exist,
                        // while 12 mean this was the last.
                        isCanBeUpdated = mList.size() >= QUERY_COUNT;
                        mList = filterList(mList);
                        deliverResult(new ListLoaderResult<ListType>(mList));
                        result = true;
                    } else {
                        // A rejected response goes through onError above, which clears
                        // isCanBeUpdated and delivers the error.
                        result = onError(response.getAnyError());
                    }
                }
                return result;
            }
        };
        
        /**
         * Appends pages after the first; mergeLists relies on mList already holding the first
         * page.
         */
        private RequestCallback<CallbackType> mNextPageCallback = new RequestCallback<CallbackType>() {

            @Override
            public boolean onError(RpError error) {
                mTask = null;
                isUpdating = false;
                isCanBeUpdated = false;
                if (!isReset()) {
                    deliverResult(new ListLoaderResult<ListType>(error));
                }
                return true;
            }

            @Override
            public boolean onComplete(Response<CallbackType> response) {
                boolean result = true;
                mTask = null;
                isUpdating = false;
                if (!isReset()) {
                    if (response.isStatusAccept()) {
                        List<ListType> newList = toList(response);
                        // The offset grows by the raw page size, for example from 20 to 40 after a
                        // second full page.
                        mLoadedCount += newList.size();
                        isCanBeUpdated = newList.size() >= QUERY_COUNT;
                        mList = mergeLists(mList, filterList(newList));
                        deliverResult(new ListLoaderResult<ListType>(mList));
                        result = true;
                    } else {
                        result = onError(response.getAnyError());
                    }
                }
                return result;
            }
        };

        public boolean isUpdating() {
            return isUpdating;
        }

        public boolean isCanBeUpdated() {
            return isCanBeUpdated;
        }
    }

    /**
     * Each constructor fills exactly one field, so onLoadFinished can tell a list from an error.
     */
    public static class ListLoaderResult<ListType> {
        public final List<ListType> list;
        public final RpError error;

        public ListLoaderResult(List<ListType> list) {
            this.list = list;
            this.error = null;
        }

        public ListLoaderResult(RpError error) {
            this.list = null;
            this.error = error;
        }
    }
}
