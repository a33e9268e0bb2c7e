package com.music.net;

/**
 * Addresses of the content server. The base comes from the system property "musictube.server"
 * (default "http://localhost:8080/"); each address is that base plus a path.
 */
public class ApiUrls {
	private static final String SERVER = System.getProperty("musictube.server", "http://localhost:8080/");

	public static final String playlistUrl = SERVER + "charts";
	public static final String songUrl = SERVER + "songs/";
	public static final String countryUrl = SERVER + "countries";
	public static final String genreUrl = SERVER + "genres";
	public static final String topGenresUrl = SERVER + "genres/";
	public static final String popularUrl = SERVER + "popular";
	public static final String videosUrl = SERVER + "videos/";
	public static final String baseUrl = SERVER + "lyrics/search/";
	public static final String mirrorUrl = SERVER + "lyric/";
	public static final String URL_ENCODE1 = AppUtils.decode("");
	public static final String URL_ENCODE2 = AppUtils.decode("");
}
