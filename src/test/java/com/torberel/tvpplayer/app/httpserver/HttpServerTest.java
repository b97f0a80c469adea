/*
 * Checks the main service's HTTP server from outside, over loopback. Before each test, a ten-byte
 * file v.mkv is written to external storage, and MediaProvider is registered under the media
 * authority so that a media-store lookup for video 7 returns that file's path. TVPMainService is
 * then created and the port is read from the SkyHttpServer instance. Requests go through get: /r
 * looks items up by type and id and /p serves a path. Byte ranges, conditional requests and error
 * statuses are checked from response codes and headers.
 */
package com.torberel.tvpplayer.app.httpserver;

import static com.torberel.tvpplayer.AppStartTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.torberel.tvpplayer.app.service.TVPMainService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The media HTTP server of the main service. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    /**
     * Static because Robolectric creates MediaProvider itself, and its query reads the current
     * test's file from here.
     */
    static File video;
    ServiceController<TVPMainService> service;
    int port;
    /**
     * Ten bytes at indices 0 to 9, each byte's character equal to its own index, which makes the
     * range checks easy to read.
     */
    byte[] bytes = "0123456789".getBytes();

    /** The media store as the host would have it: video 7 is our file. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only a video query whose selection arguments include 7 gets a row; any other id
            // yields an empty cursor, which the test expects to become 404 for id 8.
            if (uri.getPath().contains("/video/") && Arrays.asList(args).contains("7")) {
                // A single value, the file's path, from which the server serves the item.
                c.addRow(new Object[]{video.getPath()});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // mkdirs makes sure the directory exists before the file is written into it.
        Environment.getExternalStorageDirectory().mkdirs();
        video = new File(Environment.getExternalStorageDirectory(), "v.mkv");
        FileOutputStream out = new FileOutputStream(video);
        out.write(bytes);
        out.close();
        // Registered under the media authority before the service is created.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        service = Robolectric.buildService(TVPMainService.class).create();
        // The server's port comes from its singleton; every URL in the tests is built on it.
        port = SkyHttpServer.getInstance(RuntimeEnvironment.getApplication()).getPort();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Returns an unopened connection after setting the optional header; the request goes out on
     * the first getResponseCode or stream read.
     */
    HttpURLConnection get(String path, String header, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        if (header != null) {
            c.setRequestProperty(header, value);
        }
        return c;
    }

    @Test
    public void mediaStoreItemIsServedWithItsTypeAndTag() throws Exception {
        HttpURLConnection c = get("/r?type=video&id=7", null, null);
        assertEquals(200, c.getResponseCode());
        // The type follows the .mkv extension.
        assertEquals("video/x-matroska", c.getContentType());
        assertEquals("bytes", c.getHeaderField("Accept-Ranges"));
        assertArrayEquals(bytes, read(c.getInputStream()));
        // A repeat request carrying the first response's ETag in If-None-Match is answered 304.
        assertEquals(304, get("/r?type=video&id=7", "If-None-Match", c.getHeaderField("ETag")).getResponseCode());
    }

    @Test
    public void rangesMissingFilesAndUnknownPathsGetTheirStatus() throws Exception {
        String p = "/p?path=" + video.getPath();
        // Range ends are inclusive: bytes=2-5 covers indices 2 to 5, four of the 10 bytes.
        HttpURLConnection part = get(p, "Range", "bytes=2-5");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
        assertEquals("2345", new String(read(part.getInputStream())));
        // An open end runs to the last byte, so 7- gives indices 7 to 9.
        HttpURLConnection rest = get(p, "Range", "bytes=7-");
        assertEquals(206, rest.getResponseCode());
        assertEquals("789", new String(read(rest.getInputStream())));
        // Start 10 equals the length, past the last index 9, so the answer is 416, with
        // Content-Range bytes 0-0/10 as this server reports it.
        HttpURLConnection past = get(p, "Range", "bytes=10-12");
        assertEquals(416, past.getResponseCode());
        assertEquals("bytes 0-0/10", past.getHeaderField("Content-Range"));

        assertEquals(404, get("/r?type=video&id=8", null, null).getResponseCode());
        assertEquals(404, get("/screenshot?name=none.jpg", null, null).getResponseCode());
        // /list with no parameters is a bad request.
        assertEquals(400, get("/list", null, null).getResponseCode());
        // a path outside external storage, such as the app's own files, is not served
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.mkv");
        // Same bytes in a different directory, so only the location decides the 403.
        Files.copy(video.toPath(), own.toPath());
        assertEquals(403, get("/p?path=" + own.getPath(), null, null).getResponseCode());
    }
}
