/*
 * Drives the UDP discovery service through Phone, a client that sends typed commands and waits for
 * the reply named by each command. The first test covers search, keep-alive, the session and
 * pushed notices. The others check which raw datagrams Message accepts, and that a boot broadcast
 * starts TVPMainService.
 */
package com.torberel.tvpplayer.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.torberel.tvpplayer.Phone;
import com.velraria.discovery.model.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Discovery and session over UDP; the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    Phone phone;

    /**
     * Runs after every test, including failed ones, so an open phone connection does not carry
     * over into the next test.
     */
    @After
    public void tearDown() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void phoneFindsConnectsKeepsAliveAndGetsSessionAndNotices() throws Exception {
        phone = new Phone();
        phone.connect();
        phone.send("search", "FINDSP", "");
        // The search reply's param is itself a JSON string, so it is parsed a second time to read
        // the device fields.
        JSONObject found = new JSONObject(new JSONObject(phone.await("FINDSP")).getString("param"));
        assertEquals("TVPiTV", found.getString("deviceType"));
        assertEquals(Build.MODEL, found.getString("name"));

        phone.send("alive", "aliveCheck", "");
        phone.await("aliveCheck");

        phone.send("command", CmdDef.SKY_GET_SESSION, "");
        JSONObject session = new JSONObject(phone.await(CmdDef.SKY_GET_SESSION));
        assertEquals("response", session.getString("type"));
        assertEquals(TVPDECenter.APP_SESSION, session.getString("param"));

        TVPDECenter.getInstance().notifyCmd("SKY_INFO_PLAYER_SEEK", "1/2");
        assertEquals("notify", new JSONObject(phone.await("SKY_INFO_PLAYER_SEEK")).getString("type"));
    }

    @Test
    public void messagesThatAreNotJsonObjectsOrLackTypeOrCmdAreInvalid() throws Exception {
        // Each bad input is followed by three NUL bytes that lie beyond the length passed in, so
        // Message has to stop at that length. The empty string, plain text, an array and objects
        // missing type or cmd must all be invalid.
        for (String bad : new String[]{"", "not json", "[1,2]", "{\"cmd\":\"FINDSP\"}", "{\"type\":\"search\"}"}) {
            byte[] data = (bad + "\0\0\0").getBytes("UTF-8");
            assertFalse(bad, new Message(data, bad.length()).isValid());
        }
        byte[] data = "{\"type\":\"command\",\"cmd\":\"X\",\"param\":{\"a\":1}}".getBytes("UTF-8");
        Message msg = new Message(data, data.length);
        assertTrue(msg.isValid());
        // An object param comes back as its own JSON text.
        assertEquals("{\"a\":1}", msg.getParam());
    }

    @Test
    public void bootBroadcastStartsTheMainService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TVPMainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
