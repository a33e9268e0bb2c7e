package com.music.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Every instance reads and writes the same SharedPreferences file, and
 * nothing is kept in the object, so the many instances always agree.
 */
public class AppPreferences {
	private SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
	}

	/** Hidden value: nothing in the app sets it. */
	public String getYoutubeApiKey() {
		return prefs.getString("youtubeApiKey", "");
	}

	/** Hidden value: nothing in the app sets it. */
	public String getDevAccount() {
		return prefs.getString("devAccount", "");
	}

	/** Hidden value: nothing in the app sets it. */
	public String getLikePackageName() {
		return prefs.getString("likePackageName", "");
	}

	public boolean getIsRandom() {
		return prefs.getBoolean("isRandom", false);
	}

	public void setIsRandom(boolean isRandom) {
		prefs.edit().putBoolean("isRandom", isRandom).apply();
	}

	public boolean getIsRepeat() {
		return prefs.getBoolean("isRepeat", false);
	}

	public void setIsRepeat(boolean isRepeat) {
		prefs.edit().putBoolean("isRepeat", isRepeat).apply();
	}

	/** Next history rank. Rank 0 means "not in history", so the count starts at 1. */
	public int getCountHistory() {
		return prefs.getInt("countHistory", 1);
	}

	public void setCountHistory(int count) {
		prefs.edit().putInt("countHistory", count).apply();
	}

	/** Next bookmark position. Position 0 means "not a favourite", so the count starts at 1. */
	public int getCountBookmark() {
		return prefs.getInt("countBookmark", 1);
	}

	public void setCountBookmark(int count) {
		prefs.edit().putInt("countBookmark", count).apply();
	}

	/** Next local playlist id. Id 0 is the "Quick list", so the count starts at 1. */
	public int getCountPlaylistId() {
		return prefs.getInt("countPlaylistId", 1);
	}

	public void setCountPlaylistId(int count) {
		prefs.edit().putInt("countPlaylistId", count).apply();
	}

	public int getShowPlaylistListView() {
		return prefs.getInt("showPlaylistListView", 0);
	}

	public void setShowPlaylistListView(int value) {
		prefs.edit().putInt("showPlaylistListView", value).apply();
	}

	public int getCheckShowDialogMarketing() {
		return prefs.getInt("checkShowDialogMarketing", 0);
	}

	public void setCheckShowDialogMarketing(int value) {
		prefs.edit().putInt("checkShowDialogMarketing", value).apply();
	}

	public int getCheckVersionApp() {
		return prefs.getInt("checkVersionApp", 0);
	}

	public void setCheckVersionApp(int version) {
		prefs.edit().putInt("checkVersionApp", version).apply();
	}

	public int getIsCuCountry() {
		return prefs.getInt("isCuCountry", 0);
	}

	public void setIsCuCountry(int countryId) {
		prefs.edit().putInt("isCuCountry", countryId).apply();
	}

	public int getFlagPlaylist() {
		return prefs.getInt("flagPlaylist", 0);
	}

	public void setFlagPlaylist(int flag) {
		prefs.edit().putInt("flagPlaylist", flag).apply();
	}

	public int getIsHD() {
		return prefs.getInt("isHD", 0);
	}

	public int getIsDown() {
		return prefs.getInt("isDown", 0);
	}

	public int getIsEnablePlayer() {
		return prefs.getInt("isEnablePlayer", 0);
	}

	public int getParserGD() {
		return prefs.getInt("parserGD", 0);
	}
}
