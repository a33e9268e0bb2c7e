package com.music.net;

import android.app.Activity;

public class DeviceRegistration {

	/**
	 * Called from both activities' onCreate, on the UI thread. Nothing in the app tells what a
	 * registration sends or where to, and there is no server address for it, so it does nothing.
	 */
	public static void registerDevice(Activity activity) {
	}
}
