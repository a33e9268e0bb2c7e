package com.music.net.api;

import com.music.net.HttpUtils;

/** Reads the content server's JSON. */
public class HttpReader {

	/** The body of a GET of url, or null on failure. */
	public String read(String url) {
		return HttpUtils.fetchText(url);
	}
}
