/*
 * Runs the self-update path against the local server held by StubCloud. Opening the home screen
 * while the store holds a newer APK must start DownloadApk with that file's URL. The service is
 * then run by hand three times: to download, notify and open the installer; to show the failure
 * notice once the file is gone; and with no intent. Last, a version that is not newer must start
 * nothing.
 */
package com.torberel.tvpplayer.app.base.service;

import static com.torberel.tvpplayer.StubCloud.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.StubCloud;
import com.torberel.tvpplayer.app.home.HomePageActivity;
import com.torberel.tvpplayer.util.UtilClass;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app store's newer version is downloaded with notices and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadApkTest {

    /**
     * Before each test the rule starts the server on a free port and points the JVM's HTTP proxy
     * at it, so requests to the app's fixed host reach it. It empties the SDK singletons before
     * and after.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * The sandbox's application, through which started services, activities and notifications are
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next DownloadApk intent the app asked for, null when it asked for none. */
    private Intent nextUpdate() {
        // getNextStartedService pops the recorded starts in order, so other services started
        // earlier, such as the main service, are consumed and skipped here.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Matched by class name, because the app may start other services around the update.
            if (DownloadApk.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // Null once every recorded start has been popped without a match.
        return null;
    }

    /**
     * Reads the ticker of notification id 100, which the download uses for each of its states.
     */
    private CharSequence ticker() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100).tickerText;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // These bytes are compared with the downloaded file byte for byte.
        byte[] apk = "the apk of version 2".getBytes("UTF-8");
        // The store entry's file name carries version 2. The URL check below shows it is offered
        // under /files/ on the app's host.
        File held = cloud.put("store/app-2.apk", apk);
        // Opening the home screen is what makes the app ask the store for a newer version.
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        Intent[] update = new Intent[1];
        // A one-element array carries the intent out of the lambda, which may capture only
        // effectively final locals. waitFor idles the main looper, so the network answers are
        // delivered meanwhile.
        waitFor(() -> (update[0] = nextUpdate()) != null);
        assertEquals("http://api.tvpplayer.example.com/files/app-2.apk", update[0].getStringExtra("url"));
        home.destroy();

        // A new service instance with startId 1.
        Robolectric.buildService(DownloadApk.class, update[0]).create().startCommand(0, 1);
        // Waits until the notice reaches its success text, which comes after the file is written.
        waitFor(() -> app.getText(R.string.download_ok).equals(ticker()));
        // The download is saved under one fixed name, whatever the version.
        File file = new File(UtilClass.getDownloadDir(app), "dianshipaizhuomian.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // On success the app opens the saved file with the package installer's MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the file is gone from the store: the failure notice
        held.delete();
        // The same intent again, now with startId 2. With the file deleted, the download must end
        // in the failure notice.
        Robolectric.buildService(DownloadApk.class, update[0]).create().startCommand(0, 2);
        waitFor(() -> app.getText(R.string.download_failed).equals(ticker()));
        // restarted by the system without its intent: nothing to download
        Robolectric.buildService(DownloadApk.class).create().get().onStartCommand(null, 0, 3);

        // a version that is not newer than the app's starts nothing
        cloud.put("store/app-1.apk", apk);
        // The store now holds only version 1, which is not newer than the app's own.
        home = Robolectric.buildActivity(HomePageActivity.class).setup();
        // A check that nothing happens cannot wait for a condition. It idles the looper for about
        // 1.5 s (150 rounds of 10 ms) so that any answer would have arrived.
        StubCloud.settle();
        // No DownloadApk start was recorded during that time.
        assertNull(nextUpdate());
        home.destroy();
    }
}
