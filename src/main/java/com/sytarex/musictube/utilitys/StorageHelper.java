package com.sytarex.musictube.utilitys;

import android.content.Context;
import android.os.Environment;

public class StorageHelper {

	/**
	 * The app's cache folder, the same path the adapters and the downloader write out.
	 */
	public static String getCacheDirPath(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + "/CacheVideos/";
	}
}
