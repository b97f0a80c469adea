/*
 * Drives the home screen against a StubCloud rule that serves stored files and tables. The plugin
 * test stores a built parser library and lets the activity download it. It then feeds the activity
 * app-store answers directly through onTVPHttpResponse: one with empty data, one pointing at a
 * local server that sends wrong bytes, and one pointing at the stored right file, checking the
 * saved version and library after each. Another test checks that TimedProcess ends a command that
 * outruns its timeout. The campaign test fills the campaign table, captures the player intent the
 * home screen starts, plays it on a Phone, and then checks that a disabled row and an empty table
 * start nothing.
 */
package com.torberel.tvpplayer.app.home;

import static com.torberel.tvpplayer.StubCloud.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obbetia.base.util.process.TimedProcess;
import com.sun.net.httpserver.HttpServer;
import com.torberel.tvpplayer.MyApplication;
import com.torberel.tvpplayer.Phone;
import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.StubCloud;
import com.torberel.tvpplayer.app.player.TVPPlayerActivity;
import com.torberel.tvpplayer.thirdparty.volley.TVPUrls;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.ijk.media.widget.VideoView;

/** The home screen updates the parser plugin (its commands timed) and opens the campaign video. */
@RunWith(RobolectricTestRunner.class)
public class HomePageCloudTest {

    /**
     * Each test gets its own StubCloud; files and tables put into it before an activity is built
     * are what that activity's requests receive.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pluginIsDownloadedCheckedAndKept() throws Exception {
        // Real bytes of the built parser library, so the byte comparisons and the MD5 below are
        // made over the actual file.
        byte[] parser = Files.readAllBytes(Paths.get("target/native/libvideoparse.so"));
        cloud.put("store/libvideoparse-2.so", parser);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        // The update completes asynchronously, so the test polls until the saved version becomes
        // 2, the number in the stored file's name.
        waitFor(() -> "2".equals(MyApplication.getOldVertion()));
        // what videoparse loads at the next start
        File lib = new File(MyApplication.getSOPath(), "libvideoparse.so");
        assertArrayEquals(parser, Files.readAllBytes(lib.toPath()));

        // an answer that lacks its fields starts no download, and no thread dies of it
        Throwable[] died = new Throwable[1];
        // A default handler sees exceptions from any thread that has no handler of its own; the
        // one-element array lets the lambda record what it caught.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died[0] = e);
        home.get().onTVPHttpResponse(TVPUrls.APP_STORE, "{\"data\":{}}", null);
        // Lets pending work finish while the handler is still installed, so a late crash would
        // still be recorded.
        StubCloud.settle();
        // Restores the default so this handler does not reach later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(died[0]);

        // a file whose MD5 does not match the answer is downloaded again three times at most
        AtomicInteger gets = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the answer's URL is
        // built.
        HttpServer wrong = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wrong.createContext("/", x -> {
            gets.incrementAndGet();
            // Content length 14 is the byte count of the body written next.
            x.sendResponseHeaders(200, 14);
            x.getResponseBody().write("not the parser".getBytes());
            x.close();
        });
        wrong.start();
        // Hex MD5 of the right parser. Signum 1 keeps the BigInteger positive, and %032x pads to
        // 32 digits, so a digest whose first byte is 0x0a prints as 0a… and keeps its leading
        // zero.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(parser)));
        // Answer template whose %s is filled with a download URL at each use; version 3 is newer
        // than the saved 2, and the size and MD5 describe the right parser.
        String answer = "{\"data\":{\"soFileId\":1,\"fileVersion\":\"3\",\"MD5\":\"" + md5 + "\",\"fileUrl\":\"%s\",\"fileSize\":"
                + parser.length + ",\"remark\":\"\"}}";
        home.get().onTVPHttpResponse(TVPUrls.APP_STORE, String.format(answer, "http://127.0.0.1:" + wrong.getAddress().getPort() + "/libvideoparse-3.so"), null);
        // Waits for exactly eight requests to the wrong server, then settles, so any further
        // request would raise the count above eight before the assertion.
        waitFor(() -> gets.get() == 8);
        StubCloud.settle();
        wrong.stop(0);
        assertEquals(8, gets.get());
        // The failed downloads leave the saved version at 2.
        assertEquals("2", MyApplication.getOldVertion());
        // the store's right file is kept
        cloud.put("store/libvideoparse-3.so", parser);
        // Same answer, now with a URL the test expects the stub cloud to answer with the file just
        // stored.
        home.get().onTVPHttpResponse(TVPUrls.APP_STORE, String.format(answer, "http://api.tvpplayer.example.com/files/libvideoparse-3.so"), null);
        waitFor(() -> "3".equals(MyApplication.getOldVertion()));
        assertArrayEquals(parser, Files.readAllBytes(lib.toPath()));
        home.destroy();
    }

    @Test
    public void commandPastItsTimeoutIsStopped() throws Exception {
        // A command that would run for 30 seconds unless something stops it.
        Process sleep = Runtime.getRuntime().exec("sleep 30");
        TimedProcess timed = new TimedProcess(sleep);
        timed.setTimeoutSeconds(1);
        // With a one-second timeout, waitFor gives up with TimeoutException.
        assertThrows(TimeoutException.class, timed::waitFor);
        // The process ends within five seconds, long before its 30, which shows the timeout
        // stopped the command and did not merely abandon the wait.
        assertTrue(sleep.waitFor(5, TimeUnit.SECONDS));
    }

    @Test
    public void enabledCampaignOpensThePlayer() throws Exception {
        String table = "bmob/YOUR_BMOB_APP_KEY/ActivityInfo.json";
        String promo = "http://api.tvpplayer.example.com/files/promo.mp4";
        // The campaign video file holds 7000 zero bytes; the playback check below waits for a
        // duration of 7000.
        cloud.put("store/promo.mp4", new byte[7000]);
        // One enabled campaign row whose url is the promo address.
        cloud.put(table, "[{\"objectId\":\"a1\",\"url\":\"" + promo + "\",\"enable\":true}]");
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        Intent[] player = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array for the assertions and the later playback.
        waitFor(() -> (player[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TVPPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(promo, player[0].getStringExtra("url"));
        home.destroy();
        // the player opened with it plays it
        Phone phone = new Phone();
        // Opens the captured intent in the Phone's host, as if the home screen had started it.
        phone.host.open(app, player[0]);
        phone.step();
        VideoView video = (VideoView) phone.host.top().findViewById(R.id.video_view);
        // The wait ends only when the duration is 7000 and playback is running.
        phone.until(() -> video.getDuration() == 7000 && video.isPlaying());
        phone.close();

        // a disabled row, then an empty table: nothing opens
        for (String rows : new String[] {"[{\"objectId\":\"a1\",\"url\":\"http://example.com/promo.mp4\",\"enable\":false}]", "[]"}) {
            cloud.put(table, rows);
            home = Robolectric.buildActivity(HomePageActivity.class).setup();
            // Settling lets the campaign lookup finish, so any start it made would already be
            // queued when the next line checks.
            StubCloud.settle();
            assertNull(shadowOf(app).getNextStartedActivity());
            home.destroy();
        }
    }
}
