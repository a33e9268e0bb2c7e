package com.music.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.sytarex.musictube.utilitys.WebBitmapLoader;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows web images in ImageViews. The download runs on a background thread; the bitmap is set on
 * the main thread, and only if the view still wants that URL (list rows are recycled). Bitmaps are
 * kept in one memory cache shared by all loaders.
 */
public class ImageLoader {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** The last URL asked for each view. Used on the main thread only. */
	private static final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** The int and the boolean the callers pass (always -1 and true) are not used. */
	public ImageLoader(Context context, int stubId) {
	}

	public void displayImage(final String url, final ImageView imageView, boolean cache) {
		imageViews.put(imageView, url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
		// A recycled view loses the previous row's picture until its own one arrives.
		imageView.setImageBitmap(cached);
		if (cached != null || TextUtils.isEmpty(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = WebBitmapLoader.downloadBitmap(url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
