package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.exception.WrongHashException;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.protocol.ResponseParser;
import com.dornelix.sdk.api.web.response.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the common part of a JSON reply (status, id, description, one-time password, url,
 * pendings, shop reference, error), checks its hash when a secret is given, and leaves the payload
 * to {@link #parseJson}.
 * <p>
 * Reply: {"status": "accept|reject|pending|error", "id", "description", "otp", "offline", "url",
 * "pendings": [..], "shop_reference", "error": {"code", "sub_code", "description"}, payload...,
 * "hash"}.
 */
public abstract class BaseJsonResponseParser<T> implements ResponseParser<T> {

    @Override
    public Response<T> parse(Message<?> requestMessage, String response, String secret) throws WrongHashException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
        if (secret != null && !secret.isEmpty()
                && !JsonRequestBuilder.hash(json, secret).equals(json.optString("hash"))) {
            throw new WrongHashException();
        }

        Response<T> result = new Response<T>(parseJson(requestMessage, json));
        Response.Editor.setStatus(result, json.optString("status", Response.Status.ERROR));
        Response.Editor.setId(result, optString(json, "id"));
        Response.Editor.setDescription(result, optString(json, "description"));
        Response.Editor.setOtp(result, optString(json, "otp"));
        Response.Editor.setOffline(result, json.optBoolean("offline", false));
        Response.Editor.setUrl(result, optString(json, "url"));
        Response.Editor.setShopReference(result, optString(json, "shop_reference"));
        Response.Editor.setCommand(result, requestMessage != null ? requestMessage.getCommand() : optString(json, "command"));

        JSONArray pendings = json.optJSONArray("pendings");
        if (pendings != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < pendings.length(); i++) {
                list.add(pendings.optString(i));
            }
            Response.Editor.setPendings(result, list);
        }

        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            int code = error.optInt("code", -1);
            Response.Editor.setError(result, new RpError(code,
                    RpError.subItemFromCode(error.optInt("sub_code", code * 1000)), requestMessage, null,
                    optString(error, "description")));
        }
        return result;
    }

    /**
     * Reads the payload of the reply.
     */
    protected abstract T parseJson(Message<?> requestMessage, JSONObject json);

    /**
     * A string value, or null when the key is missing or JSON null.
     */
    public static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
