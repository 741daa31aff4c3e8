/*
 * Reads a Serializable Transaction from the arguments, using the "Transaction" key when it is
 * present and otherwise "TransactionPush". Its fields are written into the details layout's text
 * views. With no arguments, or a null value under the chosen key, every view is left untouched.
 * Products and messages are each joined into one multi-line text.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.dornelix.sdk.api.model.entity.BoughtProduct;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.utils.Currency;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.utils.FormatUtils;

/**
 * Details of the transaction in "Transaction", or of the transaction a push tells of in
 * "TransactionPush": shop, time, amount, status, account, bought products and the shop's
 * messages.
 */
public class TransactionDetailsFragment extends BaseFragment {

    public static final String ARG_TRANSACTION = "Transaction";
    public static final String ARG_TRANSACTION_PUSH = "TransactionPush";

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_transaction_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // When ARG_TRANSACTION is present its value is used even if it is null; the push key is
        // read only when that key is absent.
        Transaction transaction = args == null ? null : (Transaction) (args.containsKey(ARG_TRANSACTION)
                ? args.getSerializable(ARG_TRANSACTION) : args.getSerializable(ARG_TRANSACTION_PUSH));
        if (transaction == null) {
            return;
        }
        setTextIfExists(R.id.hk_txtShopName, transaction.getShopName());
        // Date and time use the device's locale-aware formats for the same timestamp and are
        // joined by a space.
        setTextIfExists(R.id.hk_txtDate, DateFormat.getDateFormat(getContext()).format(transaction.getTimeStamp())
                + " " + DateFormat.getTimeFormat(getContext()).format(transaction.getTimeStamp()));
        setTextIfExists(R.id.hk_txtAmount, FormatUtils.format(transaction.getAmount()) + " "
                + Currency.getSymbol(transaction.getCurrency()));
        setTextIfExists(R.id.hk_txtStatus, transaction.getStatus());
        // Without an account type the account text is set to null, so the account number is never
        // shown on its own.
        setTextIfExists(R.id.hk_txtAccount, transaction.getAccountType() != null
                ? transaction.getAccountType() + " " + transaction.getAccountNumber() : null);
        StringBuilder products = new StringBuilder();
        for (int i = 0; i < transaction.getProductsCount(); i++) {
            BoughtProduct product = transaction.getProduct(i);
            // A newline goes before every entry except the first; for example, two products give
            // "2 x Coffee\n1 x Bun".
            products.append(products.length() > 0 ? "\n" : "").append(product.getCount()).append(" x ")
                    .append(product.getName());
        }
        setTextIfExists(R.id.hk_txtProducts, products);
        StringBuilder messages = new StringBuilder();
        // A null message list leaves the messages text empty; otherwise each line reads sender,
        // colon, text.
        if (transaction.getMessagesList() != null) {
            for (Transaction.TransactionMessage message : transaction.getMessagesList()) {
                messages.append(messages.length() > 0 ? "\n" : "").append(message.from).append(": ")
                        .append(message.text);
            }
        }
        setTextIfExists(R.id.hk_txtMessages, messages);
    }
}
