/*
 * Builds a CalendarSchedule from the reply's "events" array, read by
 * CalendarEventJsonParser.parseEvents, and attaches the filter taken from the request message.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.CalendarSchedule;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.ScheduleFilter;

import org.json.JSONObject;

/**
 * Reads "events": [event, see {@link CalendarEventJsonParser#parseEvent}]; the filter is the one
 * the request was built with.
 */
public class CalendarScheduleJsonParser extends BaseJsonResponseParser<CalendarSchedule> {

    @Override
    protected CalendarSchedule parseJson(Message<?> requestMessage, JSONObject json) {
        CalendarSchedule res = new CalendarSchedule();
        res.setList(CalendarEventJsonParser.parseEvents(json.optJSONArray("events")));
        // The request's value under the null key becomes the filter only when it is a
        // ScheduleFilter; otherwise, or with no request, the filter stays unset.
        Object filter = requestMessage != null ? requestMessage.getParameter(null) : null;
        if (filter instanceof ScheduleFilter) {
            res.setFilter((ScheduleFilter) filter);
        }
        return res;
    }
}
