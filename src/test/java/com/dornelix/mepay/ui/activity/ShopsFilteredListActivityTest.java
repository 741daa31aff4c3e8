/*
 * Most tests log in, reach the list screen through the main screen's Discover button, and work on
 * the shops and history fragments that discover() stores in fields. The service spinner filters
 * both lists at once, and the tests poll the loaded items through names() until they match the
 * expected names. Rows are clicked through their RecyclerView view holders, and detail screens are
 * checked by the text of their views. Screens are started from AppController.getIntent with the
 * codes the tests pass.
 */
package com.dornelix.mepay.ui.activity;

import android.Manifest;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.R;
import com.dornelix.mepay.ui.fragment.ScannerFragment;
import com.dornelix.mepay.ui.fragment.ShopFragment;
import com.dornelix.mepay.ui.fragment.ShopsListFragment;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.web.protocol.json.PushesListJsonParser;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.fragments.BaseShopFragment;
import com.dornelix.sdk.app.ui.fragments.TransactionDetailsFragment;
import com.dornelix.sdk.app.ui.fragments.list.BaseRecycleLazyListFragment;
import com.dornelix.sdk.app.ui.fragments.list.TransactionsListUserFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shops list and the history of MePay's main list screen, opened by Discover on the main
 * screen, and the transaction details a history row or a push opens.
 */
public class ShopsFilteredListActivityTest extends AppTestSupport {

    /**
     * ALL_SHOPS is the order in which the unfiltered shops list must show its names; the filter
     * tests compare against it exactly.
     */
    private static final String VENDING_1 = "Snack machine, Central Station";
    private static final String VENDING_2 = "Coffee machine, Oodi library";
    private static final String CAR_WASH = "Kirkas car wash, Tapiola";
    private static final List<String> ALL_SHOPS = Arrays.asList(VENDING_1, VENDING_2, CAR_WASH,
            "Kirkas parking, Tapiola", "Luggage lockers, Central Station", "Cafe Aurora");

    /**
     * These are set only by discover(), so every helper and assertion that reads them needs
     * discover() to have run first.
     */
    private ShopsListFragment shops;
    private TransactionsListUserFragment history;

    /**
     * The user allowed the permissions at an earlier start (logIn needs them).
     */
    @Before
    public void allowedBefore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void discoverShowsTheShopsInTwoColumnsAndAShopOpensByClick() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        startLauncher();
        host.runUntil(() -> host.fragment(ScannerFragment.class) != null);
        discover();

