package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONObject;

/**
 * Reads "asset": {asset, see {@link #parseAsset}}; null without it.
 */
public class AssetJsonParser extends BaseJsonResponseParser<Asset> {

    @Override
    protected Asset parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject asset = json.optJSONObject("asset");
        return asset != null ? parseAsset(asset) : null;
    }

    /**
     * Reads an asset: "id", "name", "structure" (structure id), "properties": {name: value}.
     */
    public static Asset parseAsset(JSONObject json) {
        Asset asset = new Asset();
        asset.setId(optString(json, "id"));
        asset.setName(optString(json, "name"));
        asset.setStructure(optString(json, "structure"));
        asset.setProperties(ParseHelper.toMap(json.optJSONObject("properties")));
        return asset;
    }
}
