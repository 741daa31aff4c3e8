package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * The URL of a stored media file.
 */
public class MediaUrl implements Serializable {

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
