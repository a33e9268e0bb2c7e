// Stand-in for the maker's device-registration service, which can't be had here: the app names no address and no
// payload for it. Not the real thing: registering sends nothing.
package com.music.net;

import android.app.Activity;

public class DeviceRegistration {

	/**
	 * Called from both activities' onCreate, on the UI thread.
	 */
	public static void registerDevice(Activity activity) {
	}
}
