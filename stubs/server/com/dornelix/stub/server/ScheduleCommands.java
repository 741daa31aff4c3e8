/*
 * Part of the stand-in for the platform's API server (see ApiServer): tariff splits, calendars
 * and bookable products.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * shopgetsplitschedule, getsplitschedule, getschedule, getscheduleproducts. Times are
 * milliseconds; tariff hours are UTC hours of the day.
 */
final class ScheduleCommands {

    private static final long HOUR = 3600000L;

    private ScheduleCommands() {
    }

    static void register(Map<String, ApiServer.Command> commands) {
        commands.put("shopgetsplitschedule", ScheduleCommands::splitSchedule);
        commands.put("getsplitschedule", ScheduleCommands::splitSchedule);
        commands.put("getschedule", ScheduleCommands::schedule);
        commands.put("getscheduleproducts", ScheduleCommands::scheduleProducts);
    }

    /**
     * ScheduleJsonParser: splits "query_start_date".."query_end_date" into the periods of the
     * tariffs of the "product" (else the shop's first product with tariffs), "schedule":
     * [{"id" (tariff), "start", "end"}], with the total "amount" and the "currency".
     */
    static JSONObject splitSchedule(Call call) throws Failure, JSONException {
        long start = requireTime(call, "query_start_date");
        long end = requireTime(call, "query_end_date");
        if (end < start) {
            throw Failure.badRequest("The end is before the start");
        }
        JSONObject product = tariffProduct(call);
        JSONArray tariffs = product.getJSONArray("tariffs");
        JSONArray schedule = new JSONArray();
        double amount = 0;
        JSONObject current = null;
        for (long time = start; time < end; ) {
            long next = Math.min(end, (time / HOUR + 1) * HOUR);
            JSONObject tariff = tariffAt(tariffs, (int) (time / HOUR % 24));
            amount += tariff.optDouble("hourly_amount") * (next - time) / HOUR;
            if (current != null && current.optString("id").equals(tariff.optString("id"))) {
                current.put("end", next);
            } else {
                current = new JSONObject().put("id", tariff.optString("id")).put("start", time).put("end", next);
                schedule.put(current);
            }
            time = next;
        }
        return new JSONObject().put("schedule", schedule).put("amount", Math.round(amount * 100) / 100.0)
                .put("currency", product.optString("currency"));
    }

    private static JSONObject tariffProduct(Call call) throws Failure {
        JSONArray products = call.shop().optJSONArray("products");
        String productId = call.str("product");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.has("tariffs") && (productId == null || productId.equals(product.optString("id")))) {
                return product;
            }
        }
        throw Failure.notFound("Product with tariffs", productId);
    }

    private static JSONObject tariffAt(JSONArray tariffs, int hour) throws Failure {
        for (int i = 0; i < tariffs.length(); i++) {
            JSONObject tariff = tariffs.optJSONObject(i);
            int from = tariff.optInt("from_hour");
            int to = tariff.optInt("to_hour");
            if (from <= to ? hour >= from && hour < to : hour >= from || hour < to) {
                return tariff;
            }
        }
        throw Failure.notFound("Tariff for hour", Integer.toString(hour));
    }

    /**
     * CalendarScheduleJsonParser "events": the shop's events that overlap "query_start_date" ..
     * "query_end_date" (either may be absent), of the "object" when given.
     */
    static JSONObject schedule(Call call) throws Failure, JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject event : events(call)) {
            list.put(Views.copy(event, "id", "start", "end"));
        }
        return new JSONObject().put("events", list);
    }

    /**
     * ShopProductsJsonParser "products": the shop's bookable products that fit into
     * "query_start_date" .. "query_end_date"; none when the "object" is booked in that time.
     */
    static JSONObject scheduleProducts(Call call) throws Failure, JSONException {
        Long start = call.lng("query_start_date");
        Long end = call.lng("query_end_date");
        JSONArray list = new JSONArray();
        if (call.str("object") == null || events(call).isEmpty()) {
            JSONArray products = call.shop().optJSONArray("products");
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.optBoolean("bookable") && (start == null || end == null
                        || product.optLong("validity_time") <= end - start)) {
                    list.put(Views.product(call, product));
                }
            }
        }
        return new JSONObject().put("products", list);
    }

    private static List<JSONObject> events(Call call) throws Failure {
        Long start = call.lng("query_start_date");
        Long end = call.lng("query_end_date");
        String object = call.str("object");
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray events = call.shop().optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if ((start == null || event.optLong("end") > start) && (end == null || event.optLong("start") < end)
                    && (object == null || object.equals(event.optString("object")))) {
                result.add(event);
            }
        }
        return result;
    }

    private static long requireTime(Call call, String key) throws Failure {
        Long time = call.lng(key);
        if (time == null) {
            throw Failure.badRequest("Missing parameter " + key);
        }
        return time;
    }
}
