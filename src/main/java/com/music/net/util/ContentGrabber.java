package com.music.net.util;

import com.music.net.HttpUtils;

/** Fetches a page's text. */
public class ContentGrabber {

	/** The body of a GET of url, or null on failure. */
	public String getContent(String url) {
		return HttpUtils.fetchText(url);
	}
}
