/*
 * Turns the "applicants" array of a reply into an ApplicantsList, reading each object's fields
 * through optString and its role through UserRoleJsonParser.parseRole.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.Applicant;
import com.dornelix.sdk.api.model.entity.ApplicantsList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "applicants": [{"id", "user_id", "time_proposal", "order_id", "role": {role, see
 * {@link UserRoleJsonParser#parseRole}}}]; the list is empty without it.
 */
public class ApplicantsListJsonParser extends BaseJsonResponseParser<ApplicantsList> {

    @Override
    protected ApplicantsList parseJson(Message<?> requestMessage, JSONObject json) {
        ArrayList<Applicant> list = new ArrayList<>();
        // optJSONArray gives null when the key is missing or not an array, which leaves the list
        // empty rather than failing.
        JSONArray array = json.optJSONArray("applicants");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects, such as null or a number, are skipped, so the
                // list can be shorter than the array.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    Applicant applicant = new Applicant();
                    applicant.setApplicationId(optString(item, "id"));
                    applicant.setUserId(optString(item, "user_id"));
                    applicant.setTimeProposal(optString(item, "time_proposal"));
                    applicant.setOrderId(optString(item, "order_id"));
                    // A missing or non-object "role" makes optJSONObject return null, which is
                    // handed to parseRole as it is.
                    applicant.setRole(UserRoleJsonParser.parseRole(item.optJSONObject("role")));
                    list.add(applicant);
                }
            }
        }
        // The list is set even when it is empty, so callers get an empty list rather than none.
        ApplicantsList res = new ApplicantsList();
        res.setList(list);
        return res;
    }
}
