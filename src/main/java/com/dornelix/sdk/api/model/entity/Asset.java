package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.util.HashMap;

/**
 * An asset of a merchant: a named object whose properties follow one {@link HkStructure}.
 */
public class Asset implements HkQrCode.QrObject {

    private String mId;
    private String mName;
    private String mStructure;
    private HashMap<String, Object> mProperties;

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * @return id of the structure that describes the properties
     */
    public String getStructure() {
        return mStructure;
    }

    public void setStructure(String structure) {
        this.mStructure = structure;
    }

    public HashMap<String, Object> getProperties() {
        return mProperties;
    }

    public void setProperties(HashMap<String, Object> properties) {
        this.mProperties = properties;
    }

    /**
     * Adds the set fields to the message; without an id the server creates a new asset.
     */
    public void applyTo(Message<?> message) {
        AbsFilter.applyIfNotNull(message, "id", mId);
        AbsFilter.applyIfNotNull(message, "name", mName);
        AbsFilter.applyIfNotNull(message, "structure", mStructure);
        AbsFilter.applyIfNotNull(message, "properties", mProperties);
    }
}
