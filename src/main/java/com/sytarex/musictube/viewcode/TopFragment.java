/*
 * Shows three top lists (one country's videos, popular playlists and genres) in one grid picked by
 * a segmented tab, plus a details panel for a playlist's songs and a second grid for one genre's
 * playlists. Loads run on plain threads. They write into the shared list fields and post a
 * numbered code to uiHandler, which binds a fresh adapter on the main thread. Playlist and genre
 * rows persist in listCache, and videos persist per country in songCache. initContent must run
 * first: it binds views, builds the stores, registers the broadcast receiver and only then sets
 * initialized. App broadcasts then drive grid taps, country arrival, download marks and local
 * playlist state.
 */
package com.sytarex.musictube.viewcode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytarex.musictube.R;
import com.sytarex.musictube.SegmentedRadioGroup;
import com.sytarex.musictube.adapter.ChannelGridAdapter;
import com.sytarex.musictube.adapter.CountryAdapter;
import com.sytarex.musictube.adapter.TopPlaylistGridAdapter;
import com.sytarex.musictube.adapter.VideoAdapter;
import com.sytarex.musictube.classr.entry.ContentRepository;
import com.sytarex.musictube.classr.entry.CountryEntity;
import com.sytarex.musictube.classr.entry.GenreEntity;
import com.sytarex.musictube.classr.entry.IdNameEntity;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.CountryDao;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.db.SongAndPlaylistBatchSaver;
import com.sytarex.musictube.db.SongRepository;
import com.sytarex.musictube.db.TopTabRepository;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;
import com.music.net.ImageLoader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TopFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener {
	
	private ImageLoader imageLoader;
	private AppPreferences settings;
	/**
	 * Stores playlist and genre rows keyed by tab index; showPlaylistsTab and showGenresTab read
	 * it before fetching anything.
	 */
	private TopTabRepository listCache;
	/**
	 * Caches loaded videos per country id; loadVideosForCountry checks it before starting a
	 * network load.
	 */
	private SongRepository songCache;
	private CountryDao countryStore;


	private  TopPlaylistGridAdapter playlistAdapter;
	private  ChannelGridAdapter genreAdapter;
	/**
	 * Adapter of the details grid; the receiver updates this one instead of videoAdapter while
	 * detailsLayout is visible.
	 */
	private  VideoAdapter detailsAdapter;
	/**
	 * The video load in flight, kept so a newer country choice can mark it cancelled.
	 */
	private SongLoadTask songLoadTask;
	private SongAndPlaylistBatchSaver localStore;
	/**
	 * Local playlists, matched to a top item by its name and id; the match decides the add/remove
	 * button label.
	 */
	private MyPlaylistDao playlistDao;
	VideoAdapter videoAdapter;
	Thread loaderThread;
	
	
	private  ImageView countryImage;
	private  SegmentedRadioGroup tabGroup;
	private  TextView emptyTopView;
	private  GridView topGrid;
	private  GridView genreGrid;
	private  ProgressBar topProgress;
	private  Button backButton;
	private  Button addPlaylistButton;
	
	private  TextView emptyDetailsView;
	private  GridView detailsGrid;
	private  ProgressBar detailsProgress;
	private  LinearLayout loadMoreLayout;
	private  RelativeLayout detailsLayout;
	private  TextView detailsTitle;
	
	/**
	 * Tab indexes. currentTab is set to these, and listCache stores rows under the same values,
	 * so changing one changes both tab matching and cache keys.
	 */
	private int TAB_VIDEO = 0;
	private int TAB_PLAYLIST = 1;
	private int TAB_GENRES = 2;



	/**
	 * Set at the end of initContent. Until then onCheckedChanged only hides panels, so the
	 * tabGroup.check in initContent does not start a second video load.
	 */
	private boolean initialized = false;
	 ArrayList<GenreEntity> playlistItems = new ArrayList<GenreEntity>();
	 ArrayList<GenreEntity> genreItems = new ArrayList<GenreEntity>();
	 /**
	  * Playlists of the opened genre; loadGenrePlaylists compares this reference to tell whether
	  * its result is still wanted, so it is replaced, never cleared in place.
	  */
	 ArrayList<GenreEntity> genrePlaylists= new ArrayList<GenreEntity>();
	 ArrayList<SongEntity> videoItems= new ArrayList<SongEntity>();
	 /**
	  * Portrait column count from resources; landscape uses one more.
	  */
	 private int columnCount=0;

	/**
	 * Stays -1 until initContent; the handler and receiver compare it to drop results and taps for
	 * a tab the user has left.
	 */
	private int currentTab = -1;
	
	/**
	 * Runs on the thread that created the fragment, so workers post here instead of touching
	 * views. Codes 0 to 2 are applied only if the user is still on that tab; a late result for a
	 * tab already left is dropped. Codes 3 to 5 are always applied. Nothing is applied once the
	 * user has left the screen and the fragment has no activity to build adapters on.
	 */
	final Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			int messageType = msg.getData().getInt("message1");
			if (getActivity() == null) {
				return;
			}
			if (messageType == 0) {
				if (currentTab == TAB_VIDEO) {
					showVideosResult();
				}
			} else if (messageType == 1) {
				// With nothing stored after the fetch (offline, or none on the server) the tab
				// shows "No data"; showPlaylistsTab would fetch again, and so on without end.
				if (currentTab == TAB_PLAYLIST) {
					if (listCache.getByTab(TAB_PLAYLIST).size() > 0) {
						showPlaylistsTab();
					} else {
						topProgress.setVisibility(View.GONE);
						emptyTopView.setText("No data");
					}
				}
			} else if (messageType == 2) {
				if (currentTab == TAB_GENRES) {
					if (listCache.getByTab(TAB_GENRES).size() > 0) {
						showGenresTab();
					} else {
						topProgress.setVisibility(View.GONE);
						emptyTopView.setText("No data");
					}
				}
			} else if (messageType == 3) {
				showGenrePlaylistsResult() ;
			} else if (messageType == 4) {
				showDetailsResult();
			} else if (messageType == 5) {
				showGenrePlaylistResult();
			}
		};
	};
	
	/**
	 * Top item whose songs the details panel shows; its name and id key the local playlist lookups
	 * in showDetails, onClick, saveAsPlaylist and the refresh broadcast.
	 */
	private GenreEntity selectedItem = new GenreEntity();
	/**
	 * Local playlist found for selectedItem, fetched just before it is deleted.
	 */
	private VideoEntity selectedPlaylist = new VideoEntity();

	/**
	 * True while genreGrid replaces topGrid; the receiver uses it to decide whether a position
	 * means a genre or one of that genre's playlists.
	 */
	public boolean genreDetailsShown = false;
	/**
	 * Songs of the open playlist, replaced by loadPlaylistSongs and hideDetails; its reference
	 * tells a running worker whether its result is still wanted.
	 */
	private ArrayList<SongEntity> detailsSongs = new ArrayList<SongEntity>();
	public boolean detailsVisible = false;
	
	/**
	 * Handles the app broadcasts listed in registerActionReceiver; each branch matches one action
	 * string and acts only on the views and lists it names.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When the country table was empty at startup, initContent skipped the video load;
			// this broadcast starts it once countries arrive. On another tab it is left to the
			// video tab, which loads when the user comes back to it.
			if ("action.musiaaa.load.country.success".equals(action)) {
				CountryEntity curCountry = countryStore.getById(countryId);
				imageLoader.displayImage(curCountry.getImage(),countryImage, true);
				if (currentTab == TAB_VIDEO) {
					loadVideosForCountry(countryId);
				}
			}else if ("action.musiaaa.view.video.channelplaylist.tab.top".equals(action)) {
				// position indexes whichever list the current tab shows, and falls back to 0 when
				// the extra is missing.
				int index = intent.getIntExtra("position", 0);
				if (currentTab == TAB_PLAYLIST) {
					selectedItem = playlistItems.get(index);
					loadPlaylistSongs( playlistItems.get(index).getId());
				} else if (currentTab == TAB_GENRES) {
					if (!isGenreDetailsShown()) {
						loadGenrePlaylists( genreItems.get(index).getId());
					}else{
						selectedItem = genrePlaylists.get(index);
						openPlaylist(genrePlaylists.get(index).getId());
					}
				} 
			}else if ("action.musiaaa.refesh.my.playlist".equals(action)) {
				// Local playlists changed elsewhere, so the button label is recomputed for the
				// item now open.
				if (playlistDao.existsByNameAndTopId(selectedItem.getName(), selectedItem.getId() )) {
					addPlaylistButton.setText("Remove Playlist");
				} else {
					addPlaylistButton.setText("Add as Playlist");
				}
			}
			
			else if ("action.musiaaa.download.video.success".equals(action)) {
				// While the details panel is open, the downloaded id is marked in its grid;
				// otherwise it is marked in the video grid.
				String videoId = intent.getStringExtra("youtubeId");
				if (detailsLayout.getVisibility() == View.VISIBLE) {
					if (detailsAdapter != null) {
						detailsAdapter.setFilter(videoId);
					}
				} else {
					if (videoAdapter != null) {
						videoAdapter.setFilter(videoId);
					}
				}
			}else if ("action.musiaaa.remove.file".equals(action)) {
				// A removed file re-sets the visible adapter from the list it already shows, so
				// its rows are redrawn.
				if (detailsLayout.getVisibility() == View.VISIBLE) {
					if (detailsAdapter != null) {
						detailsAdapter.setSongs(detailsSongs);;
					}
				} else {
					if (videoAdapter != null) {
						videoAdapter.setSongs(videoItems);;
					}
				}
			}
		}
	};	
/**
 * Snapshot of the country table, taken each time the picker opens; the picker's click handler
 * indexes it by position.
 */
