/*
 * Shows the records kept by ApiLogTracker in a recycler list and lets the user browse, filter,
 * select and share them. Tapping a row opens SettingsLogFragment for it, or toggles the row once a
 * selection exists, and a long press starts a selection. The inner Selector both stores the
 * selection and acts as an item binder that shades selected rows. Its changes also swap the
 * visibility of the share items and the search view. Sharing builds plain text from the selected
 * records, or from all of them, on a background task and hands it to the system share chooser,
 * then clears the selection.
 */
package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.SingleFragmentActivity;
import com.dornelix.sdk.app.ui.adapters.BaseRecyclerListAdapter;
import com.dornelix.sdk.app.ui.adapters.LogsListAdapter;
import com.dornelix.sdk.app.ui.adapters.binder.SimpleListBinder;
import com.dornelix.sdk.app.ui.adapters.recyclerdecorations.RecyclerDividerDefaultDecoration;
import com.dornelix.sdk.app.ui.fragments.list.BaseRecycleListFragment;
import com.dornelix.sdk.app.utils.ApiLogTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsLogsListFragment extends BaseRecycleListFragment implements SearchView.OnQueryTextListener {

    /**
     * Created in onViewCreated; the click handlers, menu code and back handling all read its
     * selection, so they rely on the view having been created.
     */
    private Selector mSelector;
    private MenuItem mItemShare;
    private MenuItem mItemShareAll;
    private SearchView mItemSearch;

    @Override
    protected int getDefaultListItemLayoutId(int itemViewType) {
        return R.layout.hk_list_item_log;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create adapter
        LogsListAdapter adapter = new LogsListAdapter(getContext(),
                ApiLogTracker.getInstance().records, getListItemLayoutId(0));

        // Create selector
        mSelector = new Selector(adapter);

        // Add click listener
        adapter.addOnItemClickListener(new BaseRecyclerListAdapter.OnItemClickListener<ApiLogTracker.Record,
                LogsListAdapter.ViewHolder>() {
            @Override
            public void onItemClick(LogsListAdapter.ViewHolder itemHolder, View itemView, ApiLogTracker.Record item) {
                // While a selection is active, a tap toggles the row instead of opening its
                // details.
                if (mSelector.selection.size() > 0) {
                    mSelector.switchSelection(item);
                } else {
                    // Open details.
                    Bundle args = new Bundle();
                    // The record is passed as a Serializable argument that SettingsLogFragment
                    // reads under this key.
                    args.putSerializable("SettingsLogFragment.ARG_LOG_RECORD", item);
                    startActivity(SingleFragmentActivity.newIntent(getContext(), null, SettingsLogFragment.class, args));
                }
            }
        });

        // Add long click listener
        adapter.setOnItemLongClickListener(new BaseRecyclerListAdapter.OnItemLongClickListener<ApiLogTracker.Record,
                LogsListAdapter.ViewHolder>() {
            @Override
            public boolean onItemLongClick(LogsListAdapter.ViewHolder itemHolder, ApiLogTracker.Record item) {
                // Only the first long press is consumed and starts a selection; with a selection
                // already active it returns false and leaves the event unconsumed.
                if (mSelector.selection.size() == 0) {
                    mSelector.switchSelection(item);
                    return true;
                } else return false;
            }
        });

        // Bind selector
        adapter.addItemBinder(mSelector);

        // Set adapter
        setListAdapter(adapter);

        // Add divider
        getListView().addItemDecoration(new RecyclerDividerDefaultDecoration());

        // Scroll to last element
        getListView().scrollToPosition(ApiLogTracker.getInstance().records.size() - 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.hk_log_context_menu, menu);

        // toggleShareMenu uses these three fields, so it relies on them being set here when the
        // menu is inflated.
        mItemShare = menu.findItem(R.id.hk_action_share);
        mItemShareAll = menu.findItem(R.id.hk_action_share_all);

        mItemSearch = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.hk_action_filter));
        mItemSearch.setOnQueryTextListener(this);
    }

    private void toggleShareMenu() {
        // Share and share-all are visible only while something is selected, and the search view is
        // hidden during that time.
        boolean hasSelection = mSelector.selection.size() > 0;
        mItemShare.setVisible(hasSelection);
        mItemShareAll.setVisible(hasSelection);
        mItemSearch.setVisibility(hasSelection ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Share logs
        if (item.getItemId() == R.id.hk_action_share || item.getItemId() == R.id.hk_action_share_all) {
            // The progress dialog is shown right after execute on the main thread, so it is
            // already up before onPostExecute, which also runs on the main thread, can dismiss it.
            handled = true;

            // Share text
            new AsyncTask<Boolean, Void, String>() {
                @Override
                protected String doInBackground(Boolean... params) {
                    // The flag passed to execute is true only for share-all, which then takes
                    // every record and ignores the selection.
                    boolean isShareAll = params[0];

                    // A new formatter is built on each run, and Locale.ENGLISH makes the time text
                    // the same whatever the device locale is.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(" (yyyy-MM-dd HH:mm:ss)", Locale.ENGLISH);

                    StringBuilder builder = new StringBuilder();
                    for (ApiLogTracker.Record record : ApiLogTracker.getInstance().records) {
                        if (isShareAll || mSelector.selection.contains(record)) {
                            // Each block is the level, then a space and the time in parentheses,
                            // then a newline and the message; two matching records give two such
                            // blocks joined by a blank line.
                            if (builder.length() > 0) builder.append("\n\n");
                            builder.append(record.level.toString()).append(dateFormat.format(record.time)).append
                                    ("\n").append(record.message);
                        }
                    }
                    return builder.toString();
                }

                @Override
                protected void onPostExecute(String text) {
                    // Hide dialog
                    dismissProgressDialog();

                    // Share text
                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity())
                            .setText(text)
                            .setChooserTitle("Share logs")
                            .setType("text/plain");
                    // Resetting the selection after the chooser starts also brings the search view
                    // back through toggleShareMenu.
                    builder.startChooser();

                    // Reset selection
                    mSelector.resetSelection();
                }
            }.execute(item.getItemId() == R.id.hk_action_share_all);

            // Show dialog
            showProgressDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // Back first clears an active selection, and only with nothing selected does it fall
        // through to the base handling.
        if (mSelector.selection.size() > 0) {
            mSelector.resetSelection();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    @Override
    protected void reloadList() {
        // The adapter was given the tracker's records list itself, so a refresh only needs a
        // rebind, after which the refresh indicator is turned off.
        getListAdapter().notifyDataSetChanged();
        setRefreshing(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        LogsListAdapter adapter = (LogsListAdapter) getListAdapter();
        // Both submit and every text change filter the adapter, so the list follows the query as
        // it is typed, and returning true marks the event as handled.
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        LogsListAdapter adapter = (LogsListAdapter) getListAdapter();
        adapter.filter(newText);
        return true;
    }

    /**
     * Tracks the selected records and, as a binder added to the adapter, shades the rows that hold
     * them.
     */
    private class Selector implements SimpleListBinder<ApiLogTracker.Record, LogsListAdapter.ViewHolder> {
        /**
         * Holds at most one entry per record, because switchSelection adds a record only when
         * removing it fails.
         */
        final List<ApiLogTracker.Record> selection = new ArrayList<>();
        final RecyclerView.Adapter<?> mAdapter;

        public Selector(RecyclerView.Adapter<?> adapter) {
            mAdapter = adapter;
        }

        /**
         * Runs for each row as it is bound, so notifyDataSetChanged repaints every visible row
         * from the current selection.
         */
        @Override
        public void bind(Context context, LogsListAdapter.ViewHolder holder, ApiLogTracker.Record item) {
            // Rows are recycled, so an unselected row must clear its background to transparent
            // explicitly.
            if (!selection.contains(item)) {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.itemView.setBackgroundColor(Color.DKGRAY);
            }
        }

        public void switchSelection(ApiLogTracker.Record model) {
            boolean hasSelection = selection.size() > 0;

            // Switch selection
            if (!mSelector.selection.remove(model)) {
                mSelector.selection.add(model);
            }

            // Toggle share button if need.
            if (hasSelection != selection.size() > 0)
                toggleShareMenu();

            // Notify adapter
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Clears everything and calls toggleShareMenu even when the selection was already empty.
         */
        public void resetSelection() {
            mSelector.selection.clear();
            // A full rebind returns every shaded row to transparent.
            mAdapter.notifyDataSetChanged();

            toggleShareMenu();
        }
    }
}
