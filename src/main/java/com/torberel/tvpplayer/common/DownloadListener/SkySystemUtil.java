package com.torberel.tvpplayer.common.DownloadListener;

import java.io.File;

public class SkySystemUtil {

    /**
     * Size of the file in bytes, 0 when there is none.
     */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Bytes free for this app on the volume holding path.
     */
    public static long getAvailSpace(String path) {
        return new File(path).getUsableSpace();
    }
}
