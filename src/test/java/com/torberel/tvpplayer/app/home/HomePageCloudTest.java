package com.torberel.tvpplayer.app.home;

import static com.torberel.tvpplayer.StubCloud.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torberel.tvpplayer.MyApplication;
import com.torberel.tvpplayer.Phone;
import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.StubCloud;
import com.torberel.tvpplayer.app.player.TVPPlayerActivity;
import com.torberel.tvpplayer.thirdparty.volley.TVPUrls;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.ijk.media.widget.VideoView;

/** Jobs 11 and 12: the home screen updates the parser plugin and opens the campaign video. */
@RunWith(RobolectricTestRunner.class)
public class HomePageCloudTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pluginIsDownloadedCheckedAndKept() throws Exception {
        byte[] parser = Files.readAllBytes(Paths.get("target/native/libvideoparse.so"));
        cloud.put("store/libvideoparse-2.so", parser);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        waitFor(() -> "2".equals(MyApplication.getOldVertion()));
        // what videoparse loads at the next start
        File lib = new File(MyApplication.getSOPath(), "libvideoparse.so");
        assertArrayEquals(parser, Files.readAllBytes(lib.toPath()));

        // the store's file changed after its answer: the wrong MD5 downloads again until it matches
        cloud.put("store/libvideoparse-3.so", "not the parser");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(parser)));
        home.get().onTVPHttpResponse(TVPUrls.APP_STORE, "{\"data\":{\"soFileId\":1,\"fileVersion\":\"3\",\"MD5\":\""
                + md5 + "\",\"fileUrl\":\"http://api.tvpplayer.example.com/files/libvideoparse-3.so\",\"fileSize\":"
                + parser.length + ",\"remark\":\"\"}}", null);
        waitFor(() -> new File(MyApplication.getSOPath(), "libvideoparsetemp.so").exists());
        cloud.put("store/libvideoparse-3.so", parser);
        waitFor(() -> "3".equals(MyApplication.getOldVertion()));
        assertArrayEquals(parser, Files.readAllBytes(lib.toPath()));
        home.destroy();
    }

    @Test
    public void enabledCampaignOpensThePlayer() throws Exception {
        String table = "bmob/YOUR_BMOB_APP_KEY/ActivityInfo.json";
        String promo = "http://api.tvpplayer.example.com/files/promo.mp4";
        cloud.put("store/promo.mp4", new byte[7000]);
        cloud.put(table, "[{\"objectId\":\"a1\",\"url\":\"" + promo + "\",\"enable\":true}]");
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(TVPPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(promo, player[0].getStringExtra("url"));
        home.destroy();
        // the player opened with it plays it
        Phone phone = new Phone();
        phone.host.open(app, player[0]);
        phone.step();
        VideoView video = (VideoView) phone.host.top().findViewById(R.id.video_view);
        phone.until(() -> video.getDuration() == 7000 && video.isPlaying());
        phone.close();

        // a disabled row, then an empty table: nothing opens
        for (String rows : new String[] {"[{\"objectId\":\"a1\",\"url\":\"http://example.com/promo.mp4\",\"enable\":false}]", "[]"}) {
            cloud.put(table, rows);
            home = Robolectric.buildActivity(HomePageActivity.class).setup();
            StubCloud.settle();
            assertNull(shadowOf(app).getNextStartedActivity());
            home.destroy();
        }
    }
}
