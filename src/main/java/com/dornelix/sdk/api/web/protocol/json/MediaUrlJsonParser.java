/*
 * Wraps the reply's "media_url" string in a MediaUrl; the object is always returned, with a null
 * url when the key is missing or JSON null.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.MediaUrl;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "media_url".
 */
public class MediaUrlJsonParser extends BaseJsonResponseParser<MediaUrl> {

    @Override
    protected MediaUrl parseJson(Message<?> requestMessage, JSONObject json) {
        MediaUrl res = new MediaUrl();
        res.setUrl(optString(json, "media_url"));
        return res;
    }
}
