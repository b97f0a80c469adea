/*
 * Checks that JellyView registers itself as its surface callback and draws its blob at the size
 * the surface reports. It also checks that exactly one render thread stays alive while a surface
 * exists and that the thread stops when the surface goes.
 */
package com.torberel.tvpplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/** JellyView draws its blob, sized by its surface, from one thread while it has it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JellyViewTest {

    @Test
    public void jellyDrawsItsBlobSizedByTheSurface() {
        JellyView jelly = new JellyView(RuntimeEnvironment.getApplication());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(jelly).getFakeSurfaceHolder();
        assertTrue(holder.getCallbacks().contains(jelly));
        // A 240 x 240 surface sets the size that doDraw scales to, and the pixel checks below
        // assume a frame of the same size.
        holder.emitSurfaceChanged(PixelFormat.TRANSPARENT, 240, 240);

        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        jelly.doDraw(new Canvas(frame));
        // The centre and a point a quarter of the height down both fall inside the blob's fill,
        // while a corner stays fully transparent.
        assertEquals(0xff3eaf5a, frame.getPixel(120, 120));
        assertEquals(0xff3eaf5a, frame.getPixel(120, 60));
        assertEquals(0, frame.getPixel(5, 5));
    }

    @Test
    public void oneRenderThreadRunsWhileTheSurfaceIsThere() throws Exception {
        JellyView jelly = new JellyView(RuntimeEnvironment.getApplication());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(jelly).getFakeSurfaceHolder();
        // Threads that exist before the surface callbacks are remembered, so any new thread found
        // afterwards is a render thread.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        jelly.surfaceCreated(holder);
        jelly.surfaceDestroyed(holder);
        jelly.surfaceCreated(holder);
        Set<Thread> render = new HashSet<>(Thread.getAllStackTraces().keySet());
        render.removeAll(threads);
        // Each new thread gets up to one second to finish, so the thread of the first surface can
        // end after its destroy; only the live ones are then counted.
        for (Thread t : render) {
            t.join(1000);
        }
        render.removeIf(t -> !t.isAlive());
        assertEquals(1, render.size());
        jelly.surfaceDestroyed(holder);
        render.iterator().next().join(1000);
        assertFalse(render.iterator().next().isAlive());
    }
}
