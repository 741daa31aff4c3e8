/*
 * Collects the assets of a reply into an AssetList: each object in the "assets" array is read by
 * AssetJsonParser.parseAsset in array order, and the base parser adds the reply's common fields
 * around the result.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.AssetList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "assets": [asset, see {@link AssetJsonParser#parseAsset}]; the list is empty without it.
 */
public class AssetListJsonParser extends BaseJsonResponseParser<AssetList> {

    @Override
    protected AssetList parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<Asset> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("assets");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Elements that are not JSON objects (null, numbers, strings) are skipped, so the
                // list can be shorter than the array, and parseAsset never gets null.
                if (item != null) {
                    list.add(AssetJsonParser.parseAsset(item));
                }
            }
        }
        AssetList res = new AssetList();
        res.setList(list);
        return res;
    }
}
