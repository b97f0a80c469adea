package com.torberel.tvpplayer.thirdparty.volley.base;

import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
        StringBuilder sb = new StringBuilder();
        try {
            for (BasicNameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
