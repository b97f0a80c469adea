/*
 * Two tests. One clicks the send button of PhoneSiteActivity and checks that TVPPlayerActivity is
 * started with an http address under a fixed prefix. The other builds a DanmakuHelper on an f_2
 * instance, feeds it an XML string, then checks the listener calls, the items added from the XML
 * and from addDanmaku, and that release empties them.
 */
package com.torberel.tvpplayer.app.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torberel.tvpplayer.app.player.TVPPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.a.f_2;
import master.flame.danmaku.b.b.c_2;
import master.flame.danmaku.b.b.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone-site screen sends its address to the player; DanmakuHelper. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {

    @Test
    public void phoneSiteSendAsksThePlayerToOpenTheAddress() {
        // setup runs create, start and resume, so the layout is inflated and the click listener is
        // set.
        Activity site = Robolectric.buildActivity(PhoneSiteActivity.class).setup().get();
        // The first child of android.R.id.content is the inflated layout root.
        ViewGroup root = (ViewGroup) ((ViewGroup) site.findViewById(android.R.id.content)).getChildAt(0);
        // The button is found by position as the root's second child, so reordering the layout
        // breaks this test.
        Button send = (Button) root.getChildAt(1);
        assertTrue(send.performClick());
        // The click must start an activity rather than a service.
        Intent started = shadowOf(site).getNextStartedActivity();
        assertEquals(TVPPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Only the address's prefix is fixed by the test.
        assertTrue(started.getData().toString().startsWith("http://cache.m.iqiyi.com/dc/dt/mobile//20141016/"));
    }

    @Test
    public void helperLoadsXmlAddsCommentsPassesCallbacksAndReleases() {
        Context app = RuntimeEnvironment.getApplication();
        // Built on the application context, with no activity.
        f_2 view = new f_2(app);
        DanmakuHelper helper = new DanmakuHelper(app, view);
        final List<String> told = new ArrayList<>();
        // Each callback appends a word, so the order of the calls can be checked as a string.
        helper.setListener(new DanmakuHelper.OnDanmukuListener() {
            @Override
            public void updateTimer(e_2 timer) {
                told.add("timer");
            }

            @Override
            public void prepared() {
                told.add("prepared");
            }
        });
        // Two d entries, each with a p attribute of four comma-separated numbers.
        helper.prepareDanmakuXml("<i><d p=\"1.5,1,25,16777215\">好看</d><d p=\"3,5,18,255\">顶</d></i>");
        // Both callbacks have run, timer first, before prepareDanmakuXml returned.
        assertEquals("[timer, prepared]", told.toString());
        // One item for each d entry.
        assertEquals(2, view.comments.size());
        assertEquals("好看", view.comments.get(0).b);
        // 1500 matches the first entry's leading 1.5 scaled by 1000.
        assertEquals(1500, view.comments.get(0).a);

        // Runs the tasks due on the main looper within 300 ms before the live items are added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Empty text adds nothing: two calls raise the count only from 2 to 3.
        helper.addDanmaku("");
        helper.addDanmaku("来了");
        assertEquals(3, view.comments.size());
        c_2 added = view.comments.get(2);
        assertEquals("来了", added.b);
        assertEquals(1500, added.a);
        // The expected value is 25 × (density − 0.6). At the sandbox's default density of 1.0 that
        // is 10. The delta is 0, so the float arithmetic must match exactly.
        assertEquals(25f * (Resources.getSystem().getDisplayMetrics().density - 0.6f), added.i, 0f);
        assertEquals(0xffff0000, added.d);
        assertEquals(0xffffffff, added.g);
        assertEquals(0xff00ff00, added.j);

        // release must leave the list that the items went to empty.
        helper.release();
        assertTrue(view.comments.isEmpty());
    }
}
