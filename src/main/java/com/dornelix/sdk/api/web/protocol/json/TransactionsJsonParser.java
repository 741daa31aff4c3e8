/*
 * Reads a list of transactions, each filled by TransactionJsonParser.parseTransaction into a new
 * Transaction, together with the reply's timestamp.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "timestamp" (server time, ms) and "transactions": [transaction, see
 * {@link TransactionJsonParser#parseTransaction}]; the list is empty without it.
 */
public class TransactionsJsonParser extends BaseJsonResponseParser<Transactions> {

    @Override
    protected Transactions parseJson(Message<?> requestMessage, JSONObject json) {
        // Without a timestamp, the device clock at parse time is used instead, so a missing field
        // does not yield 0.
        Transactions res = new Transactions(json.optLong("timestamp", System.currentTimeMillis()));
        ArrayList<Transaction> list = new ArrayList<>();
        JSONArray transactions = json.optJSONArray("transactions");
        if (transactions != null) {
            for (int i = 0; i < transactions.length(); i++) {
                JSONObject item = transactions.optJSONObject(i);
                // Non-object entries are skipped, and a missing array still sets an empty list.
                if (item != null) {
                    list.add(TransactionJsonParser.parseTransaction(item, new Transaction()));
                }
            }
        }
        res.setTransactionsList(list);
        return res;
    }
}
