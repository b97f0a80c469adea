/*
 * Launch screen that shows its layout, starts PushService and inflates the options menu; key
 * presses get the default Activity handling.
 */
package com.obbetia.pushdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_main);
		// Starting the service triggers its onStart, which spawns the thread that logs the user id
		// and the MAC address.
		startService(new Intent(MainActivity.this, PushService.class));
		Log.i("Morgan", "MainActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(AppResources.MenuRes.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
