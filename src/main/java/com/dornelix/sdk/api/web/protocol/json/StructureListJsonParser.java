/*
 * Builds an HkStructureList by passing each object in the reply's structure array to
 * StructureJsonParser.parseStructure.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.HkStructure;
import com.dornelix.sdk.api.model.entity.HkStructureList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "structures": [structure, see {@link StructureJsonParser#parseStructure}]; the list is
 * empty without it.
 */
public class StructureListJsonParser extends BaseJsonResponseParser<HkStructureList> {

    @Override
    protected HkStructureList parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<HkStructure> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("structures");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object entries are dropped, and a missing array still produces an empty,
                // non-null list.
                if (item != null) {
                    list.add(StructureJsonParser.parseStructure(item));
                }
            }
        }
        // The wrapper is created only after the loop, and the finished list is the only thing set
        // on it.
        HkStructureList res = new HkStructureList();
        res.setList(list);
        return res;
    }
}
