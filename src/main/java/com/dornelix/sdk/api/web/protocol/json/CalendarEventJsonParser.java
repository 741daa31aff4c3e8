package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.CalendarEvent;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "event": {event, see {@link #parseEvent}}; null without it.
 */
public class CalendarEventJsonParser extends BaseJsonResponseParser<CalendarEvent> {

    @Override
    protected CalendarEvent parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject event = json.optJSONObject("event");
        return event != null ? parseEvent(event) : null;
    }

    /**
     * Reads an event: "id", "start", "end" (ms).
     */
    public static CalendarEvent parseEvent(JSONObject json) {
        CalendarEvent event = new CalendarEvent();
        event.setId(optString(json, "id"));
        event.setStart(json.optLong("start"));
        event.setEnd(json.optLong("end"));
        return event;
    }

    /**
     * The events of a JSON array; empty for a null array.
     */
    static ArrayList<CalendarEvent> parseEvents(JSONArray array) {
        ArrayList<CalendarEvent> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(parseEvent(item));
                }
            }
        }
        return list;
    }
}
