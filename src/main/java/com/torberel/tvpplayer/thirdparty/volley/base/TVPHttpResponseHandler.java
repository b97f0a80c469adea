package com.torberel.tvpplayer.thirdparty.volley.base;

import com.torberel.tvpplayer.thirdparty.volley.TVPUrls;

/**
 * Receives the answers of TVPHttp, on the main thread.
 */
public interface TVPHttpResponseHandler {

    void onTVPHttpResponse(TVPUrls urls, String result, Object extra);

    /**
     * @param errorCauseCode the HTTP status code, or "" when there was no answer
     */
    void onTVPHttpError(TVPUrls urls, String errMsg, String errorCauseCode);
}
