package com.torberel.tvpplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cache.CacheManager;
import com.torberel.tvpplayer.common.DownloadListener.PreferencesUtil;
import com.torberel.tvpplayer.thirdparty.bmob.BmobCenter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import bmob.util.BmobUtils;
import network.BmobRequestManager;
import stubs.server.StubServer;

/**
 * The stand-in server (stubs/server) on a free port with a data folder of its own, reached through
 * the JVM's proxy setting. The SDK's singletons, which outlive a test in the sandbox, are emptied
 * before and after, as in a new process.
 */
public class StubCloud extends TemporaryFolder {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = StubServer.start(0, getRoot());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        clearSingletons();
        BmobCenter.getInstance(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        clearSingletons();
        super.after();
    }

    private static void clearSingletons() {
        try {
            BmobRequestManager old = (BmobRequestManager) clear(BmobRequestManager.class, "instance");
            if (old != null) {
                old.getRequestQueue(null).stop();
            }
            clear(BmobCenter.class, "instance");
            clear(CacheManager.class, "instance");
            clear(PreferencesUtil.class, "mInstance");
            BmobUtils.secretKey = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object clear(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    /** Writes a file of the server's data folder, e.g. "store/app-2.apk". */
    public File put(String path, byte[] bytes) throws Exception {
        File f = new File(getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    public File put(String path, String text) throws Exception {
        return put(path, text.getBytes("UTF-8"));
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs the main looper for a while, to let the answers of loopback requests arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
