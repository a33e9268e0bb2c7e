/*
 * Searches YouTube for songs, playlists or channels, shows the hits in one grid, opens a chosen
 * playlist or channel's songs in a second grid, and fetches further pages when a grid is scrolled
 * to the bottom. Every network call runs on a new background thread, and results come back to the
 * main thread either through runOnUiThread or as numbered messages to uiHandler. The threads and
 * handlers share the fields songs, playlists, nextOffset, moreOffset, loadingMore and the mode
 * fields searchMode, resultMode and moreMode, and most branches in the file switch on those modes.
 * A broadcast receiver keeps the highlighted row and the item lists in step with actions sent
 * elsewhere in the app.
 */
package com.sytarex.musictube.viewcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.SegmentedRadioGroup;
import com.sytarex.musictube.adapter.PlaylistAdapter;
import com.sytarex.musictube.adapter.PlaylistGridAdapter;
import com.sytarex.musictube.adapter.PlaylistItemsAdapter;
import com.sytarex.musictube.adapter.VideoAdapter;
import com.sytarex.musictube.classr.entry.PlaylistEntity;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.PlaylistBatchSaver;
import com.sytarex.musictube.db.PlaylistDao;
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.sytarex.musictube.utilitys.YouTubeHelper;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private AutoCompleteTextView searchText;
	public ArrayList<SongEntity> songs;
	public ArrayList<PlaylistEntity> playlists;
	private ProgressBar progressBar;
	private TextView noDataText;
	private LinearLayout loadMoreLayout;
	private ImageView clearButton;
	private GridView gridView;
	private GridView moreGridView;
	private SegmentedRadioGroup segmentGroup;
	private AppPreferences settings;
	private InputMethodManager inputMethod;
	private VideoAdapter songAdapter;
	private PlaylistGridAdapter playlistResultAdapter;
	private PlaylistAdapter channelResultAdapter;
	private PlaylistItemsAdapter songGridAdapter;
	private YouTubeHelper searchService;
	private int columnCount = 0;
	private String keyword = "";
	/**
	 * Which kind of result gridView shows: 0 for songs, 1 for playlists or channels;
	 * onLoadComplete stores it through setFlagPlaylist and initContent reads it back.
	 */
	private int resultMode = 0;
	/**
	 * Search mode set by the radio buttons: 1 relevance, -1 newest, -2 view count (all song
	 * searches), 2 playlists, 3 channels; updateModeRadio maps each to its button.
	 */
	private int searchMode = 1;
	/**
	 * 1-based position where the next result page starts; after a page of n results fetched from
	 * offset start it becomes n + start, e.g. a first search of 20 songs gives 21.
	 */
	private int nextOffset = 1;
	private boolean ready = false;
	private PlaylistBatchSaver resultStore;
	private PlaylistDao playlistDao;
	/**
	 * Handles app broadcasts on the main thread, acting on moreGridView's adapter when the item
	 * grid is visible and on gridView's song adapter otherwise.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A closed player clears the highlight: position 0 with an empty id.
			if (action.equals("action.musiaaa.close.player")) {
				// none selected
				if (moreGridView.getVisibility() == View.VISIBLE) {
					if (songGridAdapter != null)
						songGridAdapter.setSelection(0, "");
				} else {
					if (songAdapter != null)
						songAdapter.setSelected(0, "");
				}
			} else if (action.equals("action.musiaaa.play.this.position")) {
				// highlight this item in playlist
				String youtubeId = intent.getStringExtra("youtubeId");
				int pos = intent.getIntExtra("position", 0);
				if (moreGridView.getVisibility() == View.VISIBLE) {
					if (songGridAdapter != null)
						songGridAdapter.setSelection(pos, youtubeId);
				} else {
					if (songAdapter != null)
						songAdapter.setSelected(pos, youtubeId);
				}
			} else if (action.equals("action.musiaaa.back.show.playlist.listview")) {
				// set to search mode
				moreGridView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				// Records that the item grid is no longer showing, the same flag loadPlaylistSongs
				// sets to 1.
				settings.setShowPlaylistListView(0);
				// An item load still running is dropped, and its spinner hidden.
				if (playlistItemsTask != null) {
					playlistItemsTask.cancel(true);
					playlistItemsTask = null;
					progressBar.setVisibility(View.GONE);
				}
				// Returning from a playlist or channel's items restores the playlist or channel
				// radio mode that setupMoreGrid switched to 1; moreMode itself stays set until
				// search or a radio change clears it.
				if (moreMode == 2) {
					searchMode = 2;
					resultMode = 1;
					noDataText.setText("");
					updateModeRadio();
					busy = false;
				} else if (moreMode == 3) {
					searchMode = 3;
					resultMode = 1;
					noDataText.setText("");
					updateModeRadio();
					busy = false;
				}
			} else if (action.equals("action.musiaaa.view.video.channelplaylist.search")) {
				// view this playlist or channel
				playlistId = intent.getStringExtra("playlistId");
				// A missing "type" extra defaults to 0, which PlaylistItemsTask treats as neither a
				// playlist nor a channel.
				int type = intent.getIntExtra("type", 0);
				// PlaylistEntity serves only as a carrier here: the author field holds the
				// playlist or channel id and order holds the type (2 playlist, 3 channel), the two
				// fields PlaylistItemsTask reads.
				PlaylistEntity p = new PlaylistEntity();
				p.setAuthor(playlistId);
				p.setOrder(type);
				loadPlaylistSongs(p);
			} else if (action.equals("action.musiaaa.get.info.video")) {
				String youtubeId = intent.getStringExtra("youtubeId");
				int pos = intent.getIntExtra("position", 0);
				if (moreGridView.getVisibility() == View.VISIBLE) {
					if (songGridAdapter != null)
						songGridAdapter.setSelection(pos, youtubeId);
				} else {
					if (songAdapter != null)
						songAdapter.setSelected(pos, youtubeId);
				}
			} else if ("action.musiaaa.download.video.success".equals(action)) {
				// set color for this item in playlist
				String youtubeId = intent.getStringExtra("youtubeId");
				if (moreGridView.getVisibility() == View.VISIBLE) {
					if (songGridAdapter != null)
						songGridAdapter.setFilterText(youtubeId);
				} else {
					// A finished download passes its id to the adapter so that row can be marked.
					if (songAdapter != null)
						songAdapter.setFilter(youtubeId);
				}
			} else if ("action.musiaaa.remove.file".equals(action)) {
				// After a file removal the adapter is handed the current songs list again so its
				// rows are redrawn.
				if (moreGridView.getVisibility() == View.VISIBLE) {
					if (songGridAdapter != null)
						songGridAdapter.setSongs(songs);
				} else {
					if (songAdapter != null)
						songAdapter.setSongs(songs);
				}
			}
		}
	};
	/**
	 * Which item list moreGridView holds: 2 for a playlist, 3 for a channel, -1 when none;
	 * onScrollStateChanged uses it to pick the item load-more method.
	 */
	private int moreMode = -1;
	/**
	 * E.g. after a playlist's first 50 songs it is 51.
	 */
	private int moreOffset = 1; // end of playlist items count
	private String channelId = "";
	/**
	 * Blocks a second load-more while a page is being fetched; it is cleared on the worker thread,
	 * possibly before the posted UI update has run.
	 */
	boolean loadingMore = false;
	/**
	 * Load-more on scroll is allowed only once a search or item list has finished loading.
	 */
	boolean hasSearched = false;
	String playlistId = "";
	private boolean suppressSuggest = false;
	private int firstPage = 1;
	private int typePlaylist = 2;
	private int typeChannel = 3;
	private int sortPublished = -1;
	private int sortViewCount = -2;
	private boolean busy = false;
	/**
	 * Set when a song-mode radio change hides the item grid, cleared by the playlist and channel
	 * buttons.
	 */
	private boolean moreHidden = false;
	PlaylistItemsTask playlistItemsTask;
	Thread playlistItemsThread;
	SuggestTask suggestTask;
	Thread suggestThread;
	/**
	 * Written by SuggestTask on its worker thread and read by showSuggestionDropdown after message
	 * 3.
	 */
	List<String> suggestions;

	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that builds
	 * the fragment and handleMessage runs there, which lets the cases touch views directly.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The response code travels in the Bundle under "message1", as put there by
			// sendUiMessage.
			int responseId = msg.getData().getInt("message1");
			// A result that arrives after the user left the screen finds the fragment detached,
			// with no activity to build adapters on.
			if (getActivity() == null)
				return;
			switch (responseId) {
			case -1: // initial load finished
				onLoadComplete();
				break;
			// Refreshes the song adapter in place when one exists, otherwise builds one and
			// attaches it to gridView.
			case 1:
				if (songAdapter != null) {
					songAdapter.setSongs(songs);
				} else {
					songAdapter = new VideoAdapter(getActivity(), songs);
					gridView.setAdapter(songAdapter);
					songAdapter.notifyDataSetChanged();
				}
				if (songs.size() == 0)
					noDataText.setText("No data");
				progressBar.setVisibility(View.GONE);
				break;
			// A search finished: onLoadComplete builds an adapter from the current songs or
			// playlists, and hasSearched turns on load-more.
			case 2:
				onLoadComplete();
				hasSearched = true;
				progressBar.setVisibility(View.GONE);
				busy = false;
				break;
			// moreMode must be taken from searchMode before setupMoreGrid, which resets searchMode
			// to 1; the other order would lose whether a playlist or a channel was opened.
			case 11: // playlist or channel items loaded
				progressBar.setVisibility(View.GONE);
				moreGridView.setVisibility(View.VISIBLE);
				if (searchMode == 2)
					moreMode = 2;
				else if (searchMode == 3)
					moreMode = 3;
				setupMoreGrid();
				busy = false;
				break;
			case 3:
				showSuggestionDropdown();
				break;
			case 20:
				progressBar.setVisibility(View.GONE);
				PlaylistDialogs.showLoadErrorDialog(getActivity());
				if (songs.size() == 0)
					noDataText.setText("No data");
				busy = false;
				break;
			}
		}
	};

	/**
	 * Callable from any thread; the code is queued to uiHandler and handled later on its thread.
	 */
	public void sendUiMessage(int what) {
		android.os.Message message = new android.os.Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message1", what);
		message.setData(bundle);
		uiHandler.sendMessage(message);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_searchview;
	}

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	/**
	 * Registers the receiver first, then builds views, lists and adapters before updateModeRadio
	 * and startLoading use them; ready is set only at the very end.
	 */
	@Override
	protected void initContent(View v) {
		registerActionReceiver();
		settings = new AppPreferences(getActivity());
		resultMode = settings.getFlagPlaylist();
		searchMode = 1;
		searchService = new YouTubeHelper();
		searchText = (AutoCompleteTextView) v.findViewById(R.id.auto_text);
		// Lets the dropdown appear after a single typed character.
		searchText.setThreshold(1);
		searchText.setDropDownVerticalOffset(-2);
		// WRAP_CONTENT makes the dropdown as wide as its rows need.
		searchText.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		progressBar = (ProgressBar) v.findViewById(R.id.pro_loadData);
		progressBar.setVisibility(View.VISIBLE);
		gridView = (GridView) v.findViewById(R.id.gridview);
		moreGridView = (GridView) v.findViewById(R.id.gridview_more);
		gridView.setFastScrollEnabled(true);
		moreGridView.setFastScrollEnabled(true);
		// Base column count from resources; updateColumnCount adds one in landscape.
		columnCount = getActivity().getResources().getInteger(R.integer.number_gridview);
		noDataText = (TextView) v.findViewById(R.id.tv_nodata);
		loadMoreLayout = (LinearLayout) v.findViewById(R.id.layout_load_more_result);
		loadMoreLayout.setVisibility(View.GONE);
		segmentGroup = (SegmentedRadioGroup) v.findViewById(R.id.segment_text);
		segmentGroup.setOnCheckedChangeListener(this);
		searchText.setHint("Search on Youtube");
		songs = new ArrayList<SongEntity>();
		playlists = new ArrayList<PlaylistEntity>();
		songAdapter = new VideoAdapter(getActivity(), songs);
		playlistResultAdapter = new PlaylistGridAdapter(getActivity(), playlists);
		channelResultAdapter = new PlaylistAdapter(getActivity(), playlists);
		resultStore = new PlaylistBatchSaver(getActivity());
		playlistDao = new PlaylistDao(DatabaseManager.getDatabase(getActivity()));
		clearButton = (ImageView) v.findViewById(R.id.img_clear_text_search);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		updateModeRadio();
		startLoading();
		updateColumnCount();
		gridView.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		moreGridView.setOnScrollListener(this);
		moreGridView.setVisibility(View.GONE);
		searchText.setOnFocusChangeListener(this);
		// Each edit copies the text into keyword, so submitting, radio changes and load-more all
		// use the latest text.
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keyword = s.toString();
				// cancel any previous search for suggestions
				if (suggestTask != null) {
					suggestTask.cancel(true);
					suggestTask = null;
				}
				if (!TextUtils.isEmpty(keyword)) {
					clearButton.setVisibility(View.VISIBLE);
					startSuggestions(keyword);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action is consumed; with an empty keyword nothing is searched.
				if (!TextUtils.isEmpty(keyword)) {
					search(keyword);
					progressBar.setVisibility(View.VISIBLE);
				}
				// Raised on submit and lowered again 500 ms later by clearSuppressLater through
				// search.
				suppressSuggest = true;
				return true;
			}
		});
		ready = true;
	}

	/**
	 * Resets the screen to the main grid, stops pending suggestion and item work, and starts a
	 * fresh first page for the current searchMode.
	 */
	public void search(final String keyword) {
		// hide the playlist item grid
		if (moreGridView.getVisibility() == View.VISIBLE) {
			moreGridView.setVisibility(View.GONE);
			settings.setShowPlaylistListView(0);
		}
		// restore search mode
		if (moreMode == 2) {
			searchMode = 2;
			moreMode = -1;
			resultMode = 1;
		} else if (moreMode == 3) {
			searchMode = 3;
			moreMode = -1;
			resultMode = 1;
		}
		// cancel pending suggestions
		if (suggestTask != null) {
			suggestTask.cancel(true);
			suggestTask = null;
		}
		// cancel a pending playlist or channel item load
		if (playlistItemsTask != null) {
			// Only flags the task; its fetch completes but its result is dropped.
			playlistItemsTask.cancel(true);
			playlistItemsTask = null;
		}
		// hide suggestions
		searchText.dismissDropDown();
		searchText.clearFocus();
		showGridView();
		noDataText.setText("");
		// Paging restarts from the first result.
		nextOffset = 1;
		// The three song modes share searchSongs, which passes searchMode on to searchVideos as
		// the sort mode.
		if (searchMode == 1)
			searchSongs(keyword, nextOffset);
		else if (searchMode == -1)
			searchSongs(keyword, nextOffset);
		else if (searchMode == -2)
			searchSongs(keyword, nextOffset);
		else if (searchMode == 2) {
			// Both branches pass start 1, so the helper's result total is reset before fetching.
			searchPlaylists(keyword, nextOffset, searchMode);
		} else if (searchMode == 3) {
			searchChannels(keyword, nextOffset, searchMode);
		}
		inputMethod.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		clearSuppressLater();
	}

	/**
	 * Sleeps 500 ms on a throwaway thread and then clears suppressSuggest from that thread; an
	 * interrupt leaves the flag set.
	 */
	public void clearSuppressLater() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					suppressSuggest = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void showGridView() {
		if (gridView.getVisibility() == View.GONE) {
			gridView.setVisibility(View.VISIBLE);
		}
	}

	private void registerActionReceiver() {
		// ACTION_TIME_TICK is part of the filter, but actionReceiver has no branch for it, so
		// those ticks do nothing.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction("action.musiaaa.close.player");
		filter.addAction("action.musiaaa.play.this.position");
		filter.addAction("action.musiaaa.back.show.playlist.listview");
		filter.addAction("action.musiaaa.view.video.channelplaylist.search");
		filter.addAction("action.musiaaa.get.info.video");
		filter.addAction("action.musiaaa.download.video.success");
		filter.addAction("action.musiaaa.remove.file");
		AppUtils.registerOwnReceiver(getActivity(), actionReceiver, filter);
	}

	/**
	 * Flags any pending suggestion task so it posts nothing, and unregisters the receiver; an
	 * exception from unregistering is only logged so super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		if (suggestTask != null) {
			suggestTask.cancel(true);
			suggestTask = null;
		}
		try {
			getActivity().unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sets the hint, the checked button and resultMode from searchMode: song modes give resultMode
	 * 0, playlist and channel give 1; any other value changes neither.
	 */
	private void updateModeRadio() {
		searchText.setHint("Search on Youtube");
		if (searchMode == 1) {
			resultMode = 0;
			segmentGroup.check(R.id.rb_relevance);
		} else if (searchMode == -1) {
			resultMode = 0;
			segmentGroup.check(R.id.rb_published);
		} else if (searchMode == -2) {
			resultMode = 0;
			segmentGroup.check(R.id.rb_view_count);
		} else if (searchMode == 2) {
			resultMode = 1;
			segmentGroup.check(R.id.rb_playlist);
		} else if (searchMode == 3) {
			resultMode = 1;
			segmentGroup.check(R.id.rb_chennels);
		}
	}

	/**
	 * Empties both lists and posts message -1 from a new thread, so onLoadComplete runs on the
	 * handler thread with empty lists and shows "No data".
	 */
	public void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		songs = new ArrayList<SongEntity>();
		playlists = new ArrayList<PlaylistEntity>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendUiMessage(-1);
			}
		}).start();
	}

	/**
	 * Shows the spinner and gives each adapter a new empty list; playlists is replaced twice, so
	 * afterwards it is the same list as the channel adapter's, not the playlist adapter's.
	 */
	private void resetAdapters() {
		progressBar.setVisibility(View.VISIBLE);
		noDataText.setText("");
		// reset song adapter
		songs = new ArrayList<SongEntity>();
		if (songAdapter != null) {
			songAdapter.setSongs(songs);
		} else {
			songAdapter = new VideoAdapter(getActivity(), songs);
			gridView.setAdapter(songAdapter);
			songAdapter.notifyDataSetChanged();
		}
		// reset playlist result adapter
		playlists = new ArrayList<PlaylistEntity>();
		if (playlistResultAdapter != null) {
			playlistResultAdapter.setItems(playlists);
		} else {
			playlistResultAdapter = new PlaylistGridAdapter(getActivity(), playlists);
			gridView.setAdapter(playlistResultAdapter);
			playlistResultAdapter.notifyDataSetChanged();
		}
		// reset channel result adapter
		playlists = new ArrayList<PlaylistEntity>();
		if (channelResultAdapter != null) {
			channelResultAdapter.setPlaylists(playlists);
		} else {
			channelResultAdapter = new PlaylistAdapter(getActivity(), playlists);
			gridView.setAdapter(channelResultAdapter);
			channelResultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a fresh adapter for the current list on each completion, so the load-more methods,
	 * which compare the adapter's list with the one they captured at their start, drop pages
	 * requested for an earlier search.
	 */
	public void onLoadComplete() {
		progressBar.setVisibility(View.GONE);
		if (resultMode == 0) {
			showGridView();
			// With no songs an empty adapter is still attached, so stale rows from a previous
			// result disappear.
			if (songs.size() == 0) {
				songAdapter = new VideoAdapter(getActivity(), songs);
				gridView.setAdapter(songAdapter);
				noDataText.setText("No data");
				progressBar.setVisibility(View.GONE);
			} else {
				try {
					songAdapter = new VideoAdapter(getActivity(), songs);
					gridView.setAdapter(songAdapter);
					progressBar.setVisibility(View.GONE);
					songAdapter.notifyDataSetChanged();
					noDataText.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Persists the song result mode so initContent restores it next time.
			settings.setFlagPlaylist(0);
		} else {
			showGridView();
			// Playlist mode (2) and channel mode (3) use different adapter classes over the same
			// playlists list.
			if (searchMode == 2) {
				// Playlist mode (2) is shown through playlistResultAdapter and channel mode (3)
				// through channelResultAdapter, the adapters loadMorePlaylists and loadMoreChannels
				// append to.
				playlistResultAdapter = new PlaylistGridAdapter(getActivity(), playlists);
				gridView.setAdapter(playlistResultAdapter);
				playlistResultAdapter.notifyDataSetChanged();
			} else if (searchMode == 3) {
				channelResultAdapter = new PlaylistAdapter(getActivity(), playlists);
				gridView.setAdapter(channelResultAdapter);
				channelResultAdapter.notifyDataSetChanged();
			}
			progressBar.setVisibility(View.GONE);
			if (playlists.size() == 0)
				noDataText.setText("No data");
			else
				noDataText.setText("");
			settings.setFlagPlaylist(1);
		}
	}

	/**
	 * Replaces any running item load, resets moreOffset to 1 and hides the main grid; moreGridView
	 * is shown only when message 11 arrives.
	 */
	public void loadPlaylistSongs(PlaylistEntity p) {
		// cancel a previous playlist or channel item load
		if (playlistItemsTask != null) {
			playlistItemsTask.cancel(true);
			playlistItemsTask = null;
		}
		moreOffset = 1;
		settings.setShowPlaylistListView(1);
		progressBar.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		playlistItemsTask = new PlaylistItemsTask(p);
		playlistItemsThread = new Thread(playlistItemsTask);
		playlistItemsThread.start();
	}

	/**
	 * Fetches the songs of one playlist or channel on a worker thread, choosing the helper call by
	 * the entity's order field.
	 */
	private class PlaylistItemsTask implements Runnable {
		private PlaylistEntity playlist;
		private boolean cancelled = false;

		public PlaylistItemsTask(PlaylistEntity p) {
			playlist = p;
		}

		public void cancel(boolean b) {
			cancelled = b;
		}

		@Override
		public void run() {
			// Resets the helper's item total so loadMoreGridSongs and loadMoreGridChannels compare
			// against this list's total.
			searchService.resetTotalPlaylistItems();
			// For an order other than 2 or 3 no fetch is made and the current songs list is kept.
			ArrayList<SongEntity> items = songs;
			if (playlist.getOrder() == 2) // playlist
				items = searchService.getPlaylistItems(playlist.getAuthor(), settings.getYoutubeApiKey());
			else if (playlist.getOrder() == 3) { // channel
				// Stored so the channel load-more path has the id.
				channelId = playlist.getAuthor();
				items = searchService.fetchPlaylistItems(channelId, settings.getYoutubeApiKey());
			}
			// Cancelling does not stop the fetch, but a cancelled task leaves songs and moreOffset
			// to the playlist opened after it and posts no message 11.
			if (!cancelled) {
				songs = items;
				if (songs.size() > 0)
					moreOffset = songs.size() + 1;
				sendUiMessage(11);
			}
		}
	}

	/****************************** Search more in grid *******************/

	public void setupMoreGrid() {
		// Switching searchMode to 1 makes onScrollStateChanged fall through to its item-grid
		// branch while moreGridView is visible, and hasSearched enables load-more there.
		searchMode = 1;
		hasSearched = true;
		songGridAdapter = new PlaylistItemsAdapter(getActivity(), songs);
		moreGridView.setAdapter(songGridAdapter);
		songGridAdapter.notifyDataSetChanged();
		if (songs.size() == 0)
			noDataText.setText("No data");
		moreGridView.setOnItemClickListener(onMoreItemClick);
	}

	/**
	 * Taps in the item grid highlight the row and broadcast the whole songs list with the tapped
	 * position for playback; an empty list does nothing.
	 */
	private AdapterView.OnItemClickListener onMoreItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String youtubeId = "";
			if (songs.size() > 0) {
				SongEntity song = songs.get(position);
				youtubeId = song.getYoutubeId();
				songGridAdapter.setSelection(position, youtubeId);
				Intent i = new Intent("action.musiaaa.item.listview.clicked");
				i.putParcelableArrayListExtra("ListPlay", songs);
				i.putExtra("position", position);
				getActivity().sendBroadcast(i);
			}
		}
	};

	// search with mode
	public void searchPlaylists(final String keyword, int start, final int mode) {
		this.keyword = keyword;
		nextOffset = 1;
		// If user invoked a load more and end of item list has been reached,
		// return
		if (start == 1)
			searchService.resetTotalResults();
		else if (start > 1)
			if (start >= searchService.getTotalResults())
				return;
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking on the shared helper keeps two first-page searches from running through
				// it at once.
				synchronized (searchService) {
					playlists = searchService.searchPlaylists(keyword, settings.getYoutubeApiKey(), mode);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Non-empty results replace the stored playlist rows and set
							// nextOffset, e.g. 20 playlists give 21; an empty result keeps the
							// stored rows and shows the error dialog.
							if (playlists.size() > 0) {
								playlistDao.deleteType2();
								// Saved playlist results replace the earlier type-2 rows.
								// An empty result keeps them and shows the error dialog.
								resultStore.saveAll(playlists);
								nextOffset = playlists.size() + 1;
							} else
								PlaylistDialogs.showLoadErrorDialog(getActivity());
						}
					});
				}
				// Sent after the runnable was queued, so on the main thread the save runs before
				// onLoadComplete.
				sendUiMessage(2);
			}
		}).start();
	}

	/**
	 * Fetches the next page of playlist results, appending it only if the playlist adapter still
	 * holds the list captured here.
	 */
	public void loadMorePlaylists(final String keyword, final int start, final int mode) {
		this.keyword = keyword;
		if (start == 1)
			searchService.resetTotalResults();
		else if (start > 1)
			if (start >= searchService.getTotalResults())
				return;
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadingMore = true;
		// Captured on the calling thread and compared by identity after the fetch.
		final ArrayList<PlaylistEntity> shown = playlistResultAdapter.getItems();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// No keyword or offset is passed; the helper continues from its own paging state.
				ArrayList<PlaylistEntity> morePlaylists = searchService.loadMorePlaylists(settings.getYoutubeApiKey(),
						mode);
				if (morePlaylists != null) {
					final ArrayList<PlaylistEntity> list = morePlaylists;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A page for results replaced meanwhile is dropped.
							if (playlistResultAdapter.getItems() == shown) {
								playlistResultAdapter.addItems(list);
								resultStore.saveAll(list);
							}
							loadMoreLayout.setVisibility(View.GONE);
						}
					});
					// E.g. start 21 and a page of 20 give nextOffset 41; a replaced list leaves
					// nextOffset as the new search set it.
					if (playlistResultAdapter.getItems() == shown)
						nextOffset = morePlaylists.size() + start;
				}
				loadingMore = false;
			}
		}).start();
	}

	/**
	 * Same flow as searchPlaylists for channels, except that any non-null result, even an empty
	 * one, replaces the stored channel rows, and no error dialog is shown.
	 */
	public void searchChannels(final String keyword, int start, final int mode) {
		this.keyword = keyword;
		nextOffset = 1;
		// If user invoked a load more and end of item list has been reached,
		// return
		if (start == 1)
			searchService.resetTotalResults();
		else if (start > 1)
			if (start >= searchService.getTotalResults())
				return;
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (searchService) {
					playlists = searchService.searchChannels(keyword, settings.getYoutubeApiKey(), mode);
					if (playlists != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Saved channel results replace the earlier type-3 rows. A
								// null result keeps the old rows.
								playlistDao.deleteType3();
								resultStore.saveAll(playlists);
								nextOffset = playlists.size() + 1;
							}
						});
					}
				}
				sendUiMessage(2);
			}
		}).start();
	}

	/**
	 * Channel twin of loadMorePlaylists, checking channelResultAdapter's list instead; it does not
	 * update keyword.
	 */
	public void loadMoreChannels(final String keyword, final int start, final int mode) {
		if (start == 1)
			searchService.resetTotalResults();
		else if (start > 1)
			if (start >= searchService.getTotalResults())
				return;
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadingMore = true;
		final ArrayList<PlaylistEntity> shown = channelResultAdapter.getPlaylists();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<PlaylistEntity> morePlaylists = searchService.loadMoreChannels(settings.getYoutubeApiKey(),
						mode);
				if (morePlaylists != null) {
					final ArrayList<PlaylistEntity> list = morePlaylists;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (channelResultAdapter.getPlaylists() == shown) {
								channelResultAdapter.addPlaylists(list);
								resultStore.saveAll(list);
							}
							loadMoreLayout.setVisibility(View.GONE);
						}
					});
					if (channelResultAdapter.getPlaylists() == shown)
						nextOffset = morePlaylists.size() + start;
				}
				loadingMore = false;
			}
		}).start();
	}

	// search
	public void searchSongs(final String keyword, int start) {
		this.keyword = keyword;
		songs = new ArrayList<SongEntity>();
		if (getActivity() != null) {
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<SongEntity> results = searchService.searchVideos(keyword,
							settings.getYoutubeApiKey(), searchMode);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty result shows the error dialog and leaves songs empty, so
							// onLoadComplete then shows "No data".
							if (results.size() > 0) {
								songs = results;
								nextOffset = songs.size() + 1;
							} else
								PlaylistDialogs.showLoadErrorDialog(getActivity());
						}
					});
					// The runnable above is queued on the main thread ahead of this message, so
					// songs already holds the results when onLoadComplete builds the adapter.
					sendUiMessage(2);
				}
			}).start();
		}
	}

	/**
	 * Runs only when the helper's total exceeds the rows shown, e.g. 100 found and 20 shown; it
	 * scrolls toward the end, shows the load-more footer and appends the next page.
	 */
	private void loadMoreSongs(final String keyword, final int start) {
		if (searchService != null) {
			if (searchService.getTotalResults() > songAdapter.getCount()) {
				gridView.post(new Runnable() {
					@Override
					public void run() {
						gridView.smoothScrollToPosition(songAdapter.getCount());
					}
				});
				loadMoreLayout.setVisibility(View.VISIBLE);
				loadingMore = true;
				final ArrayList<SongEntity> shown = songAdapter.getSongs();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final ArrayList<SongEntity> moreSongs = searchService.loadMoreVideos(
								settings.getYoutubeApiKey(), searchMode);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A page for results replaced meanwhile is dropped.
								if (songAdapter.getSongs() == shown)
									songAdapter.addSongs(moreSongs);
								loadMoreLayout.setVisibility(View.GONE);
							}
						});
						loadingMore = false;
						// Only a page for the still-shown list moves nextOffset, e.g. start 21
						// plus 20 songs gives 41.
						if (songAdapter.getSongs() == shown)
							nextOffset = moreSongs.size() + start;

					}
				}).start();
			}
		}
	}

	/**
	 * Appends the next page of a playlist's songs while the helper's item total exceeds the rows
	 * in the item grid; the playlistId argument is not used for the fetch.
	 */
	private void loadMoreGridSongs(final String playlistId, final int start) {
		if (searchService != null) {
			if (searchService.getTotalPlaylistItems() > songGridAdapter.getCount()) {
				loadMoreLayout.setVisibility(View.VISIBLE);
				loadingMore = true;
				final ArrayList<SongEntity> shown = songGridAdapter.getSongs();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final ArrayList<SongEntity> moreSongs = searchService
								.loadMorePlaylistItems(settings.getYoutubeApiKey());
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A page for items replaced meanwhile is dropped.
								if (songGridAdapter.getSongs() == shown)
									songGridAdapter.addSongs(moreSongs);
								loadMoreLayout.setVisibility(View.GONE);
							}
						});
						loadingMore = false;
						// Unlike the search paging this is updated even when the page was dropped,
						// e.g. start 51 plus 50 songs gives 101.
						moreOffset = moreSongs.size() + start;
					}
				}).start();
			}
		}
	}

	/**
	 * Channel twin of loadMoreGridSongs, fetching through fetchMorePlaylistItems with the same
	 * footer, identity check and offset arithmetic.
	 */
	private void loadMoreGridChannels(final String channelId, final int start) {
		if (searchService != null) {
			if (searchService.getTotalPlaylistItems() > songGridAdapter.getCount()) {
				loadMoreLayout.setVisibility(View.VISIBLE);
				loadingMore = true;
				final ArrayList<SongEntity> shown = songGridAdapter.getSongs();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final ArrayList<SongEntity> moreSongs = searchService.fetchMorePlaylistItems(settings
								.getYoutubeApiKey());
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A page for items replaced meanwhile is dropped.
								if (songGridAdapter.getSongs() == shown)
									songGridAdapter.addSongs(moreSongs);
								loadMoreLayout.setVisibility(View.GONE);
							}
						});
						loadingMore = false;
						moreOffset = moreSongs.size() + start;
					}
				}).start();
			}
		}
	}

	/**
	 * Each call runs on its own new thread; the caller has already flagged the previous task.
	 */
	private void startSuggestions(String text) {
		suggestTask = new SuggestTask(text);
		suggestThread = new Thread(suggestTask);
		suggestThread.start();
	}

	/**
	 * Fetches suggestions for one query and posts message 3 unless it was flagged before the fetch
	 * returned; a flag set after that check does not stop the post.
	 */
	private class SuggestTask implements Runnable {
		private String query;
		private boolean cancelled = false;

		public SuggestTask(String q) {
			query = q;
		}

		public void cancel(boolean b) {
			cancelled = b;
		}

		@Override
		public void run() {
			List<String> results = YouTubeHelper.getSearchSuggestions(query, settings.getYoutubeApiKey());
			if (!cancelled) {
				suggestions = results;
				sendUiMessage(3);
			}
		}
	}

	/**
	 * Dropdown rows with the suggestion text and a button that copies the text into the search
	 * field; rows are always inflated from item_popup_windows, whatever layout id is passed.
	 */
	public class SuggestionAdapter extends ArrayAdapter<String> {
		private List<String> items;
		int layoutId;
		Context context;

		public SuggestionAdapter(Context context, int layoutResourceId, List<String> objects) {
			super(context, layoutResourceId, objects);
			this.context = context;
			this.layoutId = layoutResourceId;
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the views cached in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_popup_windows, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_suggestion);
				holder.suggestionButton = (ImageView) convertView.findViewById(R.id.btn_suggestion);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String suggestion = items.get(position);
			holder.titleText.setText(suggestion);
			holder.suggestionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text change fires the TextWatcher, so keyword updates and suggestions
					// are fetched for the copied text without starting a search.
					searchText.setText("");
					searchText.append(suggestion);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView titleText;
			ImageView suggestionButton;
		}

	}

	/**
	 * Builds a new adapter over the latest suggestions and shows it; a tapped row searches that
	 * text at once, and any exception, e.g. after the fragment is detached, is only logged.
	 */
	public void showSuggestionDropdown() {
		try {
			SuggestionAdapter sadapter = new SuggestionAdapter(getActivity(), R.layout.item_popup_windows, suggestions);
			searchText.setAdapter(sadapter);
			searchText.showDropDown();
			searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					suppressSuggest = true;
					keyword = (String) parent.getItemAtPosition(position);
					search(keyword);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each button sets searchMode and resultMode, clears moreMode and every adapter, then reruns
	 * the search for the current keyword, or startLoading when it is empty.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == segmentGroup) {
			if (checkedId == R.id.rb_relevance) {
				if (moreMode > 0)
					moreMode = -1;
				searchMode = 1;
				resultMode = 0;
				resetAdapters();
				if (!busy) {
					if (!TextUtils.isEmpty(keyword))
						search(keyword);
					else
						startLoading();
				}
				// For the song modes the item grid is hidden after the search starts; search has
				// already hidden it, so this block runs only if it is visible again by then.
				if (moreGridView.getVisibility() == View.VISIBLE) {
					moreGridView.setVisibility(View.GONE);
					settings.setShowPlaylistListView(0);
					moreHidden = true;
				}
			} else if (checkedId == R.id.rb_published) {
				if (moreMode > 0)
					moreMode = -1;
				searchMode = -1;
				resultMode = 0;
				resetAdapters();
				if (!busy) {
					if (!TextUtils.isEmpty(keyword))
						search(keyword);
					else
						startLoading();
				}
				if (moreGridView.getVisibility() == View.VISIBLE) {
					moreGridView.setVisibility(View.GONE);
					settings.setShowPlaylistListView(0);
					moreHidden = true;
				}
			} else if (checkedId == R.id.rb_view_count) {
				if (moreMode > 0)
					moreMode = -1;
				searchMode = -2;
				resultMode = 0;
				resetAdapters();
				if (!busy) {
					if (!TextUtils.isEmpty(keyword))
						search(keyword);
					else
						startLoading();
				}
				if (moreGridView.getVisibility() == View.VISIBLE) {
					moreGridView.setVisibility(View.GONE);
					settings.setShowPlaylistListView(0);
					moreHidden = true;
				}
			} else if (checkedId == R.id.rb_playlist) {
				if (moreMode > 0)
					moreMode = -1;
				searchMode = 2;
				resultMode = 1;
				resetAdapters();
				// For playlists and channels the item grid is hidden before the search instead.
				if (moreGridView.getVisibility() == View.VISIBLE) {
					moreGridView.setVisibility(View.GONE);
					settings.setShowPlaylistListView(0);
				}
				if (!busy) {
					if (!TextUtils.isEmpty(keyword))
						search(keyword);
					else
						startLoading();
				}
				if (moreHidden)
					moreHidden = false;
			} else if (checkedId == R.id.rb_chennels) {
				if (moreMode > 0)
					moreMode = -1;
				searchMode = 3;
				resultMode = 1;
				resetAdapters();
				if (moreGridView.getVisibility() == View.VISIBLE) {
					moreGridView.setVisibility(View.GONE);
					settings.setShowPlaylistListView(0);
				}
				if (!busy) {
					if (!TextUtils.isEmpty(keyword))
						search(keyword);
					else
						startLoading();
				}
				if (moreHidden)
					moreHidden = false;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only shows the clear button on gaining focus with text present; losing focus never hides
		// it.
		if (!TextUtils.isEmpty(searchText.getText().toString())) {
			if (hasFocus) {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Set by onScroll when the last row is visible, e.g. first 10 plus 8 visible of 18 total; an
	 * empty grid gives 0 + 0 == 0 and counts as bottom.
	 */
	boolean atBottom = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount) == totalItemCount)
			atBottom = true;
		else
			atBottom = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both grids share this listener; paging starts only when scrolling has stopped at the
		// bottom with no page in flight.
		if (atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loadingMore) {
				// check for load more operation
				if (hasSearched && searchMode != 0) {
					// load more
					if (searchMode == 1 && moreGridView.getVisibility() == View.GONE) {
						loadMoreSongs(keyword, nextOffset);
					} else if (searchMode == -1 && moreGridView.getVisibility() == View.GONE) {
						loadMoreSongs(keyword, nextOffset);
					} else if (searchMode == -2 && moreGridView.getVisibility() == View.GONE) {
						loadMoreSongs(keyword, nextOffset);
					} else if (searchMode == 2 && moreGridView.getVisibility() == View.GONE) {
						loadMorePlaylists(keyword, nextOffset, searchMode);
					} else if (searchMode == 3 && moreGridView.getVisibility() == View.GONE) {
						loadMoreChannels(keyword, nextOffset, searchMode);
					} else if (moreGridView.getVisibility() == View.VISIBLE) {
						if (moreMode == 2) {
							loadMoreGridSongs(playlistId, moreOffset);
						} else if (moreMode == 3) {
							loadMoreGridChannels(channelId, moreOffset);
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing the text fires the TextWatcher, which hides the button too; the task is flagged
		// first so its suggestions are not shown.
		case R.id.img_clear_text_search:
			if (suggestTask != null) {
				suggestTask.cancel(true);
				suggestTask = null;
			}
			searchText.setText("");
			searchText.clearFocus();
			clearButton.setVisibility(View.GONE);
			inputMethod.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			break;
		}
	}

	/**
	 * A song tap highlights the row and broadcasts the list and position for playback; a playlist
	 * or channel tap opens its items, using the same position to index songs or playlists that the
	 * adapter was built on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// cancel any scheduled suggestion search
		if (suggestTask != null) {
			suggestTask.cancel(true);
			suggestTask = null;
		}
		if (resultMode == 0) {
			// highlight the clicked song and start playback
			if (songs.size() > 0) {
				highlightSong(songs, position);
				Intent i = new Intent("action.musiaaa.item.listview.clicked");
				i.putParcelableArrayListExtra("ListPlay", songs);
				i.putExtra("position", position);
				getActivity().sendBroadcast(i);
			}
		} else {
			if (playlists.size() > 0) {
				playlistId = playlists.get(position).getAuthor();
				loadPlaylistSongs(playlists.get(position));
				// Set at once so taps while the items load are treated as song taps.
				resultMode = 0;
			}
			if (searchMode == 2)
				moreMode = 2;
			else if (searchMode == 3)
				moreMode = 3;
		}
	}

	/**
	 * Marks the song at pos in whichever grid is visible; in the item grid songGridAdapter is used
	 * without a null check, as setupMoreGrid sets it before that grid is shown.
	 */
	public void highlightSong(ArrayList<SongEntity> songs, int pos) {
		SongEntity song = songs.get(pos);
		String youtubeId = song.getYoutubeId();
		if (moreGridView.getVisibility() == View.VISIBLE) {
			songGridAdapter.setSelection(pos, youtubeId);
		} else {
			if (songAdapter != null)
				songAdapter.setSelected(pos, youtubeId);
		}
	}

	/**
	 * Runs only when the activity handles configuration changes itself; the column count then
	 * follows the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateColumnCount();
	}

	/**
	 * Landscape gets one column more than the resource value, e.g. 2 becomes 3, and both grids
	 * always use the same count.
	 */
	private void updateColumnCount() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(columnCount + 1);
			moreGridView.setNumColumns(columnCount + 1);
		} else {
			gridView.setNumColumns(columnCount);
			moreGridView.setNumColumns(columnCount);
		}
	}
}
