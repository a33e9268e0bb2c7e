/*
 * Formats durations as [h:]mm:ss, formats counts with grouping separators, and parses such
 * duration strings back to seconds.
 */
package com.sytarex.musictube.utilitys;

import java.text.DecimalFormat;

public class TimeUtils {

	public static String formatDurationMillis(int millis) {
		// For example, 3,725,000 ms gives 1 h, 2 min and 5 s, so "1:02:05". Then 65,000 ms gives
		// "01:05": hours are left out when zero and are never padded.
		int hours = millis / (1000 * 3600);
		int minutes = (millis % (1000 * 3600)) / (60 * 1000);
		int seconds = ((millis % (1000 * 3600)) % (60 * 1000)) / 1000;
		String hou = "";
		String min = "";
		String sec = "";
		if (hours > 0) {
			hou = hours + ":";
		}
		if (minutes < 10) {
			min = "0" + minutes;
		} else {
			min = minutes + "";
		}
		if (seconds < 10) {
			sec = "0" + seconds;
		} else {
			sec = seconds + "";
		}
		return hou + min + ":" + sec;
	}

	public static String formatDurationSeconds(int seconds) {
		// This is the same layout as formatDurationMillis: 3725 gives "1:02:05".
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int sec = (seconds % 3600) % 60;
		String hou = "";
		String min = "";
		String ss = "";
		if (hours > 0) {
			hou = hours + ":";
		}
		if (minutes < 10) {
			min = "0" + minutes;
		} else {
			min = minutes + "";
		}
		if (sec < 10) {
			ss = "0" + sec;
		} else {
			ss = sec + "";
		}
		return hou + min + ":" + ss;
	}

	public static String formatCount(int number) {
		// For example, 1234567 gives "1,234,567", with the separator taken from the default
		// locale.
		return new DecimalFormat("#,###,##0").format(number);

	}

	public static int parseDuration(String inputTime) {
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		// Expects "mm:ss" or "h:mm:ss", and reads only the first three parts; "1:02:05" gives 5 +
		// 120 + 3600 = 3725.
		String array[] = inputTime.split(":");
		if (array.length < 3) {
			minutes = Integer.parseInt(array[0]);
			seconds = Integer.parseInt(array[1]);
		} else {
			hours = Integer.parseInt(array[0]);
			minutes = Integer.parseInt(array[1]);
			seconds = Integer.parseInt(array[2]);
		}

		return seconds + (minutes * 60) + (hours * 3600);
	}

}
