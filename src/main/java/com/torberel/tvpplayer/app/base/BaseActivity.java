package com.torberel.tvpplayer.app.base;

import android.app.Activity;

import com.torberel.tvpplayer.util.ScreenShot;

/**
 * Base of the app's screens: a screenshot shoots this activity and tells the phone where to fetch it.
 */
public class BaseActivity extends Activity implements ScreenShot.IScreenshot {

    @Override
    public void screenShot() {
        String name = ScreenShot.shoot(this);
        ScreenShot.notifyPhone(this, name);
    }
}
