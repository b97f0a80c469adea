/*
 * Covers the tip overlay built by TVTip, the digit view TipProgress and the sliding strip
 * TipViewGroup. Tips are checked through the shadow window manager's list of added views. Digits
 * are checked through drawn, which renders the view and reads the glyph colours back as text. Time
 * is driven by the main looper's clock, either in whole idles or one task at a time to stop
 * partway through an animation.
 */
package com.torberel.tvpplayer.widget.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torberel.tvpplayer.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The TVTip overlay, its progress digits, and the tip strip TipViewGroup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipTest {
    /**
     * The order matches the characters 0123456789% in drawn, so glyph i stands for character i.
     */
    private static final int[] GLYPHS = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2,
            R.drawable.number_3, R.drawable.number_4, R.drawable.number_5, R.drawable.number_6,
            R.drawable.number_7, R.drawable.number_8, R.drawable.number_9, R.drawable.number_percent};

    /** Reads the glyphs the view drew, left to right, by their colours ("42%"). */
    static String drawn(TipProgress progress) {
        // The centre pixel of each glyph bitmap serves as its fingerprint, which works only while
        // no two glyphs share that colour.
        int[] colours = new int[GLYPHS.length];
        for (int i = 0; i < GLYPHS.length; i++) {
            Bitmap glyph = ((BitmapDrawable) progress.getResources().getDrawable(GLYPHS[i])).getBitmap();
            colours[i] = glyph.getPixel(glyph.getWidth() / 2, glyph.getHeight() / 2);
        }
        Bitmap bitmap = Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888);
        progress.draw(new Canvas(bitmap));
        StringBuilder out = new StringBuilder();
        char last = 0;
        // Columns are scanned left to right, and each column takes the first fingerprint found
        // going down.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            char c = 0;
            for (int y = 0; y < bitmap.getHeight() && c == 0; y++) {
                for (int i = 0; i < colours.length; i++) {
                    if (colours[i] == bitmap.getPixel(x, y)) {
                        c = "0123456789%".charAt(i);
                    }
                }
            }
            // A glyph spans several columns, so a repeat of the previous column's character is
            // dropped. A blank column between glyphs resets last, so 100 reads as 1, gap, 0, gap,
            // 0 and keeps both zeros.
            if (c != 0 && c != last) {
                out.append(c);
            }
            last = c;
        }
        return out.toString();
    }

    @Test
    public void tipShowsUpdatesAndDismisses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TVTip.make(app).setContentString("音量").setProgress(5).execute();
        // A second of looper time lets the posted show work finish before the window list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        TipCustomLayout tip = (TipCustomLayout) views.get(0);
        assertNotNull(tip.getParent());
        TextView text = tip.findViewById(R.id.context_tv);
        TipProgress progress = tip.findViewById(R.id.progress_view);
        assertEquals("音量", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("5%", drawn(progress));

        // With UPDATE the window count stays at one and the same text and progress views change,
        // so the existing tip is reused rather than a second one being added.
        TVTip.make(app).setContentString("音量+").setProgress(42).setOption(TVTipOption.UPDATE).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows.getViews().size());
        assertEquals("音量+", text.getText().toString());
        assertEquals("42%", drawn(progress));

        TVTip.make(app).setOption(TVTipOption.DISMISS).execute();
        // Running single tasks for 400 ms stops partway through the dismiss, while the tip is
        // still attached; 900 ms more removes it and clears its parent.
        long dismissed = SystemClock.uptimeMillis();
        while (SystemClock.uptimeMillis() < dismissed + 400) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertSame(tip, windows.getViews().get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(0, windows.getViews().size());
        assertNull(tip.getParent());

        // shown and dismissed again, it runs only the new animations
        TVTip.make(app).setContentString("音量").setProgress(5).execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Shown again, the same tip object is reused. Its animator sets hold 5 and 4 children, so
        // the earlier run's animations were not added to them a second time.
        assertSame(tip, windows.getViews().get(0));
        assertEquals(5, ((AnimatorSet) field(TipCustomLayout.class, tip, "showAnimatorSet")).getChildAnimations().size());
        TVTip.make(app).setOption(TVTipOption.DISMISS).execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, windows.getViews().size());
        assertEquals(4, ((AnimatorSet) field(TipCustomLayout.class, tip, "dismissAnimatorSet")).getChildAnimations().size());
    }

    /**
     * Reads a private field by reflection; pass null as the owner for a static field.
     */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void progressDrawsItsDigitsRightAlignedWithoutLeadingZeros() {
        TipProgress progress = new TipProgress(RuntimeEnvironment.getApplication());
        // drawn sizes its bitmap from the view, so the view is laid out at 200 x 24 first.
        progress.layout(0, 0, 200, 24);
        String[] cases = {"0", "7", "42", "100", "205", "999"};
        for (String percent : cases) {
            progress.setPercent(Integer.parseInt(percent));
            assertEquals(percent + "%", drawn(progress));
        }
        // A negative percent draws nothing at all, not even the percent sign.
        progress.setPercent(-1);
        assertEquals("", drawn(progress));
    }

    @Test
    public void progressViewsShareOneSetOfGlyphs() throws Exception {
        new TipProgress(RuntimeEnvironment.getApplication());
        new TipProgress(RuntimeEnvironment.getApplication());
        // sBitmaps is static. After two views are made it still holds one bitmap per glyph, so a
        // second view does not add to it.
        assertEquals(GLYPHS.length, ((List<?>) field(TipProgress.class, null, "sBitmaps")).size());
    }

    @Test
    public void tipStripRunsItsStartAndHideAnimations() {
        Context app = RuntimeEnvironment.getApplication();
        TipViewGroup strip = new TipViewGroup(app);
        TextView text = new TextView(app);
        TextView bg = new TextView(app);
        strip.addView(bg);
        strip.addView(text);
        strip.setTipTv(text);
        strip.setTipBg(bg);
        List<Integer> told = new ArrayList<>();
        // The handler records the what code of every message the strip sends.
        strip.setHandler(new Handler(Looper.getMainLooper(), m -> told.add(m.what)));
        strip.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // An exact 400 x 60 layout gives the width that the strip slides by.
        strip.layout(0, 0, 400, 60);

        strip.startAnimation();
        long started = SystemClock.uptimeMillis();
        // Stepping single tasks for 200 ms catches the start animation partway through: the text
        // is hidden and the strip is still left of its place.
        while (SystemClock.uptimeMillis() < started + 200) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertTrue(strip.getX() < 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(1f, text.getAlpha(), 0f);
        assertEquals(0f, strip.getX(), 0f);
        assertTrue(bg.getBackground() instanceof PaintDrawable);

        strip.hideAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(-400f, strip.getX(), 0f);
        // After hiding, the strip sits one width (-400) to the left, the text is hidden again, and
        // the handler has been told once, with code 4.
        assertEquals(Arrays.asList(4), told);

        // placed at an offset in its parent, the background still spans the strip itself
        strip.layout(50, 0, 450, 60);
        // The background's bounds stay relative to the strip, from 0 to its 400 px width, whatever
        // the strip's own left edge is.
        assertEquals(0, bg.getLeft());
        assertEquals(400, bg.getRight());
    }
}
