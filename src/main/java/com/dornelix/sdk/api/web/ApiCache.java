package com.dornelix.sdk.api.web;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores request results as serialised files under the context's cache dir, one file a name.
 * Results that belong to the logged-in user ("authorized") are kept in a separate folder that
 * {@link #clearAuthorized(Context)} empties at logout. {@link #trim(Context)} drops entries not
 * written for {@value #MAX_AGE_DAYS} days.
 */
public final class ApiCache {

    private static final String FOLDER = "api_cache";
    private static final String FOLDER_AUTHORIZED = "api_cache_authorized";
    private static final int MAX_AGE_DAYS = 30;

    private static final Object LOCK = new Object();

    private ApiCache() {
    }

    /**
     * Deletes the entries older than {@value #MAX_AGE_DAYS} days.
     */
    public static void trim(Context context) {
        long oldest = System.currentTimeMillis() - MAX_AGE_DAYS * 24L * 60 * 60 * 1000;
        synchronized (LOCK) {
            for (File folder : new File[]{folder(context, false), folder(context, true)}) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.lastModified() < oldest) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the object stored under the name, or null when there is none or it can't be read.
     */
    public static Object getApi(Context context, String name, boolean authorized) {
        synchronized (LOCK) {
            File file = file(context, name, authorized);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                // An entry written by another version of a class can't be read any more.
                file.delete();
                return null;
            }
        }
    }

    /**
     * Stores the object under the name, replacing what was there; a null object deletes the entry.
     */
    public static void putApi(Context context, Serializable object, String name, boolean authorized) {
        synchronized (LOCK) {
            File file = file(context, name, authorized);
            if (object == null) {
                file.delete();
                return;
            }
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
                out.writeObject(object);
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    /**
     * Deletes every authorized entry.
     */
    public static void clearAuthorized(Context context) {
        synchronized (LOCK) {
            File[] files = folder(context, true).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private static File folder(Context context, boolean authorized) {
        return new File(context.getCacheDir(), authorized ? FOLDER_AUTHORIZED : FOLDER);
    }

    private static File file(Context context, String name, boolean authorized) {
        return new File(folder(context, authorized), name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
