/*
 * Unpacks a file object from a reply into a ServerFile and decodes its Base64 payload into bytes.
 */
package com.dornelix.sdk.api.web.protocol.json;

import android.util.Base64;

import com.dornelix.sdk.api.model.entity.ServerFile;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "file": {"mime", "data" (the content, Base64)}; null without it.
 */
public class ServerFileJsonParser extends BaseJsonResponseParser<ServerFile> {

    @Override
    protected ServerFile parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject fileJson = json.optJSONObject("file");
        if (fileJson == null) {
            return null;
        }
        ServerFile res = new ServerFile();
        res.setMime(optString(fileJson, "mime"));
        String data = optString(fileJson, "data");
        // Without a data string the content is an empty array, not null. Malformed Base64 makes
        // Android's decoder throw IllegalArgumentException.
        res.setData(data != null ? Base64.decode(data, Base64.DEFAULT) : new byte[0]);
        return res;
    }
}
