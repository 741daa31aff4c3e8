/*
 * Builds a UserCommentsList from the reply's comment array, mapping each object onto a UserComment
 * field by field.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.UserComment;
import com.dornelix.sdk.api.model.entity.UserCommentsList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "comments": [{"object", "object_type", "mark" (int), "text", "timestamp" (ms)}]; the list
 * is empty without it.
 */
public class UserCommentsListJsonParser extends BaseJsonResponseParser<UserCommentsList> {

    @Override
    protected UserCommentsList parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<UserComment> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("comments");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object entries are dropped, and a missing array still gives an empty list.
                if (item != null) {
                    UserComment comment = new UserComment();
                    comment.setObject(optString(item, "object"));
                    comment.setObjectType(optString(item, "object_type"));
                    // A missing mark or timestamp becomes 0 through optInt and optLong.
                    comment.setMark(item.optInt("mark"));
                    comment.setText(optString(item, "text"));
                    comment.setTimeStamp(item.optLong("timestamp"));
                    list.add(comment);
                }
            }
        }
        // The wrapper is created after the loop, and the finished list is the only thing set on
        // it.
        UserCommentsList res = new UserCommentsList();
        res.setList(list);
        return res;
    }
}
