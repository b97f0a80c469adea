/*
 * Exercises PlayerPresenter directly, with a VideoView attached to an activity window. An
 * IPlayerActivity turns each callback into a string in events, so their order can be asserted as a
 * list. One test walks statuses through local play, an unplayable picture, and a source switch
 * before and after parsed play. The other checks the play-data and play-time notices the presenter
 * sends to a connected Phone while idle, playing and paused.
 */
package com.torberel.tvpplayer.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obbetia.plugin.parser.jni.videoinfo;
import com.torberel.tvpplayer.Phone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.widget.VideoView;

/** The presenter's statuses and the play data it reports, which pushed play and commands rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPresenterTest {
    Phone phone;
    VideoView vv;
    PlayerPresenter presenter;
    /**
     * Entries are a mode name, a status followed by a space and its extra when the extra is
     * neither null nor empty, or a buffer status with its percent.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        vv = new VideoView(phone.app);
        // the presenter posts to the view, which runs posts once it is in a window
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(vv);
        // Loading tips and handler messages are ignored; only modes, statuses and buffer events
        // are recorded.
        presenter = new PlayerPresenter(phone.app, new IPlayerActivity() {
            @Override
            public void playMode(PlayerMode mode) {
                events.add(mode.toString());
            }

            @Override
            public void onPlayerStatus(PlayerStatus status, Object extra) {
                // Example: PLAY with extra a records PLAY a, and START with extra 0 records START
                // 0.
                events.add(status + (extra == null || "".equals(extra) ? "" : " " + extra));
            }

            @Override
            public void onBuffer(BufferStatus status, int percent) {
                events.add(status + " " + percent);
            }

            @Override
            public void updateLoadingTip(String tip) {
            }

            @Override
            public void sendHandlerEmptyMsg(int what) {
            }
        }, vv);
    }

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void statusesComeInOrderAndBufferingIsReportedOnlyWhileItLasts() throws Exception {
        // A local video of 30000 named a; the helper builds the same JSON a phone pushes.
        presenter.getReady(PlayerTest.play(phone.media("a.mp4", 30000).getPath(), "MEDIA_VIDEO", "a", "0"));
        phone.until(() -> vv.isPlaying());
        // The first six events must be exactly these, in this order.
        assertEquals("[STOP, LOADING, VIDEO, LOADING, PLAY a, START 0]", events.subList(0, 6).toString());
        // Buffering ends at 100 immediately before PREPARED.
        assertEquals("END 100", events.get(events.indexOf("PREPARED") - 1));
        // Between the opening six and the first END 100, only buffer progress events may appear,
        // each starting with LOADDING, the name as that status has it.
        for (String e : events.subList(6, events.indexOf("END 100"))) {
            assertTrue(e, e.startsWith("LOADDING "));
        }

        events.clear();
        // A picture given as play media stops the current play and reports ERROR, nothing more.
        presenter.getReady(PlayerTest.play(phone.media("p.jpg", 10).getPath(), "MEDIA_PICTURE", "p", "0"));
        assertEquals("[STOP, ERROR]", events.toString());

        events.clear();
        presenter.switchSource("高清");
        assertTrue(events.isEmpty()); // nothing was parsed, nothing to switch

        // A parsed result with two qualities; the wait for 40000 shows that the higher URL is the
        // one played.
        videoinfo info = new videoinfo();
        info.NomalUrl = phone.media("ld.mp4", 30000).getPath();
        info.HighUrl = phone.media("hd.mp4", 40000).getPath();
        info.VideoTitle = "T";
        presenter.getStart(info);
        phone.until(() -> vv.getDuration() == 40000 && vv.isPlaying());
        events.clear();
        presenter.switchSource("蓝光");
        phone.step();
        // After the switch, only STOP and CHANGE_SOURCE with the chosen name arrive, and the view
        // is no longer playing.
        assertEquals("[STOP, CHANGE_SOURCE 蓝光]", events.toString());
        assertFalse(vv.isPlaying());
    }

    @Test
    public void playDataCarriesOnlyTheTypeWhenIdleAndTheParsedTitleWhenParsed() throws Exception {
        // Connects the phone so the presenter's notices reach it.
        phone.connect();
        presenter.notifyClientPlayData();
        // Idle data is exactly the type -1; the predicate skips any notice that carries a resource
        // name.
        assertEquals("{\"type\":-1}", phone.notice("SKY_INFO_GET_PLAYDATA", p -> !p.contains("resourceName")));

        videoinfo info = new videoinfo();
        info.NomalUrl = phone.media("ld.mp4", 30000).getPath();
        // SupreUrl, at 40000, is the one the wait below expects to be played instead of NomalUrl.
        info.SupreUrl = phone.media("sd.mp4", 40000).getPath();
        info.VideoTitle = "T";
        info.UnParseUrl = "http://tv.example/page";
        presenter.getStart(info);
        phone.until(() -> vv.getDuration() == 40000 && vv.isPlaying());
        presenter.notifyClientPlayData();
        // Waits for the notice reporting isPlaying true, skipping any sent before playback began.
        JSONObject data = new JSONObject(phone.notice("SKY_INFO_GET_PLAYDATA", p -> p.contains("\"isPlaying\":true")));
        assertEquals(-1, data.getInt("type")); // getStart sets no media type
        assertEquals("T", data.getString("resourceName"));
        assertEquals("http://tv.example/page", data.getString("resourceUrl"));
        // Two URLs were set, so there are two sources.
        assertEquals(2, data.getInt("sourceCount"));
        assertTrue(data.getInt("curTime") <= data.getInt("totalTime"));

        presenter.notifyClientPlayTime();
        // Play time is reported as position/total, here ending in the 40000 total.
        phone.notice("SKY_INFO_PLAYER_SEEK", p -> p.endsWith("/40000"));
        vv.pause();
        // Asked again while paused; the last assertion expects no time notice from this call.
        presenter.notifyClientPlayTime();
        presenter.notifyClientPlayData();
        phone.notice("SKY_INFO_GET_PLAYDATA", p -> p.contains("\"isPausing\":true"));
        assertTrue(phone.receive(1000, "SKY_INFO_PLAYER_SEEK") == null); // no time while paused
    }
}
