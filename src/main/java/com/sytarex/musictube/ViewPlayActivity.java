/*
 * Runs the app's main screen: a five-page tab pager with a bottom tab bar, plus a video player
 * overlay that shows either as a small draggable window or as an expanded player with its own
 * pager of related, info, lyrics and options pages. Playback is done by the bound PinozoDiaPlayer
 * service: onStart starts and binds it, onServiceConnected stores the reference in player, and the
 * SurfaceHolder callbacks hand the video surface to it whenever one is valid. Fragments and the
 * service talk to this activity through broadcasts with custom action strings, and actionReceiver
 * turns them into badge counts, seek bar progress, titles, history records and player visibility
 * changes. Shared fields such as player, playerExpanded, currentTab, idleTime and the drag
 * geometry tie these paths together. Back presses close inner detail views first and then ask
 * whether to stop, exit or keep playing in the background.
 */
package com.sytarex.musictube;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;
import com.music.net.DeviceRegistration;
import com.sytarex.musictube.adapter.FragmentTabAdapter;
import com.sytarex.musictube.db.CountryDao;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoDao;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.db.VideoCountryDao;
import com.sytarex.musictube.classr.entry.ContentRepository;
import com.sytarex.musictube.classr.entry.CountryEntity;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.utilitys.PinozoDiaPlayer;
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
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main user-facing activity. Manages:
 * - Tab bar (Top, Channel, Search, Playlist, Settings)
 * - Video player (expanded/collapsed)
 * - Player bindings
 */
