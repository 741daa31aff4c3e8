/*
 * Shops are opened by AppController.getIntent with one code and the shop id, and each test drives
 * the screens that the shop's type leads to. Vending and car-wash shops ask for an amount, the
 * cafe lists products, and the locker shop shows the unsupported screen. Payments go through the
 * account dialog where it appears and then the PIN screen, and they end at the thanks image with
 * the amount in euros. The car-wash test also reads the transactions the server stored. The last
 * test removes payment screens after a payment is posted to the main thread but before it runs.
 */
package com.dornelix.mepay.ui.fragment;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.R;
import com.dornelix.sdk.app.appmodel.AppController;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.dialogs.InputDialogFragment;
import com.dornelix.sdk.app.ui.fragments.PinFragment;
import com.dornelix.sdk.app.ui.fragments.ShopDetailsUnsupportedFragment;
import com.dornelix.sdk.app.ui.fragments.list.ShopProductsListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shop opens by its type, and its payment runs to the thanks with the paid amount.
 */
public class ShopFragmentTest extends AppTestSupport {

    /**
     * host.dialog and host.clickDialog look dialogs up by these tags, so they must match the tags
     * the screens show their dialogs with.
     */
    private static final String DLG_TAG_AMOUNT = "VendingShopFragment.DLG_TAG_AMOUNT";
    private static final String DLG_TAG_CHOOSE_ACCOUNT = "OrderSetViewStrategy.DLG_TAG_CHOOSE_ACCOUNT";

    @Test
    public void aVendingShopRefusesZeroThenPaysTheTypedAmountOnceTheMachineAccepts() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        openShop("shop-vending-2");
        // Zero is refused: the invalid-amount text shows, and confirming the finish dialog closes
        // the vending screen.
        typeAmount("0");
        assertTrue(host.describe().contains(app.getString(R.string.text_validator_invalid_amount)));
        host.clickDialog(BaseActivity.DLG_TAG_FINISH, DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, host.fragment(VendingShopFragment.class));

