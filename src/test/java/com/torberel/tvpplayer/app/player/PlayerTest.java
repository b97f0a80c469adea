/*
 * Plays the role of a phone against the running app. setUp starts TVPMainService, and each test
 * sends commands with Phone.command, then waits for the app's answers with Phone.notice or for a
 * state with Phone.until. push sends a play command and returns the player once its video reaches
 * state 3, which the tests treat as playing; playData asks for the play data and waits for a
 * matching answer. The tests cover local, online-parsed and audio pushes, and playback commands.
 * They also cover volume and mute through commands, settings and remote keys, and a screenshot
 * fetched over HTTP and checked pixel by pixel with assertColor.
 */
package com.torberel.tvpplayer.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.torberel.tvpplayer.Phone;
import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.app.home.HomePageActivity;
import com.torberel.tvpplayer.app.service.TVPMainService;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.host.AppHost;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEChangSettingEvent;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.widget.VideoView;

/** Remote keys, push play, player commands and screenshots, as a phone sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.KeyInjection.class)
public class PlayerTest {
    Phone phone;
    /**
     * Device singleton whose volume, mute and address the tests read and set directly.
     */
    TVPDevice device;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        device = TVPDevice.getInstance(phone.app);
        // Started first, so the app is ready before any of the phone's commands are sent.
        phone.app.startService(new Intent(phone.app, TVPMainService.class));
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * Package-visible and static so the presenter test builds the same play JSON; every field is a
     * string, isOnline included.
     */
    static String play(String url, String mediaType, String name, String isOnline) throws Exception {
        return new JSONObject().put("url", url).put("mediaType", mediaType).put("name", name)
                .put("isOnline", isOnline).toString();
    }

    /** Pushes the media and waits until the player plays it. */
    TVPPlayerActivity push(String url, String mediaType, String name, String isOnline) throws Exception {
        phone.command("SKY_COMMAND_PLAYER_PLAY", play(url, mediaType, name, isOnline));
        // State 3 is what this wait treats as playing; the pause test waits for 4.
        phone.until(() -> phone.host.top() instanceof TVPPlayerActivity && video().getCurState() == 3);
        return (TVPPlayerActivity) phone.host.top();
    }

    VideoView video() {
        return (VideoView) phone.host.top().findViewById(R.id.video_view);
    }

    /** Asks for the play data and waits for the answer in which key has the value. */
    JSONObject playData(String key, Object value) throws Exception {
        phone.command("SKY_INFO_GET_PLAYDATA", "");
        // opt returns the raw JSON value and equals needs the same type: playData("type", -1)
        // boxes -1 as an Integer and matches only a number -1, while isPlaying needs the Boolean
        // true.
        return new JSONObject(phone.notice("SKY_INFO_GET_PLAYDATA", p -> value.equals(new JSONObject(p).opt(key))));
    }

    @Test
    public void pushedVideoOpensThePlayerPlaysItAndClosesAtTheEnd() throws Exception {
        // opening an activity here runs its animations, so the clock jumps some seconds
        TVPPlayerActivity player = push(phone.media("clip.mp4", 8000).getPath(), "MEDIA_VIDEO", "clip", "0");
        // The duration matches the 8000 the clip was made with.
        assertEquals(8000, video().getDuration());
        TextView title = (TextView) player.findViewById(R.id.playerBar).findViewById(R.id.tvTitle);
        assertEquals("clip", title.getText().toString());
        JSONObject data = playData("isPlaying", true);
        assertEquals("clip", data.getString("resourceName"));
        // A local video reports type 0.
        assertEquals(0, data.getInt("type"));
        // Waits through the 8000 clip for the player to close itself.
        phone.until(player::isFinishing);
        // Once closed, the play data is back to the idle type -1.
        playData("type", -1);
    }

    @Test
    public void onlinePushPlaysTheBestParsedQualityAndSwitchesSourceFromThePosition() throws Exception {
        File low = phone.media("low.mp4", 8000);
        File high = phone.media("high.mp4", 9000);
        // The online page carries the two files' paths as its ld and sd parameters, plus a title,
        // each URL-encoded so the paths survive as query values.
        String page = "http://tv.example/show/page.html?ld=" + URLEncoder.encode(low.getPath(), "UTF-8")
                + "&sd=" + URLEncoder.encode(high.getPath(), "UTF-8") + "&title=" + URLEncoder.encode("第一集", "UTF-8");
        // An online push with an empty name, so the title must come from the parsed page.
        push(page, "MEDIA_VIDEO", "", "1");
        // 9000 is the sd file, so the higher of the two qualities plays.
        assertEquals(9000, video().getDuration());
        JSONObject data = playData("resourceName", "第一集");
        assertEquals(page, data.getString("resourceUrl"));
        assertEquals(2, data.getInt("sourceCount"));
        // sourceList is a JSON array inside a string; parsing and re-serialising both sides
        // compares content, not spacing.
        assertEquals(new JSONArray("[\"标清\",\"超清\"]").toString(), new JSONArray(data.getString("sourceList")).toString());

        // Plays at least half a second, so the carried-over position can be checked.
        phone.until(() -> video().getCurrentPosition() >= 500);
        phone.command("SKY_COMMAND_DONGLE_SWITCH_SOURCE", "标清");
        // The 8000 duration shows that the ld file now plays, and the position check that follows
        // shows it resumed where the other left off, not from zero.
        phone.until(() -> video().getDuration() == 8000 && video().getCurState() == 3);
        assertTrue(video().getCurrentPosition() >= 500);
        playData("currentSource", "标清");
    }

    @Test
    public void audioPushShowsTheMusicViewReplaysInTheOpenPlayerAndABadAddressClosesIt() throws Exception {
        TVPPlayerActivity player = push(phone.media("song.mp3", 8000).getPath(), "MEDIA_AUDIO", "song", "0");
        View music = player.findViewById(R.id.musicPlayerView);
        phone.until(() -> music.getVisibility() == View.VISIBLE);
        assertEquals("song", ((TextView) music.findViewById(R.id.tvTitle)).getText().toString());
        // Audio reports type 1.
        assertEquals("song", playData("type", 1).getString("resourceName"));

        // A second push while the player is open plays in the same activity instance, as
        // assertSame checks.
        phone.command("SKY_COMMAND_PLAYER_PLAY", play(phone.media("next.mp4", 9000).getPath(), "MEDIA_VIDEO", "next", "0"));
        phone.until(() -> video().getDuration() == 9000);
        assertSame(player, phone.host.top());

        // This path was never written, so loading fails.
        phone.command("SKY_COMMAND_PLAYER_PLAY", play(new File(phone.app.getFilesDir(), "gone.mp4").getPath(), "MEDIA_VIDEO", "gone", "0"));
        phone.until(player::isFinishing);
        // The player closes and this is the last toast shown.
        assertEquals("加载出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneCommandsPauseSeekSetVolumeAndMuteAndGetPlayTimes() throws Exception {
        TVPPlayerActivity player = push(phone.media("film.mp4", 9000).getPath(), "MEDIA_VIDEO", "film", "0");
        phone.command("SKY_COMMAND_PLAYER_PAUSE_OR_RESUME", "");
        // State 4 is the paused state this wait looks for.
        phone.until(() -> video().getCurState() == 4);
        playData("isPausing", true);
        // The seek target is sent as plain text.
        phone.command("SKY_COMMAND_PLAYER_SEEK", "3000");
        phone.until(() -> video().getCurState() == 3 && video().getCurrentPosition() >= 3000);
        // The seek notice is position/total; the part before the slash must be at least the seek
        // target, and the total must be 9000.
        phone.notice("SKY_INFO_PLAYER_SEEK", t -> t.endsWith("/9000") && Integer.parseInt(t.split("/")[0]) >= 3000);

        // Volume is sent as a JSON object holding a number.
        phone.command("SKY_COMMAND_SET_VOLUME", "{\"volumeValue\":40}");
        phone.until(() -> device.getVolume() == 40);
        // a volume that is no number leaves the volume as it is
        player.onEventMainThread(new DEChangSettingEvent("{\"config\":\"SKY_CFG_TV_VOLUME\",\"value\":\"loud\"}"));
        assertEquals(40, device.getVolume());
        // The same setting by command, with the value as a numeric string.
        phone.command("changeSetting", "{\"config\":\"SKY_CFG_TV_VOLUME\",\"value\":\"60\"}");
        phone.until(() -> device.getVolume() == 60);
        // Mute through the settings path, with the on mode as the value.
        phone.command("changeSetting", "{\"config\":\"SKY_CFG_TV_AUDIO_MUTE\",\"value\":\"SKY_CFG_TV_ON_MODE\"}");
        phone.until(device::isMute);
        phone.command("SKY_COMMAND_SET_UNMUTE", "");
        phone.until(() -> !device.isMute());

        // Stopping closes the player.
        phone.command("SKY_COMMAND_PLAYER_STOP", "");
        phone.until(player::isFinishing);
    }

    @Test
    public void remoteKeysReachTheForegroundAppAndSetTheVolumeInThePlayer() throws Exception {
        push(phone.media("show.mp4", 20000).getPath(), "MEDIA_VIDEO", "show", "0");
        device.setVolume(40); // Robolectric's audio service raises no stream from 0
        // Baseline to compare against after one step up and one step down.
        int volume = device.getVolume();
        phone.command("SKY_COMMAND_INPUT_KEY_PRESS", "SKY_KEY_VOLUME_UP");
        phone.until(() -> device.getVolume() > volume);
        phone.command("SKY_COMMAND_INPUT_KEY_PRESS", "SKY_KEY_VOLUME_DOWN");
        // One step down after one step up returns exactly to the baseline.
        phone.until(() -> device.getVolume() == volume);
        // Mute and unmute also arrive as key presses.
        phone.command("SKY_COMMAND_INPUT_KEY_PRESS", "SKY_COMMAND_SET_MUTE");
        phone.until(device::isMute);
        phone.command("SKY_COMMAND_INPUT_KEY_PRESS", "SKY_COMMAND_SET_UNMUTE");
        phone.until(() -> !device.isMute());

        // A first back press only warns with a toast and leaves the player open.
        phone.command("SKY_COMMAND_INPUT_KEY_PRESS", "SKY_KEY_BACK");
        phone.until(() -> "再按一次退出播放器".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.host.top().isFinishing());
    }

    /** With the start's graphics, the shot shows the home screen, its QR square in place. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotShowsTheTopScreenAndIsServedAtTheAddressThePhoneIsTold() throws Exception {
        // Opens the home screen in the phone's host; the step lets it lay out.
        phone.host.open(phone.app, new Intent(phone.app, HomePageActivity.class));
        phone.step();
        TextView name = phone.host.top().findViewById(R.id.device_name_tv);
        // Waits until the device name is shown, so the shot is of a filled-in screen.
        phone.until(() -> name.getText().length() > 0);
        // The address the phone is told is expected to use this IP, so the prefix check can use
        // loopback.
        device.setIp("127.0.0.1");
        phone.command("SKY_COMMAND_SCREENSHOT", "");
        // The answer to the command carries the screenshot's URL as path.
        String path = new JSONObject(phone.notice("SKY_COMMAND_SCREENSHOT", p -> true)).getString("path");
        assertTrue(path, path.startsWith("http://127.0.0.1:") && path.endsWith("/screenshot?name=screenshot.jpg"));
        HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/jpeg", c.getContentType());
        Bitmap shot = BitmapFactory.decodeStream(c.getInputStream());

        View qr = phone.host.top().findViewById(R.id.qr_iv);
        int[] at = new int[2];
        qr.getLocationInWindow(at);
        Rect frame = new Rect();
        qr.getWindowVisibleDisplayFrame(frame);
        // The test takes the shot's rows to start at the visible frame's top, so the frame's top
        // is subtracted from the window y: a view at window y 200 under a frame top of 50 is
        // sampled at row 150 plus half its height, and must be white there.
        assertColor(0xffffffff, shot.getPixel(at[0] + qr.getWidth() / 2, at[1] - frame.top + qr.getHeight() / 2));
        // A corner pixel and a pixel just above the bottom edge, below the QR, must show the dark
        // background.
        assertColor(0xff1b1f24, shot.getPixel(2, 2));
        assertColor(0xff1b1f24, shot.getPixel(at[0] + qr.getWidth() / 2, shot.getHeight() - 2));
    }

    /** Each channel within the JPEG's loss of the expected colour. */
    static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha above bit 24 is never compared.
        // Each difference must be below 16: expected 0x1b1f24 against 0x1d1e28 differs by 2, 1 and
        // 4 and passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 16);
        }
    }
}
