package com.music.net.util;

import android.content.Context;

/** The same loader as com.music.net.ImageLoader. */
public class ImageLoader extends com.music.net.ImageLoader {

	public ImageLoader(Context context, int stubId) {
		super(context, stubId);
	}
}
