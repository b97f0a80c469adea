package com.torberel.tvpplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torberel.tvpplayer.host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A phone on loopback talking to the TV's UDP port 1979, while the start (AppHost) runs the app.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppHost host = new AppHost();
    private final DatagramSocket socket;

    public Phone() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(10);
    }

    /** A media file of n bytes: the stand-in player plays it for n ms. */
    public File media(String name, int n) throws Exception {
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[n]);
        out.close();
        return f;
    }

    public void send(String type, String cmd, String param) throws Exception {
        byte[] data = new JSONObject().put("type", type).put("cmd", cmd).put("param", param).toString().getBytes("UTF-8");
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 1979));
    }

    /** Connects (again until the TV's socket is up) and then sends a command. */
    public void command(String cmd, String param) throws Exception {
        connect();
        send("command", cmd, param);
    }

    public void connect() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            send("connect", "CONNECTSP", "");
            if (receive(500, "accepted") != null) {
                return;
            }
        }
        fail("the TV did not accept the connection");
    }

    /** Runs the app until a datagram containing text arrives; null after ms. */
    public String receive(long ms, String text) throws Exception {
        long end = System.currentTimeMillis() + ms;
        byte[] buffer = new byte[8192];
        while (System.currentTimeMillis() < end) {
            step();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                String s = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                if (s.contains(text)) {
                    return s;
                }
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        return null;
    }

    public String await(String text) throws Exception {
        String s = receive(10000, text);
        if (s == null) {
            fail("no answer with " + text);
        }
        return s;
    }

    /**
     * Runs the app until a notice of cmd arrives whose param passes the check: notices queued
     * earlier may come first.
     */
    public String notice(String cmd, Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String s = receive(end - System.currentTimeMillis(), "\"cmd\":\"" + cmd + "\"");
            if (s != null && check.test(new JSONObject(s).getString("param"))) {
                return new JSONObject(s).getString("param");
            }
        }
        fail("no notice " + cmd);
        return null;
    }

    public interface Check {
        boolean test(String param) throws Exception;
    }

    /** Runs the app until the condition holds, failing after 10 s. */
    public void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            step();
            Thread.sleep(2);
        }
    }

    public void step() throws Exception {
        host.step(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    public void close() {
        host.close();
        socket.close();
    }
}