@SuppressLint("HandlerLeak")
public class ViewPlayActivity extends ActionBarActivity implements
        SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    // =========================================================================
    // Tab UI
    // =========================================================================
    private ViewPager mainPager;
    private FragmentTabAdapter mainPagerAdapter;
    private ArrayList<BaseFragment> mainFragments;

    /**
     * Tab indices; they match the order in which initMainPager adds fragments to mainFragments, so
     * a value is both a ViewPager position and a selectTab argument. Being final ints with
     * constant initializers, they count as constant expressions and can serve as case labels in
     * selectTab's switch.
     */
    private final int tabTop = 0;       // Tab: Top Chart
    private final int tabChannel = 1;   // Tab: Channel
    private final int tabSearch = 2;    // Tab: Search
    private final int tabPlaylist = 3;  // Tab: Playlist
    private final int tabSetting = 4;   // Tab: Settings

    private RelativeLayout layoutTabChannel;
    private RelativeLayout layoutTabSearch;
    private RelativeLayout layoutTabTop;
    private RelativeLayout layoutTabSetting;
    private RelativeLayout layoutTabPlaylist;

    private ImageView imgTabChannel;
    private ImageView imgTabSearch;
    private ImageView imgTabTop;
    private ImageView imgTabSetting;
    private ImageView imgTabPlaylist;

    private TextView tvTabChannel;
    private TextView tvTabSearch;
    private TextView tvTabTop;
    private TextView tvTabSetting;
    private TextView tvTabPlaylist;

    /**
     * Badge counters for the Playlist and Settings tabs; actionReceiver changes them only while
     * their tab is not current, and selectTab hides the badge and zeroes the count when that tab
     * is chosen.
     */
    private RelativeLayout playlistBadgeLayout;
    private RelativeLayout favoriteBadgeLayout;
    private TextView playlistBadgeText;
    private TextView favoriteBadgeText;
    private int playlistBadgeCount = 0;
    private int favoriteBadgeCount = 0;

    // Fragments
    private TopFragment topFragment;
    private MusicChartsFragment channelFragment;
    private SearchFragment searchFragment;
    private PlaylistFragment playlistFragment;
    private MoreSettingFragment settingsFragment;

    /**
     * Stays -1 only until initMainPager calls selectTab(tabTop) during onCreate; onBackPressed and
     * actionReceiver branch on it.
     */
    private int currentTab = -1; // -1 = none, 0..4 = tab index

    // =========================================================================
    // Player UI (expanded state)
    // =========================================================================
    private RelativeLayout includedPlayer;
    /**
     * playerRoot is the container that updateLayoutForOrientation resizes and onTouch moves;
     * dragLayout is shown only in the collapsed state.
     */
    private LinearLayout playerRoot;
    private LinearLayout dragLayout;
    private LinearLayout tabStripLayout;
    /** Control areas shown over the player: top/center/bottom */
    private RelativeLayout topPlayerLayout;
    private RelativeLayout centerPlayerLayout;
    private RelativeLayout bottomPlayerLayout;
    private RelativeLayout videoErrorLayout;

    private Button backButton;
    private Button moreButton;
    private Button backPlayButton;
    private Button pausePlayButton;
    private Button nextPlayButton;
    private Button fullscreenButton;
    private Button maximizeButton;
    private Button closeButton;
    private Button lockButton;

    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceChanged and cleared by surfaceDestroyed; the play.this.position broadcast
     * reattaches the surface only while it is true.
     */
    protected boolean surfaceReady = false;

    private ProgressBar loadingBar;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView titleText;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, so progress broadcasts do not
     * move the thumb or overwrite the time label while the user drags.
     */
    private boolean userSeeking = false;

    /**
     * Null until onServiceConnected runs and again after teardown, so most uses check it first.
     */
    private PinozoDiaPlayer player;
    boolean serviceBound = false;

    // Popup (player options)
    PopupWindow optionsPopup;
    private ViewGroup rootLayout;

    // Player inner pager
    private DetailPagerAdapter playerPagerAdapter;
    private ArrayList<BaseFragment> playerFragments;
    private ViewPager playerPager;
    private PagerSlidingTabStrip tabStrip;
    private RelatedFragment playerListFragment;
    private VideoInfoFragment infoFragment;
    private LyricsFragment lyricsFragment;
    private OptionsFragment optionsFragment;

    // =========================================================================
    // Application state
    // =========================================================================
    private Context appContext;
    private InputMethodManager inputManager;
    private AppPreferences settings;

    private FavoriteVideoDao songStore;
    private VideoCountryDao videoCountryStore;
    private MyPlaylistDao playlistStore;
    private CountryDao countryStore;
    private StartAppAd startAppAd;

    private int selectedIndex = -1;        // Currently selected video index in the play list
    int dragTop = 0;
    /**
     * Measured in the same units idleTime grows by in updateProgress (1000 per progress
     * broadcast); with 4000, controls hide on the fifth update after a reset, when idleTime
     * reaches 5000.
     */
    private int controlsHideDelay = 4000;   // Idle time before player controls auto-hide
    private int playPosition = 0;           // Current playback position
    /**
     * Placeholder duration in milliseconds until playMedia reads the real one;
     * updateBufferedProgress scales buffer percentages against it.
     */
    private int mediaDuration = 1000;       // Total duration
    private int idleTime = 0;
    private int dragStartX;
    private int dragStartY;
    int dragLeft = 0;
    int dragWidth = 0;
    int dragHeight = 0;
    int spareCounter = 0;

    /**
     * True while the full-size player is shown, false while it is the mini window or hidden;
     * updateLayoutForOrientation and showPlayerControls both branch on it.
     */
    private boolean playerExpanded = false;       // Whether expanded player is shown
    private boolean orientationLocked = false;
    private String versionInfo = "";
    /**
     * 1 while an exit dialog is on screen, so repeated back presses do not stack dialogs; the
     * dialog buttons and onResume set it back to 0.
     */
    private int exitDialogOpen = 0;
    private String pendingTitle = "";

    long lastTickTime = 0L;
    long lastSeekTime = 0L;
    long lastUpdateTime = 0L;

    public ArrayList<SongEntity> playList = new ArrayList<>();
    public int pendingAction = -1;

    ArrayList<SongEntity> pendingRemoveList = new ArrayList<>();

    // DisplayMetrics for drag
    DisplayMetrics metrics;

    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            message.getData().getInt("message1");
        }
    };

    // =========================================================================
    // Seek bar state
    // =========================================================================
    int bufferedPosition;
    /**
     * Last buffer percentage received (0..100); reset to 0 when a new video's info arrives and
     * reapplied by playMedia once the duration is known.
     */
    int bufferPercent = 0;
    int seekAttempts = 0;
    int retryCount = 0;

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init StartApp ad SDK
        StartAppAd.init(this,
                getResources().getString(R.string.startapp_publisher_id),
                getResources().getString(R.string.startapp_app_id));

        // requestWindowFeature has to run before setContentView, or the platform throws when the
        // window already has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.play_view_activity);

        appContext = this;
        startAppAd = new StartAppAd(this);

        // Hide ActionBar for older APIs
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Starts in sensor rotation; initOrientation is used here rather than unlockOrientation
        // because lockButton has not been looked up yet.
        initOrientation();
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The four DAOs share the database returned by DatabaseManager.getDatabase for this
        // context.
        settings = new AppPreferences(appContext);
        songStore = new FavoriteVideoDao(DatabaseManager.getDatabase(appContext), appContext);
        videoCountryStore = new VideoCountryDao(DatabaseManager.getDatabase(appContext));
        playlistStore = new MyPlaylistDao(DatabaseManager.getDatabase(appContext));
        countryStore = new CountryDao(DatabaseManager.getDatabase(appContext));

        // Order matters: tab views must exist before initMainPager calls selectTab,
        // initPlayerViews assigns surfaceView before initSurface uses it, and initDragPlayer needs
        // playerRoot from initPlayerViews.
        findTabViews();
        initBadgeViews();
        initMainPager();
        initPlayerViews();
        initSurface();
        initPlayerPager();
        registerActionReceiver();
        initDragPlayer();

        // The field still holds its initial null here, so this leaves player null; the service
        // reference arrives later in onServiceConnected after onStart binds.
        setPlayer(player);

        // Ensure "Quick list" playlist always exists
        if (playlistStore.getUserPlaylists().size() <= 0) {
            playlistStore.insert(new VideoEntity(0, "Quick list", "", "", 0, 0, 0, 0));
        }

        // Load country seed data when none are stored
        if (countryStore.getAll().size() < 1) {
            loadCountries();
        }

        DeviceRegistration.registerDevice(this);
        loadAd();

        // strVersionApp must be read before checkPromotion starts its thread, which parses
        // versionInfo.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            versionInfo = bundle.getString("strVersionApp"); // promotion info
        }

        checkPromotion();

        // Only warns; the screen still loads without a connection.
        if (!AppUtils.isNetworkConnected(this)) {
            showMessage("No Network Available. Please check your internet");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If background-play mode is ON, detach the surface and show the notification
        if (settings.getIsHD() == 1) {
            if (player != null
                    && player.getPlayState() != PinozoDiaPlayer.PlayState.ERROR
                    && player.getCurrentSong() != null) {
                player.setSurfaceHolder(null);
                player.setNotificationVisible(true);
                player.updateNotification();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks termination and sets the marketing flag to 1, which checkPromotion requires before
        // it opens the promotion screen on a later launch.
        pendingAction = 1;  // mark app as terminating
        settings.setCheckShowDialogMarketing(1);

        // Teardown order: hide the notification, stop playback, stop the started service, then
        // drop the reference so later callbacks see null.
        if (player != null) {
            player.dismissNotification();
            player.stopAndExit();
            stopService(new Intent(this, PinozoDiaPlayer.class));
            player = null;
        }

        // Unbinding and unregistering share one try, so an exception from unbindService also skips
        // unregisterReceiver; both failures are swallowed so destruction finishes.
        try {
            if (playerConnection != null) {
                unbindService(playerConnection);
                playerConnection = null;
            }
            unregisterReceiver(actionReceiver);
        } catch (Exception ignored) {}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the player geometry from the new configuration instead of relying on a fresh
        // activity instance.
        updateLayoutForOrientation();
    }

    // =========================================================================
    // Back key handling
    // =========================================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed so the custom collapse and exit logic runs; Menu is
        // consumed; other keys are reported as not handled.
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
    public void onBackPressed() {
        // 1) If expanded player is open — collapse it first
        if (includedPlayer.getVisibility() == View.VISIBLE && playerExpanded) {
            playerExpanded = false;
            unlockOrientation();
            updateLayoutForOrientation();
            return;
        }

        // For each tab, an open detail view inside the fragment is closed first; only when none is
        // open and no exit dialog is showing does the back press lead to an exit prompt.
        if (currentTab == tabTop) {
            // Top Chart tab
            if (topFragment.detailsVisible) topFragment.hideDetails();
            else if (topFragment.genreDetailsShown) topFragment.hideGenrePlaylistGrid();
            else if (exitDialogOpen == 0) handleBackExit();

        } else if (currentTab == tabChannel) {
            // Channel tab
            if (channelFragment.loading) channelFragment.clearDetails();
            else if (exitDialogOpen == 0) handleBackExit();

        } else if (currentTab == tabSearch) {
            // Search tab
            if (settings.getShowPlaylistListView() == 1) {
                sendBroadcast(new Intent("action.musiaaa.back.show.playlist.listview"));
            } else if (exitDialogOpen == 0) {
                handleBackExit();
            }

        } else if (currentTab == tabPlaylist) {
            // Playlist tab
            if (playlistFragment.detailsShown) playlistFragment.hideDetails();
            else if (exitDialogOpen == 0) handleBackExit();

        } else if (currentTab == tabSetting) {
            // Settings tab
            if (settingsFragment.detailOpen) settingsFragment.hideDetails();
            else if (exitDialogOpen == 0) handleBackExit();
        }
    }

    // =========================================================================
    // Exit dialogs
    // =========================================================================

    public void handleBackExit() {
        // Background-play off (0) gives a plain stop-and-exit dialog; any other value offers a
        // "Play in background" choice as well.
        if (settings.getIsHD() == 0) showExitDialog();
        else showExitWithBackgroundDialog();
    }

    /** Dialog when background-play is OFF: stop and exit */
    public void showExitDialog() {
        // The flag is raised before the dialog shows; with setCancelable(false), only the buttons
        // close it, and both buttons reset the flag.
        exitDialogOpen = 1;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Confirm exit")
                .setMessage(appContext.getResources().getString(R.string.exit_app))
                .setCancelable(false)
                .setPositiveButton(appContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialogOpen = 0;
                        if (player != null) {
                            // The notification is dismissed here only when background play is on,
                            // since that is the mode that shows it.
                            if (settings.getIsHD() == 1) player.dismissNotification();
                            player.stopAndExit();
                            stopService(new Intent(ViewPlayActivity.this, PinozoDiaPlayer.class));
                            player = null;
                        }
                        // An interstitial is shown on exit only if one is already loaded; loadAd
                        // right after queues the next one.
                        if (startAppAd.isReady()) {
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                        finish();
                    }
                })
                .setNegativeButton(appContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        exitDialogOpen = 0;
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /** Dialog when background-play is ON: allow background playback */
    public void showExitWithBackgroundDialog() {
        // Same flag handling as showExitDialog; the neutral button leaves the flag at 1, and
        // onResume clears it when the activity comes back.
        exitDialogOpen = 1;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Confirm exit")
                .setMessage(appContext.getResources().getString(R.string.exit_app))
                .setCancelable(false)
                .setPositiveButton(appContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Yes path dismisses the notification unconditionally, because in this
                        // mode it may be visible.
                        exitDialogOpen = 0;
                        if (player != null) {
                            player.dismissNotification();
                            player.stopAndExit();
                            stopService(new Intent(ViewPlayActivity.this, PinozoDiaPlayer.class));
                            player = null;
                        }
                        if (startAppAd.isReady()) {
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                        finish();
                    }
                })
                .setNeutralButton("Play in backgroud", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Move to home — keep playing in background
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(home);

                        // Same guard as onStop: the surface is detached and the notification shown
                        // only for a loaded song in a non-ERROR state.
                        if (player != null
                                && player.getPlayState() != PinozoDiaPlayer.PlayState.ERROR
                                && player.getCurrentSong() != null) {
                            player.setSurfaceHolder(null);
                            player.setNotificationVisible(true);
                            player.updateNotification();
                        }
                    }
                })
                .setNegativeButton(appContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        exitDialogOpen = 0;
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    // =========================================================================
    // Tab management
    // =========================================================================

    public void selectTab(int position) {
        // currentTab is set before the views so actionReceiver's badge checks see the new tab at
        // once; exactly one icon and label end up selected, and a position outside 0..4 changes
        // currentTab only.
        currentTab = position;
        switch (position) {
            case tabTop: // Top Chart
                imgTabChannel.setSelected(false);
                imgTabSearch.setSelected(false);
                imgTabTop.setSelected(true);
                imgTabSetting.setSelected(false);
                imgTabPlaylist.setSelected(false);
                tvTabChannel.setSelected(false);
                tvTabSearch.setSelected(false);
                tvTabTop.setSelected(true);
                tvTabSetting.setSelected(false);
                tvTabPlaylist.setSelected(false);
                break;
            case tabChannel: // Channel
                imgTabChannel.setSelected(true);
                imgTabSearch.setSelected(false);
                imgTabTop.setSelected(false);
                imgTabSetting.setSelected(false);
                imgTabPlaylist.setSelected(false);
                tvTabChannel.setSelected(true);
                tvTabSearch.setSelected(false);
                tvTabTop.setSelected(false);
                tvTabSetting.setSelected(false);
                tvTabPlaylist.setSelected(false);
                break;
            case tabSearch: // Search
                imgTabChannel.setSelected(false);
                imgTabSearch.setSelected(true);
                imgTabTop.setSelected(false);
                imgTabSetting.setSelected(false);
                imgTabPlaylist.setSelected(false);
                tvTabChannel.setSelected(false);
                tvTabSearch.setSelected(true);
                tvTabTop.setSelected(false);
                tvTabSetting.setSelected(false);
                tvTabPlaylist.setSelected(false);
                break;
            case tabPlaylist: // Playlist — clear badge on select
                imgTabChannel.setSelected(false);
                imgTabSearch.setSelected(false);
                imgTabTop.setSelected(false);
                imgTabSetting.setSelected(false);
                imgTabPlaylist.setSelected(true);
                tvTabChannel.setSelected(false);
                tvTabSearch.setSelected(false);
                tvTabTop.setSelected(false);
                tvTabSetting.setSelected(false);
                tvTabPlaylist.setSelected(true);
                // Visiting the Playlist tab clears its badge and count, so later add/remove
                // broadcasts count from zero again.
                playlistBadgeLayout.setVisibility(View.GONE);
                playlistBadgeCount = 0;
                break;
            case tabSetting: // Settings/More — clear badge on select
                imgTabChannel.setSelected(false);
                imgTabSearch.setSelected(false);
                imgTabTop.setSelected(false);
                imgTabSetting.setSelected(true);
                imgTabPlaylist.setSelected(false);
                tvTabChannel.setSelected(false);
                tvTabSearch.setSelected(false);
                tvTabTop.setSelected(false);
                tvTabSetting.setSelected(true);
                tvTabPlaylist.setSelected(false);
                // The favorite badge belongs to the Settings tab, so it is cleared here rather
                // than on the Playlist tab.
                favoriteBadgeLayout.setVisibility(View.GONE);
                favoriteBadgeCount = 0;
                break;
        }
    }

    /**
     * Both badges start hidden; actionReceiver shows them when their counts become positive.
     */
    public void initBadgeViews() {
        playlistBadgeText = (TextView) findViewById(R.id.tv_tab_playlist_count);
        playlistBadgeLayout = (RelativeLayout) findViewById(R.id.layout_tab_playlist_count);
        playlistBadgeLayout.setVisibility(View.GONE);
        favoriteBadgeText = (TextView) findViewById(R.id.tv_tab_favorite_count);
        favoriteBadgeLayout = (RelativeLayout) findViewById(R.id.layout_tab_favorite_count);
        favoriteBadgeLayout.setVisibility(View.GONE);
    }

    private void initMainPager() {
        topFragment = TopFragment.newInstance();
        channelFragment = MusicChartsFragment.newInstance();
        searchFragment = SearchFragment.newInstance();
        playlistFragment = PlaylistFragment.newInstance();
        settingsFragment = MoreSettingFragment.newInstance();

        mainFragments = new ArrayList<>();
        mainFragments.add(topFragment);
        mainFragments.add(channelFragment);
        mainFragments.add(searchFragment);
        mainFragments.add(playlistFragment);
        mainFragments.add(settingsFragment);

        mainPager = (ViewPager) findViewById(R.id.viewPager);
        // An offscreen limit equal to the page count keeps all five fragments' views alive when
        // swiping, so the detail flags onBackPressed reads stay valid.
        mainPager.setOffscreenPageLimit(mainFragments.size());
        mainPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), mainFragments);
        mainPager.setAdapter(mainPagerAdapter);
        // setCurrentItem runs before the page listener is attached, so selectTab is called
        // directly to sync the tab bar.
        mainPager.setCurrentItem(tabTop);
        selectTab(tabTop);

        mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int arg0) { selectTab(arg0); }
            // Any page scroll hides the soft keyboard, so a search field's keyboard does not stay
            // open over other pages.
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) { hideKeyboard(); }
            @Override public void onPageScrollStateChanged(int arg0) {}
        });
    }

    private void findTabViews() {
        layoutTabChannel = (RelativeLayout) findViewById(R.id.layout_tab_channel);
        layoutTabSearch = (RelativeLayout) findViewById(R.id.layout_tab_search);
        layoutTabTop = (RelativeLayout) findViewById(R.id.layout_tab_top);
        layoutTabSetting = (RelativeLayout) findViewById(R.id.layout_tab_setting);
        layoutTabPlaylist = (RelativeLayout) findViewById(R.id.layout_tab_playlist);
        layoutTabChannel.setOnClickListener(this);
        layoutTabSearch.setOnClickListener(this);
        layoutTabTop.setOnClickListener(this);
        layoutTabSetting.setOnClickListener(this);
        layoutTabPlaylist.setOnClickListener(this);

        imgTabChannel = (ImageView) findViewById(R.id.img_tab_channel);
        imgTabSearch = (ImageView) findViewById(R.id.img_tab_search);
        imgTabTop = (ImageView) findViewById(R.id.img_tab_top);
        imgTabSetting = (ImageView) findViewById(R.id.img_tab_setting);
        imgTabPlaylist = (ImageView) findViewById(R.id.img_tab_playlist);

        tvTabChannel = (TextView) findViewById(R.id.tv_tab_channel);
        tvTabSearch = (TextView) findViewById(R.id.tv_tab_search);
        tvTabTop = (TextView) findViewById(R.id.tv_tab_top);
        tvTabSetting = (TextView) findViewById(R.id.tv_tab_setting);
        tvTabPlaylist = (TextView) findViewById(R.id.tv_tab_playlist);
    }

    private void hideKeyboard() {
        try {
            // getCurrentFocus returns null when no view has focus; the catch covers that and any
            // other failure, leaving the keyboard as it is.
            if (inputManager != null && inputManager.isActive())
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {}
    }

    /** Load seed country data in background, then notify UI */
    public void loadCountries() {
        // Fetches and inserts country rows off the main thread; the success broadcast is sent only
        // after the loop ends, so listeners see the complete table.
        final List<CountryEntity> countries = new ArrayList<>();
        new Thread(new Runnable() {
            @Override public void run() {
                List<CountryEntity> list = ContentRepository.loadCountries();
                for (CountryEntity c : list) {
                    countries.add(c);
                    countryStore.insert(c);
                }
                sendBroadcast(new Intent("action.musiaaa.load.country.success"));
            }
        }).start();
    }

    // =========================================================================
    // Broadcast receiver
    // =========================================================================

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // One receiver handles every custom action; each branch compares the action string and
            // runs on the main thread, so it may touch views directly.
            final String action = intent.getAction();

            // Badge arithmetic example: count 0, add gives 1 and shows "1"; a remove then gives 0
            // and hides it. The visibility test is count > 0, so a count that drops below zero
            // keeps the badge hidden.
            if ("action.musiaaa.add.bookmark".equals(action)) {
                if (currentTab != tabSetting) {
                    ViewPlayActivity.this.favoriteBadgeCount++;
                    if (ViewPlayActivity.this.favoriteBadgeCount > 0) {
                        ViewPlayActivity.this.favoriteBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.favoriteBadgeCount));
                        ViewPlayActivity.this.favoriteBadgeLayout.setVisibility(View.VISIBLE);
                    } else {
                        ViewPlayActivity.this.favoriteBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.favoriteBadgeCount));
                        ViewPlayActivity.this.favoriteBadgeLayout.setVisibility(View.GONE);
                    }
                }

            } else if ("action.musiaaa.remove.bookmark".equals(action)) {
                if (currentTab != tabSetting) {
                    ViewPlayActivity.this.favoriteBadgeCount--;
                    if (ViewPlayActivity.this.favoriteBadgeCount > 0) {
                        ViewPlayActivity.this.favoriteBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.favoriteBadgeCount));
                        ViewPlayActivity.this.favoriteBadgeLayout.setVisibility(View.VISIBLE);
                    } else {
                        ViewPlayActivity.this.favoriteBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.favoriteBadgeCount));
                        ViewPlayActivity.this.favoriteBadgeLayout.setVisibility(View.GONE);
                    }
                }

            } else if ("action.musiaaa.add.playlist".equals(action)) {
                if (currentTab != tabPlaylist) {
                    ViewPlayActivity.this.playlistBadgeCount++;
                    if (ViewPlayActivity.this.playlistBadgeCount > 0) {
                        ViewPlayActivity.this.playlistBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.playlistBadgeCount));
                        ViewPlayActivity.this.playlistBadgeLayout.setVisibility(View.VISIBLE);
                    } else {
                        ViewPlayActivity.this.playlistBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.playlistBadgeCount));
                        ViewPlayActivity.this.playlistBadgeLayout.setVisibility(View.GONE);
                    }
                }

            } else if ("action.musiaaa.remove.playlist".equals(action)) {
                if (currentTab != tabPlaylist) {
                    ViewPlayActivity.this.playlistBadgeCount--;
                    if (ViewPlayActivity.this.playlistBadgeCount > 0) {
                        ViewPlayActivity.this.playlistBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.playlistBadgeCount));
                        ViewPlayActivity.this.playlistBadgeLayout.setVisibility(View.VISIBLE);
                    } else {
                        ViewPlayActivity.this.playlistBadgeText.setText(
                                String.valueOf(ViewPlayActivity.this.playlistBadgeCount));
                        ViewPlayActivity.this.playlistBadgeLayout.setVisibility(View.GONE);
                    }
                }

            // --- Player / Media ---
            } else if ("action.musiaaa.media.ready".equals(action)) {
                // Media ready: syncPlayState picks play or pause UI from the service's state.
                syncPlayState();

            } else if ("action.musiaaa.play.this.position".equals(action)) {
                // Reattaches the current surface so the newly chosen item renders, but only when a
                // ready surface and a player both exist.
                pendingAction = 1;
                if (player != null && surfaceHolder != null && surfaceReady) {
                    player.setSurfaceHolder(surfaceHolder);
                }

            } else if ("action.musiaaa.item.listview.clicked".equals(action)) {
                // User tapped an item in the list — launch expanded player for it
                pendingAction = 1;
                intent.getIntExtra("listSize", 0);
                ViewPlayActivity.this.selectedIndex = intent.getIntExtra("position", 0);
                ViewPlayActivity.this.playList = intent.getParcelableArrayListExtra("ListPlay");

                ViewPlayActivity.this.includedPlayer.setVisibility(View.VISIBLE);
                if (playerExpanded) {
                    Animation slideIn = AnimationUtils.loadAnimation(
                            ViewPlayActivity.this,
                            R.anim.slide_in_right_to_left);
                    slideIn.setDuration(500L);
                    ViewPlayActivity.this.includedPlayer.setAnimation(slideIn);
                    ViewPlayActivity.this.includedPlayer.animate();
                    slideIn.start();
                }
                playerExpanded = true;
                ViewPlayActivity.this.playerListFragment.setRelatedSongs(
                        ViewPlayActivity.this.playList, ViewPlayActivity.this.selectedIndex);
                updateLayoutForOrientation();
                idleTime = 0;
                showPlayerControls();

            } else if ("action.musiaaa.media.waiting.for.loading".equals(action)) {
                // The spinner shown here is hidden again by playMedia or the screen.bright.on
                // broadcast.
                loadingBar.setVisibility(View.VISIBLE);  // show spinner while buffering

            } else if ("action.musiaaa.media.progress.updated".equals(action)) {
                updateProgress();

            } else if ("action.musiaaa.get.info.video".equals(action)) {
                // New video started playing — update all meta/info views
                ViewPlayActivity.this.seekBar.setSecondaryProgress(0);
                ViewPlayActivity.this.bufferPercent = 0;
                String title = intent.getStringExtra("name_video");
                ViewPlayActivity.this.titleText.setText("" + title);
                ViewPlayActivity.this.currentTimeText.setText("00:00");
                ViewPlayActivity.this.totalTimeText.setText("00:00");
                ViewPlayActivity.this.seekBar.setProgress(0);
                if (ViewPlayActivity.this.player != null) {
                    ViewPlayActivity.this.saveToHistory();
                    ViewPlayActivity.this.infoFragment.setSong(player.getCurrentSong());
                }
                ViewPlayActivity.this.videoErrorLayout.setVisibility(View.GONE);

            } else if ("action.musiaaa.update.seekbar".equals(action)) {
                // The two buffer actions both carry "percen" but apply under opposite getIsDown
                // values: 1 uses update.seekbar and 0 uses buffering.updated, so only one source
                // drives the secondary progress.
                ViewPlayActivity.this.bufferPercent = intent.getIntExtra("percen", 0);
                if (ViewPlayActivity.this.bufferPercent > 0 && ViewPlayActivity.this.settings.getIsDown() == 1) {
                    updateBufferedProgress(ViewPlayActivity.this.bufferPercent);
                }

            } else if ("action.musiaaa.media.buffering.updated".equals(action)) {
                ViewPlayActivity.this.bufferPercent = intent.getIntExtra("percen", 0);
                if (ViewPlayActivity.this.bufferPercent > 0 && ViewPlayActivity.this.settings.getIsDown() == 0) {
                    updateBufferedProgress(ViewPlayActivity.this.bufferPercent);
                }

            } else if ("action.musiaaa.screen.bright.on".equals(action)) {
                // Keep the screen on while playing
                loadingBar.setVisibility(View.GONE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            } else if ("action.musiaaa.screen.bright.off".equals(action)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            } else if ("action.musiaaa.play.back.video".equals(action)) {
                pendingAction = 1;

            } else if ("action.musiaaa.play.next.video".equals(action)) {
                pendingAction = 1;

            } else if ("action.musiaaa.media.error".equals(action)) {
                pendingAction = 1;

            } else if ("action.musiaaa.start.cache".equals(action)) {
                AppUtils.isNetworkConnected(appContext);

            } else if ("action.musiaaa.remove.file".equals(action)) {
                // Delete the cached file of the first song in the received list
                pendingRemoveList.clear();
                pendingRemoveList = intent.getParcelableArrayListExtra("listRemove");
                deleteSong(pendingRemoveList.get(0));

            } else if ("action.musiaaa.show.message".equals(action)) {
                String msg = intent.getStringExtra("show");
                String name = intent.getStringExtra("name");
                // Message and name are joined with a space; showMessage shows them only when the
                // player messages setting is 1.
                showMessage(msg + " " + name);

            } else if ("action.musiaaa.notification.close".equals(action)) {
                // Closing from the notification runs the same teardown as the exit dialog and then
                // finishes the activity.
                if (player != null) {
                    player.dismissNotification();
                    player.stopAndExit();
                    stopService(new Intent(ViewPlayActivity.this, PinozoDiaPlayer.class));
                    player = null;
                }
                finish();

            } else if ("action.musiaaa.send.feedback".equals(action)) {
                // Feedback opens the mail dialog only with a network connection; otherwise a toast
                // explains why.
                if (AppUtils.isNetworkConnected(ViewPlayActivity.this)) {
                    ViewPlayActivity.this.sendFeedback();
                } else {
                    Toast.makeText(context,
                            "No Network Available. Please check your internet",
                            Toast.LENGTH_SHORT).show();
                }

            } else if ("action.musiaaa.send.internet.fail".equals(action)) {
                Toast.makeText(context,
                        "No Network Available. Please check your internet",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private boolean receiverRegistered = false;

    private void registerActionReceiver() {
        // Called from both onCreate and onResume; the flag keeps the receiver from being
        // registered twice, and it stays registered until onDestroy.
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction("action.musiaaa.open.drawer");
        filter.addAction("action.musiaaa.app.my.fail");
        filter.addAction("action.musiaaa.start.cache");
        filter.addAction("action.musiaaa.item.listview.clicked");
        filter.addAction("action.musiaaa.play.this.position");
        filter.addAction("action.musiaaa.remove.bookmark");
        filter.addAction("action.musiaaa.add.bookmark");
        filter.addAction("action.musiaaa.remove.bookmark");
        filter.addAction("action.musiaaa.add.playlist");
        filter.addAction("action.musiaaa.remove.playlist");
        filter.addAction("action.musiaaa.media.ready");
        filter.addAction("action.musiaaa.media.waiting.for.loading");
        filter.addAction("action.musiaaa.media.progress.updated");
        filter.addAction("action.musiaaa.media.buffering.updated");
        filter.addAction("action.musiaaa.screen.bright.on");
        filter.addAction("action.musiaaa.screen.bright.off");
        filter.addAction("action.musiaaa.play.back.video");
        filter.addAction("action.musiaaa.play.next.video");
        filter.addAction("action.musiaaa.update.seekbar");
        filter.addAction("action.musiaaa.get.info.video");
        filter.addAction("action.musiaaa.notification.close");
        filter.addAction("action.musiaaa.media.error");
        filter.addAction("action.musiaaa.remove.file");
        filter.addAction("action.musiaaa.show.message");
        filter.addAction("action.musiaaa.send.feedback");
        filter.addAction("action.musiaaa.send.internet.fail");
        AppUtils.registerOwnReceiver(this, actionReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initSurface does nothing while surfaceHolder is set, but surfaceDestroyed nulls it, so
        // returning to the foreground fetches the holder again.
        initSurface();
        registerActionReceiver();
        exitDialogOpen = 0;
        // Back in the foreground, the background-play notification is removed and the controls are
        // synced to the service's current state.
        if (player != null) player.dismissNotification();
        syncPlayState();
    }

    // =========================================================================
    // Player connectivity
    // =========================================================================

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Service crash or kill: the reference is dropped so null checks elsewhere skip player
            // calls.
            player = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is this service's ServiceBinder; a surface created before the connection
            // completed is handed over now if it is valid.
            player = ((PinozoDiaPlayer.ServiceBinder) service).getService();
            if (surfaceHolder != null && surfaceHolder.getSurface().isValid() && player != null) {
                player.setSurfaceHolder(surfaceHolder);
            }
            serviceBound = true;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, PinozoDiaPlayer.class);
        // Starting before binding keeps the service running after the activity unbinds, until
        // stopService is called on exit.
        startService(intent);
        bindService(intent, playerConnection, Context.BIND_IMPORTANT);
    }

    public void setPlayer(PinozoDiaPlayer player) { this.player = player; }

    // =========================================================================
    // Click handler
    // =========================================================================

    @Override
    public void onClick(View view) {
        // Any click restarts the auto-hide countdown, so controls stay up while the user
        // interacts.
        idleTime = 0;
        switch (view.getId()) {
            // Tab clicks select the tab and move the pager; onPageSelected then calls selectTab
            // again with the same value.
            case R.id.layout_tab_top:
                selectTab(tabTop);
                mainPager.setCurrentItem(tabTop);
                break;
            case R.id.layout_tab_channel:
                selectTab(tabChannel);
                mainPager.setCurrentItem(tabChannel);
                break;
            case R.id.layout_tab_search:
                selectTab(tabSearch);
                mainPager.setCurrentItem(tabSearch);
                break;
            case R.id.layout_tab_playlist:
                selectTab(tabPlaylist);
                mainPager.setCurrentItem(tabPlaylist);
                break;
            case R.id.layout_tab_setting:
                selectTab(tabSetting);
                mainPager.setCurrentItem(tabSetting);
                break;
            case R.id.bt_back_play:
                // Previous and next are requested by broadcast; the service handles them, and this
                // activity's own receiver also sees them.
                sendBroadcast(new Intent("action.musiaaa.play.back.video"));
                break;
            case R.id.bt_pause_play:
                // The button toggles on the service state: STARTED pauses, any other active state
                // plays; nothing happens while the player is inactive.
                if (player != null && player.isActiveState()) {
                    if (player.getPlayState() == PinozoDiaPlayer.PlayState.STARTED)
                        pauseMedia();
                    else
                        playMedia();
                }
                break;
            case R.id.bt_next_play:
                sendBroadcast(new Intent("action.musiaaa.play.next.video"));
                break;
            case R.id.buton_back:
                // Collapse expanded player back to mini drag view
                playerExpanded = false;
                unlockOrientation();
                updateLayoutForOrientation();
                break;
            case R.id.button_lock:
                if (orientationLocked) unlockOrientation();
                else lockOrientation();
                break;
            case R.id.button_more:
                if (player != null) showOptionsMenu(view);
                break;
            case R.id.img_maximum:
                // Expand to full screen player
                playerExpanded = true;
                updateLayoutForOrientation();
                break;
            case R.id.img_closes:
                // Close/dismiss the player
                pendingAction = 1;
                playerExpanded = false;
                includedPlayer.setVisibility(View.GONE);
                player.releasePlayer();
                player.cancelLoading();
                sendBroadcast(new Intent("action.musiaaa.close.player"));
                break;
            case R.id.player_surface:
                // Tap on video surface — toggle controls visibility
                if (centerPlayerLayout.getVisibility() == View.GONE)
                    showPlayerControls();
                else
                    hidePlayerControls();
                break;
        }
    }

    // =========================================================================
    // Player UI initialization
    // =========================================================================

    private void initPlayerViews() {
        includedPlayer = (RelativeLayout) findViewById(R.id.layout_include_player);
        playerRoot = (LinearLayout) findViewById(R.id.layout_root_player);
        tabStripLayout = (LinearLayout) findViewById(R.id.layout_tapstrip);
        videoErrorLayout = (RelativeLayout) findViewById(R.id.rl_video_error);
        videoErrorLayout.setVisibility(View.GONE);
        dragLayout = (LinearLayout) findViewById(R.id.layout_drag);
        topPlayerLayout = (RelativeLayout) findViewById(R.id.layout_top_player);
        centerPlayerLayout = (RelativeLayout) findViewById(R.id.layout_center_player);
        bottomPlayerLayout = (RelativeLayout) findViewById(R.id.layout_bottom_player);

        backButton = (Button) findViewById(R.id.buton_back);
        moreButton = (Button) findViewById(R.id.button_more);
        backPlayButton = (Button) findViewById(R.id.bt_back_play);
        nextPlayButton = (Button) findViewById(R.id.bt_next_play);
        pausePlayButton = (Button) findViewById(R.id.bt_pause_play);
        fullscreenButton = (Button) findViewById(R.id.bt_player_full);
        maximizeButton = (Button) findViewById(R.id.img_maximum);
        closeButton = (Button) findViewById(R.id.img_closes);
        lockButton = (Button) findViewById(R.id.button_lock);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backPlayButton.setOnClickListener(this);
        nextPlayButton.setOnClickListener(this);
        pausePlayButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        maximizeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.player_surface);
        surfaceView.setOnClickListener(this);

        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        // The spinner starts hidden and is shown by the waiting broadcast or after a seek.
        loadingBar.setVisibility(View.GONE);  // hidden by default, shown when buffering

        seekBar = (SeekBar) findViewById(R.id.seekbar_player);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeText = (TextView) findViewById(R.id.tv_current_time_play);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time_play);
        titleText = (TextView) findViewById(R.id.tv_title_play);

        playList = new ArrayList<>();
        // Controls start hidden until a video is opened or the surface is tapped.
        hidePlayerControls();
    }

    private void showPlayerControls() {
        // Top and bottom bars exist only in the expanded player; the mini window shows just the
        // center controls.
        if (playerExpanded) {
            bottomPlayerLayout.setVisibility(View.VISIBLE);
            topPlayerLayout.setVisibility(View.VISIBLE);
        }
        centerPlayerLayout.setVisibility(View.VISIBLE);
    }

    private void hidePlayerControls() {
        bottomPlayerLayout.setVisibility(View.GONE);
        topPlayerLayout.setVisibility(View.GONE);
        centerPlayerLayout.setVisibility(View.GONE);
        // The options popup is dismissed with the controls so it is not left floating over a
        // hidden bar.
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
    }

    private void initPlayerPager() {
        playerFragments = new ArrayList<>();
        playerListFragment = RelatedFragment.newInstance();
        infoFragment = VideoInfoFragment.newInstance();
        lyricsFragment = LyricsFragment.newInstance();
        optionsFragment = OptionsFragment.newInstance();

        // Page order here sets the order of the player's inner tabs: related list, info, lyrics,
        // options.
        playerFragments.add(playerListFragment);
        playerFragments.add(infoFragment);
        playerFragments.add(lyricsFragment);
        playerFragments.add(optionsFragment);

        playerPager = (ViewPager) findViewById(R.id.player_pager);
        playerPager.setOffscreenPageLimit(playerFragments.size());
        playerPagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), playerFragments);
        playerPager.setAdapter(playerPagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.player_tapstrip);
        tabStrip.setViewPager(playerPager);
        tabStrip.setIndicatorColorResource(R.color.color_app);
        tabStrip.setDividerColorResource(R.color.divider_color);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_trip_text_size));
        tabStrip.setTextColorResource(R.color.black);
    }

    private void initDragPlayer() {
        rootLayout = (ViewGroup) findViewById(R.id.relay_root_main);
        // At this point dragWidth, dragHeight, dragLeft and dragTop still hold 0 from their
        // initializers, so playerRoot starts at zero size at the origin until
        // updateLayoutForOrientation computes real values.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerRoot.getLayoutParams();
        params.height = dragHeight;
        params.width = dragWidth;
        params.setMargins(dragLeft, dragTop, 0, 0);
        playerRoot.setLayoutParams(params);
        playerRoot.setOnTouchListener(this);
        initPopup();
    }

    /**
     * Repositions and resizes the player container
     * based on current orientation & expanded/collapsed state
     */
    private void updateLayoutForOrientation() {
        // Both views are expected to sit in LinearLayout parents, since their params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams)
                playerRoot.getLayoutParams();
        LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams)
                tabStripLayout.getLayoutParams();

        // metrics is refreshed on every call; onTouch uses it for drag bounds, so the bounds
        // follow the latest layout.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dragWidth = getResources().getDimensionPixelSize(R.dimen.drag_width);
        dragHeight = getResources().getDimensionPixelSize(R.dimen.drag_height);

        // The popup is anchored to the More button, whose position changes here, so an open popup
        // is closed first.
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();

        // Show lock button only in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            lockButton.setVisibility(View.GONE);
        else
            lockButton.setVisibility(View.VISIBLE);

        // A layout change counts as activity, so the hide countdown starts over.
        idleTime = 0;

        if (playerExpanded) {
            // --- Full-screen expanded player ---
            dragLayout.setVisibility(View.GONE);
            backPlayButton.setVisibility(View.VISIBLE);
            nextPlayButton.setVisibility(View.VISIBLE);

            // Landscape expanded fills the screen: fullscreen flag, player weight 73, tab strip
            // weight 0 and hidden.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape — fill whole screen, no tab strip
                showPlayerControls();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                rootParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                rootParams.height = 0;
                rootParams.weight = 73.0f;
                rootParams.setMargins(0, 0, 0, 0);
                tabStripLayout.setVisibility(View.GONE);
                tabParams.weight = 0.0f;
                tabParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                tabParams.height = 0;
            } else {
                // Portrait — player above the tab strip
                unlockOrientation();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                rootParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                rootParams.height = 0;
                rootParams.weight = 27.5f;
                rootParams.setMargins(0, 0, 0, 0);
                tabStripLayout.setVisibility(View.VISIBLE);
                tabParams.weight = 45.5f;
                tabParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                tabParams.height = 0;
            }

        } else {
            // --- Collapsed mini player (draggable) ---
            dragLayout.setVisibility(View.VISIBLE);
            tabStripLayout.setVisibility(View.GONE);
            bottomPlayerLayout.setVisibility(View.GONE);
            topPlayerLayout.setVisibility(View.GONE);
            backPlayButton.setVisibility(View.GONE);
            nextPlayButton.setVisibility(View.GONE);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Fresh LayoutParams drop any weight and place the mini window by margins;
                // example, landscape 1920x1080 gives dragTop 440 and dragLeft 860, portrait
                // 1080x1920 gives dragTop 960 and dragLeft 440.
                dragTop = metrics.heightPixels / 2 - 100;
                dragLeft = metrics.widthPixels / 2 - 100;
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dragWidth, dragHeight);
                params.setMargins(dragLeft, dragTop, 0, 0);
                playerRoot.setLayoutParams(params);
            } else {
                dragTop = metrics.heightPixels / 2;
                dragLeft = metrics.widthPixels / 2 - 100;
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dragWidth, dragHeight);
                params.setMargins(dragLeft, dragTop, 0, 0);
                playerRoot.setLayoutParams(params);
            }
        }
    }

    /** Drag touch handler — moves player window */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are screen-based, so the offset stays stable while the view itself moves
        // under the finger.
        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        view.getLayoutParams();
                // Stores the finger's offset from the window's top-left margin; example,
                // leftMargin 440 touched at rawX 500 gives dragStartX 60, and a move to rawX 700
                // gives leftMargin 640.
                dragStartX = rawX - params.leftMargin;
                dragStartY = rawY - params.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                final LinearLayout.LayoutParams newParams =
                        new LinearLayout.LayoutParams(dragWidth, dragHeight);
                newParams.leftMargin = rawX - dragStartX;
                newParams.topMargin = rawY - dragStartY;
                newParams.rightMargin = -250;
                newParams.bottomMargin = -250;
                // Only move while the new position stays within screen bounds
                if (newParams.leftMargin > 0
                        && newParams.leftMargin < metrics.widthPixels - view.getWidth()
                        && newParams.topMargin > 0
                        && newParams.topMargin < metrics.heightPixels - view.getHeight() - 50) {
                    view.setLayoutParams(newParams);
                }
                break;
        }
        rootLayout.invalidate();
        // Returning true consumes every touch on the player root, including the initial down.
        return true;
    }

    // =========================================================================
    // Player control
    // =========================================================================

    protected void playMedia() {
        // Duration is read after play so the seek bar max is in the same milliseconds as the
        // positions; buffered progress is reapplied because it scales with mediaDuration.
        if (player != null && player.isActiveState()) {
            player.play();
            mediaDuration = player.getDuration();
            seekBar.setMax(mediaDuration);
            updateBufferedProgress(bufferPercent);
            totalTimeText.setText(TimeUtils.formatDurationMillis(mediaDuration));
            loadingBar.setVisibility(View.GONE);
            pausePlayButton.setBackgroundResource(R.drawable.selector_controller_pause);
        }
    }

    protected void pauseMedia() {
        // The pause icon and visible controls are set even if the player is inactive, so the UI
        // shows the paused state.
        if (player != null && player.isActiveState()) {
            player.pause();
        }
        showPlayerControls();  // keep controls visible while paused
        pausePlayButton.setBackgroundResource(R.drawable.selector_controller_play);
    }

    /** Sync UI state with current player state (on resume / media ready) */
    private void syncPlayState() {
        // Only PAUSED maps to the pause UI; any other active state goes through playMedia, which
        // also calls player.play().
        if (player != null && player.isActiveState()) {
            if (player.getPlayState() == PinozoDiaPlayer.PlayState.PAUSED)
                pauseMedia();
            else
                playMedia();
        }
    }

    /** Obtain the SurfaceHolder of the player surface once and register callbacks */
    public void initSurface() {
        // surfaceHolder doubles as an "already set up" flag, so the callback is added when the
        // holder is fetched rather than on every resume.
        if (surfaceHolder == null) {
            surfaceHolder = surfaceView.getHolder();
            // SURFACE_TYPE_PUSH_BUFFERS needed for older API + MediaPlayer
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // Push-buffer surfaces are required for video on releases before Honeycomb; newer
                // releases set the type automatically.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            surfaceHolder.addCallback(this);
        }
    }

    // =========================================================================
    // SurfaceHolder.Callback
    // =========================================================================

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged follows surfaceCreated, so this is the point where the surface is known
        // to have a size and can be marked ready.
        surfaceReady = true;
        if (player != null && surfaceHolder != null) {
            player.setSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The holder is saved even when no player exists yet, so onServiceConnected can attach it
        // later.
        if (player != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The player's surface is cleared only if it still uses this holder, leaving any other
        // holder the service holds untouched.
        if (player != null && player.getSurfaceHolder() == surfaceHolder) {
            player.setSurfaceHolder(null);
        }
        surfaceHolder = null;
        surfaceReady = false;
    }

    // =========================================================================
    // SeekBar callbacks
    // =========================================================================

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While dragging, only the time label follows the thumb; the real seek waits for the
        // finger to lift.
        if (userSeeking) {
            currentTimeText.setText(TimeUtils.formatDurationMillis(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking commits once at release: the label and playPosition take the thumb value, the
        // service seeks, and the spinner shows until the next ready or screen-on broadcast.
        userSeeking = false;
        currentTimeText.setText(TimeUtils.formatDurationMillis(seekBar.getProgress()));
        playPosition = seekBar.getProgress();
        player.seekTo(seekBar.getProgress());
        seekBar.setProgress(seekBar.getProgress());
        loadingBar.setVisibility(View.VISIBLE);  // show spinner while buffering after seek
    }

    // =========================================================================
    // Progress update
    // =========================================================================

    private void updateProgress() {
        // Runs once per progress broadcast; the position is rebroadcast as send.curentseekbar so
        // other screens, such as lyrics, can follow playback.
        if (player != null && player.isActiveState()) {
            playPosition = player.getCurrentPosition();
            if (!userSeeking) currentTimeText.setText(TimeUtils.formatDurationMillis(playPosition));

            Intent intent = new Intent("action.musiaaa.send.curentseekbar");
            intent.putExtra("currentTime", playPosition);
            sendBroadcast(intent);

            if (!userSeeking) seekBar.setProgress(playPosition);
            idleTime += 1000;
            if (idleTime > controlsHideDelay) hidePlayerControls();
        }
    }

    private void updateBufferedProgress(int percent) {
        // The product is taken before dividing, so it has to fit in an int; at 100% that holds for
        // durations up to 21,474,836 ms. Example: 240000 ms at 50% gives 120000.
        bufferedPosition = mediaDuration * percent / 100;
        seekBar.setSecondaryProgress(bufferedPosition);
    }

    // =========================================================================
    // History / favorites
    // =========================================================================

    public void saveToHistory() {
        // The looked-up row is treated as stored when its youtube id is non-empty; both objects
        // take the current history counter as rank and the counter moves up by one, so later plays
        // rank higher.
        songStore = new FavoriteVideoDao(DatabaseManager.getDatabase(appContext), appContext);
        SongEntity currentSong = player.getCurrentSong();
        SongEntity existing = songStore.findByYoutubeId(currentSong.getYoutubeId());
        if (songStore != null) {
            currentSong.setRank(settings.getCountHistory());
            existing.setRank(settings.getCountHistory());
            settings.setCountHistory(settings.getCountHistory() + 1);
            if (!TextUtils.isEmpty(existing.getYoutubeId()))
                songStore.updateHistory(existing);
            else
                songStore.insert(currentSong);
            // The refresh.history broadcast lets the history list reload after the insert or
            // update.
            sendBroadcast(new Intent("action.musiaaa.refresh.history"));
        }
    }

    public boolean isCurrentFavorite() {
        // A song counts as a favorite when its stored row has a position above 0.
        boolean result = false;
        if (player != null) {
            SongEntity song = player.getCurrentSong();
            if (songStore.findByYoutubeId(song.getYoutubeId()).getPosition() > 0) result = true;
        }
        return result;
    }

    public void toggleFavorite() {
        // Matching youtube ids mean the song is already stored, so the toggle dialog edits that
        // row; otherwise the save dialog receives the playing song.
        SongEntity currentSong = player.getCurrentSong();
        SongEntity dbSong = songStore.findByYoutubeId(currentSong.getYoutubeId());
        if (currentSong.getYoutubeId().equals(dbSong.getYoutubeId()))
            PlaylistDialogs.showBookmarkToggleDialog(appContext, dbSong);
        else
            PlaylistDialogs.showSaveBookmarkDialog(appContext, currentSong);
    }

    // =========================================================================
    // Player popup menu
    // =========================================================================

    public void initPopup() { optionsPopup = createOptionsPopup(); }

    public PopupWindow createOptionsPopup() {
        // The popup width is half the dimension value; being focusable lets it take the back key
        // and close on touches outside it.
        int width = (int) getApplicationContext().getResources()
                .getDimension(R.dimen.popup_actionbar_width);
        PopupWindow popup = new PopupWindow(this);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup_player));
        popup.setFocusable(true);
        popup.setWidth(width / 2);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return popup;
    }

    private ArrayAdapter<String> createOptionsAdapter(String[] items) {
        // A new TextView is built on every call and tagged with its position; the highlighted row
        // depends on quality mode: 1 marks position 7 (720 HD), 0 marks position 6 (360 SD).
        return new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String text = getItem(position);
                TextView tv = new TextView(ViewPlayActivity.this);
                tv.setText(text);
                tv.setTag(position);
                tv.setTextSize(16.0f);
                tv.setPadding(20, 15, 20, 15);
                tv.setTextColor(Color.WHITE);
                // Highlight the active quality mode in red
                if (ViewPlayActivity.this.player.getQualityMode() == 1) {
                    if (position == 7) tv.setTextColor(Color.RED);
                    else tv.setTextColor(Color.WHITE);
                } else if (ViewPlayActivity.this.player.getQualityMode() == 0) {
                    if (position == 6) tv.setTextColor(Color.RED);
                    else tv.setTextColor(Color.WHITE);
                }
                return tv;
            }
        };
    }

    private void showOptionsMenu(View anchor) {
        final String[] options;
        String repeatLabel = "";
        String shuffleLabel = "";
        // The four branches cover every repeat/shuffle combination, so both labels always reflect
        // the stored settings.
        if (settings.getIsRepeat() && settings.getIsRandom()) {
            repeatLabel = "Repeat ON";
            shuffleLabel = "Shuffle ON";
        } else if (!settings.getIsRepeat() && settings.getIsRandom()) {
            repeatLabel = "Repeat OFF";
            shuffleLabel = "Shuffle ON";
        } else if (settings.getIsRepeat() && !settings.getIsRandom()) {
            repeatLabel = "Repeat ON";
            shuffleLabel = "Shuffle OFF";
        } else if (!settings.getIsRepeat() && !settings.getIsRandom()) {
            repeatLabel = "Repeat OFF";
            shuffleLabel = "Shuffle OFF";
        }

        String favoriteLabel = isCurrentFavorite() ? "Remove from Favorite" : "Add to Favorite";

        // Array order is the contract: the item-click switch and the adapter's quality highlight
        // both depend on these positions.
        options = new String[]{
                shuffleLabel,
                repeatLabel,
                favoriteLabel,
                "Add Playlist",
                "Share Video",
                "Download Ringtone",
                "Quality: 360 SD",
                "Quality: 720 HD"
        };

        ListView popupList = new ListView(this);
        popupList.setDrawSelectorOnTop(true);
        popupList.setDivider(appContext.getResources().getDrawable(R.color.color_line));
        ArrayAdapter<String> adapter = createOptionsAdapter(options);
        popupList.setAdapter(adapter);

        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    // Toggle shuffle/random
                    case 0:
                        // Shuffle and repeat toggles write the preference at once and confirm it
                        // with a toast.
                        if (settings.getIsRandom()) {
                            settings.setIsRandom(false);
                            showToast("Shuffle OFF");
                        } else {
                            settings.setIsRandom(true);
                            showToast("Shuffle ON");
                        }
                        break;
                    // Toggle repeat
                    case 1:
                        if (settings.getIsRepeat()) {
                            settings.setIsRepeat(false);
                            showToast("Repeat OFF");
                        } else {
                            settings.setIsRepeat(true);
                            showToast("Repeat ON");
                        }
                        break;
                    // Toggle favorite
                    case 2:
                        if (player != null) ViewPlayActivity.this.toggleFavorite();
                        break;
                    // Add to playlist
                    case 3:
                        // The chooser dialog gets the playing song and the favorites DAO to save
                        // it into a playlist.
                        PlaylistDialogs.showPlaylistChooser(
                                appContext,
                                ViewPlayActivity.this.player.getCurrentSong(),
                                ViewPlayActivity.this.songStore);
                        break;
                    // Share video
                    case 4:
                        // The share text is a video page link built from the current song's
                        // youtube id, sent through the system chooser.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "https://www.youtube.com/watch?v="
                                        + ViewPlayActivity.this.player.getCurrentSong().getYoutubeId());
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent,
                                getResources().getText(R.string.send_to)));
                        break;
                    // Download ringtone (external site)
                    case 5:
                        // Singer and song name are URI-encoded before being put into the query of
                        // an external ringtone page opened with ACTION_VIEW.
                        Intent ringtoneIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist="
                                        + Uri.encode(ViewPlayActivity.this.player.getCurrentSong().getSinger()) + "&song="
                                        + Uri.encode(ViewPlayActivity.this.player.getCurrentSong().getName())));
                        startActivity(ringtoneIntent);
                        break;
                    // Switch to 360p quality
                    case 6:
                        if (player != null && player.isActiveState()) {
                            // Quality changes are requested by broadcast with the current
                            // position, so playback can resume from the same point at the new
                            // quality.
                            Intent qualityIntent = new Intent("action.musiaaa.video.sd360");
                            qualityIntent.putExtra("currentTime", player.getCurrentPosition());
                            appContext.sendBroadcast(qualityIntent);
                        }
                        break;
                    // Switch to 720p quality
                    case 7:
                        if (player != null && player.isActiveState()) {
                            Intent qualityIntent = new Intent("action.musiaaa.video.hd720");
                            qualityIntent.putExtra("currentTime", player.getCurrentPosition());
                            appContext.sendBroadcast(qualityIntent);
                        }
                        break;
                }
                // The popup closes after any choice, including positions the switch does not
                // match.
                optionsPopup.dismiss();
            }
        });

        // The list is rebuilt on every open so labels reflect current settings, and is shown 5
        // pixels left of the anchor.
        optionsPopup.setContentView(popupList);
        optionsPopup.update();
        optionsPopup.showAsDropDown(anchor, -5, 0);
    }

    private void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    // =========================================================================
    // File deletion
    // =========================================================================

    public void deleteLocalFile(final String path) {
        // File removal runs on its own thread so disk access stays off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                File file = new File(path);
                if (file.exists()) file.delete();
            }
        }).start();
    }

    public void deleteSong(final SongEntity song) {
        // The cached file recorded in the database for this youtube id is deleted; then the passed
        // song's version and source are cleared and written back, and a country-list row for the
        // same id gets the cleared cache too.
        new Thread(new Runnable() {
            public void run() {
                // Delete the cached file recorded in the database for this song
                SongEntity stored = songStore.findByYoutubeId(song.getYoutubeId());
                if (stored != null && !TextUtils.isEmpty(stored.getYoutubeId())
                        && !TextUtils.isEmpty(stored.getSource())) {
                    ViewPlayActivity.this.deleteLocalFile(stored.getSource());
                }
                song.setVersion(0);
                song.setSource("");
                songStore.updateLink(song);
                if (videoCountryStore.existsByYoutubeId(song.getYoutubeId())) {
                    videoCountryStore.updateCache(song);
                }
            }
        }).start();
    }

    // =========================================================================
    // Screen lock
    // =========================================================================

    /** Keep current orientation regardless of device rotation */
    private void lockOrientation() {
        if (!orientationLocked) {
            // Rotation 0 or 90 maps to the plain orientation and 180 or 270 to the reversed one;
            // example, a landscape screen at ROTATION_270 locks to REVERSE_LANDSCAPE.
            int screenOrientation = getResources().getConfiguration().orientation;
            int displayOrientation = getWindowManager().getDefaultDisplay().getOrientation();
            if (displayOrientation == Surface.ROTATION_90 || displayOrientation == Surface.ROTATION_0) {
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (displayOrientation == Surface.ROTATION_270 || displayOrientation == Surface.ROTATION_180) {
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
            lockButton.setSelected(true);
            orientationLocked = true;
        }
    }

    /** Follow the sensor for rotation (SCREEN_ORIENTATION_SENSOR) */
    private void initOrientation() {
        // Sensor rotation is requested without touching lockButton, which does not exist yet when
        // onCreate calls this.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        orientationLocked = false;
    }

    private void unlockOrientation() {
        // Returns to sensor rotation and clears the lock button's selected state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        orientationLocked = false;
        lockButton.setSelected(false);
    }

    // =========================================================================
    // StartApp ad
    // =========================================================================

    public void loadAd() {
        // With no ad ready, one is loaded and shown on arrival; with one ready, it is shown now.
        // In both cases loadAd afterwards prepares the next one.
        if (!startAppAd.isReady()) {
            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad arg0) {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                }
                @Override
                public void onFailedToReceiveAd(Ad arg0) {}
            });
        } else {
            startAppAd.showAd();
            startAppAd.loadAd();
        }
    }

    // =========================================================================
    // Promotion check
    // =========================================================================

    private void checkPromotion() {
        new Thread(new Runnable() {
            @Override public void run() {
                // versionInfo holds five fields split on ';', e.g. "7;pkg;Title;Desc;img" gives
                // versionCode 7; once 7 is stored, the same string does not open the promotion
                // screen again.
                if (!TextUtils.isEmpty(versionInfo)) {
                    // versionInfo format: versionCode;packageName;title;description;image_url
                    final String[] parts = versionInfo.split(";");
                    final int versionCode = Integer.parseInt(parts[0]);
                    final String packageName = parts[1];
                    final String title = parts[2];
                    final String description = parts[3];
                    final String imageUrl = parts[4];
                    if (settings.getCheckVersionApp() != versionCode) {
                        settings.setCheckVersionApp(versionCode);
                        // The promotion screen opens only when the marketing flag is 1, which
                        // onDestroy sets.
                        if (settings.getCheckShowDialogMarketing() == 1) {
                            Intent intent = new Intent(ViewPlayActivity.this, MarkBostingActivity.class);
                            intent.putExtra("packageNew", packageName);
                            intent.putExtra("nameApp", title);
                            intent.putExtra("description", description);
                            intent.putExtra("linkImage", imageUrl);
                            startActivity(intent);
                        }
                    }
                }
            }
        }).start();
    }

    // =========================================================================
    // Messages / toast
    // =========================================================================

    public void showMessage(final String message) {
        // Posting to the UI thread lets background threads and the receiver call this; the toast
        // shows only when getIsEnablePlayer is 1.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Shown only when enabled in the settings
                    if (ViewPlayActivity.this.settings.getIsEnablePlayer() == 1)
                        Toast.makeText(ViewPlayActivity.this.appContext, message, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {}
            }
        });
    }

    public String appVersion = "";

    // =========================================================================
    // Send feedback
    // =========================================================================

    public void sendFeedback() { showFeedbackDialog(); }

    /**
     * sendFeedback goes straight here; building the dialog on the UI thread lets the receiver path
     * call it safely regardless of thread.
     */
    public void showFeedbackDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    android.app.AlertDialog.Builder builder =
                            new android.app.AlertDialog.Builder(ViewPlayActivity.this.appContext);
                    builder.setTitle("Feedback");
                    builder.setMessage(ViewPlayActivity.this.appContext.getString(R.string.text_feedback));
                    // The neutral button has no listener, so it only closes the dialog; the
                    // positive button opens a mail chooser.
                    builder.setNeutralButton(
                            ViewPlayActivity.this.appContext.getString(R.string.cancel), null);
                    builder.setPositiveButton(
                            ViewPlayActivity.this.appContext.getString(R.string.send_email),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent emailIntent = new Intent(
                                            Intent.ACTION_SENDTO,
                                            Uri.fromParts("mailto", "feedback@mail.example", null));
                                    // The mail subject is "Feedback " followed by the app name
                                    // from resources.
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback "
                                            + ViewPlayActivity.this.appContext.getString(R.string.app_name));
                                    ViewPlayActivity.this.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                                }
                            });
                    builder.create().show();
                } catch (Exception ignored) {}
            }
        });
    }
}
