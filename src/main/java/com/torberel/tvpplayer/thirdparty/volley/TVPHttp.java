/*
 * Sends GET and POST string requests to the app store server on a Volley queue and hands each
 * answer or error, with the TVPUrls it was for, back to the one handler given at creation. Every
 * request is tagged with its TVPHttp instance, so destroy can cancel all of that instance's
 * pending requests before it stops the queue.
 */
package com.torberel.tvpplayer.thirdparty.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torberel.tvpplayer.thirdparty.volley.base.TVPHttpParams;
import com.torberel.tvpplayer.thirdparty.volley.base.TVPHttpResponseHandler;

import java.nio.charset.StandardCharsets;

/**
 * Requests to the vendor's server on a Volley queue; each answer or error goes to the handler.
 */
public class TVPHttp {
    /**
     * Made once per instance in the constructor and stopped by destroy.
     */
    private RequestQueue queue;
    private TVPHttpResponseHandler handler;

    private TVPHttp(TVPHttpResponseHandler handler) {
        this.handler = handler;
        // The handler must also be a Context, or this cast throws ClassCastException. The queue is
        // built on the application context, not on the handler itself.
        queue = Volley.newRequestQueue(((Context) handler).getApplicationContext());
    }

    /**
     * @param handler a Context (the activity) that handles the answers
     */
    public static TVPHttp create(TVPHttpResponseHandler handler) {
        return new TVPHttp(handler);
    }

    /** GET with the params as query string. */
    public void get(TVPUrls urls, TVPHttpParams params) {
        // The URL is the path, then "?", then the encoded pairs. With an empty list it ends in a
        // bare "?"; with name=a b it ends in "?name=a+b".
        Request<String> request = new StringRequest(Request.Method.GET,
                urls.getUrl() + "?" + params.getEncoded(), listener(urls), errorListener(urls));
        // Tagging with this lets destroy cancel exactly the requests made through this instance.
        request.setTag(this);
        queue.add(request);
    }

    /** POST with the params as form body. */
    public void post(TVPUrls urls, final TVPHttpParams params) {
        Request<String> request = new StringRequest(Request.Method.POST,
                urls.getUrl(), listener(urls), errorListener(urls)) {
            @Override
            public byte[] getBody() {
                // The encoded pairs are sent as UTF-8 bytes, under Volley's default
                // form-urlencoded content type.
                return params.getEncoded().getBytes(StandardCharsets.UTF_8);
            }
        };
        request.setTag(this);
        queue.add(request);
    }

    public void destroy() {
        // Cancelling comes before stopping, so queued requests of this instance are dropped rather
        // than left waiting.
        queue.cancelAll(this);
        queue.stop();
    }

    private Response.Listener<String> listener(final TVPUrls urls) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A success always passes null as the extra argument.
                handler.onTVPHttpResponse(urls, response, null);
            }
        };
    }

    private Response.ErrorListener errorListener(final TVPUrls urls) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP answer came, as on a timeout or with no
                // connection, so the code is ""; a 404 answer gives "404".
                String code = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "";
                handler.onTVPHttpError(urls, error.toString(), code);
            }
        };
    }
}
