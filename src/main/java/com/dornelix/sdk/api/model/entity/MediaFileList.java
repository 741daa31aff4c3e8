/*
 * Wraps a list of MediaFile entries behind a getter and setter; the list is null until set.
 */
package com.dornelix.sdk.api.model.entity;

import java.util.List;

public class MediaFileList {

    private List<MediaFile> mList;

    public List<MediaFile> getList() {
        return mList;
    }

    public void setList(final List<MediaFile> list) {
        mList = list;
    }
}
