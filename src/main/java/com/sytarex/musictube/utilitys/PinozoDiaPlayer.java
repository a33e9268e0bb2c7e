/*
 * Runs playback for a playlist of SongEntity items inside an Android service that owns a single
 * MediaPlayer and reports its progress through broadcasts. Commands arrive through methods called
 * via ServiceBinder and through broadcast actions handled by actionReceiver. playSongAt picks the
 * track, then prepareMediaPlayer builds a fresh player from a cached file, from a URL already
 * stored on the song, or after a background thread resolves the streams. MediaPlayer callbacks
 * move playState between PREPARED, STARTED, LOADING_MORE and ERROR, and a one-second handler loop
 * reports the position while tracking is on. initReceiver, run from onBind or onStartCommand, must
 * come before playback because it creates playerSettings and cacheDatabase.
 */
package com.sytarex.musictube.utilitys;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.db.FavoriteVideoServices;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PinozoDiaPlayer  extends Service implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Handed out by onBind so bound clients can reach this instance directly.
	 */
	private ServiceBinder binder = new ServiceBinder();
	private MediaPlayer mediaPlayer;
	private NotificationHelper notifier;

	/**
	 * Replaced wholesale when ACTION_ITEM_LISTVIEW_CLICKED delivers a new list, so it is not
	 * always the list the service started with.
	 */
	private List<SongEntity> playlist = new ArrayList<SongEntity>();
	private int playIndex = 0;
	/**
	 * Starts as END because no player exists yet; releasePlayer returns it to END.
	 */
	private PlayState playState = PlayState.END;
	private YouTubeHelper.Quality videoQuality = YouTubeHelper.Quality.High;
	private SurfaceHolder surfaceHolder;
	private Random random = new Random();
	/**
	 * Last position in ms that a client reported by broadcast; reused as the resume point after a
	 * quality switch or a finished download.
	 */
	int currentTime = 0;
	private AppPreferences playerSettings;
	private FavoriteVideoServices cacheDatabase;
	private VideoCacheDownloader downloader;
	/**
	 * Dispatches each registered broadcast action to the playback method that serves it; actions
	 * with no matching branch have no effect.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Progress ticks are stopped first so the one-second loop does not broadcast positions
			// of the track being left.
			if (ACTION_PLAY_NEXT.equals(action)) {
				stopProgressTracking();
				playNext();
				Log.e("ServicePlayer", "ACTION_PLAY_NEXT : "
						+ getPlaylist().size());
			} else if (ACTION_PLAY_BACK.equals(action)) {
				stopProgressTracking();
				playPrevious();

			} else if (ACTION_SEND_CURRENT_SEEKBAR.equals(action)) {
				currentTime = intent.getIntExtra("currentTime", 0);

			} else if (ACTION_VIDEO_QUALITY_SD360.equals(action)) {
				// A cached track plays from a local file, which has one fixed quality, so
				// switching is refused.
				if (cachedVideo == true) {
					Toast.makeText(getApplicationContext(),
							"Can't change video quality.", Toast.LENGTH_SHORT)
							.show();
				} else if (getQualityMode() == 1) {
					currentTime = intent.getIntExtra("currentTime", 0);
					qualityMode = 0;
					setQualityMode(qualityMode);
					setVideoQuality(YouTubeHelper.Quality.Low);
					prepareMediaPlayer();
					seekTo(currentTime);
				} else {
					Toast.makeText(getApplicationContext(),
							"You are playing Video Quality: 360 SD",
							Toast.LENGTH_SHORT).show();
				}

			} else if (ACTION_VIDEO_QUALITY_HD720.equals(action)) {
				if (cachedVideo == true) {
					Toast.makeText(getApplicationContext(),
							"Can't change video quality.", Toast.LENGTH_SHORT)
							.show();
				} else if (getQualityMode() == 0) {
					currentTime = intent.getIntExtra("currentTime", 0);
					qualityMode = 1;
					setQualityMode(qualityMode);
					setVideoQuality(YouTubeHelper.Quality.High);
					prepareMediaPlayer();
					seekTo(currentTime);
				} else {
					Toast.makeText(getApplicationContext(),
							"You are playing Video Quality 720 HD",
							Toast.LENGTH_SHORT).show();
				}
			} else if (ACTION_ITEM_LISTVIEW_CLICKED.equals(action)) {
				Log.e("ServiceMusicPlayer.mBroadcastReceiver."
						+ "new BroadcastReceiver() {...}", "onReceive()----> : ");
				int position = intent.getIntExtra("position", 0);
				// The clicked position indexes this new list, so the list must be replaced before
				// playSongAt runs.
				playlist = intent
						.getParcelableArrayListExtra("ListPlay");

				playSongAt(position);
			} else if (ACTION_PLAY_FIRST_POSITION.equals(action)) {
				playIndex = 0;
				playSongAt(playIndex);
			} else if (ACTION_NOTIFICATION_PLAY_PAUSE.equals(action)) {
				togglePlayPause();
			} else if (ACTION_REFRESH_FOR_ERROR.equals(action)) {
				int isTime = intent.getIntExtra("isTime", 0);
				recoverFromError(isTime);
			} else if (ACTION_STRING_RESPOND_NULL.equals(action)) {
				checkInternetFailure();
			} else if (ACTION_PLAY_THIS_POSITION.equals(action)) {
				int position = intent.getIntExtra("position", 0);
				playSongAt(position);
			} else if (ACTION_DOWNLOAD_VIDEO_SUCCESS.equals(action)
					&& currentSong.getYoutubeId().equals(intent.getStringExtra("youtubeId"))) {
				currentSong.setSource(intent.getStringExtra("linkSave"));
				prepareMediaPlayer();
				seekTo(currentTime);

			}
		}

	};

	/**
	 * Both onBind and onStartCommand call initReceiver; this flag keeps the receiver from being
	 * registered twice.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Current playing track
	 */

	private SongEntity currentSong = new SongEntity();

	/**
	 * The background thread that is resolving stream URLs; it is interrupted or dropped when the
	 * track changes.
	 */
	private Thread loaderThread;

	String pendingUrl = "";

	/**
	 * 1 selects the high-quality field, getThumbnail, and 0 selects the low one, getLyrics, in
	 * resolveStreamUrl and the resolver threads.
	 */
	private int qualityMode = 1;

	private Handler handler = new Handler();
	private Handler retryHandler = new Handler(); // checkInternetFailure's retry, cleared at onDestroy
	/**
	 * True while the one-second progress chain is meant to run; it guards against a second chain
	 * on the same handler.
	 */
	private boolean progressTracking = false;
	/**
	 * Holds a seek waiting for the player to be prepared, and is also overwritten by each progress
	 * tick with the current position.
	 */
	private int seekPosition = 0;
	/**
	 * Set by playSongAt when the source is a cached file; it blocks quality switches.
	 */
	private boolean cachedVideo = false;
	/**
	 * Monitor shared by setSurfaceHolder, which waits on it, and signalSeekDone, which wakes it.
	 */
	private Object lock = new Object();
	public boolean flagUnused = false;

	/**
	 * LOADING_MORE covers both network buffering and a seek in flight; it counts as an active
	 * state.
	 */
	public static enum PlayState {
		IDLE, PREPARED, STARTED, PAUSED, STOP, END, ERROR, LOADING_MORE
	}

	// =============================================
	// Action events from receiver
	// =============================================
	public static final String ACTION_MEDIA_READY = "action.musiaaa.media.ready";

	/**
	 * Actions listed in initReceiver's filter are commands handled by actionReceiver; the others
	 * are broadcast by this service to its listeners.
	 */
	public static final String ACTION_PLAY_NEXT = "action.musiaaa.play.next.video";

	public static final String ACTION_PLAY_BACK = "action.musiaaa.play.back.video";

	public static final String ACTION_MEDIA_COMPLETED = "action.musiaaa.media.completed";

	public static final String ACTION_SEND_FEEDBACK = "action.musiaaa.send.feedback";

	public static final String ACTION_VIDEO_QUALITY_SD360 = "action.musiaaa.video.sd360";

	public static final String ACTION_VIDEO_QUALITY_HD720 = "action.musiaaa.video.hd720";

	public static final String ACTION_SEND_CURRENT_SEEKBAR = "action.musiaaa.send.curentseekbar";

	public static final String ACTION_MEDIA_PROGRESS_UPDATED = "action.musiaaa.media.progress.updated";

	public static final String ACTION_MEDIA_BUFFERING_UPDATED = "action.musiaaa.media.buffering.updated";

	public static final String ACTION_MEDIA_WAITING_FOR_LOADING = "action.musiaaa.media.waiting.for.loading";

	public static final String ACTION_UPDATE_SURFACE_VIEW = "action.musiaaa.update.surface.view";

	public static final String ACTION_PLAY_FIRST_POSITION = "action.musiaaa.play.first.position";

	public static final String ACTION_ITEM_LISTVIEW_CLICKED = "action.musiaaa.item.listview.clicked";

	public static final String ACTION_REFRESH_FOR_ERROR = "action.musiaaa.refesh.for.error";

	public static final String ACTION_MEDIA_CONTROLLER_UI_RELOADED = "action.musiaaa.media.controller.ui.reloaded";

	public static final String ACTION_UPDATE_SEEKBAR = "action.musiaaa.update.seekbar";

	public static final String ACTION_NOTIFICATION_PLAY_PAUSE = "action.musiaaa.notification.play.pause";
	public static final String ACTION_SCREEN_BRIGHT_ON = "action.musiaaa.screen.bright.on";
	public static final String ACTION_SCREEN_BRIGHT_OFF = "action.musiaaa.screen.bright.off";
	public static final String ACTION_NOTIFICATION_CLOSE = "action.musiaaa.notification.close";

	/**
	 * Sent by verifyAndPlay when offline and received back by this same service, which then runs
	 * checkInternetFailure.
	 */
	public static final String ACTION_STRING_RESPOND_NULL = "action.musiaaa.string.repond.null";
	public static final String ACTION_SEND_INTERNET_FAIL = "action.musiaaa.send.internet.fail";

	public static final String ACTION_PLAY_THIS_POSITION = "action.musiaaa.play.this.position";

	/**
	 * Carries the extras youtubeId and linkSave, the saved file path.
	 */
	public static final String ACTION_DOWNLOAD_VIDEO_SUCCESS = "action.musiaaa.download.video.success";
	/**
	 * Broadcast by playSongAt with the extras name_video, position and youtubeId.
	 */
	public static final String ACTION_GET_INFO_VIDEO = "action.musiaaa.get.info.video";
	/**
	 * The song whose resolve failed while offline; checkInternetFailure compares it with
	 * currentSong.
	 */
	private SongEntity requestedSong = new SongEntity();
	/**
	 * Counts rejected re-resolves for the current song; playSongAt resets it and retryPlayback
	 * caps it.
	 */
	int retryCount = 0;

	/**
	 * Registers the receiver on first bind, so a client that only binds still gets broadcast
	 * control.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		initReceiver();
		return binder;
	}

	/**
	 * Only moves the index; nothing plays until playSongAt or playNext uses it.
	 */
	public void setPlayIndex(int index) {
		playIndex = index;
	}

	/**
	 * Waits 5000 ms, then skips to the next track only if the song that failed offline is still
	 * current. If the user picked another song in the meantime, the check does nothing.
	 */
	private void checkInternetFailure() {
		retryHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (currentSong.getYoutubeId().equals(
						getRequestedSong().getYoutubeId())) {
					sendBroadcast(new Intent(ACTION_SEND_INTERNET_FAIL));
					playNext();

				}

			}
		}, 5 * 1000);

	}

	/**
	 * The notifier is created once, but the preferences and cache database are rebuilt on every
	 * call.
	 */
	private void initReceiver() {
		if (notifier == null)
			notifier = new NotificationHelper(this);
		playerSettings = new AppPreferences(getApplicationContext());
		cacheDatabase = new FavoriteVideoServices(getApplicationContext());
		if (receiverRegistered == false) {
			IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction("action.musiaaa.reload.bookmark");
			actionFilter.addAction(ACTION_PLAY_NEXT);
			actionFilter.addAction(ACTION_PLAY_BACK);
			actionFilter.addAction("action.musiaaa.set.repeat");
			actionFilter.addAction("action.musiaaa.cancel.repeat");
			actionFilter.addAction("action.musiaaa.cancel.shuffle");
			actionFilter.addAction("action.musiaaa.set.shuffle");
			actionFilter.addAction(ACTION_VIDEO_QUALITY_SD360);
			actionFilter.addAction(ACTION_VIDEO_QUALITY_HD720);
			actionFilter.addAction(ACTION_PLAY_FIRST_POSITION);
			actionFilter.addAction(ACTION_NOTIFICATION_PLAY_PAUSE);
			actionFilter.addAction(ACTION_NOTIFICATION_CLOSE);
			actionFilter.addAction(ACTION_REFRESH_FOR_ERROR);
			actionFilter.addAction(ACTION_STRING_RESPOND_NULL);
			actionFilter.addAction(ACTION_ITEM_LISTVIEW_CLICKED);
			actionFilter.addAction(ACTION_PLAY_THIS_POSITION);
			actionFilter.addAction(ACTION_DOWNLOAD_VIDEO_SUCCESS);
			actionFilter.addAction(ACTION_SEND_CURRENT_SEEKBAR);
			AppUtils.registerOwnReceiver(this, actionReceiver, actionFilter);
			receiverRegistered = true;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initReceiver();
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The resolver is cancelled before release so it cannot rebuild a player after the service
		// is torn down.
		cancelLoading();
		retryHandler.removeCallbacksAndMessages(null);
		releasePlayer();
		if (receiverRegistered) {
			unregisterReceiver(actionReceiver);
			receiverRegistered = false;
		}
		Log.e("ServicePlayer", "onDestroy()----> : ");
	}

	/**
	 * Release the player and stop the service
	 */
	public void stopAndExit() {
		// stopSelf leads to onDestroy, which releases again; releasePlayer does nothing when no
		// player exists.
		releasePlayer();
		stopSelf();
	}

	public void cancelLoading() {
		// Stops the caching download and interrupts the resolver, whose threads check the
		// interrupt flag right after resolving and drop the result.
		downloader = VideoCacheDownloader.getInstance(getApplicationContext());
		downloader.setDownloading(false);
		if (loaderThread != null) {
			loaderThread.interrupt();
		}

	}

	/**
	 * Initialize MediaPlayer
	 */
	private void prepareMediaPlayer() {

		// Tears down the previous resolver and player before building a new one. Every track
		// change, quality switch and error recovery passes through here.
		if (loaderThread != null)
			loaderThread.interrupt();
		releasePlayer();
		if ((currentSong != null) ){
			// A song without a youtubeId cannot be resolved; onError gets the just-released, null
			// player, marks ERROR and broadcasts feedback.
			if(TextUtils.isEmpty(currentSong.getYoutubeId())){
				onError(mediaPlayer, 0, 0);
				Toast.makeText(getApplicationContext(),"Link url is broken. Please, watch another video.", Toast.LENGTH_SHORT).show();
				return;
			}
			mediaPlayer = new MediaPlayer();
			playState = PlayState.IDLE;
			// Looping replays the track inside MediaPlayer, and MediaPlayer does not call
			// onCompletion while looping. It is used only for repeat with shuffle off, because a
			// shuffled repeat has to move through playSongAt.
			if (playerSettings.getIsRepeat() && !playerSettings.getIsRandom()) {
				mediaPlayer.setLooping(true);
			} else
				mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			// Without a surface the player still plays audio; failures to attach one are only
			// logged.
			if (surfaceHolder != null)
				try {
					mediaPlayer.setDisplay(surfaceHolder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				String url = currentSong.getSource();

				// The local file is used only if the path is under /CacheVideos/ and still exists
				// on disk.
				if (url.contains("/CacheVideos/") && isCached(url)) {
					mediaPlayer.setDataSource(url);
					mediaPlayer.prepareAsync();
				} else {
					// An empty result means no URL is stored yet. verifyAndPlay then resolves the
					// streams on a thread, and that thread calls this method again once the fields
					// are filled.
					url = resolveStreamUrl();
					if (TextUtils.isEmpty(url)) {
						verifyAndPlay(currentSong);
					} else {
						Log.e("PinoDiaPlayer", "prepareMediaReadyPlay()----> url: " + url);
						mediaPlayer.setDataSource(PinozoDiaPlayer.this, Uri.parse(url));
						mediaPlayer.prepareAsync();
					}
				}

				// Clients are told to show loading in all three branches, including the
				// asynchronous resolve.
				sendBroadcast(new Intent(ACTION_MEDIA_WAITING_FOR_LOADING));

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e("ServiceMusicPlayer", "prepareMediaReadyPlay()----> IllegalArgumentException: " + e.getMessage());
				// Any failure to set the source or prepare goes to onError, which leaves playState
				// as ERROR.
				onError(mediaPlayer, 0, 0);
			} catch (SecurityException e) {
				e.printStackTrace();
				Log.e("ServiceMusicPlayer", "prepareMediaReadyPlay()----> SecurityException: " + e.getMessage());
				onError(mediaPlayer, 0, 0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e("ServiceMusicPlayer", "prepareMediaReadyPlay()----> IllegalStateException: "+ e.getMessage());
				onError(mediaPlayer, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ServiceMusicPlayer", "prepareMediaReadyPlay()----> Exception: " + e.getMessage());
				onError(mediaPlayer, 0, 0);
			}
		}
	}

	public boolean isCached(String url) {
		return new File(url).exists();
	}

	/**
	 * Tries the URL for the current videoQuality first. If that is empty it falls back on
	 * qualityMode: mode 1 prefers getThumbnail over getLyrics and sets High, while mode 0 takes
	 * getLyrics and sets Low. Example: mode 0, videoQuality High, empty thumbnail and lyrics "u"
	 * gives "u" with quality Low. Returns "" when no current song exists.
	 */
	private String resolveStreamUrl() {
		String url = "";
		SongEntity video = getCurrentSong();
		if (video != null) {
			// check for selected if already set use that otherwise use default
			final String selectedStreamUrl = getUrlForQuality(videoQuality);

			if (!TextUtils.isEmpty(selectedStreamUrl)) {
				url = selectedStreamUrl;
			} else {

				if (getQualityMode() == 1) {
					if (!TextUtils.isEmpty(video.getThumbnail())) {
						url = video.getThumbnail();
					} else {
						url = video.getLyrics();
					}
					videoQuality = YouTubeHelper.Quality.High;
					setVideoQuality(YouTubeHelper.Quality.High);
				} else {
					if (!TextUtils.isEmpty(video.getThumbnail())) {
						url = video.getLyrics();
					} else {
						url = video.getLyrics();
					}
					videoQuality = YouTubeHelper.Quality.Low;
					setVideoQuality(YouTubeHelper.Quality.Low);
				}
			}
		}

		return url;
	}

	/**
	 * Maps the videoQuality field to a stored URL: High reads getThumbnail, while Medium and Low
	 * read getLyrics.
	 */
	private String getUrlForQuality(YouTubeHelper.Quality quality) {
		String url = "";
		SongEntity video = getCurrentSong();
		switch (videoQuality) {
		case High:
			url = video.getThumbnail();
			break;
		case Medium:
			url = video.getLyrics();
			break;
		case Low:
			url = video.getLyrics();
			break;
		}
		return url;
	}

	private void verifyAndPlay(final SongEntity song) {
		// Runs AppUtils.resolveStreams off the main thread to fill the song's URL fields.
		loaderThread = new Thread(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {

				boolean resolved = AppUtils.resolveStreams(
						getApplicationContext(), song);
				// An interrupt means the track changed or the service is stopping, so the result
				// is dropped.
				if (Thread.currentThread().isInterrupted()) {
					return; // cancelled meanwhile
				}

				if (resolved) {
					// Drops the shared reference once this resolver finishes, unless the thread
					// held there is interrupted.
					if (loaderThread != null && !loaderThread.isInterrupted()) {
						loaderThread = null;
					}
					// The result is applied only while the user is still on this song.
					if (song.getYoutubeId().equals(
							currentSong.getYoutubeId())) {
						if (getQualityMode() == 1) {
							// A resolved high-quality URL is accepted only if it contains
							// "signature"; otherwise it is re-resolved through retryPlayback. On
							// acceptance prepareMediaPlayer now finds a stored URL, and caching
							// starts when getIsDown() is 1.
							if (!song.getThumbnail().contains("signature")) {
								retryPlayback(song);
							} else {
								prepareMediaPlayer();
								if (playerSettings.getIsDown() == 1) {
									downloader = VideoCacheDownloader
											.getInstance(getApplicationContext());
									downloader.startCaching(song);
								}
							}
						} else {
							if (!song.getLyrics().contains("signature")) {
								retryPlayback(song);
							} else {
								prepareMediaPlayer();
								if (playerSettings.getIsDown() == 1) {
									downloader = VideoCacheDownloader
											.getInstance(getApplicationContext());
									downloader.startCaching(song);
								}
							}
						}
					}
				} else {
					if (loaderThread != null && !loaderThread.isInterrupted()) {
						loaderThread = null;
					}
					// When online a failed resolve is retried. When offline the song is recorded
					// and ACTION_STRING_RESPOND_NULL starts the delayed check in
					// checkInternetFailure.
					if (AppUtils.isNetworkConnected(getApplicationContext())) {
						retryPlayback(song);
					} else {
						setRequestedSong(song);
						sendBroadcast(new Intent(ACTION_STRING_RESPOND_NULL));
					}
				}
			}
		});
		loaderThread.start();

	}

	public SongEntity getRequestedSong() {
		return requestedSong;
	}

	public void setRequestedSong(SongEntity requestedSong) {
		this.requestedSong = requestedSong;
	}

	/**
	 * Releases the player and stops caching before re-resolving the song through
	 * AppUtils.resolveStreamsOnError.
	 */
	private void retryPlayback(final SongEntity song) {
		releasePlayer();
		downloader = VideoCacheDownloader.getInstance(getApplicationContext());
		downloader.setDownloading(false);
		// Both URL fields are cleared so that resolveStreamUrl cannot pick up the rejected URLs
		// again.
		song.setThumbnail("");
		song.setLyrics("");
		loaderThread = new Thread(new Runnable() {
			/*
			 * (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				boolean resolved = AppUtils.resolveStreamsOnError(
						getApplicationContext(), song);
				if (Thread.currentThread().isInterrupted()) {
					return; // cancelled meanwhile
				}
				if (resolved) {
					if (loaderThread != null && !loaderThread.isInterrupted()) {
						loaderThread = null;
					}
					if (song.getYoutubeId().equals(
							currentSong.getYoutubeId())) {
						if (getQualityMode() == 1) {
							if (!song.getThumbnail().contains("signature")) {
								// Caps retries. The first retryPlayback starts with retryCount 0,
								// and its rejections push the count to 1, 2 and 3, each retrying
								// again. The fourth rejection reaches 4, which broadcasts
								// ACTION_SEND_FEEDBACK and resets the count, so one song gets at
								// most four re-resolves.
								retryCount++;
								if (retryCount <= 3)
									retryPlayback(song);
								else {

									sendBroadcast(new Intent(
											ACTION_SEND_FEEDBACK));
									retryCount = 0;
								}

							} else {
								prepareMediaPlayer();
								if (playerSettings.getIsDown() == 1) {
									downloader = VideoCacheDownloader
											.getInstance(getApplicationContext());
									downloader.startCaching(song);
								}
							}
						} else {
							if (!song.getLyrics().contains("signature")) {
								retryCount++;
								if (retryCount <= 3)
									retryPlayback(song);
								else {
									sendBroadcast(new Intent(
											ACTION_SEND_FEEDBACK));
									retryCount = 0;
								}

							} else {
								prepareMediaPlayer();
								if (playerSettings.getIsDown() == 1) {
									downloader = VideoCacheDownloader
											.getInstance(getApplicationContext());
									downloader.startCaching(song);
								}
							}
						}
					}
				} else if (song.getYoutubeId().equals(
						currentSong.getYoutubeId())) {
					// A failed re-resolve ends in ERROR only while the song is still current.
					onError(mediaPlayer, 0, 0);
				}
			}
		});
		loaderThread.start();

	}

	/**
	 * Schedule the next progress update
	 */

	private void startProgressUpdates() {
		// Reposts itself every 1000 ms while the state is STARTED or LOADING_MORE and tracking is
		// on. When the state leaves those values the chain ends but progressTracking stays true,
		// so only stopProgressTracking lets startProgressTracking post again.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((getPlayState() == PlayState.STARTED || getPlayState() == PlayState.LOADING_MORE)
						&& progressTracking) {
					seekPosition = getCurrentPosition();
					startProgressUpdates();
					sendBroadcast(new Intent(ACTION_MEDIA_PROGRESS_UPDATED));

					// Asks the UI to supply a surface while video has none to draw on.
					if (surfaceHolder == null) {
						sendBroadcast(new Intent(ACTION_UPDATE_SURFACE_VIEW));
					}
				}
			}
		}, 1000);
	}

	private void recoverFromError(int time) {
		// Does nothing when no player exists. Otherwise the rebuilt player is IDLE, so seekTo
		// stores time for notifyReady to apply after preparation.
		if (mediaPlayer == null || getCurrentSong() == null) {
			return;
		} else {
			prepareMediaPlayer();
			seekTo(time);
		}
	}

	private void startProgressTracking() {
		// Skipping when already tracking prevents two one-second chains on the same handler.
		if (progressTracking == false) {
			progressTracking = true;
			startProgressUpdates();
		}
	}

	private void stopProgressTracking() {
		// Clears only this handler, so checkInternetFailure's pending check on retryHandler
		// survives.
		handler.removeCallbacksAndMessages(null);
		progressTracking = false;
	}

	/**
	 * Plays the media player resource if available
	 */
	public boolean play() {
		// Screen-on is broadcast even when nothing can play. Returns true only when a player
		// exists in an active state.
		sendBroadcast(new Intent(ACTION_SCREEN_BRIGHT_ON));
		boolean played = false;
		if ((mediaPlayer != null) && (isActiveState())) {
			if (!mediaPlayer.isPlaying()) {
				// start runs on a new thread against a captured reference. If a track change
				// releases that player first, the exception is swallowed and no UI reload is sent.
				final MediaPlayer startingPlayer = mediaPlayer;
				new Thread(new Runnable() {
					/*
					 * (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						try {
							startingPlayer.start();
						} catch (IllegalStateException e) {
							e.printStackTrace(); // released by a next/previous meanwhile
							return;
						}
						sendBroadcast(new Intent(
								ACTION_MEDIA_CONTROLLER_UI_RELOADED));
					}
				}).start();
			}
			played = true;
			// The state becomes STARTED and tracking starts at once, before the worker thread has
			// actually started playback.
			playState = PlayState.STARTED;
			startProgressTracking();

			if (notificationVisible) {
				updateNotification();
			}
		}
		return played;
	}

	/**
	 * Pauses the media player resource and stops progress updates
	 */
	public boolean pause() {
		sendBroadcast(new Intent(ACTION_SCREEN_BRIGHT_OFF));
		boolean paused = false;
		// Tracking stops in every case; only STARTED or LOADING_MORE can become PAUSED, and the
		// return value reports whether that happened.
		stopProgressTracking();
		if ((playState == PlayState.STARTED || playState == PlayState.LOADING_MORE)
				&& (mediaPlayer != null)) {

			playState = PlayState.PAUSED;
			final MediaPlayer pausingPlayer = mediaPlayer;
			new Thread(new Runnable() {
				/*
				 * (non-Javadoc)
				 * @see java.lang.Runnable#run()
				 */
				@Override
				public void run() {
					try {
						pausingPlayer.pause();
					} catch (IllegalStateException e) {
						e.printStackTrace(); // released by a next/previous meanwhile
						return;
					}
					sendBroadcast(new Intent(ACTION_MEDIA_CONTROLLER_UI_RELOADED));
				}
			}).start();
			paused = true;
			if (notificationVisible) {
				updateNotification();
			}
		}
		return paused;
	}

	/**
	 * Toggle play or pause based on player state
	 */
	public void togglePlayPause() {
		// In PREPARED or PAUSED the player is not playing, so the toggle calls play.
		if ((mediaPlayer != null) && (isActiveState())) {
			if (mediaPlayer.isPlaying()) {
				pause();
			} else {
				play();
			}
		}
	}

	/**
	 * Release the mediaplayer
	 */
	public void releasePlayer() {
		stopProgressTracking();
		if (mediaPlayer != null) {
			// After release the old instance is unusable; worker threads holding it hit
			// IllegalStateException, which they catch.
			mediaPlayer.release();
			mediaPlayer = null;
			playState = PlayState.END;
		}
	}

	/**
	 * Seeks to a position in the MediaPlayer
	 * 
	 * @param position
	 *            Position in milliseconds
	 */
	public void seekTo(final int position) {
		// When active, the seek runs on a thread and the state stays LOADING_MORE until
		// onSeekComplete sets STARTED and restarts tracking.
		if ((mediaPlayer != null) && (isActiveState())) {
			seekPosition = position;
			final MediaPlayer seekingPlayer = mediaPlayer;
			new Thread(new Runnable() {

				@Override
				public void run() {
					playState = PlayState.LOADING_MORE;
					try {
						seekingPlayer.seekTo(position);
					} catch (IllegalStateException e) {
						e.printStackTrace(); // released by a next/previous meanwhile
						return;
					}
					stopProgressTracking();
				}
			}).start();
		} else {
			seekPosition = position; // taken by notifyReady once the player is prepared
		}
	}

	/**
	 * Get the duration in milliseconds
	 * 
	 * @return Returns -1 if not available yet
	 */
	public int getDuration() {
		// PREPARED counts here because duration is known once prepared; returns -1 otherwise.
		if ((mediaPlayer != null)
				&& (playState == PlayState.PAUSED
						|| playState == PlayState.PREPARED
						|| playState == PlayState.STARTED || playState == PlayState.LOADING_MORE)) {
			return mediaPlayer.getDuration();
		} else
			return -1;
	}

	/**
	 * Get current position in milliseconds
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		// Unlike getDuration, PREPARED returns 0, because playback has not begun.
		if ((mediaPlayer != null)
				&& (playState == PlayState.PAUSED
						|| playState == PlayState.STARTED || playState == PlayState.LOADING_MORE))
			return mediaPlayer.getCurrentPosition();
		else
			return 0;
	}

	/**
	 * Play a specific track with index in the playlist
	 * 
	 * @param index
	 *            Position of track in list
	 */
	public void playSongAt(int index) {
		
		// Resets per-track state and stops any caching download for the previous track.
		cachedVideo = false;
		retryCount = 0;
		downloader = VideoCacheDownloader.getInstance(getApplicationContext());
		downloader.setDownloading(false);
		// Dropping the reference means prepareMediaPlayer will not interrupt the old resolver; its
		// result is discarded by the youtubeId comparison against currentSong.
		if (loaderThread != null && !loaderThread.isInterrupted()) {
			loaderThread = null;
		}
		// nothing to play; wrapping the index would recurse forever
		if (playlist == null || playlist.isEmpty()) {
			return;
		}
		// Wraps the index around the list. With 5 songs, playNext from index 4 asks for 5, which
		// equals the size and plays 0; playPrevious from 0 asks for -1 and plays 4; any index
		// above the size also restarts at 0.
		if (index > playlist.size()) {

			playIndex = 0;
			playSongAt(playIndex);
		} else if (index < 0) {

			playIndex = playlist.size() - 1;
			playSongAt(playIndex);
		} else if (index == playlist.size()) {
			setPlayIndex(0);
			playSongAt(0);
		} else {
			currentSong = playlist.get(index);
			playIndex = index;
			// A stored entry replaces the playlist item, carrying its source, which may be a
			// cached path.
			if (cacheDatabase.exists(currentSong.getYoutubeId()) == true) {
				currentSong = cacheDatabase.getByYoutubeId(currentSong
						.getYoutubeId());
			}
			stopProgressTracking();

			// Clears the pending seek so notifyReady does not jump the new track to the old
			// position.
			seekPosition = 0;
			playState = PlayState.IDLE;
			prepareMediaPlayer();
			Intent intent = new Intent(ACTION_GET_INFO_VIDEO);
			intent.putExtra("name_video", currentSong.getName());
			intent.putExtra("position", index);
			intent.putExtra("youtubeId", currentSong.getYoutubeId());
			sendBroadcast(intent);

			if (notificationVisible) {
				updateNotification();
			}
			// A cached file needs no network buffering, so full buffering (100) is reported at
			// once and quality switches are blocked.
			if (currentSong.getSource().contains("/CacheVideos/")) {
				Intent seekbarIntent = new Intent(ACTION_UPDATE_SEEKBAR);
				seekbarIntent.putExtra("percen", 100);
				sendBroadcast(seekbarIntent);
				Intent bufferingIntent = new Intent(
						PinozoDiaPlayer.ACTION_MEDIA_BUFFERING_UPDATED);
				bufferingIntent.putExtra("percen", 100);
				sendBroadcast(bufferingIntent);
				cachedVideo = true;

			}
		}

	}

	/**
	 * Play next track from playlist
	 */
	public void playNext() {
		Log.e("PinoDiaPlayer", "playNextSong()----> : ");
		if (playlist != null && playlist.size() > 0) {
			if (playerSettings.getIsRandom()) {
				// Shuffle picks a uniform index and may pick the current track again.
				playIndex = random.nextInt(playlist.size());
				playSongAt(playIndex);
			} else
				playSongAt(playIndex + 1);
		}
	}

	/**
	 * Play previous track from playlist
	 */
	public void playPrevious() {
		if (playlist != null && playlist.size() > 0) {
			if (playerSettings.getIsRandom()) {
				playIndex = random.nextInt(playlist.size());
				playSongAt(playIndex);
			} else
				playSongAt(playIndex - 1);
		}
	}

	/**
	 * Returns the track list
	 * 
	 * @return List of tracks
	 */
	public List<SongEntity> getPlaylist() {
		// Returns the live list, not a copy.
		return playlist;
	}

	/**
	 * Get the current track
	 * 
	 * @return Returns null if list is empty
	 */
	public SongEntity getCurrentSong() {
		// Returns null when the playlist is empty or playIndex is out of range, even though
		// currentSong is still set.
		SongEntity track = null;
		if ((playlist != null) && (playlist.size() > 0)
				&& (playIndex < playlist.size())) {
			track = currentSong;
		}
		return track;
	}

	public PlayState getPlayState() {
		return playState;
	}

	/**
	 * Is in active state (Prepared, started, pause, loading more)
	 * 
	 * @return
	 */
	public boolean isActiveState() {
		return playState == PlayState.PAUSED
				|| playState == PlayState.PREPARED
				|| playState == PlayState.STARTED
				|| playState == PlayState.LOADING_MORE;
	}

	/**
	 * Get the surfaceholder for video output
	 * 
	 * @return
	 */
	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	/**
	 * Set the surfaceholder for video output
	 * 
	 * @param surfaceHolder
	 * @return
	 */
	public boolean setSurfaceHolder(SurfaceHolder surfaceHolder) {
		// Stores the holder even without a player, so the next prepareMediaPlayer uses it; returns
		// true only when a player exists.
		boolean success = false;
		this.surfaceHolder = surfaceHolder;
		if (mediaPlayer != null) {
			if (playState == PlayState.LOADING_MORE) {

				// During buffering or a seek, a thread waits on lock until signalSeekDone wakes
				// it, then attaches the display.
				new Thread(new Runnable() {

					@Override
					public void run() {
						synchronized (lock) {
							sendBroadcast(new Intent(
									ACTION_MEDIA_WAITING_FOR_LOADING));
							try {
								// The state is checked inside the lock so the thread does not wait
								// after buffering already ended.
								if (playState == PlayState.LOADING_MORE)
									lock.wait();
							} catch (InterruptedException e) {
							}
							mediaPlayer.setDisplay(PinozoDiaPlayer.this.surfaceHolder);

						}
					}
				}).start();
			} else {
				mediaPlayer.setDisplay(this.surfaceHolder);
				// A holder whose surface is missing or invalid causes a full rebuild of the
				// player.
				if (this.surfaceHolder != null
						&& (this.surfaceHolder.getSurface() == null || !this.surfaceHolder
								.getSurface().isValid()))
					prepareMediaPlayer();
			}

			success = true;
		}
		return success;
	}

	// =============================================
	// MediaPlayer Callbacks
	// =============================================

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Repeat replays the same index through playSongAt, which resets the state to IDLE;
		// otherwise listeners are told of completion and playback advances.
		playState = PlayState.STARTED;
		if (playerSettings.getIsRepeat() && !playerSettings.getIsRandom()) {
			playSongAt(playIndex);
		} else {
			sendBroadcast(new Intent(ACTION_MEDIA_COMPLETED));
			playNext();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Also called directly with a null or released player. Returning true tells MediaPlayer
		// the error is handled, so it does not follow up with onCompletion.
		playState = PlayState.ERROR;
		Log.e("PinoDiaPlayer", "onError()----> : " + extra);
		stopProgressTracking();
		sendBroadcast(new Intent(ACTION_SEND_FEEDBACK));
		return true;
	}

	/**
	 * Notify listeners to get ready
	 */

	private void notifyReady() {
		// Applies the pending seekPosition once the player is prepared; 0 means start from the
		// beginning.
		sendBroadcast(new Intent(ACTION_MEDIA_READY));
		if (seekPosition > 0) {
			mediaPlayer.seekTo(seekPosition);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.i("ServicePlayer", "onVideoSizeChanged");
		// Covers players whose video height was still 0 in onPrepared, so readiness waits for a
		// size.
		if (playState == PlayState.PREPARED) {
			notifyReady();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		playState = PlayState.PREPARED;
		// Readiness is signalled here only when a video height is already known.
		if (mediaPlayer.getVideoHeight() > 0) {
			notifyReady();
		}
	}

	// Sends the buffering percent for the seek bar
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// 0 and 100 are not sent; playSongAt sends 100 itself for cached files.
		if (percent > 0 && percent < 100) {
			Intent intent = new Intent(ACTION_MEDIA_BUFFERING_UPDATED);
			intent.putExtra("percen", percent);
			sendBroadcast(intent);
		}
	}

	private void signalSeekDone() {
		// Notifies from a new thread so the MediaPlayer callback does not block while another
		// thread holds lock.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					lock.notifyAll();
				}

			}
		}).start();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i("ServicePlayer", "onSeekComplete");
		sendBroadcast(new Intent(ACTION_MEDIA_READY));
		// Sets STARTED after any seek, even one made while paused, and resumes progress ticks.
		playState = PlayState.STARTED;
		startProgressTracking();
		signalSeekDone();
	}

	/**
	 * 
	 * Called to indicate an info or a warning.
	 * 
	 * Here we just handle buffering start/end.
	 * 
	 * @see android.media.MediaPlayer.OnInfoListener
	 * #onInfo(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.e("ServicePlayer", "onInfo()----> : ");
		// Buffering start marks LOADING_MORE; buffering end restores STARTED and wakes a waiting
		// setSurfaceHolder.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			sendBroadcast(new Intent(ACTION_MEDIA_WAITING_FOR_LOADING));
			playState = PlayState.LOADING_MORE;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			sendBroadcast(new Intent(ACTION_MEDIA_READY));
			playState = PlayState.STARTED;
			signalSeekDone();
		}
		return true;
	}

	/**
	 * Bound clients cast the IBinder to this type and call the service's public methods directly.
	 */
	public class ServiceBinder extends Binder {
		public PinozoDiaPlayer getService() {
			return PinozoDiaPlayer.this;
		}
	}

	/**
	 * Only affects which stored URL resolveStreamUrl picks at the next prepare.
	 */
	public void setVideoQuality(YouTubeHelper.Quality videoQuality) {
		if (this.videoQuality != videoQuality) {
			this.videoQuality = videoQuality;
		}
	}

	public int getQualityMode() {
		return qualityMode;
	}

	/**
	 * Takes effect only when the player is rebuilt, as the quality branches in actionReceiver do.
	 */
	public void setQualityMode(int resQualityMode) {
		qualityMode = resQualityMode;
	}

	/**
	 * Gates whether play, pause and playSongAt refresh the notification.
	 */
	private boolean notificationVisible = false;

	/**
	 * Set notification visibility
	 * 
	 * @param visible
	 *            true to show false to hide
	 */
	public void setNotificationVisible(boolean visible) {
		notificationVisible = visible;
	}

	/**
	 * Cancel notification panel
	 */
	public void dismissNotification() {
		notifier.cancelNotification();
		// Clears the flag so later play, pause and track changes do not show the notification
		// again.
		setNotificationVisible(false);
	}

	/**
	 * Update notification panel
	 */
	public void updateNotification() {
		if (notificationVisible) {
			// Buffering counts as playing; getCurrentSong can return null when the playlist is
			// empty.
			if (getPlayState() == PlayState.STARTED
					|| getPlayState() == PlayState.LOADING_MORE) {
				notifier.showNotification(getCurrentSong(), true);
			} else {
				notifier.showNotification(getCurrentSong(), false);
			}
		}
	}

}
