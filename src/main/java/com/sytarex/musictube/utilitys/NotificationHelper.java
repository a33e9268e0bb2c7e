/*
 * Posts and removes one ongoing notification with playback controls for the current song.
 * showNotification sets the static showing flag at once. It then queues work on the single worker
 * thread that downloads the song's image, falling back to the launcher icon, and builds the
 * notification. Below Jelly Bean it uses action buttons; otherwise it uses a custom RemoteViews
 * layout. Both builders post under the same id, so each post replaces the last. cancelNotification
 * queues its cancel behind any posts still pending.
 */
package com.sytarex.musictube.utilitys;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sytarex.musictube.R;
import com.sytarex.musictube.ViewPlayActivity;
import com.sytarex.musictube.classr.entry.SongEntity;

@SuppressLint("NewApi")
public class NotificationHelper {
	private Context context;
	/**
	 * Static, so it is shared by every helper; this class sets it to true but never clears it.
	 */
	public static boolean showing = false;
	/**
	 * Every post and the cancel use this one id.
	 */
	private static int notificationId = 1;
	private NotificationManager notificationManager;
	/**
	 * Written by the worker thread on each showNotification.
	 */
	private Bitmap thumbnail;
	// One worker runs the posts and the cancel in the order they were asked for.
	private ExecutorService worker = Executors.newSingleThreadExecutor();


	public NotificationHelper(Context context) {
		// The application context is kept so the helper, whose work runs later on another thread,
		// holds no activity.
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Decoded only as a starting value; each showNotification replaces it with the downloaded
		// image or a fresh launcher icon.
		thumbnail = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

	}

	public void showNotification(final SongEntity song, final boolean playing) {

		// Set immediately, before the worker has actually posted anything.
		showing = true;

		worker.execute(new Runnable() {

			@Override
			public void run() {

				// The network fetch runs here on the worker, not on the caller's thread.
				thumbnail = WebBitmapLoader.downloadBitmap(song.getImage());
				if(thumbnail==null){
					thumbnail = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.ic_launcher);
				}
				// From this path, buildRemoteNotification is only reached on Jelly Bean or later,
				// so its own version check always passes here.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					buildNotification(song, thumbnail, playing);
				} else {
					buildRemoteNotification(song, thumbnail, playing);
				}

			}
		});

	}

	public void buildRemoteNotification(SongEntity song, Bitmap thumbnail,
			boolean playing) {
		Intent viewPlayIntent = new Intent(context, ViewPlayActivity.class);
		viewPlayIntent.setAction(Intent.ACTION_MAIN);
		viewPlayIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 100 with FLAG_UPDATE_CURRENT makes each post reuse the same PendingIntent
		// for opening ViewPlayActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
				viewPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(false).setContentIntent(pendingIntent)
				.setPriority(Notification.PRIORITY_MAX);
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		// While playing, the button shows the pause icon; while paused, it shows the play icon.
		if (playing)
			remoteView.setImageViewResource(R.id.btnPlay,
					R.drawable.selector_controller_pause);
		else
			remoteView.setImageViewResource(R.id.btnPlay,
					R.drawable.selector_controller_play);
		remoteView.setImageViewBitmap(R.id.imageView1, thumbnail);
		// The name is parsed as HTML, so entities such as &amp; show as plain characters.
		remoteView.setTextViewText(R.id.tvTitle,
				Html.fromHtml(song.getName()));
		// Each button fires a broadcast, and receivers match on its action string.
		PendingIntent intentBack = PendingIntent.getBroadcast(context, 1,
				new Intent("action.musiaaa.play.back.video"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pNext = PendingIntent.getBroadcast(context, 2,
				new Intent("action.musiaaa.play.next.video"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pPlay = PendingIntent.getBroadcast(context, 3,
				new Intent("action.musiaaa.notification.play.pause"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent intentClose = PendingIntent.getBroadcast(context, 4,
				new Intent("action.musiaaa.notification.close"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.btnPrevious, intentBack);
		remoteView.setOnClickPendingIntent(R.id.btnNext, pNext);
		remoteView.setOnClickPendingIntent(R.id.btnPlay, pPlay);
		remoteView.setOnClickPendingIntent(R.id.btnClose, intentClose);
		builder.setContent(remoteView);
		Notification notification = builder.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The same layout also serves as the expanded view.
			notification.bigContentView = remoteView;
		}
		// Ongoing, together with setAutoCancel(false), keeps the notification from being swiped
		// away or removed when tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(notificationId, notification);
	}

	public void buildNotification(SongEntity song, Bitmap thumbnail,
			boolean playing) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(song.getName()).setLargeIcon(thumbnail)
				.setPriority(Notification.PRIORITY_MAX);
		Intent viewPlayIntent = new Intent(context, ViewPlayActivity.class);
		viewPlayIntent.setAction(Intent.ACTION_MAIN);
		viewPlayIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
				viewPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		int iconPlay;
		if (playing)
			iconPlay = R.drawable.selector_controller_pause;
		else
			iconPlay = R.drawable.selector_controller_play;

		PendingIntent intentBack = PendingIntent.getBroadcast(context, 1,
				new Intent("action.musiaaa.play.back.video"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pNext = PendingIntent.getBroadcast(context, 2,
				new Intent("action.musiaaa.play.next.video"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pPlay = PendingIntent.getBroadcast(context, 3,
				new Intent("action.musiaaa.notification.play.pause"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent intentClose = PendingIntent.getBroadcast(context, 4,
				new Intent("action.musiaaa.notification.close"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The buttons are, in order: previous, play/pause, next, close. Their titles are empty, so
		// only the icons show.
		builder.addAction(R.drawable.selector_controller_previous_chapter, "",
				intentBack);
		builder.addAction(iconPlay, "", pPlay);
		builder.addAction(R.drawable.selector_controller_next_chapter, "",
				pNext);
		builder.addAction(R.drawable.selector_delete, "", intentClose);
		builder.setContentIntent(pendingIntent);

		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(notificationId, notification);

	}

	public void cancelNotification() {
		worker.execute(new Runnable() {

			@Override
			public void run() {
				// Because this runs on the same worker, a show queued earlier cannot re-post after
				// this cancel.
				notificationManager.cancel(notificationId);
			}
		});
	}


}
