/*
 * Aliases for the menu and layout identifiers in the app's generated R class.
 */
package com.obbetia.pushdemo;

import com.torberel.tvpplayer.R;

public final class AppResources {

	public static final class MenuRes {
		public static int main = R.menu.main;
	}

	public static final class Layout {
		public static int activity_main = R.layout.activity_main;
	}
}
