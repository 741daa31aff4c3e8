package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * A media file (image or video) stored on the server.
 */
public class MediaFile implements Serializable {

    private String mId;
    private String mUrl;
    private String mType;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * @return the MIME type
     */
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
