package com.sytarex.musictube.utilitys;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoServices;
import com.sytarex.musictube.db.VideoCountryDao;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Background thread that caches one song's stream under CacheVideos on external storage.
 * getInstance hands out a single shared instance until run() finishes.
 */
public class VideoCacheDownloader extends Thread {
	private static volatile VideoCacheDownloader instance;
	private Context context;
	private volatile boolean downloading = false;
	private FavoriteVideoServices songStore;
	private volatile SongEntity song;
	private VideoCountryDao cacheTracker;
	public String savedPath = "";
	AppPreferences settings;

	public VideoCacheDownloader(Context context) {
		this.context = context;
		this.songStore = new FavoriteVideoServices(this.context);
		this.settings = new AppPreferences(this.context);
		cacheTracker = new VideoCountryDao(DatabaseManager.getDatabase(this.context));
	}

	public static VideoCacheDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new VideoCacheDownloader(context);
		}
		return instance;
	}

	@Override
	public void run() {
		super.run();
		// downloadSong is called again while the flag stays set: it clears the flag once the song is
		// cached, skipped or failed, unless startCaching has handed over another song meanwhile.
		while (true) {
			// The check and the clearing of the instance hold the lock startCaching takes, so a song
			// it hands over either keeps this loop going or goes to a fresh thread.
			synchronized (this) {
				if (!downloading || song == null) {
					// A Thread can be started only once, so clearing the instance makes the next
					// getInstance build a fresh thread.
					instance = null;
					return;
				}
			}
			downloadSong(song);
		}
	}

	private void downloadSong(SongEntity song) {
		// Songs whose thumbnail and lyrics are both empty are not downloaded.
		if (!song.getThumbnail().equals("") || !song.getLyrics().equals("")) {
			String link = AppUtils.getPlayableUrl(song);
			boolean isOK = downloadFile(song, link);
			if (isOK) {
				song.setVersion(1);
				song.setSource(savedPath);
				songStore.updateLink(song);
				// check cache tracker:
				if (cacheTracker.existsByYoutubeId(song.getYoutubeId()))
					cacheTracker.updateCache(song);

				Intent intent = new Intent("action.musiaaa.download.video.success");
				intent.putExtra("youtubeId", song.getYoutubeId());
				intent.putExtra("linkSave", savedPath);
				context.sendBroadcast(intent);
				Intent messageIntent = new Intent("action.musiaaa.show.message");
				messageIntent.putExtra("show", "Cached");
				messageIntent.putExtra("name", song.getName());
				context.sendBroadcast(messageIntent);

			}
		}
		// Clearing the flag ends the run loop after this song, unless startCaching has set another.
		synchronized (this) {
			if (song == this.song)
				downloading = false;
		}

	}

	private boolean downloadFile(SongEntity song, String url) {
		int count;
		// Nothing is written for this song yet, so a failure below deletes no earlier song's file.
		savedPath = "";
		InputStream input = null;
		OutputStream out = null;
		try {

			// startCaching can replace this.song mid-download. A different youtubeId or a cleared
			// flag means this request has been superseded, so it is abandoned.
			if (!downloading
					|| !song.getYoutubeId().equals(this.song.getYoutubeId()))
				return false;
			URLConnection connection = new URL(url).openConnection();
			connection.connect();
			// this will be useful so that you can show a tipical 0-100%
			// progress bar
			int lengthOfFile = connection.getContentLength();

			// download the file
			input = new BufferedInputStream(connection.getInputStream(), 8192);

			String fileName = song.getYoutubeId();

			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/CacheVideos/" + fileName + ".mp4");
			// Nothing else makes the folder, and a file can't be written where it is missing.
			file.getParentFile().mkdirs();
			// savedPath is set before writing, so the catch block can delete a partial file.
			savedPath = file.getAbsolutePath();
			out = new FileOutputStream(file.getAbsolutePath());
			byte data[] = new byte[1024];
			long total = 0;
			int i = 1;
			while ((count = input.read(data)) != -1) {
				// check the youtubeId song :
				if (!downloading
						|| !song.getYoutubeId().equals(this.song.getYoutubeId())) {
					// The partial file is removed and false is returned, so the song record is not
					// updated.
					AppUtils.deleteFile(savedPath);
					out.flush();
					out.close();

					return false;
				}
				total += count;
				// For example, 512000 of 1024000 bytes gives 50. i rises by one per broadcast, so
				// after a jump of several percent the following chunks keep broadcasting until i
				// catches up.
				int percent = (int) (total * 100 / lengthOfFile);
				if (percent >= i * 1) {
					i++;
					Intent intent = new Intent("action.musiaaa.update.seekbar");
					intent.putExtra("percen", percent);
					context.sendBroadcast(intent);
					Log.e("downloadFile()", "PlayTube" + "------------>"
							+ "downloaded: " + percent);

				}
				// writing data to file
				out.write(data, 0, count);
			}


			// flushing output
			out.flush();

			// closing streams
			out.close();
			input.close();
			return true;
		} catch (Exception ex) {
			AppUtils.deleteFile(savedPath);
			return false;
		} finally {
			// The stream, and with it the connection, and the file are closed however the download ends.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
		}
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * If the thread is already running, the loop picks up the new song and flag on its next pass.
	 */
	public synchronized void startCaching(SongEntity song) {
		// This thread has left its loop: the song goes to a fresh one.
		if (instance != this) {
			getInstance(context).startCaching(song);
			return;
		}
		this.song = song;
		downloading = true;
		// Only a thread that has never been started is started.
		if (instance.getState() == State.NEW) {
			Intent messageIntent = new Intent("action.musiaaa.show.message");
			messageIntent.putExtra("show", "Start caching");
			messageIntent.putExtra("name", this.song.getName());
			context.sendBroadcast(messageIntent);
			instance.start();
		}
	}
}