private  ArrayList<CountryEntity> countries=new ArrayList<CountryEntity>();
	/**
	 * Stays -1 until read from settings in initContent; the picker updates it and saves it back.
	 */
	private int countryId = -1;

	  
	/**
	 * Stores are built before the receiver is registered, since its handlers use them. The
	 * playlist and genre tabs are prefetched when fewer than 10 rows are stored. For example, 7
	 * stored playlist rows start loadPlaylists, while 12 skip it.
	 */
	@Override
	protected void initContent(View rootView) {
		columnCount=getActivity().getResources().getInteger(R.integer.number_gridview);
		
		bindViews(rootView);
		initModels();
		
		registerActionReceiver();
		countryId = settings.getIsCuCountry();
		currentTab = TAB_VIDEO;
		tabGroup.check(R.id.rb_top_video);
		// With no countries stored yet, the video load waits for the country-loaded broadcast.
		if (countryStore.getAll().size() > 0) {
			CountryEntity curCountry = countryStore.getById(countryId);
			imageLoader.displayImage(curCountry.getImage(),countryImage, true);
			loadVideosForCountry(countryId);
		}

		if (listCache.getByTab(TAB_PLAYLIST).size() <10) {
			loadPlaylists();
		}
		if (listCache.getByTab(TAB_GENRES).size() <10) {
			loadGenres();
		}
		
		initialized = true;
		// Runs after views are bound, since it sets columns on all three grids.
		updateColumnCount();
	}
	
	/**
	 * Finds each view and registers this fragment as click, item-click and tab listener. The
	 * details panel, both spinners and load-more start hidden, and the empty texts start blank.
	 */
	private void bindViews(View rootView){
		detailsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_details_playlist);
		detailsLayout.setVisibility(View.GONE);
		
		countryImage = (ImageView) rootView.findViewById(R.id.img_list_country);
		countryImage.setOnClickListener(this);
		
		tabGroup = (SegmentedRadioGroup) rootView.findViewById(R.id.segment_text);
		tabGroup.setOnCheckedChangeListener(this);
		
		emptyTopView = (TextView) rootView.findViewById(R.id.tv_nodata_top);
		emptyTopView.setText("");
		
		topGrid = (GridView) rootView.findViewById(R.id.gridview_top);
		topGrid.setOnItemClickListener(this);
		topGrid.setFastScrollEnabled(true);
		
		genreGrid = (GridView) rootView.findViewById(R.id.gridview_topGenres);
		genreGrid.setOnItemClickListener(this);
		genreGrid.setFastScrollEnabled(true);
		
		topProgress = (ProgressBar) rootView.findViewById(R.id.progressBarTop);
		topProgress.setVisibility(View.GONE);
		
		backButton = (Button) rootView.findViewById(R.id.bt_back_playlist);
		backButton.setOnClickListener(this);
		addPlaylistButton = (Button) rootView.findViewById(R.id.bt_add_localplaylist);
		addPlaylistButton.setOnClickListener(this);



		emptyDetailsView = (TextView) rootView.findViewById(R.id.tv_nodata_details);
		emptyDetailsView.setText("");
		
		detailsGrid = (GridView) rootView.findViewById(R.id.gridview_details);
		detailsGrid.setOnItemClickListener(this);
		detailsGrid.setFastScrollEnabled(true);
		
		detailsProgress = (ProgressBar) rootView.findViewById(R.id.progressBar_details);
		detailsProgress.setVisibility(View.GONE);
		
		loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_more_result);
		loadMoreLayout.setVisibility(View.GONE);
		
		detailsTitle = (TextView) rootView.findViewById(R.id.tv_name_details);
		detailsTitle.setText("");
		detailsTitle.setSelected(true);
		// The selected state lets the marquee scroll without the title holding focus.
		detailsTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	/**
	 * Builds the stores from the current activity, so it needs the fragment attached.
	 */
	private void initModels(){
		this.imageLoader = new ImageLoader(getActivity(), -1); 
		this.settings = new AppPreferences(getActivity());
		this.listCache = new TopTabRepository(getActivity());
		this.songCache = new SongRepository(getActivity());
		this.countryStore=new CountryDao(DatabaseManager.getDatabase(getActivity()));
		this.settings = new AppPreferences(getActivity());
		this.localStore = new SongAndPlaylistBatchSaver(getActivity());
		this.playlistDao = new MyPlaylistDao(
				DatabaseManager.getDatabase(getActivity()));
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_top;
	}
	
	public static TopFragment newInstance() {
		return new TopFragment();
	}
	/**
	 * Replaces the three top lists with new empty ones and attaches a fresh adapter for currentTab
	 * only. The grid is therefore empty with the spinner showing until a result is bound. Callers
	 * must set currentTab first.
	 */
	private void resetListsForTab(){
		topProgress.setVisibility(View.VISIBLE);
		videoItems = new ArrayList<SongEntity>();
		playlistItems = new ArrayList<GenreEntity>();
		genreItems = new ArrayList<GenreEntity>();
		if (currentTab == TAB_VIDEO) {
			videoAdapter = new VideoAdapter(getActivity(), videoItems);
			topGrid.setAdapter(videoAdapter);
			videoAdapter.notifyDataSetChanged();
		} else if (currentTab == TAB_PLAYLIST) {
			playlistAdapter = new TopPlaylistGridAdapter(getActivity(), playlistItems);;
			topGrid.setAdapter(playlistAdapter);
			playlistAdapter.notifyDataSetChanged();
		} else if (currentTab == TAB_GENRES) {
			genreAdapter = new ChannelGridAdapter(getActivity(), genreItems);
			topGrid.setAdapter(genreAdapter);
			genreAdapter.notifyDataSetChanged();
		} 
	}
	
	/**
	 * Any tab change first closes the details panel and the genre playlist grid. Each branch sets
	 * currentTab before resetListsForTab, which builds the adapter for that tab, then loads from
	 * cache or network.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		hideDetails();
		hideGenrePlaylistGrid();
		emptyTopView.setText("");
		if (group == tabGroup && initialized) {
			if (checkedId == R.id.rb_top_video) {
				currentTab = TAB_VIDEO;
				resetListsForTab();
				loadVideosForCountry(countryId);
			} else if (checkedId == R.id.rb_top_playlist) {
				currentTab = TAB_PLAYLIST;
				resetListsForTab();
				showPlaylistsTab();
			} else if (checkedId == R.id.rb_top_genres) {
				currentTab = TAB_GENRES;
				resetListsForTab();
				showGenresTab();
			} 
		}
	}
	
	/**
	 * Puts the code under "message1" for uiHandler. The codes are 0 for videos, 1 for playlists, 2
	 * for genres, 4 for playlist songs and 5 for a genre's playlists. Workers call this from their
	 * own thread.
	 */
	public void sendLoadMessage(int id) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putInt("message1", id);
		m.setData(b);
		uiHandler.sendMessage(m);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatches by the grid's view id, since one listener serves all three grids.
		switch (parent.getId()) {
		case R.id.gridview_top:
			onTopItemClick(position);
			break;
		case R.id.gridview_details:
			// On the video tab a details tap broadcasts videoItems; on the other tabs it
			// broadcasts the open playlist's songs. Each broadcast carries the whole list and the
			// tapped position.
			if (currentTab == TAB_VIDEO) {
				Intent intent = new Intent(
						"action.musiaaa.item.listview.clicked");
				intent.putParcelableArrayListExtra("ListPlay",
						videoItems);
				intent.putExtra("position", position);
				getActivity().sendBroadcast(intent);
			} else{
				Intent intent = new Intent(
						"action.musiaaa.item.listview.clicked");
				intent.putParcelableArrayListExtra("ListPlay",
						detailsSongs);
				intent.putExtra("position", position);
				getActivity().sendBroadcast(intent);
			} 
			break;
		case R.id.gridview_topGenres:
			// A tap in the genre grid opens that playlist and records it for the add/remove
			// button.
			selectedItem = genrePlaylists.get(position);
			openPlaylist(genrePlaylists.get(position).getId());
		break;
		default:
			break;
		}
		
	}
	
	private void openPlaylist(int playlistId){
		loadPlaylistSongs(playlistId);
	}
	
	/**
	 * position indexes the list bound to topGrid for the current tab. A video tap is broadcast, a
	 * playlist opens its songs, and a genre opens its playlist grid.
	 */
	private void onTopItemClick(int position) {
		if (currentTab == TAB_VIDEO) {
			Intent intent = new Intent(
					"action.musiaaa.item.listview.clicked");
			intent.putParcelableArrayListExtra("ListPlay",
					videoItems);
			intent.putExtra("position", position);
			getActivity().sendBroadcast(intent);
		} else if (currentTab == TAB_PLAYLIST) {
			selectedItem = playlistItems.get(position);
			loadPlaylistSongs( playlistItems.get(position).getId());
		} else if (currentTab == TAB_GENRES) {
			loadGenrePlaylists(genreItems.get(position).getId());
		} 
	}
	
	public boolean isGenreDetailsShown() {
		return genreDetailsShown;
	}

	public void setGenreDetailsShown(boolean genreDetailsShown) {
		this.genreDetailsShown = genreDetailsShown;
	}
	
	
	/**
	 * Slides topGrid out and genreGrid in over 500 ms, then keeps the spinner showing until code 5
	 * binds the result.
	 */
	@SuppressLint("NewApi")
	public void showGenrePlaylistGrid() {
		topGrid.setVisibility(View.GONE);
		Animation animationSlideOut = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_right_to_left);
		animationSlideOut.setDuration(500);
		topGrid.setAnimation(animationSlideOut);
		topGrid.animate();
		animationSlideOut.start();
		genreGrid.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_in_right_to_left);
		anim.setDuration(500);
		genreGrid.setAnimation(anim);
		genreGrid.animate();
		anim.start();	
		topProgress.setVisibility(View.VISIBLE);
		emptyTopView.setText("");
		setGenreDetailsShown(true);
	}

	/**
	 * Binds an empty list to genreGrid and slides topGrid back in. Replacing genrePlaylists is
	 * also what makes a running loadGenrePlaylists worker drop its result.
	 */
	public void hideGenrePlaylistGrid() {
		genrePlaylists = new ArrayList<GenreEntity>();
		playlistAdapter = new TopPlaylistGridAdapter(
				getActivity(), genrePlaylists);
		genreGrid.setAdapter(playlistAdapter);
		playlistAdapter.notifyDataSetChanged();
		topProgress.setVisibility(View.GONE);
		topGrid.setVisibility(View.VISIBLE);
		Animation animationSlideIn = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_in_left_to_right)
