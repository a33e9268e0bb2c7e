/*
 * Lets the user search for lyrics and read one song's lyric text, started either by a typed query
 * or by a broadcast naming the current video. A search runs SearchLoader.search on its own thread
 * and posts message 11 to uiHandler, which lists the matches; picking a match starts a
 * LyricsFetchTask thread that reads a "lyric" field from JSON and posts message 12, which slides
 * in the text panel. Stale results are dropped on both paths: a search thread compares itself with
 * searchThread, and a fetch checks a cancelled flag that is set when a newer fetch or search
 * begins. The show methods do nothing until initContent has bound the views and set isReady.
 */
package com.sytarex.musictube.viewcode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.adapter.LyricsAdapter;
import com.sytarex.musictube.classr.entry.SearchLoader;
import com.sytarex.musictube.classr.entry.LyricsSearchResult;
import com.music.net.ApiUrls;
import com.music.net.AppUtils;
import com.music.net.util.ContentGrabber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LyricsFragment extends BaseFragment implements View.OnClickListener {
	public  static String TAG = "MainActivity";
	private Context context;
	private LinearLayout lyricsContainer;
	private LinearLayout searchBox;
	private EditText searchInput;
	private TextView lyricsView;
	private TextView songTitleView;
	private TextView infoView;
	private RelativeLayout textPanel;
	private RelativeLayout listPanel;
	private RelativeLayout backButton;
	private ImageView backIcon;
	private ImageView searchIcon;
	private ProgressBar loadingBar;
	private ListView resultList;
	private InputMethodManager inputMethodManager;


	/**
	 * Last song name taken from the video-info broadcast; initContent uses whatever value it holds
	 * at that moment as the search hint.
	 */
	String songName = "";

	/**
	 * Replaced as a whole by a search thread just before it posts message 11, then read on the
	 * handler's thread by showSearchResults.
	 */
	public List<LyricsSearchResult> lyricResults;
	public LyricsAdapter lyricsAdapter;
	/**
	 * Written by the fetch thread just before message 12 and read by showLyrics.
	 */
	String lyricText;
	Thread fetchThread;
	/**
	 * Marks the newest search; volatile so that an older worker thread sees the replacement and
	 * discards what it found.
	 */
	volatile Thread searchThread;
	/**
	 * Only the task held here may show its lyric; a replaced task is cancelled first and the field
	 * set to null.
	 */
	LyricsFetchTask fetchTask;
	/**
	 * Binds the views, hides the text panel and the back controls, and registers the broadcast
	 * receiver; isReady is set only at the end, so showLyrics and showSearchResults ignore
	 * messages that arrive earlier.
	 */
	protected void initContent(View view) {
		context = getActivity();
		lyricsContainer = (LinearLayout) view
				.findViewById(R.id.layout_lyrics);
		searchBox = (LinearLayout) view
				.findViewById(R.id.layout_search_box);
		searchInput = (EditText) view.findViewById(R.id.edittext_search_lyric);
		lyricsView = (TextView) view.findViewById(R.id.tv_lyrics);
		songTitleView = (TextView) view.findViewById(R.id.tv_song_lyric);
		infoView = (TextView) view.findViewById(R.id.tv_info_lyrics);
		textPanel = (RelativeLayout) view
				.findViewById(R.id.relay_textview_lyric);
		listPanel = (RelativeLayout) view
				.findViewById(R.id.relay_listview_lyric);
		backIcon = (ImageView) view.findViewById(R.id.img_back_lyric);
		backButton = (RelativeLayout) view.findViewById(R.id.button_back);
		searchIcon = (ImageView) view.findViewById(R.id.img_search_lyric);
		loadingBar = (ProgressBar) view.findViewById(R.id.pro_load_lyric);

		textPanel.setVisibility(View.GONE);
		backIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		backIcon.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		resultList = (ListView) view.findViewById(R.id.listview_lyrics);
		lyricResults = new ArrayList<LyricsSearchResult>();

		searchInput.setHint(songName);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		registerReceivers();
		// Any editor action with non-empty text starts a search and clears the old lyric; the
		// listener returns true and so consumes the action even when the box is empty.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
					searchLyrics(searchInput.getText().toString());
					searchInput.setHint(searchInput.getText().toString());
					lyricsView.setText("");
					loadingBar.setVisibility(View.VISIBLE);
					songTitleView.setText("");

					backButton.setVisibility(View.GONE);
					backIcon.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					textPanel.setVisibility(View.GONE);
					inputMethodManager.hideSoftInputFromWindow(
							searchInput.getWindowToken(), 0);
				}
				return true;

			}
		});

		isReady = true;

	}

	public static LyricsFragment newInstance() {
		return new LyricsFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.lyrics_fragment;
	}

	@Override
	public void onClick(View v) {
		// Back returns from the lyric text to the result list and sets panelState to 0; the search
		// icon does what the editor action does, and also makes the lyrics container and the list
		// visible.
		switch (v.getId()) {

		case R.id.img_back_lyric:
			backButton.setVisibility(View.GONE);
			backIcon.setVisibility(View.GONE);
			textPanel.setVisibility(View.GONE);
			listPanel.setVisibility(View.VISIBLE);

			// Visibility has already been changed above, so a failure while loading or starting an
			// animation only skips the slide and is printed.
			try {
				Animation slideOut = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_out_left_to_right);
				slideOut.setDuration(500);
				textPanel.setAnimation(slideOut);
				textPanel.animate();
				slideOut.start();
				
				Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_in_left_to_right);
				slideIn.setDuration(500);
				listPanel.setAnimation(slideIn);
				listPanel.animate();
				slideIn.start();

			} catch (Exception e) {
				e.printStackTrace();
			}

			panelState = 0;
			break;
		case R.id.img_search_lyric :
			if(!TextUtils.isEmpty(searchInput.getText().toString())){
				loadingBar.setVisibility(View.VISIBLE);
				songTitleView.setText("");
				lyricsView.setText("");
				textPanel.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(
						searchInput.getWindowToken(), 0);
				searchLyrics(searchInput.getText().toString());
				searchInput.setHint(searchInput.getText().toString());
				lyricsContainer.setVisibility(View.VISIBLE);
				listPanel.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
				backIcon.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels any pending fetch first, so a lyric for an earlier pick cannot appear over the new
	 * results; assigning searchThread before start makes this thread the newest one.
	 */
	public void searchLyrics(final String query) {
		if (fetchTask != null) {
			fetchTask.setCancelled(true);
			fetchTask = null;
		}
		searchThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// load the matching songs and show them as a list, unless a later search has started
				List<LyricsSearchResult> found = SearchLoader.search(context, query);
				if (searchThread == Thread.currentThread()) {
					lyricResults = found;
					postMessage(11);
				}
			}
		});
		searchThread.start();
	}

	/**
	 * Keeps at most one live fetch: the previous task is cancelled before the new one is created
	 * and started.
	 */
	public void fetchLyrics(final String name) {
		if (fetchTask != null) {
			fetchTask.setCancelled(true);
			fetchTask = null;
		}
		fetchTask = new LyricsFetchTask(name);
		fetchThread = new Thread(fetchTask);
		fetchThread.start();

	}

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * fragment, so worker threads reach the views through it; code 11 shows results, 12 shows
	 * lyrics, any other code is ignored.
	 */
	final Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			int messageType = msg.getData().getInt("message1");
			if (messageType == 11) {
				showSearchResults();
			} 
			else if(messageType == 12){
				showLyrics();
			}

		}
	};

	/**
	 * Puts the code in a Bundle under "message1", the key uiHandler reads.
	 */
	public void postMessage(int i) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("message1", i);
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}
	/**
	 * Background fetch of one song's lyric; its link is appended to ApiUrls.mirrorUrl to form the
	 * request address.
	 */
	private class LyricsFetchTask implements Runnable {
		/**
		 * Volatile because the UI thread sets it while the worker thread reads it.
		 */
		private volatile boolean cancelled = false;
		String songName = "";

		public LyricsFetchTask(String link) {
			songName = link;
		}
		public void setCancelled(boolean status) {
			cancelled = status;
		}
		@Override
		public void run() {
			// fetch the lyric text; the result is only posted while this task is still current
			ContentGrabber grabber = new ContentGrabber();
			String songURL = ApiUrls.mirrorUrl + songName;

			String content = grabber.getContent(songURL);
			String lyric = "";

			// If the content is null or empty, or has no "lyric" key, lyric stays "" and
			// showLyrics displays only a leading newline.
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject fullObject = new JSONObject(content);
					lyric = fullObject.getString("lyric");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// Checked only after the network call returns, so a cancelled task still finishes its
			// request but posts nothing.
			if(!cancelled){
				lyricText = lyric;
				postMessage(12);
			}
		}
	}
	/**
	 * Uses songTitle and albumInfo set by the item click that started the fetch; the click runs
	 * before message 12 can be handled, so they belong to the same pick.
	 */
	public void showLyrics() {
		if (isReady) {
			backButton.setVisibility(View.VISIBLE);
			backIcon.setVisibility(View.VISIBLE);
			textPanel.setVisibility(View.VISIBLE);

			try {
				Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_in_right_to_left);
				slideIn.setDuration(500);
				textPanel.setAnimation(slideIn);
				textPanel.animate();
				slideIn.start();
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			songTitleView.setText(songTitle);
			// albumInfo has the form "<artist> on Album <album>", built in the item click
			// listener.
			infoView.setText(albumInfo + "\n");
			lyricsView.setText("\n" + lyricText);
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Called for message 11: hides the spinner, then with no matches shows a notice in the text
	 * panel, otherwise binds a new adapter and click listener to the new list.
	 */
	public void showSearchResults() {
		if (isReady) {
			loadingBar.setVisibility(View.GONE);
			
			if (lyricResults.size() == 0) {
				textPanel.setVisibility(View.VISIBLE);
				try {
					Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_in_right_to_left);
					slideIn.setDuration(500);
					textPanel.setAnimation(slideIn);
					textPanel.animate();
					slideIn.start();
					

				} catch (Exception e) {
					e.printStackTrace();
				}
				songTitleView
				.setText("No result please try with other name");
				
				songTitleView.setGravity(Gravity.CENTER);
				infoView.setText("");
				lyricsView.setText("");
			}

			else {
				textPanel.setVisibility(View.GONE);
				
				listPanel.setVisibility(View.VISIBLE);
				
				try {
					Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
							R.anim.slide_in_right_to_left);
					slideIn.setDuration(500);
					listPanel.setAnimation(slideIn);
					listPanel.animate();
					slideIn.start();
					

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The listener indexes this captured list, so a later search that replaces
				// lyricResults cannot shift which item a position refers to.
				final List<LyricsSearchResult> shownResults = lyricResults;
				lyricsAdapter = new LyricsAdapter(context, shownResults);
				resultList.setAdapter(lyricsAdapter);
				lyricsAdapter.notifyDataSetChanged();
				resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						backButton.setVisibility(View.VISIBLE);
						backIcon.setVisibility(View.VISIBLE);
						// Picking a match starts its fetch, switches to the text panel (panelState
						// 1) and records title and album info for showLyrics.
						if (shownResults.size() > 0) {
							fetchLyrics(shownResults.get(position).getLink());
							panelState = 1;
							hidePanel();
							songTitle = shownResults.get(position).getTitle();
							albumInfo = shownResults.get(position).getArtist() + " on Album "
									+ shownResults.get(position).getAlbum();
							searchInput.setHint(songTitle);
						}

					}
				});
			}

		}
	}


	/**
	 * Hides the result list and shows the spinner, which stays visible until showLyrics hides it.
	 */
	public void hidePanel() {
		listPanel.setVisibility(View.GONE);
		try {
			Animation slideOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_right_to_left);
			slideOut.setDuration(500);
			listPanel.setAnimation(slideOut);
			listPanel.animate();
			slideOut.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadingBar.setVisibility(View.VISIBLE);
	}
	String songTitle = "";
	String albumInfo = "";


	/**
	 * False until initContent finishes; guards every show method.
	 */
	private boolean isReady = false;
	String placeholder = "";
	/**
	 * 0 while the result list is the active panel, 1 once a match has been picked.
	 */
	public   int panelState = 0;

	/**
	 * The filter also lets time-tick broadcasts through, but only the video-info action does
	 * anything. An "isMovie" extra of 0, or none at all, starts a search for "name_video"; any
	 * other value hides the search box and shows a notice in place of lyrics.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {


		public void onReceive(Context context, Intent intent) {
			if("action.musiaaa.get.info.video".equals(intent.getAction())){
				songName = intent.getStringExtra("name_video");
				if(intent.getIntExtra("isMovie", 0 )==0){
					if(fetchTask!= null){
						fetchTask.setCancelled(true);
						fetchTask = null;
					}

					searchBox.setVisibility(View.VISIBLE);
					lyricsView.setText("");
					searchLyrics(songName);
					searchInput.setHint(songName);
					searchInput.clearFocus();
					
					backButton.setVisibility(View.GONE);
					backIcon.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
					songTitleView.setText("");
					textPanel.setVisibility(View.GONE);

					inputMethodManager.hideSoftInputFromWindow(
							searchInput.getWindowToken(), 0);
					
				}
				else{
					searchBox.setVisibility(View.GONE);
					
					songTitleView.setText("No lyric for Movie");
					loadingBar.setVisibility(View.GONE);
					
					backButton.setVisibility(View.GONE);
					backIcon.setVisibility(View.GONE);
					textPanel.setVisibility(View.VISIBLE);
				}
				
				
			}
		}
	};
	/**
	 * Registered through AppUtils.registerOwnReceiver with the time-tick action plus the
	 * video-info action.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		intentFilter.addAction("action.musiaaa.get.info.video");
		AppUtils.registerOwnReceiver(getActivity(), receiver, intentFilter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * the catch prints it so super.onDestroy still runs.
	 */
	public void onDestroy() {
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
