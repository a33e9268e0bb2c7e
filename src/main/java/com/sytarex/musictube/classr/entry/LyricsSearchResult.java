package com.sytarex.musictube.classr.entry;

/**
 * One lyrics search result, read by Gson from the keys title, artist, album, snippet, thumbnail
 * and link. getSongName and getSinger name the same fields as getTitle and getArtist.
 */
public class LyricsSearchResult {

	private String title;
	private String artist;
	private String album;
	private String snippet;
	private String thumbnail;
	private String link;

	public String getTitle() {
		return title;
	}

	public String getSongName() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getSinger() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getLink() {
		return link;
	}
}
