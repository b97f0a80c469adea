/*
 * Serves HTTP/1.1 over a ServerSocket bound in the constructor: start launches one accept thread,
 * which gives each connection its own thread running serve, and stop closes the socket to end that
 * loop. serve parses the request line, headers and query string, passes them to the
 * RequestHandler, writes back its Response and closes the connection, so each connection carries
 * one request. theMimeTypes is a shared extension-to-type table filled once at class load.
 */
package com.torberel.tvpplayer.app.httpserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A small HTTP server: each request is handed to the RequestHandler and its Response written back.
 */
public class NanoHTTPDServer {
    public static final int DEFAULT_HTTPD_PORT = 8090;

    /**
     * File extension to MIME type.
     */
    public static Hashtable<String, String> theMimeTypes = new Hashtable<String, String>();

    static {
        // The tokens alternate extension and type and are paired two at a time below, so the
        // string must keep an even token count.
        String[] types = ("mp4 video/mp4 m4v video/mp4 3gp video/3gpp mkv video/x-matroska avi video/x-msvideo "
                + "flv video/x-flv ts video/mp2t m3u8 application/vnd.apple.mpegurl mp3 audio/mpeg m4a audio/mp4 "
                + "aac audio/aac wav audio/x-wav ogg audio/ogg flac audio/flac jpg image/jpeg jpeg image/jpeg "
                + "png image/png gif image/gif bmp image/bmp txt text/plain html text/html").split(" ");
        for (int i = 0; i < types.length; i += 2) {
            theMimeTypes.put(types[i], types[i + 1]);
        }
    }

    public interface RequestHandler {
        Response onRequest(String uri, String method, Properties header, Properties parms, Properties files);
    }

    private final ServerSocket mServerSocket;
    private final RequestHandler mHandler;
    private Thread mThread;

    /**
     * Binds the port at once, so a busy port throws here.
     */
    public NanoHTTPDServer(int port, RequestHandler handler) throws IOException {
        mServerSocket = new ServerSocket(port);
        mHandler = handler;
    }

    public synchronized void start() {
        // A second call returns without starting another thread; after stop the accept loop ends,
        // and calling start again does nothing.
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServerSocket.isClosed()) {
                    try {
                        final Socket socket = mServerSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "NanoHTTPD");
        mThread.start();
    }

    public void stop() {
        try {
            // Closing the socket makes the blocked accept throw, and isClosed then ends the loop;
            // connections already being served finish on their own threads.
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getServicePort() {
        return mServerSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // String.valueOf turns a null first line into "null", which splits to one token and is
            // dropped by the length check.
            String[] requestLine = String.valueOf(in.readLine()).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Properties header = new Properties();
            // Headers end at the first empty line or at end of stream; names are trimmed and
            // lower-cased, e.g. "Content-Length: 12" becomes content-length=12.
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    header.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String uri = requestLine[1];
            Properties parms = new Properties();
            int qmi = uri.indexOf('?');
            if (qmi >= 0) {
                // Each name=value pair is URL-decoded; pairs with no '=' or an empty name are
                // skipped, and a repeated name keeps its last value.
                for (String pair : uri.substring(qmi + 1).split("&")) {
                    int sep = pair.indexOf('=');
                    if (sep > 0) {
                        parms.put(URLDecoder.decode(pair.substring(0, sep), "UTF-8"),
                                URLDecoder.decode(pair.substring(sep + 1), "UTF-8"));
                    }
                }
                uri = uri.substring(0, qmi);
            }
            // The path is decoded only after the query is cut off, and the files argument is
            // always an empty Properties.
            Response r = mHandler.onRequest(URLDecoder.decode(uri, "UTF-8"), requestLine[0], header, parms, new Properties());
            sendResponse(socket.getOutputStream(), r);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendResponse(OutputStream out, Response r) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 " + r.status + "\r\n");
        sb.append("Content-Type: ").append(r.mimeType).append("\r\n");
        for (Enumeration<Object> e = r.header.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            sb.append(key).append(": ").append(r.header.getProperty(key)).append("\r\n");
        }
        // Every response closes the connection, so the client reads the body until the socket
        // ends.
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        if (r.data != null) {
            InputStream data = r.data;
            // A positive pending caps the bytes sent, e.g. pending 100 sends at most 100 bytes of
            // data; zero or less sends until the stream ends.
            long pending = r.pending > 0 ? r.pending : Long.MAX_VALUE;
            byte[] buffer = new byte[16 * 1024];
            int len;
            while (pending > 0 && (len = data.read(buffer, 0, (int) Math.min(buffer.length, pending))) > 0) {
                out.write(buffer, 0, len);
                pending -= len;
            }
            data.close();
        }
        out.flush();
    }
}
