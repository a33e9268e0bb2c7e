/*
 * Shows one song's details: title, like, dislike and view counts, genre text and a thumbnail.
 * setSong or loadSong wraps the song in a one-element list, blanks the views and, on a worker
 * thread, has YouTubeHelper fill in its descriptions using the API key from AppPreferences. The
 * worker posts message 1 and the handler shows the list's first element. songs marks the newest
 * request and is compared by identity, so an older request posts nothing.
 */
package com.sytarex.musictube.viewcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.utilitys.TimeUtils;
import com.sytarex.musictube.utilitys.YouTubeHelper;
import com.music.net.AppPreferences;
import com.music.net.ImageLoader;

import java.util.ArrayList;

public class VideoInfoFragment extends BaseFragment {
	private TextView titleView;
	private TextView likeView;
	private TextView dislikeView;
	private TextView infoView;
	private TextView viewCountView;
	private ImageView thumbnail;
	private ImageLoader thumbnailLoader;
	/**
	 * Holds the newest request list; volatile so the worker thread sees a replacement made on the
	 * UI thread.
	 */
	volatile ArrayList<SongEntity> songs;
	private SongEntity currentSong;

	private ImageView likeIcon;
	private ImageView dislikeIcon;
	private View divider;
	private ProgressBar loadingBar;
	private YouTubeHelper songLoader;
	private AppPreferences settings;

	/**
	 * False until initContent has bound the views; resetViews and showSongInfo do nothing before
	 * then.
	 */
	private boolean isViewReady = false;


	protected void initContent(View view) {
		songLoader = new YouTubeHelper();
		settings = new AppPreferences(getActivity());
		titleView = (TextView) view.findViewById(R.id.tv_name);
		viewCountView = (TextView) view.findViewById(R.id.tv_viewcount);
		likeView = (TextView) view.findViewById(R.id.tv_like);
		dislikeView = (TextView) view.findViewById(R.id.tv_dislike);
		infoView = (TextView) view.findViewById(R.id.tv_infomation);
		thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
		likeIcon = (ImageView) view.findViewById(R.id.ic_like_yt);
		dislikeIcon = (ImageView) view.findViewById(R.id.ic_dislike_yt);
		divider = view.findViewById(R.id.view_line);
		loadingBar = (ProgressBar) view.findViewById(R.id.proload_view);

		resetViews();

		thumbnailLoader = new ImageLoader(getActivity(),-1);

		registerReceivers();
		isViewReady = true;
	}

	/**
	 * Each call makes a new list, so the identity check in the worker tells this request apart
	 * from any later one.
	 */
	public void loadSong(SongEntity song) {

		final ArrayList<SongEntity> request = new ArrayList<SongEntity>();
		request.add(song);
		songs = request;
		resetViews();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// fills the request's song in place; a request replaced by a later song shows nothing
				songLoader.fillVideoDescriptions(request,
						settings.getYoutubeApiKey());
				if (songs == request) {
					postMessage(1);
				}

			}
		}).start();

	}

	/**
	 * Reads the first song of the newest request, which the worker has already filled.
	 */
	final Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			int messageType = msg.getData().getInt("message1");

			if (messageType == 1) {

				if (songs.size() > 0) {

					currentSong = songs.get(0);
					showSongInfo();
				}
			}
		}
	};

	public void postMessage(int i) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("message1", i);
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}

	public void showSongInfo() {
		if (isViewReady) {
			loadingBar.setVisibility(View.GONE);
			dislikeIcon.setVisibility(View.VISIBLE);
			likeIcon.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			// The thumbnail address is built from the song's YouTube id.
			String thumbUrl = "http://img.youtube.com/vi/"+ currentSong.getYoutubeId() +"/hqdefault.jpg";
			thumbnailLoader.displayImage(thumbUrl, thumbnail, true);
			titleView.setText(currentSong.getName() + "");
			// Counts are formatted by TimeUtils.formatCount; appending "" makes each value a
			// String for setText.
			dislikeView.setText(TimeUtils.formatCount(currentSong.getDislikeCount()) + "");
			likeView.setText(TimeUtils.formatCount(currentSong.getLikeCount()) + "");
			viewCountView.setText("View : "	+ TimeUtils.formatCount(currentSong.getViewCount()));
			// An empty or null genre shows a fixed notice instead.
			if(TextUtils.isEmpty(currentSong.getGenre())){
				infoView.setText("Video no infomation");
			}
			else{
				infoView.setText(currentSong.getGenre() + "");
			}

		}

	}

	public void resetViews() {
		if (isViewReady) {
			titleView.setText("");
			dislikeView.setText("");
			likeView.setText("");
			viewCountView.setText("");
			infoView.setText("");
			dislikeIcon.setVisibility(View.GONE);
			likeIcon.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.info_fragment;
	}

	public static VideoInfoFragment newInstance() {
		return new VideoInfoFragment();
	}

	public void onDestroy() {
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		registerReceivers();
	}

	/**
	 * Registers the receiver with the activity for the time-tick action only; onResume calls this
	 * again.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * A null song is still stored in currentSong but starts no load.
	 */
	public void setSong(final SongEntity song) {
		currentSong = song;
		if (currentSong != null) {
			loadSong(currentSong);
		}
	}
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		}
	};
	
}
