package com.dornelix.sdk.api.web.message.filter;

import com.dornelix.sdk.api.web.message.Message;

import java.util.HashMap;

/**
 * Selects the calendar of one object (for example a product or an asset) between two times in
 * milliseconds. Applied to a message, it also keeps itself under the null key, which the request
 * leaves out, so that the parser can hand it on with the result.
 */
public class ScheduleFilter extends AbsFilter {

    private String mObject;
    private String mObjectType;
    private Long mStartDate;
    private Long mEndDate;

    public void setObject(String object) {
        this.mObject = object;
    }

    public void setObjectType(String objectType) {
        this.mObjectType = objectType;
    }

    public void setStartDate(Long timeMillis) {
        this.mStartDate = timeMillis;
    }

    public void setEndDate(Long timeMillis) {
        this.mEndDate = timeMillis;
    }

    @Override
    public void applyTo(Message<?> message) {
        super.applyTo(message);
        message.addParameter(null, this);
    }

    @Override
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        applyIfNotNull(params, "object", mObject);
        applyIfNotNull(params, "object_type", mObjectType);
        applyIfNotNull(params, Message.Param.QUERY_START_DATE, mStartDate);
        applyIfNotNull(params, Message.Param.QUERY_END_DATE, mEndDate);
        return params;
    }
}
