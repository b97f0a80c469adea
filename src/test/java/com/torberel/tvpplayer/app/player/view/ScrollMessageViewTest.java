/*
 * Checks the move-up animation that ScrollMessageView gives the earlier message once a second one
 * arrives. The first animation in that child's set is sampled at its end, and the vertical shift
 * it applies to the origin is compared with the new line's text size plus 25 px.
 */
package com.torberel.tvpplayer.app.player.view;

import static org.junit.Assert.assertEquals;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The player's loading lines: a new message comes in below and the last one moves up. */
@RunWith(RobolectricTestRunner.class)
public class ScrollMessageViewTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void theLastMessageMovesUpByItsTextSizeAndTheGapInPixels() {
        ScrollMessageView view = new ScrollMessageView(RuntimeEnvironment.getApplication());
        view.addMessage("界面初始化...");
        view.addMessage("解析视频地址...");
        TextView down = (TextView) view.getChildAt(2);
        // Index 1 holds the earlier message, whose animation set starts with the move; index 2,
        // read above, is the new line whose text size sets the distance.
        Animation move = ((AnimationSet) view.getChildAt(1).getAnimation()).getAnimations().get(0);
        move.initialize(100, 50, 800, 100);
        move.setStartTime(0);
        Transformation end = new Transformation();
        move.getTransformation(1000, end);
        float[] point = {0, 0};
        end.getMatrix().mapPoints(point);
        assertEquals(-(down.getTextSize() + 25), point[1], 1.5f);
    }
}
