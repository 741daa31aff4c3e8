/*
 * Reads the reply's "invoices" array into an InvoicesList, building each Invoice inline from its
 * object's keys; non-object elements are skipped and a missing array gives an empty list.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Invoice;
import com.dornelix.sdk.api.model.entity.InvoicesList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "invoices": [{"id", "amount", "currency", "status", "due_date" (ms)}]; the list is empty
 * without it.
 */
public class InvoicesListJsonParser extends BaseJsonResponseParser<InvoicesList> {

    @Override
    protected InvoicesList parseJson(Message<?> requestMessage, JSONObject json) {
        InvoicesList res = new InvoicesList();
        ArrayList<Invoice> list = new ArrayList<>();
        JSONArray invoices = json.optJSONArray("invoices");
        if (invoices != null) {
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject item = invoices.optJSONObject(i);
                if (item != null) {
                    Invoice invoice = new Invoice();
                    invoice.setId(optString(item, "id"));
                    // A missing or non-numeric amount reads as 0, so a zero amount can also mean
                    // the key was absent.
                    invoice.setAmount(item.optDouble("amount", 0));
                    invoice.setCurrency(optString(item, "currency"));
                    invoice.setStatus(optString(item, "status"));
                    // optLong gives 0 for a missing date, so an absent due date cannot be told
                    // apart from the epoch.
                    invoice.setDueDate(item.optLong("due_date"));
                    list.add(invoice);
                }
            }
        }
        res.setList(list);
        return res;
    }
}
