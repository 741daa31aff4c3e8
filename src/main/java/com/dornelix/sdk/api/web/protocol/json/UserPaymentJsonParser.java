package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "payment": {"amount", "currency"} (what was charged); an empty payment without it. The
 * query id of a pending payment is the reply's "id".
 */
public class UserPaymentJsonParser extends BaseJsonResponseParser<UserPayment> {

    @Override
    protected UserPayment parseJson(Message<?> requestMessage, JSONObject json) {
        UserPayment res = new UserPayment();
        JSONObject payment = json.optJSONObject("payment");
        if (payment != null) {
            res.setAmount(payment.optDouble("amount", 0));
            res.setCurrency(optString(payment, "currency"));
        }
        return res;
    }
}
