/*
 * Builds a Schedule by handing the period array to CalendarEventJsonParser.parseEvents and reading
 * the total and the currency from the same top-level object.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Schedule;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "schedule": [period, see {@link CalendarEventJsonParser#parseEvent}], "amount" (total
 * fee), "currency".
 */
public class ScheduleJsonParser extends BaseJsonResponseParser<Schedule> {

    @Override
    protected Schedule parseJson(Message<?> requestMessage, JSONObject json) {
        Schedule res = new Schedule();
        res.setList(CalendarEventJsonParser.parseEvents(json.optJSONArray("schedule")));
        // A missing or non-numeric amount becomes 0 instead of failing the parse.
        res.setAmount(json.optDouble("amount", 0));
        res.setCurrency(optString(json, "currency"));
        return res;
    }
}
