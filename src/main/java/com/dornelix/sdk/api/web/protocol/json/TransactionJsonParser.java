/*
 * Parses a transaction object into a Transaction or a subclass. parseTransaction fills the
 * caller's instance with the scalar fields, the message list, the bought products and the extra
 * account fields, then returns that same instance. Products are first built by
 * ProductJsonParser.parseProduct and then given their purchase data. Each extra field is built by
 * parseField according to its type, and TransactionsJsonParser calls parseTransaction for every
 * list entry.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.BoughtProduct;
import com.dornelix.sdk.api.model.entity.Field;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads "transaction": {transaction, see {@link #parseTransaction}}; null without it.
 */
public class TransactionJsonParser extends BaseJsonResponseParser<Transaction> {

    @Override
    protected Transaction parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject transactionJson = json.optJSONObject("transaction");
        // Without a transaction object the result is null. Otherwise a new Transaction is filled
        // and returned.
        return transactionJson != null ? parseTransaction(transactionJson, new Transaction()) : null;
    }

    /**
     * Fills a transaction from "id", "shop_id", "shop_name", "shop_receipt", "shop_reference",
     * "type" (order|payment|bonus), "account_type", "account_number", "merchant_name", "status",
     * "currency", "amount" (without it, the products' sum), "timestamp" (ms), "messages": [{"from",
     * "text", "timestamp"}], "products": [product (see {@link ProductJsonParser#parseProduct}) +
     * "count", "valid_from", "valid_to" (ms), "signature", "valid", "transaction_id"],
     * "account_extra": {name: {"label", "value", "value_label", "type" (str|bool), "visible"}}.
     */
    public static <T extends Transaction> T parseTransaction(JSONObject json, T res) {
        // The generic parameter lets callers pass a subclass and get it back typed. The fields are
        // written onto the given object, and that object is what is returned.
        res.setId(optString(json, "id"));
        res.setShopId(optString(json, "shop_id"));
        res.setShopName(optString(json, "shop_name"));
        res.setShopReceipt(optString(json, "shop_receipt"));
        res.setShopReference(optString(json, "shop_reference"));
        res.setType(optString(json, "type"));
        res.setAccountType(optString(json, "account_type"));
        res.setAccountNumber(optString(json, "account_number"));
        res.setMerchantName(optString(json, "merchant_name"));
        res.setStatus(optString(json, "status"));
        // A missing timestamp becomes 0. Just below, a missing amount is passed on as NaN rather
        // than 0, which keeps it apart from a real zero amount.
        res.setTimeStamp(json.optLong("timestamp"));
        // The amount comes before the products so that a missing amount is summed from them.
        res.setAmount(json.optDouble("amount", Double.NaN));
        res.setCurrency(optString(json, "currency"));

        JSONArray messages = json.optJSONArray("messages");
        // Messages are set only when the array exists. Each one keeps from, text and timestamp,
        // with a missing timestamp read as 0; non-object entries are skipped.
        if (messages != null) {
            List<Transaction.TransactionMessage> list = new ArrayList<>(messages.length());
            for (int i = 0; i < messages.length(); i++) {
                JSONObject item = messages.optJSONObject(i);
                if (item != null) {
                    list.add(new Transaction.TransactionMessage(optString(item, "from"),
                            optString(item, "text"), item.optLong("timestamp")));
                }
            }
            res.setMessagesList(list);
        }

        JSONArray products = json.optJSONArray("products");
        if (products != null) {
            ArrayList<BoughtProduct> list = new ArrayList<>(products.length());
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = products.optJSONObject(i);
                if (item != null) {
                    BoughtProduct product = ProductJsonParser.parseProduct(item, new BoughtProduct());
                    // A product without a count is taken as one item. Missing validity times
                    // become 0, and valid defaults to false.
                    product.setCount(item.optInt("count", 1));
                    product.setValidFrom(item.optLong("valid_from"));
                    product.setValidTo(item.optLong("valid_to"));
                    product.setSignature(optString(item, "signature"));
                    product.setValid(item.optBoolean("valid"));
                    product.setTransactionId(optString(item, "transaction_id"));
                    list.add(product);
                }
            }
            // As with messages, the product list is set only when the array exists, so an absent
            // array leaves the list untouched on the transaction.
            res.setProductsList(list);
        }

        JSONObject extra = json.optJSONObject("account_extra");
        if (extra != null) {
            HashMap<String, Field<?>> fields = new HashMap<>();
            // Each key of the object names one field. Values that are not objects are skipped, and
            // the HashMap does not keep the server's key order.
            for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONObject item = extra.optJSONObject(name);
                if (item != null) {
                    fields.put(name, parseField(item));
                }
            }
            res.setAccountExtra(fields);
        }
        return res;
    }

    /**
     * Picks the value's Java type from the declared type. Only Field.Type.BOOLEAN gives a Boolean
     * field, read with optBoolean and false when missing. Every other type, or no type, gives a
     * String field.
     */
    private static Field<?> parseField(JSONObject json) {
        Field<?> result;
        String type = optString(json, "type");
        if (Field.Type.BOOLEAN.equals(type)) {
            Field<Boolean> field = new Field<>();
            field.setValue(json.optBoolean("value"));
            result = field;
        } else {
            Field<String> field = new Field<>();
            field.setValue(optString(json, "value"));
            result = field;
        }
        // The shared attributes are set after the branch so both kinds of field get them. A field
        // is visible unless the reply says otherwise.
        result.setType(type);
        result.setLabel(optString(json, "label"));
        result.setValueLabel(optString(json, "value_label"));
        result.setVisible(json.optBoolean("visible", true));
        return result;
    }
}
