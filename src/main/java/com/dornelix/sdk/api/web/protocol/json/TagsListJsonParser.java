/*
 * Reads the reply's tag array into a TagsList. parseTag maps one tag object; it is package-visible
 * and ShopInfoJsonParser also uses it for a shop's tags.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Tag;
import com.dornelix.sdk.api.model.entity.TagsList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "tags": [{"id", "name"}]; the list is empty without it.
 */
public class TagsListJsonParser extends BaseJsonResponseParser<TagsList> {

    @Override
    protected TagsList parseJson(Message<?> requestMessage, JSONObject json) {
        TagsList res = new TagsList();
        ArrayList<Tag> list = new ArrayList<>();
        JSONArray tags = json.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                JSONObject item = tags.optJSONObject(i);
                // Non-object entries are skipped, and an absent array still leaves an empty list
                // set.
                if (item != null) {
                    list.add(parseTag(item));
                }
            }
        }
        res.setList(list);
        return res;
    }

    /**
     * Both fields go through the inherited optString helper, and there is no check that an id is
     * present.
     */
    static Tag parseTag(JSONObject json) {
        Tag tag = new Tag();
        tag.setId(optString(json, "id"));
        tag.setName(optString(json, "name"));
        return tag;
    }
}
