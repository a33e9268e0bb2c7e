/*
 * Fetches an image over HTTP on the calling thread and decodes it into a Bitmap, buffering the
 * whole response in memory first.
 */
package com.sytarex.musictube.utilitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebBitmapLoader {

	/** Downloads and decodes an image. Blocks; returns null on any failure. */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StreamUtils.copyStream(in, bytes);
			in.close();
			// decodeByteArray also yields null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		} catch (Exception e) {
			return null;
		} finally {
			// Still null here when the URL or openConnection threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
