package com.torberel.tvpplayer.app.player.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torberel.tvpplayer.app.player.view.IPlayerBar.BarStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals("正在缓冲 30 %", bar.tvBarWords.getText().toString());
        bar.setChangeSource("高清");
        bar.show(BarStatus.CHANGE_SOURCE);
        bar.setBuffer(50);
        assertEquals("正在切换至 高清 50 %", bar.tvBarWords.getText().toString());
        bar.show(BarStatus.BUFFERING); // a source change keeps its words while it buffers
        assertEquals(BarStatus.CHANGE_SOURCE, bar.mBarStatus);
        bar.finishBufferLoading();
        assertEquals(BarStatus.PLAY, bar.mBarStatus);

        bar.show(BarStatus.PAUSE);
        bar.finishBufferLoading(); // a pause outlasts the end of buffering
        assertEquals(BarStatus.PAUSE, bar.mBarStatus);
        bar.vTitleBar.setVisibility(View.VISIBLE);
        bar.show(BarStatus.SEEKING);
        assertEquals(View.INVISIBLE, bar.vTitleBar.getVisibility());
        assertEquals(BarStatus.SEEKING, bar.mBarStatus);
        bar.finishBufferLoading();
        assertEquals(BarStatus.PLAY, bar.mBarStatus);
    }
}
