/*
 * Holds one HTTP reply: status text, MIME type, a body stream with its byte count in pending, and
 * extra headers. The text constructor encodes the body as UTF-8 and leaves pending at 0. The
 * default constructor gives 200 OK with no body.
 */
package com.torberel.tvpplayer.app.httpserver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class Response {
    public String status;
    public String mimeType;
    public InputStream data;
    public long pending = 0L;
    public Properties header = new Properties();

    public Response() {
        this.status = "200 OK";
    }

    public Response(String status, String mimeType, InputStream data, long pending) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
        this.pending = pending;
    }

    public Response(String status, String mimeType, String txt) {
        this.status = status;
        this.mimeType = mimeType;

        try {
            this.data = new ByteArrayInputStream(txt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void addHeader(String name, String value) {
        // Adding the same name again replaces its earlier value.
        this.header.put(name, value);
    }
}
