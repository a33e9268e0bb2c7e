/*
 * Holds a quality level paired with its streaming URL. The constructor sets both, the getters only
 * read them, and toString prints both.
 */
package com.sytarex.musictube.utilitys;

public class YoutubeVideo {
	private YouTubeHelper.Quality quality;
	private String streamingUrl;

	public YoutubeVideo(YouTubeHelper.Quality videoQuality, String streamingUrl) {
		this.quality = videoQuality;
		this.streamingUrl = streamingUrl;
	}

	public YouTubeHelper.Quality getQuality() {
		return quality;
	}

	public String getStreamingUrl() {
		return streamingUrl;
	}

	@Override
	public String toString() {
		return "YoutubeVideo [videoQuality=" + quality + ", streamingUrl="
				+ streamingUrl + "]";
	}

}
