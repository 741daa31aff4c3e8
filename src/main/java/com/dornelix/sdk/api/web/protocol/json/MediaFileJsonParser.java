package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.MediaFile;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "file": {media file, see {@link #parseMediaFile}}; null without it.
 */
public class MediaFileJsonParser extends BaseJsonResponseParser<MediaFile> {

    @Override
    protected MediaFile parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject file = json.optJSONObject("file");
        return file != null ? parseMediaFile(file) : null;
    }

    /**
     * Reads a media file: "id", "url", "type" (MIME type).
     */
    public static MediaFile parseMediaFile(JSONObject json) {
        MediaFile res = new MediaFile();
        res.setId(optString(json, "id"));
        res.setUrl(optString(json, "url"));
        res.setType(optString(json, "type"));
        return res;
    }
}
