/*
 * Drives an amount payment at a vending shop through its states: the pending answer after pay, the
 * payment in transaction listings, repeated queries until it is accepted, querying from a model
 * restored from saved state, and abort ending in reject. Each test starts with
 * payAtVendingMachine, which logs in, finds the shop, pays with a saved card and answers the PIN
 * request itself. It leaves model and shop in fields for the later steps, and the shared paid
 * result is reused for their answers.
 */
package com.dornelix.sdk.api.model.process.user;

import android.os.Looper;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.UserApiTestSupport;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.process.BaseProcessModel;
import com.dornelix.sdk.api.web.response.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmountPaymentProcessModelTest extends UserApiTestSupport {
    /**
     * Registered once as the model's callback in payAtVendingMachine, so it also receives the
     * answers to later query and abort calls.
     */
    private final Result<UserPayment> paid = new Result<>();
    private AmountPaymentProcessModel model;
    private Shop shop;

    /** Pays the amount at a vending machine with the PIN, as the vending screen does. */
    private Response<UserPayment> payAtVendingMachine(double amount) throws Exception {
        User anna = login("anna@example.com");
        shop = call((Result<ShopFind> cb) -> HonkioApi.shopFindById("shop-vending-1", 0, cb)).getResult().getList().get(0);
        model = new AmountPaymentProcessModel();
        model.setCallback(paid);
        // The PIN handler answers at once with the test PIN and passes back the reason it was
        // given, so pay needs no user input.
        model.setRequestPinHandler((context, reason) -> model.onPinEntered(context, PIN, null, reason));
        model.pay(app, new AmountPaymentProcessModel.AmountPayParams(shop, null, anna.getAccount("CREDITCARD", "4242"),
                amount, null, 0));
        Response<UserPayment> response = paid.await().response;
        // Cleared so that tests polling paid.response for null see only the answer to the next
        // query, not this pending one.
        paid.response = null;
        return response;
    }

    /**
     * Searches the shop's transaction list by id; with a null shop the listing is requested
     * without a shop identity. The test fails if no listed transaction has the id.
     */
    private static Transaction listed(String id, Identity shop) throws Exception {
        for (Transaction transaction : call((Result<Transactions> cb) -> HonkioApi.shopGetTransactions(null, shop, 0, cb))
                .getResult().getTransactionsList()) {
            if (transaction.getId().equals(id)) return transaction;
        }
        fail(id + " not listed");
        // fail always throws, so this return only completes the method for Java's definite-return
        // rule.
        return null;
    }

    @Test
    public void paymentIsListedAndQueriedFromPendingToAccepted() throws Exception {
        Response<UserPayment> pending = payAtVendingMachine(3.5);
        assertTrue(pending.isStatusPending());
        assertEquals(3.5, listed(pending.getId(), shop).getAmount(), 0);
        // The same payment must also appear in the listing made without a shop.
        assertEquals(3.5, listed(pending.getId(), null).getAmount(), 0);
        model.query(10);
        // Each poll idles the main looper by 10 ms so that work the model posts there with a delay
        // gets to run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            return paid.response != null;
        });
        assertTrue(paid.response.isStatusAccept());
        assertEquals(3.5, paid.response.getResult().getAmount(), 0);
    }

    @Test
    public void aSingleQueryReportsThePendingStatus() throws Exception {
        payAtVendingMachine(2.0);
        model.query();
        assertTrue(paid.await().response.isStatusPending());
    }

    @Test
    public void aModelRestoredWhileItsQueryRunsGoesOnQuerying() throws Exception {
        payAtVendingMachine(2.5);
        model.query(10);
        // The bundle alone rebuilds the model; its callback is set only afterwards, and the
        // querying started before saving must still reach it.
        AmountPaymentProcessModel restored = (AmountPaymentProcessModel) BaseProcessModel.restoreFromSavedState(app,
                model.saveInstanceState());
        Result<UserPayment> restoredPaid = new Result<>();
        restored.setCallback(restoredPaid);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            return restoredPaid.response != null;
        });
        assertTrue(restoredPaid.response.isStatusAccept());
    }

    @Test
    public void abortRejectsThePendingPayment() throws Exception {
        Response<UserPayment> pending = payAtVendingMachine(1.2);
        model.abort();
        assertTrue(paid.await().response.isStatusReject());
        // The listing must show the status reject for the aborted payment as well.
        assertEquals("reject", listed(pending.getId(), shop).getStatus());
    }
}
