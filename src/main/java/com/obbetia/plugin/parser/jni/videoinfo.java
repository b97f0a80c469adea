/*
 * Mutable result record returned by the native getParse call in videoparse. Its public fields hold
 * URLs, titles, ids, time values and request header strings, and toString prints every instance
 * field on one line.
 */
package com.obbetia.plugin.parser.jni;

public class videoinfo {

    public String HighUrl;
    public String NomalUrl;
    public String SupreUrl;
    public String ParsedUrl;
    public String VideoTitle;
    public String GroupTitle;
    public String UnParseUrl;
    public int CurrentQuality;
    public String Source;
    public String SkyRsId;
    public String CurrentSegment;
    public String VideoId;
    public long SeekTime;
    /**
     * Starts at 0, so an object whose creator never assigns it reports 0.
     */
    public int ErrorId = 0;
    /**
     * Three fixed int codes 0, 1 and 2; nothing in this class checks CurrentQuality against them.
     */
    public static final int LD = 0;
    public static final int HD = 1;
    public static final int SD = 2;
    public String UserAgent;
    public String Cookie;
    public long StartTime;
    public long EndTime;

    /**
     * Kept as an int rather than a boolean, and it defaults to 0.
     */
    public int isLive = 0;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric ones are not, so a null string
        // shows as HighUrl='null'.
        return "videoinfo{" +
                "HighUrl='" + HighUrl + '\'' +
                ", NomalUrl='" + NomalUrl + '\'' +
                ", SupreUrl='" + SupreUrl + '\'' +
                ", ParsedUrl='" + ParsedUrl + '\'' +
                ", VideoTitle='" + VideoTitle + '\'' +
                ", GroupTitle='" + GroupTitle + '\'' +
                ", UnParseUrl='" + UnParseUrl + '\'' +
                ", CurrentQuality=" + CurrentQuality +
                ", Source='" + Source + '\'' +
                ", SkyRsId='" + SkyRsId + '\'' +
                ", CurrentSegment='" + CurrentSegment + '\'' +
                ", VideoId='" + VideoId + '\'' +
                ", SeekTime=" + SeekTime +
                ", ErrorId=" + ErrorId +
                ", UserAgent='" + UserAgent + '\'' +
                ", Cookie='" + Cookie + '\'' +
                ", StartTime=" + StartTime +
                ", EndTime=" + EndTime +

                ", isLive=" + isLive +
                '}';
    }


}
