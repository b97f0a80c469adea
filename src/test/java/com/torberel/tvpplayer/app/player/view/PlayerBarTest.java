/*
 * Checks PlayerBar without a player. The first test drives show, setBuffer, setChangeSource and
 * finishBufferLoading and reads mBarStatus and the words field directly, so its rules on which
 * status wins can be followed step by step. The second checks that the shimmer on the words runs
 * only while the bar is attached to a window.
 */
package com.torberel.tvpplayer.app.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.tvpplayer.app.player.view.IPlayerBar.BarStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bar states the player's buffering, pause, seek and source changes go through. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest {

    @Test
    public void barMovesBetweenStatesAndItsWordsFollowTheStatus() {
        PlayerBar bar = new PlayerBar(RuntimeEnvironment.getApplication());
        bar.show(BarStatus.BUFFERING);
        bar.setBuffer(30);
        // The buffering words include the percent given.
        assertEquals("正在缓冲 30 %", bar.tvBarWords.getText().toString());
        bar.setChangeSource("高清");
        bar.show(BarStatus.CHANGE_SOURCE);
        // During a source change, the percent follows the source name.
        bar.setBuffer(50);
        assertEquals("正在切换至 高清 50 %", bar.tvBarWords.getText().toString());
        bar.show(BarStatus.BUFFERING); // a source change keeps its words while it buffers
        assertEquals(BarStatus.CHANGE_SOURCE, bar.mBarStatus);
        // Ending buffer loading returns a source change to PLAY.
        bar.finishBufferLoading();
        assertEquals(BarStatus.PLAY, bar.mBarStatus);

        bar.show(BarStatus.PAUSE);
        bar.finishBufferLoading(); // a pause outlasts the end of buffering
        assertEquals(BarStatus.PAUSE, bar.mBarStatus);
        // Made visible first, so the next check shows that seeking hides it.
        bar.vTitleBar.setVisibility(View.VISIBLE);
        bar.show(BarStatus.SEEKING);
        assertEquals(View.INVISIBLE, bar.vTitleBar.getVisibility());
        assertEquals(BarStatus.SEEKING, bar.mBarStatus);
        // Unlike a pause, a seek ends when buffering ends.
        bar.finishBufferLoading();
        assertEquals(BarStatus.PLAY, bar.mBarStatus);
    }

    @Test
    public void wordsShimmerOnlyWhileTheBarIsInAWindow() {
        // laid out by hand: the test's frames end even an endless animator
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerBar bar = new PlayerBar(activity);
        activity.setContentView(bar);
        // An exact 1280 by 720 measure and layout give the bar a size without running frames.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1280, 720);
        assertTrue(bar.shimmer.isAnimating());
        ((ViewGroup) bar.getParent()).removeView(bar);
        assertFalse(bar.shimmer.isAnimating());
        // Attached again, it starts again without another layout.
        activity.setContentView(bar);
        assertTrue(bar.shimmer.isAnimating());
    }
}
