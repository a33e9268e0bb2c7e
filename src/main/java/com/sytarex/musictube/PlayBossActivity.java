/*
 * Runs the main screen: five tab pages plus an embedded YouTube player that is either expanded,
 * with detail tabs, or shrunk into a draggable mini window. Fragments talk to it through
 * broadcasts. A list-click broadcast carries a song list and a position. The receiver stores them
 * in playList and currentIndex, expands the player and rebroadcasts a play-position action, which
 * the same receiver handles by loading the video. playList and currentIndex then drive next,
 * previous, shuffle, repeat, history, favorites and the overflow menu, while a one-second handler
 * loop moves the seek bar whenever playerReady is true.
 */
package com.sytarex.musictube;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytarex.musictube.adapter.FragmentTabAdapter;
import com.sytarex.musictube.classr.entry.ContentRepository;
import com.sytarex.musictube.classr.entry.CountryEntity;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.CountryDao;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoDao;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.sytarex.musictube.utilitys.TimeUtils;
import com.sytarex.musictube.viewcode.BaseFragment;
import com.sytarex.musictube.viewcode.DetailPagerAdapter;
import com.sytarex.musictube.viewcode.LyricsFragment;
import com.sytarex.musictube.viewcode.MoreSettingFragment;
import com.sytarex.musictube.viewcode.MusicChartsFragment;
import com.sytarex.musictube.viewcode.OptionsFragment;
import com.sytarex.musictube.viewcode.PlaylistFragment;
import com.sytarex.musictube.viewcode.RelatedFragment;
import com.sytarex.musictube.viewcode.SearchFragment;
import com.sytarex.musictube.viewcode.TopFragment;
import com.sytarex.musictube.viewcode.VideoInfoFragment;
import com.sytarex.musictube.viewcode.YouTubeFixActionbar;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayer;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;
import com.music.net.DeviceRegistration;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class PlayBossActivity extends YouTubeFixActionbar implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, YouTubePlayer.OnFullscreenListener {
	/**
	 * Sensor-driven portrait on Gingerbread and later, and fixed portrait before it. It is applied
	 * once, when the player finishes initializing.
	 */
	private static final int preferredOrientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	/**
	 * This activity itself, kept for dialogs, DAOs, toasts and adapters created inside listeners.
	 */
	private Context context;
	private StartAppAd startAppAd;

	private ViewPager mainPager;
	private FragmentTabAdapter mainPagerAdapter;
	private ArrayList<BaseFragment> mainFragments;

	private TopFragment homeFragment;
	private MusicChartsFragment channelFragment;
	private SearchFragment searchFragment;
	private PlaylistFragment playlistFragment;
	private MoreSettingFragment settingsFragment;

	private RelativeLayout channelTab;
	private RelativeLayout searchTab;
	private RelativeLayout topTab;
	private RelativeLayout settingTab;
	private RelativeLayout playlistTab;

	private TextView playlistCountText;
	private RelativeLayout playlistCountLayout;
	private TextView favoriteCountText;
	private RelativeLayout favoriteCountLayout;

	PopupWindow popupWindow;

	private ImageView channelTabIcon;
	private ImageView searchTabIcon;
	private ImageView topTabIcon;
	private ImageView settingTabIcon;
	private ImageView playlistTabIcon;

	private TextView channelTabLabel;
	private TextView searchTabLabel;
	private TextView topTabLabel;
	private TextView settingTabLabel;
	private TextView playlistTabLabel;

	/**
	 * The song list from the last list-click broadcast. It is null until the first click, and
	 * playSongAt, playNext and getCurrentSong all index into it.
	 */
	public ArrayList<SongEntity> playList;

	/**
	 * Stays -1 until a song is chosen. playSongAt wraps any out-of-range value before using it.
	 */
	private int currentIndex = -1;
	/**
	 * The index of the selected main page. The receiver's badge logic and onBackPressed both
	 * branch on it.
	 */
	private int currentTab = -1;
	/**
	 * Badge counts of changes made while the playlist tab or settings tab was not showing.
	 * selectTab zeroes the matching count when that tab opens.
	 */
	private int playlistCount = 0;
	private int favoriteCount = 0;

	/**
	 * These indices must match the order in which initPagers adds fragments and the cases in
	 * selectTab.
	 */
	private int topTabIndex = 0;
	private int channelTabIndex = 1;
	private int searchTabIndex = 2;
	private int playlistTabIndex = 3;
	private int settingTabIndex = 4;

	private InputMethodManager inputMethodManager;
	private PagerSlidingTabStrip playerTabStrip;
	private ViewPager playerPager;
	private DetailPagerAdapter playerPagerAdapter;
	private ArrayList<BaseFragment> playerFragments;

	private RelatedFragment playerRelatedFragment;
	private VideoInfoFragment playerInfoFragment;
	private LyricsFragment playerLyricsFragment;
	private OptionsFragment playerCommentFragment;

	private TextView currentTimeText;
	private TextView totalTimeText;
	private PlaybackListener playbackListener;
	private PlayerStateListener stateListener;
	private YouTubePlayerFragment youTubeFragment;
	private YouTubePlayer youTubePlayer;
	private SeekBar seekBar;
	/**
	 * True while the user drags the seek bar, so the progress loop does not pull the thumb back
	 * under the finger.
	 */
	private boolean userSeeking = false;
	private Display defaultDisplay;
	private RelativeLayout playerLayout;
	private LinearLayout tabStripLayout;
	private LinearLayout actionBarLayout;
	private LinearLayout playerRootLayout;
	private LinearLayout dragLayout;
	/**
	 * The distance from the touch point to the view's left and top margins at ACTION_DOWN.
	 * ACTION_MOVE uses it so the window keeps the same grip point.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	private ViewGroup dragRootView;
	ViewGroup rootView;
	private ImageView maximizeButton;
	private ImageView closeButton;
	private ImageView backButton;
	private ImageView settingButton;
	private RelativeLayout touchBlockLayout;
	/**
	 * Mirrors the fullscreen state reported through onFullscreen.
	 */
	private boolean fullscreen;

	/**
	 * Handles the actions registered in registerReceivers. It runs on the main thread, so it
	 * updates views directly.
	 */
	private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The failure action simply closes the activity.
			if ("action.musiaaa.app.my.fail".equals(action)) {
				finish();
			} else if ("action.musiaaa.item.listview.clicked".equals(action)) {
				intent.getIntExtra("listSize", 0);
				int position = intent.getIntExtra("position", 0);
				ArrayList<SongEntity> songs = intent.getParcelableArrayListExtra("ListPlay");
				// Drops clicks with no list or an out-of-range position, since playList.get below
				// would otherwise throw.
				if (songs == null || position < 0 || position >= songs.size()) {
					return;
				}
				currentIndex = position;
				playList = songs;
				playerLayout.setVisibility(View.VISIBLE);
				// The slide animation runs only if the player was already expanded, meaning a song
				// switch inside the open player. The first open appears without animation.
				if (playerExpanded) {
					final Animation slideAnimation = AnimationUtils.loadAnimation(PlayBossActivity.this, R.anim.slide_in_right_to_left);
					slideAnimation.setDuration(500);
					playerLayout.setAnimation(slideAnimation);
					playerLayout.animate();
					slideAnimation.start();
				}

				// The flag must be set before updateLayoutForOrientation so that it lays out the
				// full player instead of the mini window.
				playerExpanded = true;
				playerRelatedFragment.setRelatedSongs(playList, currentIndex);
				updateLayoutForOrientation();

				// Playback does not start here. This action is registered on the same receiver, so
				// the broadcast comes back into the play-position branch, which calls playSongAt;
				// other listeners get the position and id too.
				Intent playPositionIntent = new Intent("action.musiaaa.play.this.position");
				playPositionIntent.putExtra("position", currentIndex);
				playPositionIntent.putExtra("youtubeId", playList.get(currentIndex).getYoutubeId());
				sendBroadcast(playPositionIntent);
			} else if ("action.musiaaa.play.this.position".equals(action)) {
				// A position broadcast can arrive from elsewhere. It plays only once the player
				// has initialized and a list is present, and playSongAt wraps a bad index.
				currentIndex = intent.getIntExtra("position", 0);
				if (youTubePlayer != null && playList != null && !playList.isEmpty()) {
					playSongAt(currentIndex);
				}
			} else if ("action.musiaaa.add.bookmark".equals(action)) {
				// The badge counts only while the settings tab, which case 4 of selectTab clears,
				// is not showing. Example: two adds and one remove on the top tab show "1". A
				// count at 0 or below hides the badge.
				if (currentTab != settingTabIndex) {
					favoriteCount++;
					if (favoriteCount > 0) {
						favoriteCountText.setText(String.valueOf(favoriteCount));
						favoriteCountLayout.setVisibility(View.VISIBLE);
					} else {
						favoriteCountText.setText(String.valueOf(favoriteCount));
						favoriteCountLayout.setVisibility(View.GONE);
					}
				}
			} else if ("action.musiaaa.remove.bookmark".equals(action)) {
				if (currentTab != settingTabIndex) {
					favoriteCount--;
					if (favoriteCount > 0) {
						favoriteCountText.setText(String.valueOf(favoriteCount));
						favoriteCountLayout.setVisibility(View.VISIBLE);
					} else {
						favoriteCountText.setText(String.valueOf(favoriteCount));
						favoriteCountLayout.setVisibility(View.GONE);
					}
				}
			} else if ("action.musiaaa.add.playlist".equals(action)) {
				// This works the same way as the favorite badge, but for playlist changes, and is
				// suppressed while the playlist tab is open.
				if (currentTab != playlistTabIndex) {
					playlistCount++;
					if (playlistCount > 0) {
						playlistCountText.setText(String.valueOf(playlistCount));
						playlistCountLayout.setVisibility(View.VISIBLE);
					} else {
						playlistCountText.setText(String.valueOf(playlistCount));
						playlistCountLayout.setVisibility(View.GONE);
					}
				}
			} else if ("action.musiaaa.remove.playlist".equals(action)) {
				if (currentTab != playlistTabIndex) {
					playlistCount--;
					if (playlistCount > 0) {
						playlistCountText.setText(String.valueOf(playlistCount));
						playlistCountLayout.setVisibility(View.VISIBLE);
					} else {
						playlistCountText.setText(String.valueOf(playlistCount));
						playlistCountLayout.setVisibility(View.GONE);
					}
				}
			}
		}

	};

	private boolean autoPlayEnabled = true;

	private FavoriteVideoDao songDao;
	private MyPlaylistDao playlistDao;
	
	private CountryDao countryDao;
	private AppPreferences prefs;

	int pendingX = 0;
	int pendingY = 0;
	int dragWidth = 0;
	int dragHeight = 0;
	int pendingWidth = 0;
	/**
	 * Margins for the mini player, recomputed in updateLayoutForOrientation. They hold 0 until its
	 * first call.
	 */
	int dragTop = 0;
	int dragLeft = 0;
	long lastTickTime = 0;
	long lastSeekTime = 0;
	long lastUpdateTime = 0;
	/**
	 * Created on the main thread, so the progress runnables posted to it run on the UI thread and
	 * can touch views.
	 */
	final Handler handler = new Handler();
	/**
	 * Gates the progress loop. It is set true on playing or buffering, and false on pause, stop,
	 * error and while playSongAt swaps videos.
	 */
	private boolean playerReady = false;
	/**
	 * True shows the full player with detail tabs; false shows the small draggable window.
	 * updateLayoutForOrientation and onBackPressed both read it.
	 */
	private boolean playerExpanded = false;
	DisplayMetrics displayMetrics;
	/**
	 * Semicolon-separated update info from the launch intent. It stays empty when there are no
	 * extras, and checkVersionUpdate then does nothing.
	 */
	private String versionString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the ad SDK with ids from string resources. The StartAppAd created below is
		// used by loadAd and by the exit dialog.
		StartAppAd.init(this, getResources().getString(R.string.startapp_publisher_id), getResources().getString(R.string.startapp_app_id));

		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.boss_activity_main);
		context = this;
		startAppAd = new StartAppAd(this);

		// Below Jelly Bean the support action bar is hidden explicitly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}
		}
		defaultDisplay = getWindowManager().getDefaultDisplay();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		prefs = new AppPreferences(context);
		// All three DAOs share the one database handle from DatabaseManager.
		songDao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
		playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(context));
		countryDao = new CountryDao(DatabaseManager.getDatabase(context));

		// The order matters. initPagers calls selectTab, which needs the icons from initTabs, and
		// initDragLayout resizes playerRootLayout, which initPlayer looks up.
		initTabs();
		initPlayer();
		initTabCounters();
		initPagers();
		initPlayerPager();
		registerReceivers();
		initDragLayout();
		// Seeds a default "Quick list" entry when the user has no playlist at all.
		if (playlistDao.getUserPlaylists().size() <= 0) {
			playlistDao.insert(new VideoEntity(0, "Quick list", "", "", 0, 0, 0, 0));
		}
		// The country table is filled from ContentRepository on a worker thread the first time,
		// when it is empty.
		if (countryDao.getAll().size() < 1) {
			loadCountryList();
		}
		DeviceRegistration.registerDevice(this);
		loadAd();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			versionString = bundle.getString("strVersionApp");
		}
		checkVersionUpdate();
		// Only warns the user; setup has already finished either way.
		if (!AppUtils.isNetworkConnected(this)) {
			Toast.makeText(context, "No Network Available. Please check your internet", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks up the two tab badges and hides them; the receiver shows them once counts rise above
	 * zero.
	 */
	public void initTabCounters() {
		playlistCountText = (TextView) findViewById(R.id.tv_tab_playlist_count);
		playlistCountLayout = (RelativeLayout) findViewById(R.id.layout_tab_playlist_count);
		playlistCountLayout.setVisibility(View.GONE);
		// favorite count
		favoriteCountText = (TextView) findViewById(R.id.tv_tab_favorite_count);
		favoriteCountLayout = (RelativeLayout) findViewById(R.id.layout_tab_favorite_count);
		favoriteCountLayout.setVisibility(View.GONE);
	}

	/**
	 * The add order defines the page indices that the tab index fields refer to. An offscreen
	 * limit equal to the page count keeps all five pages alive while switching.
	 */
	private void initPagers() {
		homeFragment = TopFragment.newInstance();

		channelFragment = MusicChartsFragment.newInstance();
		searchFragment = SearchFragment.newInstance();
		playlistFragment = PlaylistFragment.newInstance();
		settingsFragment = MoreSettingFragment.newInstance();

		mainFragments = new ArrayList<BaseFragment>();
		mainFragments.add(homeFragment);
		mainFragments.add(channelFragment);
		mainFragments.add(searchFragment);
		mainFragments.add(playlistFragment);
		mainFragments.add(settingsFragment);
		mainPager = (ViewPager) findViewById(R.id.viewPager);
		mainPager.setOffscreenPageLimit(mainFragments.size());
		mainPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), mainFragments);
		mainPager.setAdapter(mainPagerAdapter);
		mainPager.setCurrentItem(0);
		selectTab(0);
		// Swiping updates the tab highlight through selectTab, and any scroll hides the soft
		// keyboard.
		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				hideKeyboard();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * getCurrentFocus can return null. The resulting exception is swallowed, so the call then does
	 * nothing.
	 */
	private void hideKeyboard() {
		try {
			if (inputMethodManager != null && inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	private void initTabs() {
		channelTab = (RelativeLayout) findViewById(R.id.layout_tab_channel);
		searchTab = (RelativeLayout) findViewById(R.id.layout_tab_search);
		topTab = (RelativeLayout) findViewById(R.id.layout_tab_top);
		settingTab = (RelativeLayout) findViewById(R.id.layout_tab_setting);
		playlistTab = (RelativeLayout) findViewById(R.id.layout_tab_playlist);

		channelTab.setOnClickListener(this);
		searchTab.setOnClickListener(this);
		topTab.setOnClickListener(this);
		settingTab.setOnClickListener(this);
		playlistTab.setOnClickListener(this);

		channelTabIcon = (ImageView) findViewById(R.id.img_tab_channel);
		searchTabIcon = (ImageView) findViewById(R.id.img_tab_search);
		topTabIcon = (ImageView) findViewById(R.id.img_tab_top);
		settingTabIcon = (ImageView) findViewById(R.id.img_tab_setting);
		playlistTabIcon = (ImageView) findViewById(R.id.img_tab_playlist);

		channelTabLabel = (TextView) findViewById(R.id.tv_tab_channel);
		searchTabLabel = (TextView) findViewById(R.id.tv_tab_search);
		topTabLabel = (TextView) findViewById(R.id.tv_tab_top);
		settingTabLabel = (TextView) findViewById(R.id.tv_tab_setting);
		playlistTabLabel = (TextView) findViewById(R.id.tv_tab_playlist);
	}

	/**
	 * Records currentTab and selects exactly one icon and label pair. Opening tab 3 or 4 also
	 * hides and zeroes its badge. Any other value only updates currentTab.
	 */
	public void selectTab(int tabId) {
		currentTab = tabId;
		switch (tabId) {
		case 0:
			channelTabIcon.setSelected(false);
			searchTabIcon.setSelected(false);
			topTabIcon.setSelected(true);
			settingTabIcon.setSelected(false);
			playlistTabIcon.setSelected(false);

			channelTabLabel.setSelected(false);
			searchTabLabel.setSelected(false);
			topTabLabel.setSelected(true);
			settingTabLabel.setSelected(false);
			playlistTabLabel.setSelected(false);
			break;
		case 1:
			channelTabIcon.setSelected(true);
			searchTabIcon.setSelected(false);
			topTabIcon.setSelected(false);
			settingTabIcon.setSelected(false);
			playlistTabIcon.setSelected(false);

			channelTabLabel.setSelected(true);
			searchTabLabel.setSelected(false);
			topTabLabel.setSelected(false);
			settingTabLabel.setSelected(false);
			playlistTabLabel.setSelected(false);
			break;
		case 2:
			channelTabIcon.setSelected(false);
			searchTabIcon.setSelected(true);
			topTabIcon.setSelected(false);
			settingTabIcon.setSelected(false);
			playlistTabIcon.setSelected(false);

			channelTabLabel.setSelected(false);
			searchTabLabel.setSelected(true);
			topTabLabel.setSelected(false);
			settingTabLabel.setSelected(false);
			playlistTabLabel.setSelected(false);
			break;
		case 3:
			channelTabIcon.setSelected(false);
			searchTabIcon.setSelected(false);
			topTabIcon.setSelected(false);
			settingTabIcon.setSelected(false);
			playlistTabIcon.setSelected(true);
			channelTabLabel.setSelected(false);
			searchTabLabel.setSelected(false);
			topTabLabel.setSelected(false);
			settingTabLabel.setSelected(false);
			playlistTabLabel.setSelected(true);
			playlistCountLayout.setVisibility(View.GONE);
			playlistCount = 0;
			break;
		case 4:
			channelTabIcon.setSelected(false);
			searchTabIcon.setSelected(false);
			topTabIcon.setSelected(false);
			settingTabIcon.setSelected(true);
			playlistTabIcon.setSelected(false);
			channelTabLabel.setSelected(false);
			searchTabLabel.setSelected(false);
			topTabLabel.setSelected(false);
			settingTabLabel.setSelected(true);
			playlistTabLabel.setSelected(false);
			favoriteCountLayout.setVisibility(View.GONE);
			favoriteCount = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Loads countries off the main thread and inserts each into the database. It then broadcasts
	 * success so screens showing countries can reload.
	 */
	public void loadCountryList() {
		final List<CountryEntity> countries = new ArrayList<CountryEntity>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<CountryEntity> load = ContentRepository.loadCountries();
				for (CountryEntity country : load) {
					countries.add(country);
					countryDao.insert(country);
				}
				sendBroadcast(new Intent("action.musiaaa.load.country.success"));
			}
		}).start();
	}

	/**
	 * Makes registerReceivers idempotent, because onResume calls it on every resume after onCreate
	 * has already registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Collects every action the receiver listens for into one filter and registers it once.
	 */
	private void registerReceivers() {
		if (receiverRegistered) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		intentFilter.addAction("action.musiaaa.open.drawer");
		intentFilter.addAction("action.musiaaa.app.my.fail");
		intentFilter.addAction("action.musiaaa.menu.left.click");
		intentFilter.addAction("action.musiaaa.item.listview.clicked");
		intentFilter.addAction("action.musiaaa.play.this.position");
		intentFilter.addAction("action.musiaaa.play.next.video");
		intentFilter.addAction("action.musiaaa.play.back.video");
		intentFilter.addAction("action.musiaaa.remove.bookmark");
		intentFilter.addAction("action.musiaaa.add.bookmark");
		intentFilter.addAction("action.musiaaa.remove.bookmark");

		intentFilter.addAction("action.musiaaa.add.playlist");
		intentFilter.addAction("action.musiaaa.remove.playlist");

		AppUtils.registerOwnReceiver(this, playbackReceiver, intentFilter);
		receiverRegistered = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the state on resume lets a back press open the exit dialog again.
		exitPromptState = 0;
		registerReceivers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing playerReady stops the progress loop from reposting itself. The marketing flag
		// set here lets the next launch's checkVersionUpdate show its screen.
		playerReady = false;
		prefs.setCheckShowDialogMarketing(1);
		try {
			// unregisterReceiver throws when the receiver is not registered; that case is ignored
			// here.
			unregisterReceiver(playbackReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs asynchronously after initialize. On a fresh start it stores the player and attaches the
	 * listeners created in initPlayer. The fullscreen flags are OR-ed onto the current ones, so
	 * the custom-layout flag is kept while landscape forces fullscreen. When wasRestored is true,
	 * youTubePlayer stays null and every player-dependent path is skipped.
	 */
	@Override
	public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer player, final boolean wasRestored) {
		if (!wasRestored) {
			this.youTubePlayer = player;
			player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
			player.setOnFullscreenListener(this);
			player.setPlayerStateChangeListener(this.stateListener);
			player.setPlaybackEventListener(this.playbackListener);

			final int flags = player.getFullscreenControlFlags();
			setRequestedOrientation(preferredOrientation);

			player.setFullscreenControlFlags(flags | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
		}
	}

	@Override
	protected YouTubePlayer.Provider getPlayerProvider() {
		return youTubeFragment;
	}

	/**
	 * Binds the player views, time labels and buttons. initialize uses the API key from
	 * preferences, and its result arrives later through onInitializationSuccess, so youTubePlayer
	 * is null until then. The listeners are built here so they already exist by that callback.
	 */
	private void initPlayer() {
		currentTimeText = (TextView) findViewById(R.id.tv_current_time_play);
		totalTimeText = (TextView) findViewById(R.id.tv_total_time_play);
		currentTimeText.setText("00:00");
		totalTimeText.setText("00:00");
		playerLayout = (RelativeLayout) findViewById(R.id.layout_include_player);
		youTubeFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
		youTubeFragment.initialize(prefs.getYoutubeApiKey(), this);
		seekBar = (SeekBar) findViewById(R.id.seekbar_player);
		seekBar.setOnSeekBarChangeListener(this);

		playerRootLayout = (LinearLayout) findViewById(R.id.layout_root_player);
		tabStripLayout = (LinearLayout) findViewById(R.id.layout_tapstrip);
		actionBarLayout = (LinearLayout) findViewById(R.id.layout_actionbar);

		stateListener = new PlayerStateListener();
		playbackListener = new PlaybackListener();
		dragLayout = (LinearLayout) findViewById(R.id.layout_drag);
		touchBlockLayout = (RelativeLayout) findViewById(R.id.relativeLayout_dont_touch);

		maximizeButton = (ImageView) findViewById(R.id.img_maximum);
		closeButton = (ImageView) findViewById(R.id.img_closes);
		settingButton = (ImageView) findViewById(R.id.bt_setting);
		backButton = (ImageView) findViewById(R.id.img_back_player);
		maximizeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		touchBlockLayout.setOnClickListener(this);
	}

	/**
	 * Builds the four detail pages shown under the expanded player. The tab strip is bound only
	 * after the adapter is set, then styled from resources.
	 */
	private void initPlayerPager() {
		playerFragments = new ArrayList<BaseFragment>();
		playerRelatedFragment = RelatedFragment.newInstance();
		playerInfoFragment = VideoInfoFragment.newInstance();
		playerLyricsFragment = LyricsFragment.newInstance();
		playerCommentFragment = OptionsFragment.newInstance();
		playerFragments.add(playerRelatedFragment);
		playerFragments.add(playerInfoFragment);
		playerFragments.add(playerLyricsFragment);
		playerFragments.add(playerCommentFragment);
		playerPager = (ViewPager) findViewById(R.id.player_pager);
		playerPager.setOffscreenPageLimit(playerFragments.size());
		playerPagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), playerFragments);
		playerPager.setAdapter(playerPagerAdapter);
		playerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.player_tapstrip);
		playerTabStrip.setViewPager(playerPager);
		playerTabStrip.setIndicatorColorResource(R.color.color_app);
		playerTabStrip.setDividerColorResource(R.color.divider_color);
		playerTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_trip_text_size));
		playerTabStrip.setTextColorResource(R.color.black);
	}

	/**
	 * Wraps the index before loading. With five songs, 5 becomes 0 and -1 becomes 4. playList must
	 * hold at least one song. playerReady stays false while the new video is requested, and the
	 * info broadcast lets the detail pages follow the current song.
	 */
	private void playSongAt(int position) {
		if (position >= playList.size()) {
			position = 0;
		} else if (position < 0) {
			position = playList.size() - 1;
		}
		currentIndex = position;
		playerReady = false;
		String videoId = playList.get(currentIndex).getYoutubeId();
		if (youTubePlayer != null) {
			youTubePlayer.loadVideo(videoId);

			Intent intent = new Intent("action.musiaaa.get.info.video");
			intent.putExtra("youtubeId", playList.get(currentIndex).getYoutubeId());
			intent.putExtra("name_video", playList.get(currentIndex).getName());
			intent.putExtra("position", currentIndex);
			sendBroadcast(intent);
			playerInfoFragment.setSong(getCurrentSong());
			playerReady = true;
		}
	}

	/**
	 * With shuffle on, it picks any index from 0 to size-1, which may be the current song again.
	 * Otherwise it steps back one, and playSongAt wraps past the start.
	 */
	private void playPrevious() {
		if (prefs.getIsRandom()) {
			currentIndex = randomIndex(0, playList.size() - 1);

		} else {
			currentIndex--;
		}
		playSongAt(currentIndex);
	}

	/**
	 * This mirrors playPrevious, stepping forward, so the last song wraps to index 0.
	 */
	private void playNext() {
		if (prefs.getIsRandom()) {
			currentIndex = randomIndex(0, playList.size() - 1);
		} else {
			currentIndex++;
		}
		playSongAt(currentIndex);
	}

	/**
	 * Runs on a worker thread. The string needs five fields with a numeric first one; fewer fields
	 * or a non-number throw on that thread.
	 */
	private void checkVersionUpdate() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(versionString)) {
					String[] parts = versionString.split(";");
					// versionApp;packageName;nameApp;description;linkImage

					int version = Integer.parseInt(parts[0]);
					String packageName = parts[1];
					String nameApp = parts[2];
					String description = parts[3];
					String linkImage = parts[4];
					// The screen appears at most once per new version number. Example: stored 3
					// and incoming 4 stores 4, and the screen opens only if the marketing flag is
					// 1.
					if (prefs.getCheckVersionApp() != version) {
						prefs.setCheckVersionApp(version);
						if (prefs.getCheckShowDialogMarketing() == 1) {
							Intent intent = new Intent(PlayBossActivity.this, MarkBostingActivity.class);
							intent.putExtra("packageNew", packageName);
							intent.putExtra("nameApp", nameApp);
							intent.putExtra("description", description);
							intent.putExtra("linkImage", linkImage);
							startActivity(intent);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Posts a runnable that reposts itself every 1000 ms while the player is ready and the current
	 * time is within the duration. When playerReady is false it just stops. If the time passes the
	 * duration, it pauses playback. Progress is in milliseconds, matching the max set in
	 * onPlaying.
	 */
	private void startProgressUpdates() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (youTubePlayer != null) {
					if (playerReady) {
						if (youTubePlayer.getCurrentTimeMillis() <= youTubePlayer.getDurationMillis()) {
							handler.postDelayed(this, 1000);
							if (!userSeeking) {
								seekBar.setProgress(youTubePlayer.getCurrentTimeMillis());
							}
							currentTimeText.setText(TimeUtils.formatDurationMillis(youTubePlayer.getCurrentTimeMillis()));
						} else {
							handler.removeCallbacks(this);
							youTubePlayer.pause();
						}
					}
				}
			}
		}, 1000);
	}

	/**
	 * Both bounds are inclusive: min 0 and max 4 give nextInt(5), so 0 to 4. An empty list gives
	 * max -1, and nextInt(0) throws.
	 */
	private int randomIndex(int min, int max) {
		return new Random().nextInt(max - min + 1) + min;
	}

	/**
	 * Returns an empty SongEntity when the list is empty or the player is not initialized;
	 * otherwise it returns the entry at currentIndex. playList must not be null.
	 */
	private SongEntity getCurrentSong() {
		SongEntity song = new SongEntity();
		if (playList.size() > 0 && youTubePlayer != null) {
			song = playList.get(currentIndex);
		}
		return song;
	}

	/**
	 * Each play takes the next value of a counter in preferences as its rank, so later plays rank
	 * higher. A lookup result with an empty youtube id counts as not stored and is inserted;
	 * otherwise the stored record is updated. A refresh broadcast follows.
	 */
	public void saveToHistory() {
		songDao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
		SongEntity song = getCurrentSong();
		SongEntity check = songDao.findByYoutubeId(song.getYoutubeId());
		if (songDao != null) {
			song.setRank(prefs.getCountHistory());
			check.setRank(prefs.getCountHistory());
			prefs.setCountHistory(prefs.getCountHistory() + 1);

			if (!TextUtils.isEmpty(check.getYoutubeId())) {
				songDao.updateHistory(check);
			} else {
				songDao.insert(song);
			}
			sendBroadcast(new Intent("action.musiaaa.refresh.history"));
		}
	}

	/**
	 * Turns player playback events into the playerReady flag.
	 */
	private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener {

		@Override
		public void onSeekTo(int arg0) {
		}

		@Override
		public void onBuffering(boolean isBuffering) {
			playerReady = true;
		}

		@Override
		public void onPaused() {
			playerReady = false;
		}

		@Override
		public void onStopped() {
			playerReady = false;
		}

		/**
		 * The duration is set as the seek bar max before the loop starts, so progress and max
		 * share milliseconds.
		 */
		@Override
		public void onPlaying() {
			seekBar.setMax(youTubePlayer.getDurationMillis());
			playerReady = true;
			startProgressUpdates();
		}
	}

	/**
	 * Reacts to load, start, end and error events of each video.
	 */
	private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

		@Override
		public void onLoading() {

		}

		@Override
		public void onLoaded(String arg0) {
			currentTimeText.setText("00:00");
			// The total shown is the duration minus one second. Example: 215000 ms is formatted
			// from 214000.
			totalTimeText.setText(TimeUtils.formatDurationMillis(youTubePlayer.getDurationMillis() - 1000));
		}

		@Override
		public void onAdStarted() {

		}

		@Override
		public void onVideoStarted() {
			// Every started video is written to history.
			saveToHistory();

		}

		@Override
		public void onVideoEnded() {
			// Repeat replays the same index. Otherwise it moves on through playNext, which honours
			// shuffle.
			if (prefs.getIsRepeat()) {
				playSongAt(currentIndex);
			} else {
				playNext();
			}
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason arg0) {
			playerReady = false;
		}
	}

	@Override
	public void onFullscreen(final boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-lays out the player for the new orientation.
		updateLayoutForOrientation();
	}

	/**
	 * A showing popup is dismissed first. Expanded landscape gives the player weight 73 and hides
	 * the tabs and action bar. Expanded portrait uses 27.5 for the player and 45.5 for the tabs,
	 * with the action bar shown. The mini mode places a fixed-width window by margins. Example:
	 * 1080x1920 portrait gives left 440 and top 960.
	 */
	private void updateLayoutForOrientation() {
		rootView = (ViewGroup) findViewById(R.id.relay_root_main);
		LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) playerRootLayout.getLayoutParams();
		LinearLayout.LayoutParams tabStripLayoutParams = (LinearLayout.LayoutParams) tabStripLayout.getLayoutParams();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dragWidth = getResources().getDimensionPixelSize(R.dimen.drag_width);
		dragHeight = getResources().getDimensionPixelSize(R.dimen.drag_height);
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		if (playerExpanded) {
			dragLayout.setVisibility(View.GONE);
			try {
				// The catch covers a player that has not initialized yet, when youTubePlayer is
				// still null.
				youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
			} catch (Exception e) {
			}

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				playerLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
				playerLayoutParams.height = 0;
				playerLayoutParams.weight = 73;
				playerLayoutParams.setMargins(0, 0, 0, 0);

				tabStripLayout.setVisibility(View.GONE);
				tabStripLayoutParams.weight = 0;
				tabStripLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				tabStripLayoutParams.height = 0;

				actionBarLayout.setVisibility(View.GONE);
			} else {
				playerLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
				playerLayoutParams.height = 0;
				playerLayoutParams.weight = 27.5f;
				playerLayoutParams.setMargins(0, 0, 0, 0);
				actionBarLayout.setVisibility(View.VISIBLE);

				tabStripLayout.setVisibility(View.VISIBLE);
				tabStripLayoutParams.weight = 45.5f;
				tabStripLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
				tabStripLayoutParams.height = 0;
			}
		} else {
			dragLayout.setVisibility(View.VISIBLE);
			try {
				youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
			} catch (Exception e) {
			}

			tabStripLayout.setVisibility(View.GONE);
			actionBarLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams dragParams;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape the window sits 100 px above the vertical centre; in portrait it
				// starts at the centre.
				dragTop = displayMetrics.heightPixels / 2 - 100;
				dragLeft = displayMetrics.widthPixels / 2 - 100;
				dragParams = new LinearLayout.LayoutParams(dragWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				dragParams.setMargins(dragLeft, dragTop, 0, 0);
				playerRootLayout.setLayoutParams(dragParams);
			} else {
				dragTop = displayMetrics.heightPixels / 2;
				dragLeft = displayMetrics.widthPixels / 2 - 100;
				dragParams = new LinearLayout.LayoutParams(dragWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				dragParams.setMargins(dragLeft, dragTop, 0, 0);
				playerRootLayout.setLayoutParams(dragParams);
			}
		}
	}

	/**
	 * If the stored record's id matches, the toggle dialog opens; otherwise the save dialog opens
	 * for the current song.
	 */
	public void toggleFavorite() {
		SongEntity song = getCurrentSong();
		SongEntity check = songDao.findByYoutubeId(song.getYoutubeId());
		if (song.getYoutubeId().equals(check.getYoutubeId())) {
			// already saved, toggle on or off
			PlaylistDialogs.showBookmarkToggleDialog(context, check);
		} else {
			// not saved
			PlaylistDialogs.showSaveBookmarkDialog(context, song);
		}
	}

	/**
	 * Drags the mini window by rewriting its margins. Example: a down at raw (500, 900) with
	 * margins (440, 960) stores offsets (60, -60), and a move to (520, 950) gives margins (460,
	 * 1010). A move is applied only while the window stays inside the screen, 50 px above the
	 * bottom. displayMetrics comes from updateLayoutForOrientation, which the list-click path runs
	 * before the player shows.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int mouseY = (int) event.getRawY();
		final int mouseX = (int) event.getRawX();
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			touchOffsetX = mouseX - tempParams.leftMargin;
			touchOffsetY = mouseY - tempParams.topMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.leftMargin = mouseX - touchOffsetX;
			layoutParams.topMargin = mouseY - touchOffsetY;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			if (layoutParams.leftMargin > 0 && layoutParams.leftMargin < displayMetrics.widthPixels - view.getWidth() && layoutParams.topMargin > 0 && layoutParams.topMargin < displayMetrics.heightPixels - view.getHeight() - 50) {
				view.setLayoutParams(layoutParams);
			}
			break;
		default:
			break;
		}
		dragRootView.invalidate();
		// Returning true consumes every touch on the player root.
		return true;
	}

	/**
	 * Sizes and places the player root from the drag fields as they stand during onCreate. It
	 * attaches the drag listener and creates the popup that showPlayerMenu fills later.
	 */
	private void initDragLayout() {
		dragRootView = (ViewGroup) findViewById(R.id.relay_root_main);
		LinearLayout.LayoutParams dragParams = (LinearLayout.LayoutParams) playerRootLayout.getLayoutParams();
		dragParams.height = dragHeight;
		dragParams.width = dragWidth;
		dragParams.setMargins(dragLeft, dragTop, 0, 0);
		playerRootLayout.setLayoutParams(dragParams);
		playerRootLayout.setOnTouchListener(this);

		// Create the popup menu
		createPopup();
	}

	/**
	 * Each row gets a new black TextView with 16 sp text and 20 px padding, tagged with its
	 * position. convertView is never reused.
	 */
	private ArrayAdapter<String> createListAdapter(String[] items) {
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, final ViewGroup parent) {
				String item = getItem(position);
				TextView itemView = new TextView(PlayBossActivity.this);
				itemView.setText(item);
				itemView.setTag(position);
				itemView.setTextSize(16);
				itemView.setPadding(20, 20, 20, 20);
				itemView.setTextColor(Color.BLACK);

				return itemView;
			}
		};
	}

	public void createPopup() {
		popupWindow = buildPopupWindow();
	}

	/**
	 * The popup is half the configured action-bar popup width. Being focusable with a background
	 * lets the back key and outside touches dismiss it.
	 */
	public PopupWindow buildPopupWindow() {
		int widthPopup = (int) this.getApplicationContext().getResources().getDimension(R.dimen.popup_actionbar_width);
		final PopupWindow popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_lyrics_bg));
		popupWindow.setFocusable(true);
		popupWindow.setWidth(widthPopup / 2);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		return popupWindow;
	}

	/**
	 * The labels reflect the current preferences, and isFavorite queries the database each time
	 * the menu opens. onItemClick switches on the array position, so reordering the items requires
	 * changing the cases too.
	 */
	private void showPlayerMenu(View anchor) {
		String repeat = "";
		String random = "";
		if (prefs.getIsRepeat() && prefs.getIsRandom()) {
			repeat = "Repeat ON";
			random = "Shuffle ON";
		} else if (!prefs.getIsRepeat() && prefs.getIsRandom()) {
			repeat = "Repeat OFF";
			random = "Shuffle ON";
		} else if (prefs.getIsRepeat() && !prefs.getIsRandom()) {
			repeat = "Repeat ON";
			random = "Shuffle OFF";
		} else if (!prefs.getIsRepeat() && !prefs.getIsRandom()) {
			repeat = "Repeat OFF";
			random = "Shuffle OFF";
		}
		String[] items = { "Next video", "Back video", random, repeat, isFavorite() ? "Remove from Favorite" : "Add to Favorite", "Add Playlist", "Share Video", "Download Ringtone" };
		final ListView listView = new ListView(this);
		listView.setDrawSelectorOnTop(true);
		listView.setAdapter(createListAdapter(items));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
				switch (position) {
				case 0:
					playNext();
					break;
				case 1:
					playPrevious();
					break;
				case 2:
					// Toggles shuffle; the change takes effect on the next playNext or
					// playPrevious.
					if (prefs.getIsRandom()) {
						prefs.setIsRandom(false);
						showToast("Shuffle OFF");
					} else {
						prefs.setIsRandom(true);
						showToast("Shuffle ON");
					}
					break;
				case 3:
					if (prefs.getIsRepeat()) {
						prefs.setIsRepeat(false);
						showToast("Repeat OFF");
					} else {
						prefs.setIsRepeat(true);
						showToast("Repeat ON");
					}
					break;
				case 4:
					// Favorites need an initialized player, since getCurrentSong would otherwise
					// return an empty song.
					if (youTubePlayer != null) {
						toggleFavorite();
					}
					break;
				case 5:
					PlaylistDialogs.showPlaylistChooser(context, getCurrentSong(), songDao);
					break;
				case 6:
					Intent sendIntent = new Intent();
					// Shares a YouTube watch URL built from the current video id through the
					// system chooser.
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + getCurrentSong().getYoutubeId());
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
					break;
				case 7:
					// Opens a ringtone page in the browser. Uri.encode escapes spaces and
					// ampersands in the artist and song names so they cannot break the query.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.toneshub.com/?cid=YOUR_TONESHUB_CID&artist="
							+ Uri.encode(getCurrentSong().getSinger()) + "&song=" + Uri.encode(getCurrentSong().getName())));
					startActivity(i);
					break;
				default:
					break;
				}
				// The popup closes after every choice.
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(listView);
		popupWindow.update();
		popupWindow.showAsDropDown(anchor, -5, 0);
	}

	private void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(final View v) {
		// Tab clicks select the tab and move the pager; the pager's onPageSelected then calls
		// selectTab again with the same index. The close button collapses and hides the player,
		// pauses it and broadcasts the close. Back returns to the mini window.
		switch (v.getId()) {
		case R.id.layout_tab_top:
			selectTab(topTabIndex);
			mainPager.setCurrentItem(topTabIndex);
			break;
		case R.id.layout_tab_channel:
			selectTab(channelTabIndex);
			mainPager.setCurrentItem(channelTabIndex);
			break;
		case R.id.layout_tab_search:
			selectTab(searchTabIndex);
			mainPager.setCurrentItem(searchTabIndex);
			break;
		case R.id.layout_tab_playlist:
			selectTab(playlistTabIndex);
			mainPager.setCurrentItem(playlistTabIndex);
			break;
		case R.id.layout_tab_setting:
			selectTab(settingTabIndex);
			mainPager.setCurrentItem(settingTabIndex);
			break;

		case R.id.img_maximum:
			playerExpanded = true;
			updateLayoutForOrientation();
			break;

		case R.id.img_closes:
			playerExpanded = false;
			playerLayout.setVisibility(View.GONE);
			if (youTubePlayer != null) {
				youTubePlayer.pause();
			}
			sendBroadcast(new Intent("action.musiaaa.close.player"));
			break;

		case R.id.img_back_player:
			playerExpanded = false;
			updateLayoutForOrientation();
			break;
		case R.id.bt_setting:
			showPlayerMenu(v);
			break;
		default:
			break;
		}
	}

	/**
	 * A stored record with position above 0 counts as a favorite. Without an initialized player it
	 * is always false.
	 */
	public boolean isFavorite() {
		boolean isFavorite = false;
		if (youTubePlayer != null) {
			SongEntity song = getCurrentSong();
			SongEntity songEntity = songDao.findByYoutubeId(song.getYoutubeId());
			if (songEntity.getPosition() > 0) {
				isFavorite = true;
			}
		}
		return isFavorite;
	}

	/**
	 * Set to 1 while the exit dialog is up, so repeated back presses do not stack dialogs. Either
	 * button and onResume reset it.
	 */
	private int exitPromptState = 0;

	/**
	 * On each tab the priority is the same: collapse an expanded player, then close that tab's
	 * detail view, then ask to exit. super is never called, so leaving happens only through the
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		if (currentTab == topTabIndex) {
			if (playerLayout.getVisibility() == View.VISIBLE && playerExpanded) {
				playerExpanded = false;
				updateLayoutForOrientation();
			} else if (homeFragment.detailsVisible) {
				homeFragment.hideDetails();
			} else if (homeFragment.genreDetailsShown) {
				homeFragment.hideGenrePlaylistGrid();
			} else {
				if (exitPromptState == 0) {
					showExitDialog();
				}
			}

		} else if (currentTab == channelTabIndex) {
			if (playerLayout.getVisibility() == View.VISIBLE && playerExpanded) {
				playerExpanded = false;
				updateLayoutForOrientation();
			} else if (channelFragment.loading) {
				channelFragment.clearDetails();
			} else {
				if (exitPromptState == 0) {
					showExitDialog();
				}
			}
		} else if (currentTab == searchTabIndex) {
			if (playerLayout.getVisibility() == View.VISIBLE && playerExpanded) {
				playerExpanded = false;
				updateLayoutForOrientation();
			} else if (prefs.getShowPlaylistListView() == 1) {
				sendBroadcast(new Intent("action.musiaaa.back.show.playlist.listview"));
			} else {
				if (exitPromptState == 0) {
					showExitDialog();
				}

			}
		} else if (currentTab == playlistTabIndex) {
			if (playerLayout.getVisibility() == View.VISIBLE && playerExpanded) {
				playerExpanded = false;
				updateLayoutForOrientation();
			} else if (playlistFragment.detailsShown) {
				playlistFragment.hideDetails();
			} else {
				if (exitPromptState == 0) {
					showExitDialog();
				}
			}
		} else if (currentTab == settingTabIndex) {
			if (playerLayout.getVisibility() == View.VISIBLE && playerExpanded) {
				playerExpanded = false;
				updateLayoutForOrientation();
			} else if (settingsFragment.detailOpen) {
				settingsFragment.hideDetails();
			} else {
				if (exitPromptState == 0) {
					showExitDialog();
				}
			}
		}
	}

	/**
	 * With no ad cached, it loads one, shows it on arrival and preloads the next. With one ready,
	 * it shows it now and preloads. Load failures are ignored.
	 */
	public void loadAd() {
		if (startAppAd.isReady() == false) {

			startAppAd.loadAd(new AdEventListener() {

				@Override
				public void onReceiveAd(Ad arg0) {

					startAppAd.showAd();
					startAppAd.loadAd();

				}

				@Override
				public void onFailedToReceiveAd(Ad arg0) {

				}
			});
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	/**
	 * The dialog cannot be cancelled, so only its buttons close it, and both reset
	 * exitPromptState. Yes shows a ready ad, then finishes.
	 */
	public void showExitDialog() {
		exitPromptState = 1;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm exit").setMessage(context.getResources().getString(R.string.exit_app)).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				exitPromptState = 0;
				if (startAppAd.isReady()) {
					startAppAd.showAd();
					startAppAd.loadAd();
				}
				finish();
			}
		}).setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				exitPromptState = 0;
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	/**
	 * Back is routed to onBackPressed and consumed. The menu key is consumed with no action. Any
	 * other key returns false.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pauses the progress loop's seek bar updates while the user drags.
		userSeeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the thumb position, which is in the same milliseconds as the max. The player
		// must have been initialized by then.
		userSeeking = false;
		youTubePlayer.seekToMillis(seekBar.getProgress());
	}
}