        openShop("shop-vending-2");
        typeAmount("1.5");
        // The vending payment asks for an account, while the car-wash payment below goes straight
        // to the PIN.
        host.runUntil(() -> host.dialog(DLG_TAG_CHOOSE_ACCOUNT) != null);
        host.clickDialog(DLG_TAG_CHOOSE_ACCOUNT, DialogInterface.BUTTON_POSITIVE);
        enterPin();
        // The prompt to choose a product shows first, and the thanks appears only after the
        // machine accepts; both are polled.
        host.runUntil(() -> text(R.id.hk_txtMessage).equals(app.getString(R.string.vending_process_message_coose_product)));
        host.runUntil(() -> host.top().findViewById(R.id.imgThanks).isShown());
        // A typed 1.5 appears as 1.50 € in the purchase message.
        assertEquals(app.getString(R.string.vending_process_purchase_message, "1.50 €"), text(R.id.hk_txtAmount));
    }

    @Test
    public void aCarWashShopPaysTheTypedAmountAsATransactionOfTheUser() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        openShop("shop-carwash");
        typeAmount("7");
        enterPin();
        host.runUntil(() -> host.top().findViewById(R.id.imgThanks).isShown());
        assertEquals(app.getString(R.string.vending_process_purchase_message, "7.00 €"), text(R.id.hk_txtAmount));

        // The server's last stored transaction must belong to user-anna and shop-carwash, be
        // accepted, carry 7.0 and the account number 4242. Joining the fields lets one assertion
        // check all of them.
        JSONArray transactions = server.state().getJSONArray("transactions");
        JSONObject last = transactions.getJSONObject(transactions.length() - 1);
        assertEquals("user-anna shop-carwash accept 7.0 4242", last.getString("user") + " " + last.getString("shop") + " "
                + last.getString("status") + " " + last.getDouble("amount") + " " + last.getString("account_number"));
    }

    @Test
    public void aProductShopListsItsProductsAndBuyPaysForOne() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        openShop("shop-cafe");
        host.runUntil(() -> host.fragment(ShopProductsListFragment.class) != null
                && host.fragment(ShopProductsListFragment.class).getList() != null);
        ShopProductsListFragment products = host.fragment(ShopProductsListFragment.class);
        // The cafe has three products. Position 1 is the product at 3.20 €, and the thanks message
        // repeats that amount.
        assertEquals(3, products.getList().size());
        products.getListView().findViewHolderForAdapterPosition(1).itemView.performClick();
        host.step();
        assertEquals("Cinnamon bun", text(R.id.hk_txtName));
        assertEquals("3.20 €", text(R.id.hk_txtAmount));

        host.click(R.id.hk_btnBuy);
        host.runUntil(() -> host.dialog(DLG_TAG_CHOOSE_ACCOUNT) != null);
        host.clickDialog(DLG_TAG_CHOOSE_ACCOUNT, DialogInterface.BUTTON_POSITIVE);
        enterPin();
        host.runUntil(() -> host.top().findViewById(R.id.imgThanks).isShown());
        assertEquals(app.getString(R.string.vending_process_purchase_message, "3.20 €"), text(R.id.hk_txtAmount));
    }

    @Test
    public void aShopOfAnotherTypeShowsTheUnsupportedScreen() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        openShop("shop-locker");
        // shop-locker has no payment screen, so the unsupported fragment shows the shop's name and
        // the unsupported message.
        host.runUntil(() -> host.fragment(ShopDetailsUnsupportedFragment.class) != null);
        assertEquals("Luggage lockers, Central Station", text(R.id.hk_txtShopName));
        assertTrue(host.describe().contains(app.getString(R.string.hk_shop_unsupported_message)));
    }

    @Test
    public void aPaymentScreenLeftAsItsPaymentIsAboutToStartStartsNone() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        openShop("shop-vending-2");
        host.runUntil(() -> host.fragment(VendingShopFragment.class) != null);
        leaveOnceThePaymentIsPosted(host.fragment(VendingShopFragment.class));
        // No amount dialog appears, which shows that the removed screen started no payment.
        assertEquals(null, host.dialog(DLG_TAG_AMOUNT));

        openShop("shop-cafe");
        host.runUntil(() -> host.fragment(ShopProductsListFragment.class) != null
                && host.fragment(ShopProductsListFragment.class).getList() != null);
        host.fragment(ShopProductsListFragment.class).getListView().findViewHolderForAdapterPosition(0).itemView.performClick();
        host.step();
        host.click(R.id.hk_btnBuy);
        host.runUntil(() -> host.fragment(ProductPaymentFragment.class) != null);
        leaveOnceThePaymentIsPosted(host.fragment(ProductPaymentFragment.class));
        // The same holds for a product payment: no account dialog follows.
        assertEquals(null, host.dialog(DLG_TAG_CHOOSE_ACCOUNT));
    }

    /**
     * The user leaves the screen after its delayed start has handed the payment to the main thread,
     * before that runs.
     */
    private void leaveOnceThePaymentIsPosted(Fragment screen) throws Exception {
        // The 3.5 seconds must outlast the screen's delayed start so that its post is already
        // queued. The isIdle assertion fails if nothing is pending on the main looper.
        Thread.sleep(3500);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // commitNow removes the screen at once. The following step then runs the posted payment,
        // which finds its screen gone.
        screen.getFragmentManager().beginTransaction().remove(screen).commitNow();
        host.step();
    }

    private void openShop(String shopId) throws Exception {
        // One code opens any shop, and the shop's type decides which screen shows.
        host.start(AppController.getIntent(545259522, shopId));
    }

    private void typeAmount(String amount) throws Exception {
        // The amount dialog shows only after the shop loads, so it is polled.
        host.runUntil(() -> host.dialog(DLG_TAG_AMOUNT) != null);
        InputDialogFragment dialog = (InputDialogFragment) host.dialog(DLG_TAG_AMOUNT);
        ((TextView) dialog.getDialog().findViewById(android.R.id.edit)).setText(amount);
        host.clickDialog(DLG_TAG_AMOUNT, DialogInterface.BUTTON_POSITIVE);
    }

    private void enterPin() throws Exception {
        host.runUntil(() -> host.fragment(PinFragment.class) != null);
        host.type(R.id.hk_edtPin, PIN);
        host.click(R.id.hk_btnOk);
    }

    private String text(int viewId) {
        return ((TextView) host.top().findViewById(viewId)).getText().toString();
    }
}
