package com.torberel.tvpplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Job 16: JellyView draws its blob, sized by its surface. Its render thread is not started here:
 * Robolectric's surface holder gives no canvas, and the thread has no end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JellyViewTest {

    @Test
    public void jellyDrawsItsBlobSizedByTheSurface() {
        JellyView jelly = new JellyView(RuntimeEnvironment.getApplication());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(jelly).getFakeSurfaceHolder();
        assertTrue(holder.getCallbacks().contains(jelly));
        holder.emitSurfaceChanged(PixelFormat.TRANSPARENT, 240, 240);

        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        jelly.doDraw(new Canvas(frame));
        assertEquals(0xff3eaf5a, frame.getPixel(120, 120));
        assertEquals(0xff3eaf5a, frame.getPixel(120, 60));
        assertEquals(0, frame.getPixel(5, 5));
    }
}
