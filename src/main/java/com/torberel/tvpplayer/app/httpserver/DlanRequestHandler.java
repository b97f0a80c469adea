/*
 * Answers the embedded HTTP server's requests by serving media files. The URI picks how the file
 * path is found: /r looks up a MediaStore row by id and type, /p takes a path parameter, and
 * /screenshot maps a name through ScreenShot. /s yields no path, and any other URI gets 400. The
 * path is then vetted and checked for existence. The file is streamed whole with an ETag or, when
 * a Range header is present, as a byte range. Each stage runs only while res is null, so the first
 * error set is returned, and every response carries Accept-Ranges.
 */
package com.torberel.tvpplayer.app.httpserver;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.torberel.tvpplayer.util.ScreenShot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DlanRequestHandler implements NanoHTTPDServer.RequestHandler {
    private final static String SKY_PATH = "/tvvendor/";
    private final static String TRACE_TAG = "TRACE_DlanRequestHandler";
    private Context context;

    public DlanRequestHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public Response onRequest(String uri, String method, Properties header, Properties parms, Properties files) {
        Response res = null;
        File myFile = null;
        String filePath = null;
        Log.i("DlanRequestHandler", "onRequest GET uri " + uri);
        Log.i(TRACE_TAG, "GET uri " + uri);
        // The 400 is set, but control carries on. No lookup branch matches an unknown URI, and the
        // later stages skip because res is already set.
        if (!uri.equals("/s") && !uri.equals("/r") && !uri.equals("/p") && !uri.equals("/screenshot")) {
            res = new Response("400 Bad Request", "text/plain", "BADREQUEST: " + uri + " .");
        }

        if (!uri.equals("/s")) {
            String id;
            String type;
            if (uri.equals("/r")) {
                // Without a context the lookup is skipped and filePath stays null, which leads to
                // a 404.
                if (context != null) {
                    id = parms.getProperty("id");
                    type = parms.getProperty("type");
                    Cursor c;
                    // The _data column holds the file's path, and only the first matching row is
                    // read. An unknown or missing type or id leaves filePath null.
                    if (type != null && id != null && type.equals("image")) {
                        c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_id = ?", new String[]{id}, null);
                        if (c != null) {
                            if (c.moveToNext()) {
                                filePath = c.getString(0);
                            }
                            c.close();
                        }
                    } else if (type != null && id != null && type.equals("audio")) {
                        c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_id = ?", new String[]{id}, null);
                        if (c != null) {
                            if (c.moveToNext()) {
                                filePath = c.getString(0);
                            }
                            c.close();
                        }
                    } else if (type != null && id != null && type.equals("video")) {
                        c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_id = ?", new String[]{id}, null);
                        if (c != null) {
                            if (c.moveToNext()) {
                                filePath = c.getString(0);
                            }
                            c.close();
                        }
                    }

                    Log.i(TRACE_TAG, "get renderer res by id = " + id + ", type = " + type + ", value = " + filePath);
                }
            } else if (uri.equals("/p")) {
                id = parms.getProperty("path");
                type = parms.getProperty("type");
                Log.i("httpdebug", "path: " + id);
                // An empty or absent path leaves filePath null and so gives a 404.
                if (!TextUtils.isEmpty(id)) {
                    filePath = id;
                }
            } else if (uri.equals("/screenshot")) {
                id = parms.getProperty("name");
                Log.i("httpdebug", "name: " + id);
                // An empty or absent name likewise ends in a 404.
                if (!TextUtils.isEmpty(id)) {
                    filePath = ScreenShot.getPath(id);
                    Log.i("httpdebug", "path: " + filePath);
                }
            }
        }

        if (filePath == null) {
            // an unknown path already has its 400; a known one without a file gets 404
            res = res != null ? res : new Response("404 Not Found", "text/plain", "Error 404, file not found.");
        } else {
            myFile = new File(filePath);
        }

        if (res == null) {
            // the file asked for, and a path of /p stays inside external storage
            String path = filePath.trim().replace(File.separatorChar, '/');
            // A .. at either end, or a ../ segment, is refused. For /p the path must also begin
            // with the external storage directory plus a slash. With storage at /sdcard,
            // /sdcard/a.mp4 passes, but /sdcard2/a.mp4 fails because of the required slash.
            if (path.startsWith("..") || path.endsWith("..") || path.indexOf("../") >= 0
                    || uri.equals("/p") && !path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                res = new Response("403 Forbidden", "text/plain", "FORBIDDEN: Won't serve ../ or outside storage for security reasons.");
            }
        }

        // This covers a path that names nothing or names a directory.
        if (res == null && (myFile == null || !myFile.exists() || myFile.isDirectory())) {
            res = new Response("404 Not Found", "text/plain", "Error 404, file not found.");
            Log.i("DlanRequestHandler", "Error 404, file not found.");
        }

        try {
            Log.i("DlanRequestHandler", "res bbbbbbbbbb= " + res);
            if (res == null) {
                String mime = null;
                // The extension is taken from the canonical path and lower-cased. A name with no
                // dot, or an extension missing from theMimeTypes, gets application/octet-stream.
                int dot = myFile.getCanonicalPath().lastIndexOf('.');
                if (dot >= 0) {
                    mime = NanoHTTPDServer.theMimeTypes.get(myFile.getCanonicalPath().substring(dot + 1).toLowerCase());
                }

                if (mime == null) {
                    mime = "application/octet-stream";
                }

                // The tag is a hex hash of path, modification time and length, so changing the
                // file normally yields a new tag.
                String eTag = Integer.toHexString((myFile.getAbsolutePath() + myFile.lastModified() + myFile.length()).hashCode());
                long startFrom = 0L;
                long endAt = -1L;
                String range = header.getProperty("range");
                if (range != null) {
                    if (range.startsWith("bytes=")) {
                        range = range.substring("bytes=".length());
                        int minus = range.indexOf('-');

                        try {
                            // Only a range with a leading start number is parsed. For bytes=100-,
                            // startFrom becomes 100, then parsing the empty end throws and endAt
                            // stays -1, meaning end of file. For bytes=-500 the minus sits at 0,
                            // so nothing is parsed and the whole file goes out as a 206.
                            if (minus > 0) {
                                startFrom = Long.parseLong(range.substring(0, minus));
                                endAt = Long.parseLong(range.substring(minus + 1));
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }

                long fileLen = myFile.length();
                // Any Range header takes this branch, even one not starting with bytes=, which
                // then starts at 0.
                if (range != null && startFrom >= 0L) {
                    Log.i("DlanRequestHandler", "11111111111");
                    if (startFrom >= fileLen) {
                        Log.i("DlanRequestHandler", "22222222222");
                        res = new Response("416 Requested Range Not Satisfiable", "text/plain", "");
                        res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                        res.addHeader("ETag", eTag);
                    } else {
                        Log.i("DlanRequestHandler", "33333333333");
                        // For example, a 1000-byte file with bytes=100-199 gives newLen 100 and
                        // Content-Range bytes 100-199/1000. An end of 5000, or no end, is clamped
                        // to 999.
                        if (endAt < 0L || endAt >= fileLen) {
                            endAt = fileLen - 1L;
                        }

                        long newLen = endAt - startFrom + 1L;
                        // A start past the end, as in bytes=500-100 on that file, gives -399 and
                        // so a zero-length body.
                        if (newLen < 0L) {
                            newLen = 0L;
                        }

                        long dataLen = newLen;
                        // available reports the range length rather than the bytes left in the
                        // file. skip moves the stream to the range start before the Response gets
                        // it.
                        FileInputStream fis = new FileInputStream(myFile) {
                            @Override
                            public int available() throws IOException {
                                Log.i("DlanRequestHandler", "444444444444");
                                return (int) dataLen;
                            }
                        };
                        fis.skip(startFrom);
                        res = new Response("206 Partial Content", mime, fis, newLen);
                        res.addHeader("Content-Length", "" + newLen);
                        res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                        res.addHeader("ETag", eTag);
                        Log.i("DlanRequestHandler", "5555555555555");
                    }
                } else {
                    Log.i("DlanRequestHandler", "666666666666666");
                    // A matching If-None-Match returns 304 with an empty body; header names are
                    // read in lower case here.
                    if (eTag.equals(header.getProperty("if-none-match"))) {
                        Log.i("DlanRequestHandler", "777777777");
                        res = new Response("304 Not Modified", mime, "");
                    } else {
                        Log.i("DlanRequestHandler", "888888888");
                        FileInputStream fis = new FileInputStream(myFile);
                        // pending is the stream's available count when opened, while
                        // Content-Length uses the file length.
                        res = new Response("200 OK", mime, fis, fis.available());
                        res.addHeader("Content-Length", "" + fileLen);
                        res.addHeader("ETag", eTag);
                    }
                }
            }
        } catch (IOException e) {
            Log.i("DlanRequestHandler", "ioe = " + e.toString());
            // Any read failure, such as resolving the canonical path or opening the file, becomes
            // a 403.
            res = new Response("403 Forbidden", "text/plain", "FORBIDDEN: Reading file failed.");
        }

        // res is set here on every path, since each branch above assigns one.
        res.addHeader("Accept-Ranges", "bytes");
        Log.i("DlanRequestHandler", "res = " + res.status);
        return res;
    }
}
