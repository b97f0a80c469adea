package com.torberel.tvpplayer.thirdparty.volley.base;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Request parameters, written as a query string or form body (URL-encoded UTF-8).
 */
public class TVPHttpParams {
    private List<BasicNameValuePair> params;

    public TVPHttpParams(List<BasicNameValuePair> params) {
        this.params = params;
    }

    /** name=value pairs joined by '&'. */
    public String getEncoded() {
        return URLEncodedUtils.format(params, "UTF-8");
    }
}