        // A span count of 2 is the two-column grid the test name promises.
        assertEquals(2, ((GridLayoutManager) shops.getListView().getLayoutManager()).getSpanCount());
        assertEquals(VENDING_1, text(shops, 0, R.id.hk_txtShopName));
        row(shops, 0).performClick();
        // One step runs the click's fragment transaction before the fragment is looked up.
        host.step();
        ShopFragment shop = host.fragment(ShopFragment.class);
        assertEquals("shop-vending-1", ((Identity) shop.getArguments().getSerializable(BaseShopFragment.ARG_SHOP)).getId());
    }

    @Test
    public void theServiceSpinnerNarrowsShopsAndHistoryAndBack() throws Exception {
        openAsAnna();
        Spinner spinner = (Spinner) host.top().findViewById(R.id.hk_spinServiceType);

        // Position 1 keeps only the car wash, and position 2 keeps the two vending machines. In
        // the history, VENDING_2 comes before VENDING_1, unlike in the shops list.
        select(spinner, 1);
        // Both lists reload asynchronously after a selection, so the test polls until both match
        // instead of asserting after the step.
        host.runUntil(() -> names(shops).equals(Arrays.asList(CAR_WASH)) && names(history).equals(Arrays.asList(CAR_WASH)));
        select(spinner, 2);
        host.runUntil(() -> names(shops).equals(Arrays.asList(VENDING_1, VENDING_2))
                && names(history).equals(Arrays.asList(VENDING_2, VENDING_1)));
        select(spinner, 0);
        // Position 0 lifts the filter again, bringing back all six shops and the four history rows
        // that openAsAnna counted.
        host.runUntil(() -> names(shops).equals(ALL_SHOPS) && names(history).size() == 4);
    }

    @Test
    public void aHistoryRowOpensItsDetails() throws Exception {
        openAsAnna();
        ((ShopsFilteredListActivity) host.top()).getViewPager().setCurrentItem(1);
        host.step();
        // Row 0 of the history is the car-wash transaction, and its details must show 22.00 € and
        // the status reject.
        assertEquals(CAR_WASH, text(history, 0, R.id.hk_txtShopName));

        row(history, 0).performClick();
        host.step();
        assertTrue(host.fragment(TransactionDetailsFragment.class) != null);
        assertEquals(CAR_WASH, ((TextView) host.top().findViewById(R.id.hk_txtShopName)).getText().toString());
        assertEquals("22.00 €", ((TextView) host.top().findViewById(R.id.hk_txtAmount)).getText().toString());
        assertEquals("reject", ((TextView) host.top().findViewById(R.id.hk_txtStatus)).getText().toString());
    }

    @Test
    public void aTransactionPushOpensItsDetails() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        // The push JSON goes through the same parser as a received push, and the intent built from
        // it opens the details directly, without the lists.
        host.start(AppController.getIntent(545259551, PushesListJsonParser.parsePush(new JSONObject(
                "{type: transactionupdate, transaction: {id: tr-1003, shop_name: 'Coffee machine', status: accept,"
                        + " amount: 1.9, currency: EUR}}"))));
        assertEquals("Coffee machine", ((TextView) host.top().findViewById(R.id.hk_txtShopName)).getText().toString());
        assertEquals("accept", ((TextView) host.top().findViewById(R.id.hk_txtStatus)).getText().toString());
    }

    @Test
    public void aServiceWithoutTransactionsShowsTheEmptyHistory() throws Exception {
        // BEN has no transactions for the vending service. After filtering, the shops list still
        // shows its two machines while the history is empty.
        logIn(BEN, BEN_PASSWORD);
        host.start(AppController.getIntent(536870916));
        discover();
        select((Spinner) host.top().findViewById(R.id.hk_spinServiceType), 2);
        host.runUntil(() -> names(shops).size() == 2);
        // Empty counts only when the loaded list has no items and the empty text is visible. The
        // progress view must also be gone, so loading has finished.
        host.runUntil(() -> history.getList().isEmpty()
                && history.findViewById(R.id.hk_txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.hk_progress).getVisibility());
    }

    @Test
    public void aFailedRefreshShowsTheErrorAndKeepsTheList() throws Exception {
        openAsAnna();
        // With the server stopped, the refresh fails. The shops list must keep its loaded items,
        // stay visible, and the swipe spinner must stop.
        server.stop();
        shops.onRefresh();
        // The test first waits for any dialog, then checks that it is the unknown-error one. The
        // describe() text serves as the failure message.
        host.runUntil(() -> host.describe().contains("dialog"));
        assertTrue(host.describe(), host.describe().contains(app.getString(R.string.dlg_unknown_error_title)));
        assertEquals(ALL_SHOPS, names(shops));
        assertEquals(View.VISIBLE, shops.getListView().getVisibility());
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) shops.findViewById(R.id.hk_refresh)).isRefreshing());
    }

    /**
     * Opens the main screen by its intent rather than through the launcher. The count of four
     * fixes the unfiltered history that the spinner test returns to.
     */
    private void openAsAnna() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(536870916));
        discover();
        assertEquals(4, names(history).size());
    }

    /**
     * Discover on the main screen, then waits for both lists.
     */
    private void discover() throws Exception {
        host.click(R.id.btnDiscover);
        assertTrue(host.top() instanceof ShopsFilteredListActivity);
        shops = host.fragment(ShopsListFragment.class);
        history = host.fragment(TransactionsListUserFragment.class);
        // Both fragments load asynchronously, so each getList() is polled until it is non-null;
        // names() would fail on a null list.
        host.runUntil(() -> shops.getList() != null && history.getList() != null);
        assertEquals(ALL_SHOPS, names(shops));
    }

    private void select(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        host.step();
    }

    /**
     * Shops give their own name and transactions the name of their shop, so one comparison serves
     * either list. Any other item type fails the cast.
     */
    private static List<String> names(BaseRecycleLazyListFragment<?, ?> list) {
        List<String> names = new ArrayList<>();
        for (Object item : list.getList()) {
            names.add(item instanceof Shop ? ((Shop) item).getName() : ((Transaction) item).getShopName());
        }
        return names;
    }

    private static View row(BaseRecycleLazyListFragment<?, ?> list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // step the host before asking for a row.
        RecyclerView.ViewHolder holder = list.getListView().findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private static String text(BaseRecycleLazyListFragment<?, ?> list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }
}
