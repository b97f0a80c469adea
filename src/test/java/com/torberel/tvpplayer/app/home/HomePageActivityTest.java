/*
 * Robolectric tests of HomePageActivity with shadowed system services. A faked Wi-Fi connection
 * must show as the network name and refresh after a connectivity broadcast. A battery broadcast
 * must toast the phone tip only when a phone type is reported, and only once. Tapping the QR view
 * must start a camera capture whose bitmap is saved. A back press after the three-second window
 * must count as a first press again.
 */
package com.torberel.tvpplayer.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.app.home.view.DotLoadingView;
import com.torberel.tvpplayer.util.NetwrokUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The home screen's network info, phone toast, camera photo and twice-back. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    /**
     * The tip text the screen toasts on a phone, compared verbatim.
     */
    private static final String PHONE_TIP = "电视派TV版需要安装到电视上使用哦！";

    /**
     * Makes the active network a connected Wi-Fi one and gives the Wi-Fi manager a connection with
     * this SSID.
     */
    private static void onWifi(Context context, String ssid) {
        // The activity reads the connection type from the connectivity service, and the name from
        // the Wi-Fi manager.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is given in quotes, as Android reports it: "\"Home\"" must show as Home.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the main looper until the home screen shows this network name. */
    private static void awaitNetName(Activity home, String name) throws Exception {
        // The network name view, filled once the screen has read the connection.
        TextView net = home.findViewById(R.id.net_name_tv);
        // Polls at most 100 times, 20 ms apart (about 2 s), idling the main looper so that posted
        // work can set the text.
        for (int i = 0; i < 100 && !name.equals(net.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted after the loop, so a timeout fails with the text that was found.
        assertEquals(name, net.getText().toString());
    }

    /**
     * Covers both the first load and the reload after a connectivity broadcast.
     */
    @Test
    public void homeShowsNetworkInfoAndRefreshesOnConnectivityChange() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Wi-Fi must be faked before the activity is built, because the first load happens during
        // setup.
        onWifi(app, "\"Home\"");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Waiting on the name first means the loading state below has already ended.
        awaitNetName(home, "Home");
        // Once info is shown, the loading panel is hidden and its dot animation stopped, while the
        // IP and Wi-Fi panels are visible.
        assertEquals(View.GONE, home.findViewById(R.id.loading_ll).getVisibility());
        assertFalse(((DotLoadingView) home.findViewById(R.id.dot_loading_view)).isRunning());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ip_rlyt).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.wifi_rlyt).getVisibility());
        // The device name shown is the build's model string.
        assertEquals(Build.MODEL, ((TextView) home.findViewById(R.id.device_name_tv)).getText().toString());
        // the address of the last wlan or eth interface; none with loopback only
        String ip = NetwrokUtil.getLocalNetInfoBean().getIp();
        // The expected IP comes from the same utility. When it is null, as with only a loopback
        // interface, the view must be empty.
        assertEquals(ip == null ? "" : ip, ((TextView) home.findViewById(R.id.ip_tv)).getText().toString());

        onWifi(app, "\"Office\"");
        // The broadcast makes the screen read the connection again, so the new SSID shows.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitNetName(home, "Office");
    }

    @Test
    public void batteryBroadcastToastsOnceAndOnlyOnAPhone() {
        Context app = RuntimeEnvironment.getApplication();
        // The activity must exist so that its battery receiver is registered.
        Robolectric.buildActivity(HomePageActivity.class).setup();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Status, level and technology extras as a charging battery would report them.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("level", 80)
                .putExtra("technology", "Li-ion");
        // The SIM is ready in both halves, so only the phone type decides.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // PHONE_TYPE_NONE is not a phone, so no tip may be shown.
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        app.sendBroadcast(battery);
        // Runs the delivery of the broadcast on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(PHONE_TIP));

        // A GSM phone type counts as a phone.
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Two broadcasts, yet only one toast is allowed in total: the tip is shown at most once.
        app.sendBroadcast(battery);
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        // The count covers the whole test, and the first half showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(PHONE_TIP));
    }

    /**
     * The QR image starts a capture, and the returned bitmap must be written out.
     */
    @Test
    public void qrTapTakesAPhotoThatIsSaved() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.qr_iv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // The standard image-capture action string.
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The request code under which the activity matches the camera's result.
        assertEquals(3023, camera.requestCode);

        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The bitmap is returned in the "data" extra, where the capture intent returns its
        // thumbnail.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The fixed path under external storage where the photo is expected.
        File saved = new File(Environment.getExternalStorageDirectory(), "examplecorp/1.jpg");
        // A non-empty file means the bitmap was encoded and written.
        assertTrue(saved.length() > 0);
    }

    /**
     * A second back within the window cannot be tested here, so only the case after the window is
     * tried.
     */
    @Test
    public void backShowsTheExitToastAndASecondBackAfterThreeSecondsIsAFirstAgain() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The first press only toasts and does not finish the activity.
        home.onBackPressed();
        assertTrue(ShadowToast.showedToast("再按一次退出电视派"));
        assertFalse(home.isFinishing());
        // A second back within 3 s calls System.exit(0), which would end the test JVM, so only
        // one after the window (on the wall clock the app reads) is tried.
        Thread.sleep(3100);
        // 3.1 s is past the 3 s window, so this press counts as a first press again.
        home.onBackPressed();
        // One toast per press, so the count is 2.
        assertEquals(2, ShadowToast.shownToastCount());
        // Still not finishing, since a press after the window never exits.
        assertFalse(home.isFinishing());
    }
}
