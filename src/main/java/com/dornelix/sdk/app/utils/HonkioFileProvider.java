package com.dornelix.sdk.app.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Gives other apps content URIs for the app's own files (the paths in res/xml/hk_file_paths.xml).
 * Declared in the manifest under the authority "&lt;package&gt;.fileprovider".
 */
public class HonkioFileProvider extends FileProvider {

    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
    }
}
