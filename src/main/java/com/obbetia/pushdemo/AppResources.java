package com.obbetia.pushdemo;

/**
 * Resource IDs used for the content view and the options menu.
 */
public final class AppResources {

	public static final class MenuRes {
		public static int main = 2131165184;
	}

	public static final class Layout {
		public static int activity_main = 2130903040;
	}
}
