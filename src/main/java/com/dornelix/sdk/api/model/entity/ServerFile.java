package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * A file sent by the server, such as the terms of use: its content and MIME type.
 */
public class ServerFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] mData;
    private String mMime;

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        mMime = mime;
    }
}
