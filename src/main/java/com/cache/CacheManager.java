/*
 * Stores string values as UTF-8 files named by key under the app cache's "bmob" folder, through
 * one lazily created instance, and reads a value back only while its file is no older than maxAge.
 */
package com.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file per key in the app's cache folder; the file's modification time is when it was put.
 */
public class CacheManager {

    private static CacheManager instance;
    private File dir;

    private CacheManager(Context context) {
        // The folder is made once, when the first getInstance call creates the instance; the
        // Context passed in later calls is ignored.
        dir = new File(context.getCacheDir(), "bmob");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        try {
            // The key is used directly as the file name, and an existing file is overwritten,
            // which also resets its modification time.
            OutputStream out = new FileOutputStream(new File(dir, key));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the value, null when missing or put more than maxAge milliseconds ago
     */
    public String get(String key, long maxAge) {
        File file = new File(dir, key);
        // Age is measured from the file's last-modified time, so putting a key again refreshes it;
        // e.g. maxAge 60000 rejects a file written 61 seconds ago.
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAge) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        new File(dir, key).delete();
    }
}
