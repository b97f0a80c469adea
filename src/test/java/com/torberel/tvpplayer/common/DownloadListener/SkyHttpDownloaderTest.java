package com.torberel.tvpplayer.common.DownloadListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torberel.tvpplayer.StubCloud;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloader under the plugin update: the name it gives the file, and resuming a download. */
@RunWith(RobolectricTestRunner.class)
public class SkyHttpDownloaderTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private final List<String> finished = new ArrayList<>();
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");

    private SkyHttpDownloader downloader(String name) {
        SkyHttpDownloader d = new SkyHttpDownloader(new SkyDownloadListener() {
            public void onStarted(String path) {
            }

            public void onDownloaded(float done, float total) {
            }

            public void onFinished(String path) {
                finished.add(path);
            }

            public void onFailed(String message) {
                finished.add(message);
            }
        });
        d.setDownloadPath(dir.getPath());
        d.setDownloadUrl("http://api.tvpplayer.example.com/files/libvideoparse-3.so");
        d.setDownloadFileName(name);
        return d;
    }

    @Test
    public void namesTheFileAndResumesFromTheRecord() throws Exception {
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, 1000, 3000, (byte) 7);
        cloud.put("store/libvideoparse-3.so", bytes);

        // a name that is not a plain file name is refused: the served name stays
        downloader("bad name").download();
        File served = new File(dir, "libvideoparse-3.so");
        assertEquals(served.getPath(), finished.remove(0));
        assertArrayEquals(bytes, Files.readAllBytes(served.toPath()));
        // a plain name takes the served name's suffix, and no record is left
        downloader("plugin").download();
        assertEquals(new File(dir, "plugin.so").getPath(), finished.remove(0));
        assertFalse(new File(dir, "libvideoparse-3.so_record.txt").exists());

        // an interrupted download left the first bytes and the record of its name: resume asks for the rest
        Files.write(served.toPath(), Arrays.copyOf(bytes, 1000));
        SkyRecordInfo record = new SkyRecordInfo();
        record.fileName = "plugintemp";
        RecordDownInfo.writeRecord(served.getPath(), record.toString());
        downloader(null).resume();
        File resumed = new File(dir, "plugintemp.so");
        assertEquals(resumed.getPath(), finished.remove(0));
        assertArrayEquals(bytes, Files.readAllBytes(resumed.toPath()));
        assertFalse(new File(dir, "libvideoparse-3.so_record.txt").exists());

        // a server that ignores the range answers 200: the whole file replaces the part held;
        // one that drops the connection at the range request is a failure
        AtomicInteger asked = new AtomicInteger();
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/", x -> {
            if (x.getRequestURI().getPath().startsWith("/cut") && asked.incrementAndGet() > 2) {
                throw new IOException("dropped");
            }
            x.sendResponseHeaders(200, bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        whole.start();
        String url = "http://127.0.0.1:" + whole.getAddress().getPort();
        Files.write(served.toPath(), Arrays.copyOf(bytes, 1000));
        SkyHttpDownloader d = downloader(null);
        d.setDownloadUrl(url + "/libvideoparse-3.so");
        d.resume();
        assertEquals(served.getPath(), finished.remove(0));
        assertArrayEquals(bytes, Files.readAllBytes(served.toPath()));
        Files.write(served.toPath(), Arrays.copyOf(bytes, 1000));
        d.setDownloadUrl(url + "/cut/libvideoparse-3.so");
        d.resume();
        whole.stop(0);
        assertTrue(finished.remove(0).contains("Exception"));
    }
}
