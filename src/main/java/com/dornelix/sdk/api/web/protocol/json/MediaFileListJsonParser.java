/*
 * Reads the reply's "files" array into a MediaFileList, one MediaFile per object element via
 * MediaFileJsonParser.parseMediaFile, in array order.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.MediaFile;
import com.dornelix.sdk.api.model.entity.MediaFileList;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads "files": [media file, see {@link MediaFileJsonParser#parseMediaFile}]; the list is empty
 * without it.
 */
public class MediaFileListJsonParser extends BaseJsonResponseParser<MediaFileList> {

    @Override
    protected MediaFileList parseJson(Message<?> requestMessage, JSONObject json) {
        List<MediaFile> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("files");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Skipping non-object elements keeps parseMediaFile from getting null; a reply
                // without "files" yields an empty list, never null.
                if (item != null) {
                    list.add(MediaFileJsonParser.parseMediaFile(item));
                }
            }
        }
        MediaFileList res = new MediaFileList();
        res.setList(list);
        return res;
    }
}
