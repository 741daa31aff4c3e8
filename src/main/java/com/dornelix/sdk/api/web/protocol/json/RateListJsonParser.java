/*
 * Turns a reply's rating array into a RateList: parseJson walks the array and hands each object
 * entry to parseRate, which ShopInfoJsonParser also calls for a shop's ratings.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Rate;
import com.dornelix.sdk.api.model.entity.RateList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "rates": [{"value" (the mark), "count" (votes)}]; the list is empty without it.
 */
public class RateListJsonParser extends BaseJsonResponseParser<RateList> {

    @Override
    protected RateList parseJson(Message<?> requestMessage, JSONObject json) {
        RateList res = new RateList();
        ArrayList<Rate> list = new ArrayList<>();
        JSONArray rates = json.optJSONArray("rates");
        if (rates != null) {
            for (int i = 0; i < rates.length(); i++) {
                JSONObject item = rates.optJSONObject(i);
                // Entries that are not JSON objects, such as numbers or nulls, are dropped, so the
                // list can be shorter than the array.
                if (item != null) {
                    list.add(parseRate(item));
                }
            }
        }
        res.setList(list);
        return res;
    }

    /**
     * Both numbers use optInt, so a missing or non-numeric field becomes 0 rather than an error.
     */
    static Rate parseRate(JSONObject json) {
        Rate rate = new Rate();
        rate.setValue(json.optInt("value"));
        rate.setCount(json.optInt("count"));
        return rate;
    }
}
