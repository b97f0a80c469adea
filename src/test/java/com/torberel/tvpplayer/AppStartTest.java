/*
 * Checks app start-up in Robolectric. The application must register itself as the singleton and
 * run its init, the home screen must inflate its views and start TVPMainService, and the service's
 * HTTP server must stream a local file over real loopback sockets. get and read are small public
 * helpers for talking to that server.
 */
package com.torberel.tvpplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.torberel.tvpplayer.app.home.HomePageActivity;
import com.torberel.tvpplayer.app.httpserver.SkyHttpServer;
import com.torberel.tvpplayer.app.service.TVPMainService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The application starts, the home screen opens and the main service serves files. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Opens a plain connection to the loopback address. No request is sent until a response method
     * such as getResponseCode is called.
     */
    public static HttpURLConnection get(int port, String pathAndQuery) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
    }

    /**
     * Reads the stream to its end into memory. The caller closes nothing here.
     */
    public static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at end of stream, which ends the loop. A non-empty buffer never gets 0
        // from a blocking read.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void appStartsHomeOpensAndMainServiceServesFiles() throws Exception {
        // The sandbox creates the application before the test, so its own instance must be the one
        // the static getter returns.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // init ran: the analytics agent was set up
        assertEquals("setDebugMode false", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);

        // setup drives the activity through create, start and resume, which is when the service
        // start is recorded.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.qr_iv));
        assertNotNull(home.findViewById(R.id.dot_loading_view));
        // Only the first recorded service start is checked, so it must be TVPMainService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TVPMainService.class.getName(), started.getComponent().getClassName());

        // Only create is called on the service. The server's port is then looked up through its
        // app-wide instance.
        ServiceController<TVPMainService> service = Robolectric.buildService(TVPMainService.class, started).create();
        try {
            // The sandbox's external storage folder may not exist yet, so it is made before the
            // file is written.
            Environment.getExternalStorageDirectory().mkdirs();
            File file = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
            byte[] bytes = "some video bytes".getBytes("UTF-8");
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            int port = SkyHttpServer.getInstance(app).getPort();

            // The path is URL-encoded, so its slashes reach the server as one query value.
            HttpURLConnection ok = get(port, "/p?path=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
            assertEquals(200, ok.getResponseCode());
            // The type expected for the file's .mp4 extension.
            assertEquals("video/mp4", ok.getContentType());
            assertArrayEquals(bytes, read(ok.getInputStream()));

            // The same path with ".gone" added names no file, so the server must answer 404.
            HttpURLConnection missing = get(port, "/p?path=" + URLEncoder.encode(file.getAbsolutePath() + ".gone", "UTF-8"));
            assertEquals(404, missing.getResponseCode());
        } finally {
            // Destroyed in finally, so the service is torn down even when an assertion fails.
            service.destroy();
        }
    }
}
