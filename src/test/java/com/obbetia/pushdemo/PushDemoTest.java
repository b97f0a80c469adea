package com.obbetia.pushdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.torberel.tvpplayer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

/** The push demo screen opens with its layout and menu and starts the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushDemoTest {

    @Test
    public void demoOpensStartsPushServiceWhichLogsUserIdAndMac() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(demo);
        assertTrue(demo.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        Intent started = shadowOf(demo).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        List<String> said = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            said.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Morgan")) {
                said.add(item.msg);
            }
            // the main thread's "onStart" may come between the push thread's two lines
            said.remove("onStart");
            int user = said.indexOf("userid===============0");
            if (user >= 0 && user + 1 < said.size()) {
                // the MAC of the interface with the local IPv4 address; "" with loopback only
                assertTrue(said.get(user + 1).matches("([0-9a-f]{2})*"));
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("push thread logged " + said);
    }
}
