/*
 * Keeps a small text record beside a download target, stored at the target path plus
 * "_record.txt". writeRecord replaces that file with a string's bytes. readRecord turns it back
 * into a SkyRecordInfo, or returns an empty one when the file is absent or reading fails.
 * deleteRecord removes it. Errors are printed rather than thrown, so callers see only the returned
 * value.
 */
package com.torberel.tvpplayer.common.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordDownInfo {

    private static String recordNameLast = "_record.txt";
    private static String locallocation = "E:/down";

    public static void writeRecord(String absLocationFile, String data) {
        try {
            // FileOutputStream truncates any earlier record, so each write replaces the whole
            // content.
            FileOutputStream stream = new FileOutputStream(new File(absLocationFile + recordNameLast));
            try {
                stream.write(data.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SkyRecordInfo readRecord(String absLocationFile) {
        SkyRecordInfo info = new SkyRecordInfo();
        File file = new File(absLocationFile + recordNameLast);
        if (file.exists()) {
            try {
                FileInputStream stream = new FileInputStream(file);
                try {
                    // At most 1024 bytes are read in one call, and the whole buffer is then
                    // decoded with the platform charset.
                    byte[] bt = new byte[1024];
                    stream.read(bt, 0, 1024);
                    String str = new String(bt);
                    info = new SkyRecordInfo(str);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;

    }

    public static boolean deleteRecord(String absLocationFile) {
        // A missing record counts as deleted, so the result is false only for a null or empty path
        // or a failed delete.
        boolean result = true;
        if (absLocationFile == null || absLocationFile.equals("")) {
            return false;
        }
        File file = new File(absLocationFile + recordNameLast);
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Demo: writes a record next to a fixed path and then deletes it again.
     */
    public static void main(String[] args) {
        SkyRecordInfo info = new SkyRecordInfo();
        info.fileName = "xxxx";
        info.realLength = 777833;
        info.url = "http://translate.google.cn/?hl=en#zh-CN/en/%E5%8F%8D%E5%BA%8F%E5%88%97%E5%8C%96";
        RecordDownInfo.writeRecord(locallocation, info.toString());

        RecordDownInfo.deleteRecord(locallocation);
    }

}
