package com.sytarex.musictube.utilitys;

import android.content.Context;
import android.widget.ImageView;

/** The same loader as com.music.net.ImageLoader, with the short constructor and display call. */
public class ImageLoader extends com.music.net.ImageLoader {

	public ImageLoader(Context context) {
		super(context, -1);
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, true);
	}
}
