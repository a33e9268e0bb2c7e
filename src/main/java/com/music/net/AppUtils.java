package com.music.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.utilitys.YouTubeHelper;
import com.sytarex.musictube.utilitys.YoutubeVideo;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public final class AppUtils {

	private AppUtils() {
	}

	/** True when there is a connected network. Any failure counts as "not connected". */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Registers a receiver of the app's own broadcasts (the player service's, the activities' and the
	 * pages'), not exported on Android 13 and later and, before, behind the app's signature
	 * permission, so that other apps' broadcasts don't reach it.
	 */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * The hidden strings were removed from the sources and are not decoded here: the argument is
	 * returned as it is.
	 */
	public static String decode(String text) {
		return text;
	}

	/** Turns a search query into one URL path segment, with its spaces replaced by dashes. */
	public static String replaceSpacesWithDash(String text) {
		try {
			return URLEncoder.encode(text.trim().replaceAll("\\s+", "-"), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** Maps a ".../default.jpg" thumbnail to its ".../hqdefault.jpg" variant; other URLs stay as they are. */
	public static String toHqThumbnail(String url) {
		if (url != null && url.endsWith("/default.jpg")) {
			return url.substring(0, url.length() - "default.jpg".length()) + "hqdefault.jpg";
		}
		return url;
	}

	/**
	 * Resolves the song's stream URLs: the High one goes to thumbnail, the Medium (else Low) one
	 * to lyrics. Returns false when nothing came back. Blocks: call it off the UI thread.
	 */
	public static boolean resolveStreams(Context context, SongEntity song) {
		return fillStreams(song, YouTubeHelper.getVideoStreams(song.getYoutubeId(), decode("")));
	}

	/** Same as resolveStreams, through the fallback resolver. */
	public static boolean resolveStreamsOnError(Context context, SongEntity song) {
		return fillStreams(song, YouTubeHelper.getStreamLinks(song.getYoutubeId(), decode("")));
	}

	private static boolean fillStreams(SongEntity song, List<YoutubeVideo> videos) {
		if (videos == null || videos.isEmpty()) {
			return false;
		}
		String high = "";
		String medium = "";
		String low = "";
		for (YoutubeVideo video : videos) {
			switch (video.getQuality()) {
			case High:
				high = video.getStreamingUrl();
				break;
			case Medium:
				medium = video.getStreamingUrl();
				break;
			case Low:
				low = video.getStreamingUrl();
				break;
			}
		}
		song.setThumbnail(high);
		song.setLyrics(TextUtils.isEmpty(medium) ? low : medium);
		return true;
	}

	/** The resolved stream to cache: the HD one when there is one, else the SD one. */
	public static String getPlayableUrl(SongEntity song) {
		return TextUtils.isEmpty(song.getThumbnail()) ? song.getLyrics() : song.getThumbnail();
	}

	/** Deletes the file if it exists. */
	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}
}
