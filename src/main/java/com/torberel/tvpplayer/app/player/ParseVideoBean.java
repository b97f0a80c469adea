/*
 * Holds one parsed video's metadata and up to three quality URLs, and derives from which URLs are
 * present a quality label list, a count and the label of the current quality. These values feed
 * status reports sent to clients.
 */
package com.torberel.tvpplayer.app.player;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

public class ParseVideoBean {
    public String Source;//视频来源
    public String VideoId;//视频id
    public String ParsedUrl;//解析出来的地址
    public String UnParseUrl;//未解析的地址
    public String SupreUrl; //超清
    public String HighUrl;//高清
    public String NomalUrl;//标清
    public long SeekTime;//seek
    public String VideoTitle;//视频title
    public String GroupTitle;//分组title,剧名
    public int CurrentQuality;//当前播的画质  0标清，1 高清，2 超清
    public String CurrentSegment;//当前集
    public long StartTime;//片头
    public long EndTime;//片尾
    public int ErrorId = 0;//错误码
    public String Cookie;//Cookie
    public String UserAgent;//User-Agent
    public String SkyRsId;//skyrs_id
    public int isLive = 0; //是否是直播流

    /**
     * Labels are added in the order standard, high, super and only for non-empty URLs, so a bean
     * with only HighUrl and SupreUrl yields a two-element array of the high and super labels.
     */
    public String getSourceList() {
        JSONArray list = new JSONArray();
        if (!TextUtils.isEmpty(NomalUrl)) {
            list.add("标清");
        }
        if (!TextUtils.isEmpty(HighUrl)) {

            list.add("高清");
        }
        if (!TextUtils.isEmpty(SupreUrl)) {

            list.add("超清");
        }
        return list.toString();
    }

    /**
     * Uses the same emptiness tests as getSourceList, so the count always equals that list's
     * length.
     */
    public int getSourceCount() {
        int count = 0;
        if (!TextUtils.isEmpty(NomalUrl)) {
            count++;
        }
        if (!TextUtils.isEmpty(HighUrl)) {
            count++;

        }
        if (!TextUtils.isEmpty(SupreUrl)) {
            count++;
        }
        return count;
    }

    /**
     * Any CurrentQuality other than 0, 1 or 2 falls back to the standard label; for example, 5
     * returns 标清.
     */
    public String getCurQuality() {
        String ret = "标清";
        if (CurrentQuality == 0) {
            ret = "标清";
        } else if (CurrentQuality == 1) {
            ret = "高清";
        } else if (CurrentQuality == 2) {
            ret = "超清";
        }
        return ret;
    }
}
