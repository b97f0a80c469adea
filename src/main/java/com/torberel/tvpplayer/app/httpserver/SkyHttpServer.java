/*
 * Keeps one process-wide HTTP server that serves files through DlanRequestHandler. startHttpServer
 * creates the server on the first port whose construction does not throw IOException, trying the
 * default port and the next 19, then starts it. stopHttpServer stops the server and drops it, so
 * the next start searches the ports again. A start while a server exists only calls start on it
 * again.
 */
package com.torberel.tvpplayer.app.httpserver;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class SkyHttpServer {
    
    private static SkyHttpServer mInstance;
    private NanoHTTPDServer httpdServer;
    DlanRequestHandler requestHandler;
    private Context mContext;

    
    private SkyHttpServer(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept, and any context passed later is ignored.
     */
    public static SkyHttpServer getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SkyHttpServer(context);
        }

        return mInstance;
    }

    public void startHttpServer() {
        if (httpdServer == null) {
            int port = NanoHTTPDServer.DEFAULT_HTTPD_PORT;
            requestHandler = new DlanRequestHandler(mContext);

            // 循环检测可用port
            for (int i = 0; i < 20; i++) {
                httpdServer = createHttpServer(port + i, requestHandler);
                if (httpdServer != null) {
                    Log.i("httpdebug", "port:" + port);
                    break;
                }
            }
            
            // If all 20 ports fail, httpdServer stays null and nothing starts.
            if (httpdServer != null) {
                httpdServer.start();
            }
        } else {
            httpdServer.start();
        }
    }

    private NanoHTTPDServer createHttpServer(int port, DlanRequestHandler requestHandler) {
        NanoHTTPDServer tmpHttpdServer = null;
        try {
            tmpHttpdServer = new NanoHTTPDServer(port, requestHandler);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return tmpHttpdServer;
    }

    /**
     * This needs a server from startHttpServer; after stopHttpServer or a failed start,
     * httpdServer is null.
     */
    public int getPort() {
        return httpdServer.getServicePort();
    }

    public void stopHttpServer() {
        if (httpdServer != null) {
            httpdServer.stop();
            // Clearing the field makes the next startHttpServer build a new server and handler.
            httpdServer = null;
        }
    }
}
