package com.torberel.tvpplayer.common.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record of a download kept beside its file: one JSON line, read back by SkyRecordInfo(String).
 */
public class SkyRecordInfo {
    public String fileName;
    public String url;
    public int realLength;
    public int completeLength;

    public SkyRecordInfo() {
    }

    /**
     * The record file is read into a fixed buffer, so the NUL padding after the line is dropped.
     */
    public SkyRecordInfo(String str) {
        try {
            JSONObject jo = new JSONObject(str.replace("\0", "").trim());
            fileName = jo.optString("fileName", null);
            url = jo.optString("url", null);
            realLength = jo.optInt("realLength");
            completeLength = jo.optInt("completeLength");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("fileName", fileName);
            jo.put("url", url);
            jo.put("realLength", realLength);
            jo.put("completeLength", completeLength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