;
		animationSlideIn.setDuration(500);
		topGrid.setAnimation(animationSlideIn);
		topGrid.animate();
		animationSlideIn.start();
		genreGrid.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_left_to_right)
;
		anim.setDuration(500);
		genreGrid.setAnimation(anim);
		genreGrid.animate();
		anim.start();
		setGenreDetailsShown(false);
	}

	/**
	 * opened is the list this call installed. For example, if genre A is opened and then genre B,
	 * A's worker finds B's list in the field and posts nothing.
	 */
	private void loadGenrePlaylists(final int genreId) { 
		showGenrePlaylistGrid();
		genrePlaylists = new ArrayList<GenreEntity>();
		final ArrayList<GenreEntity> opened = genrePlaylists;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<GenreEntity> loaded = ContentRepository
						.loadTopGenres(genreId);
				// A load the user closed or left for another leaves genrePlaylists to the one
				// opened after it and posts no message.
				if (genrePlaylists == opened) {
					genrePlaylists = loaded;
					sendLoadMessage(5);
				}
			}
		}).start();
	}

	/**
	 * showDetails reads selectedItem for the title and button, so callers set it before calling
	 * this.
	 */
	private void loadPlaylistSongs(final int  playlistId) {
		showDetails();
		detailsSongs = new ArrayList<SongEntity>();
		final ArrayList<SongEntity> opened = detailsSongs;
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<SongEntity> loaded = ContentRepository
						.loadVideos(getActivity(), playlistId);
				// A load the user closed or left for another leaves detailsSongs to the one
				// opened after it and posts no message.
				if (detailsSongs == opened) {
					detailsSongs = loaded;
					sendLoadMessage(4);
				}
			}
		}).start();

	}
	
	public void setDetailsVisible(boolean detailsVisible) {
		this.detailsVisible = detailsVisible;
	}
	
	/**
	 * Opens the panel with its spinner running. The button offers removal when a local playlist
	 * already matches selectedItem's name and id.
	 */
	public void showDetails() {
		detailsTitle.setText("" + selectedItem.getName());
		detailsLayout.setVisibility(View.VISIBLE);
		detailsProgress.setVisibility(View.VISIBLE);
		emptyDetailsView.setText("");
		setDetailsVisible(true);
		if (!playlistDao.existsByNameAndTopId(selectedItem.getName(), selectedItem.getId())) {
			addPlaylistButton.setText("Add as Playlist");
		} else {
			addPlaylistButton.setText("Remove Playlist");
		}
	}

	/**
	 * Called on tab changes and by the back button. Binding an empty adapter clears the old songs
	 * at once, before any new load.
	 */
	public void hideDetails() {
		detailsTitle.setText("" );
		detailsLayout.setVisibility(View.GONE);
		detailsSongs = new ArrayList<SongEntity>();
		detailsAdapter = new VideoAdapter(getActivity(),
				detailsSongs);
		detailsGrid.setAdapter(detailsAdapter);
		detailsAdapter.notifyDataSetChanged();
		setDetailsVisible(false);
	}
	
	/**
	 * Handles code 5: clears the spinner, then binds the genre's playlists or shows "No data" when
	 * none came back.
	 */
	private void showGenrePlaylistResult() {
		topProgress.setVisibility(View.GONE);
		if (genrePlaylists.size() > 0) {
			playlistAdapter = new TopPlaylistGridAdapter(
					getActivity(), genrePlaylists);
			genreGrid.setAdapter(playlistAdapter);
			playlistAdapter.notifyDataSetChanged();
		} else {
			emptyTopView.setText("No data");
		}
	}
	
	/**
	 * Handles code 4: clears the details spinner, then binds the loaded songs or shows "No data".
	 */
	private void showDetailsResult() {
		detailsProgress.setVisibility(View.GONE);
		if (detailsSongs.size() > 0) {
			detailsAdapter = new VideoAdapter(getActivity(),
					detailsSongs);
			detailsGrid.setAdapter(detailsAdapter);
			detailsAdapter.notifyDataSetChanged();
		} else {
			emptyDetailsView.setText("No data");
		}
	}

	/**
	 * Registered through AppUtils with the current activity; onDestroy unregisters the same
	 * receiver.
	 */
	private void registerActionReceiver() {
		IntentFilter actionFilter = new IntentFilter(
				Intent.ACTION_TIME_TICK);
		actionFilter.addAction("action.musiaaa.refesh.my.playlist");
		actionFilter.addAction("action.musiaaa.load.country.success");
		actionFilter.addAction("action.musiaaa.download.video.success");
		actionFilter.addAction("action.musiaaa.remove.file");
		actionFilter.addAction("action.musiaaa.view.video.channelplaylist.tab.top");
		AppUtils.registerOwnReceiver(getActivity(), actionReceiver, actionFilter);
	}
	
	@Override
	public void onDestroy() {
		// An error from unregistering is printed and ignored, so super.onDestroy still runs.
		try {
			getActivity().unregisterReceiver(
					actionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_list_country:
				showCountryPicker();
			break;
		case R.id.bt_back_playlist:
			hideDetails();
			break;
		case R.id.bt_add_localplaylist:
			// Saving applies only to playlists opened from the playlist or genre tabs; on the
			// video tab the button does nothing. Removing deletes the matching local playlist and
			// broadcasts so other screens refresh.
			if (currentTab != TAB_VIDEO) {
				if (!playlistDao.existsByNameAndTopId(selectedItem.getName(), selectedItem.getId() )) {
					saveAsPlaylist(detailsSongs);
				} else {
					selectedPlaylist = playlistDao.getByNameAndTopId(selectedItem.getName(), selectedItem.getId() );
					playlistDao.deleteById(selectedPlaylist.getId());
					Toast.makeText(getActivity(),
							"Remove Playlist " + selectedItem.getName() + " from Playlist", Toast.LENGTH_SHORT)
							.show();
					addPlaylistButton.setText("Add as Playlist");
					getActivity().sendBroadcast(
							new Intent("action.musiaaa.refesh.my.playlist"));
					getActivity().sendBroadcast(
							new Intent("action.musiaaa.remove.playlist"));
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Code 1 returns to showPlaylistsTab, which then reads the rows just written to listCache, or
	 * shows "No data" when none are stored.
	 */
	private void loadPlaylists() {
		topProgress.setVisibility(View.VISIBLE);
		emptyTopView.setText("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				playlistItems = ContentRepository
						.loadPopularGenres();
				// A fetch that brought nothing (offline) keeps the stored rows.
				if (playlistItems.size() > 0) {
					listCache.saveAll(
							playlistItems, TAB_PLAYLIST);
				}
				// Posted even after an empty fetch, so the handler can clear the spinner or show
				// "No data".
				sendLoadMessage(1);
			}
		}).start();
	}
	
	/**
	 * Same flow as loadPlaylists for the genre tab, ending with code 2.
	 */
	private void loadGenres() {
		emptyTopView.setText("");
		topProgress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				genreItems = ContentRepository.loadGenres();
				if (genreItems.size() > 0) {
					listCache.saveAll(
							genreItems, TAB_GENRES);
				}
				sendLoadMessage(2);
			}
		}).start();
	}
	
	/**
	 * Binds stored rows when there are any; with none it fetches, and code 1 returns here once
	 * rows are stored. The adapter is built inside runOnUiThread.
	 */
	private void showPlaylistsTab() {
		playlistItems =  listCache.getByTab(TAB_PLAYLIST);
		if (playlistItems.size() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							topProgress.setVisibility(View.GONE);
							playlistAdapter = new TopPlaylistGridAdapter(
									getActivity(), playlistItems);
							topGrid.setAdapter(playlistAdapter);
							playlistAdapter.notifyDataSetChanged();
							
						}
					});

				}
			}).start();

		} else {
			loadPlaylists();
		}
	}
	
	/**
	 * Same flow as showPlaylistsTab for genres, using code 2 and a ChannelGridAdapter on topGrid.
	 */
	private void showGenresTab() {
		genreItems =  listCache.getByTab(TAB_GENRES);
		if (genreItems.size() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							topProgress.setVisibility(View.GONE);
							genreAdapter = new ChannelGridAdapter(
									getActivity(), genreItems);
							topGrid.setAdapter(genreAdapter);
							genreAdapter.notifyDataSetChanged();
					
						}
					});

				}
			}).start();

		} else {
			loadGenres();
		}
	}
	
	/**
	 * Handles code 3: binds genrePlaylists to the genre grid, or shows "No data" when the list is
	 * empty.
	 */
	private void showGenrePlaylistsResult() {
		if (genrePlaylists.size() > 0) {
			emptyTopView.setText("");
			topProgress.setVisibility(View.GONE);
			playlistAdapter = new TopPlaylistGridAdapter(
					getActivity(), genrePlaylists);
			genreGrid.setAdapter(playlistAdapter);
			playlistAdapter.notifyDataSetChanged();
			
		} else {
			emptyTopView.setText("No data");
		}
	}
	
	
	/**
	 * Opens a titleless dialog listing the stored countries; with none stored, the dialog opens
	 * with no list set.
	 */
	private void showCountryPicker() {
		countries = countryStore.getAll();
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView lv = new ListView(getActivity());
		if (countries.size() > 0) {
			CountryAdapter countryAdapter = new CountryAdapter(
					getActivity(), countries);
			lv.setAdapter(countryAdapter);
			countryAdapter.notifyDataSetChanged();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					imageLoader.displayImage(countries.get(position).getImage(), countryImage, true);
					// countryId is set before the check, so a switch from another tab makes
					// onCheckedChanged load the new country. The direct call below then repeats
					// the load and cancels any task the first load started.
					countryId = countries.get(position).getId();
					tabGroup.check(R.id.rb_top_video);
					loadVideosForCountry(countryId);
					settings.setIsCuCountry(countryId);
					dialog.dismiss();
				}
			});
			dialog.setContentView(lv);
		}
		dialog.show();
	}

	/**
	 * idCountry is the country to load. Any running task is cancelled first, so only the latest
	 * country's result posts code 0.
	 */
	private void loadVideosForCountry(final int idCountry) {
		if (songLoadTask != null) {
			songLoadTask.setCancelled(true);
			songLoadTask = null;
		}
		resetListsForTab();
		emptyTopView.setText("");
		topProgress.setVisibility(View.VISIBLE);
		
			// Cached songs are shown at once; only an empty cache starts a SongLoadTask.
			videoItems = songCache
					.loadByCountry(countryId);
			if (videoItems.size() > 0) {
				showVideosResult();
			} else {
				resetListsForTab();
				// The task captures currentTab; run fetches only when it was made on the video
				// tab.
				songLoadTask = new SongLoadTask(currentTab, idCountry);
				loaderThread = new Thread(songLoadTask);
				loaderThread.start();
			}
		
	}
	
	/**
	 * Worker for one country's video load. Its cancelled flag is set from the main thread by
	 * loadVideosForCountry.
	 */
	@SuppressWarnings("unchecked")
	private class SongLoadTask implements Runnable{


		private int tabType = -1;
		private int idCountry = -1;
		

		public boolean cancelled = false;

		public SongLoadTask(int tabType , int  idCountry) {
			this.tabType = tabType;
			this.idCountry = idCountry;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		public void run() {
		if (tabType == TAB_VIDEO) {
				ArrayList<SongEntity> loaded = ContentRepository
						.loadVideos(getActivity(), idCountry);
				// Every fetched result is cached under the task's own country, even if the task is
				// later cancelled.
				songCache.saveAll(
						loaded, idCountry);
				// Cancelling does not stop the fetch and the cache write, but a cancelled task
				// leaves videoItems to the country picked after it and posts no message.
				if (!cancelled){
					videoItems = loaded;
					sendLoadMessage(0);
					
				}
		}
	}

	}
	
	/**
	 * Used for code 0 and for cache hits; binds videoItems to topGrid or shows "No Data".
	 */
	private void showVideosResult() {
		topProgress.setVisibility(View.GONE);
		if (videoItems.size() > 0) {
			emptyTopView.setText("");
			videoAdapter = new VideoAdapter(getActivity(), videoItems);
			topGrid.setAdapter(videoAdapter);
			videoAdapter.notifyDataSetChanged();
		} else {
			emptyTopView.setText("No Data");
		}
	}

	/**
	 * Builds one IdNameEntity per song under the next local playlist id from settings. If no
	 * playlist matches selectedItem's name and id yet, it saves the entries, inserts the playlist
	 * row and advances the counter. The check is repeated here because this runs later on the UI
	 * thread.
	 */
	private void saveAsPlaylist(ArrayList<SongEntity> songs){
		ArrayList<IdNameEntity> entries = new ArrayList<IdNameEntity>();
			new Thread(new Runnable() {

				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							for (SongEntity video : songs) {
								entries.add(new IdNameEntity(
										settings.getCountPlaylistId(), video.getYoutubeId()));
							}
								if (!playlistDao.existsByNameAndTopId(selectedItem.getName() , selectedItem.getId())) {
									localStore.saveAll(entries);
									// For example, with the counter at 5 the song entries and this
									// playlist row use id 5, and the line below advances the
									// counter to 6.
									playlistDao.insert(new VideoEntity(settings.getCountPlaylistId(), selectedItem.getName(), "", "", selectedItem.getTotalVideos(), 0, selectedItem.getId() , 0));
									settings.setCountPlaylistId(settings.getCountPlaylistId() + 1);
									Toast.makeText(
											getActivity(),
											"This playlist added as : " + selectedItem.getName(),
											Toast.LENGTH_SHORT).show();
									addPlaylistButton.setText("Remove Playlist");
									getActivity().sendBroadcast(
											new Intent("action.musiaaa.add.playlist"));
									getActivity().sendBroadcast(
											new Intent("action.musiaaa.refesh.my.playlist"));
								} else {
									Toast.makeText(
											getActivity(),
											"This list is exits on Playlist",
											Toast.LENGTH_SHORT).show();
								}
							
						}
					});

				}
			}).start();

		
	}
	
	/**
	 * Columns are recomputed because the grid width changes with orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	updateColumnCount();
	
	}
	
	/**
	 * Calculate column count
	 */
	private void updateColumnCount () {
		// With number_gridview at 2, for example, all three grids get 3 columns in landscape and 2
		// in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			detailsGrid.setNumColumns(columnCount+1);
			topGrid.setNumColumns(columnCount+1);
			genreGrid.setNumColumns(columnCount+1);
		} else {
			detailsGrid.setNumColumns(columnCount);
			topGrid.setNumColumns(columnCount);
			genreGrid.setNumColumns(columnCount);
		}
	}
}
