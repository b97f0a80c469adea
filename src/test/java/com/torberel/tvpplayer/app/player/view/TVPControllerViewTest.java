/*
 * Binds TVPControllerView to a VideoView playing a file of 200000 zero bytes, then lets the main
 * looper's clock run. It then checks the time labels, the seek bar, the play button and a key
 * press on the bar. The clip lasts 200 s, so each bar step is 2000 ms.
 */
package com.torberel.tvpplayer.app.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberel.tvpplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.widget.VideoView;

/** The controller bound to a video toggles play and pause, seeks and shows the times. */
@RunWith(RobolectricTestRunner.class)
public class TVPControllerViewTest {

    @Test
    public void controllerTogglesPlaySeeksAndShowsTimes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[200000]); // the stand-in plays 1 ms per byte: 03:20
        out.close();
        VideoView video = new VideoView(app);
        TVPControllerView controller = new TVPControllerView(app);
        controller.setVideoViewController(video);
        video.setVideoPath(clip.getAbsolutePath());
        video.start();
        // Preparing is asynchronous, so the loop waits up to 50 rounds of 20 ms and idles the main
        // looper each time to deliver the player's callbacks.
        for (int i = 0; i < 50 && !video.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(video.isPlaying());

        // Advancing the looper clock by 65 s moves the playback position to 65000 ms, and
        // updateTime then reads it into the labels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        controller.updateTime();
        assertEquals("01:05", ((TextView) controller.findViewById(R.id.tvCurTime)).getText().toString());
        assertEquals("03:20", ((TextView) controller.findViewById(R.id.tvSumTime)).getText().toString());
        SeekBar bar = controller.findViewById(R.id.sbProgress);
        // 65000 of 200000 ms is 32.5 %, and the bar shows 32, so the fraction is truncated on a
        // 100-step bar.
        assertEquals(32, bar.getProgress());
        assertEquals(65000, video.getCurrentPosition()); // the bar's own update does not seek

        controller.findViewById(R.id.ivPlay).performClick();
        assertFalse(video.isPlaying());
        controller.findViewById(R.id.ivPlay).performClick();
        assertTrue(video.isPlaying());

        // a key on the bar moves it as the user does
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(bar.getProgress() > 32);
        // A change made through the bar does seek: one step is 200000 / 100 = 2000 ms, so the
        // position equals the progress times 2000.
        assertEquals(bar.getProgress() * 2000, video.getCurrentPosition());
    }
}
