/*
 * Reads the optional "invitation" object of a parsed response into an Invitation. It returns null
 * when that key is missing or not an object, and bonus defaults to 0.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Invitation;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

public class InvitationJsonParser extends BaseJsonResponseParser<Invitation> {

    @Override
    protected Invitation parseJson(final Message<?> requestMessage, final JSONObject json) {
        Invitation res = null;
        JSONObject jsonObject = json.optJSONObject("invitation");
        if (jsonObject != null) {
            res = new Invitation();
            res.setBonus(jsonObject.optDouble("bonus", 0));
            res.setMessage(jsonObject.optString("message"));
            // A missing message still comes back from optString as an empty string. Only the
            // literal text "null" is turned back into a real null here.
            if ("null".equals(res.getMessage())) {
                res.setMessage(null);
            }
        }
        return res;
    }
}
