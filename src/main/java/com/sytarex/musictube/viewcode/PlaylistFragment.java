/*
 * Lists the user's stored playlists and, when one is picked by a tap or by a broadcast carrying a
 * position, opens a details panel whose grid is filled by one of four loaders. The loaders read
 * songs from the local database, read them from ContentRepository by a genre or chart id, or fetch
 * an online playlist through YouTubeHelper. Each loader runs on a background thread and writes the
 * shared songs field, then posts to the handler, which builds the grid adapter on the handler's
 * thread. A superseded load is dropped either by PlaylistLoader's cancel flag or by checking
 * whether songs still holds the list that was open when the load began. Stopping the grid at its
 * bottom pages in more online items, and hideDetails resets every piece of this state.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.adapter.MyPlaylistAdapter;
import com.sytarex.musictube.adapter.PlaylistDetailsAdapter;
import com.sytarex.musictube.classr.entry.ContentRepository;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoDao;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.sytarex.musictube.utilitys.YouTubeHelper;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private MyPlaylistDao 		 	playlistDao;
    private YouTubeHelper 		 	youtubeApi;
    private FavoriteVideoDao 		songDao;
    private ListView playlistListView;
    private AppPreferences settings;
    private Button newPlaylistButton;
    private MyPlaylistAdapter playlistAdapter;
    private PlaylistDetailsAdapter gridAdapter;
    private RelativeLayout detailsLayout;
    private GridView detailsGrid;
    private Button backButton;
    private TextView noDataView;
    private TextView playlistNameView;
    private ProgressBar progressBar;
    private LinearLayout loadMoreLayout;
    /**
     * Base column count read from resources in initContent; updateGridColumns adds one in
     * landscape.
     */
    private int gridColumns = 0;
    /**
     * Rows of the playlist list view; positions from list clicks and from the channel-playlist
     * broadcast index into it.
     */
    private ArrayList<VideoEntity> playlists = new ArrayList<VideoEntity>();
    // Shows the loaded songs once a background load has finished
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The message type travels in the bundle under "message1"; sendLoadMessage(1) is the
            // only type this code acts on.
            Bundle data = msg.getData();
            // A result that arrives after the user left the screen finds the fragment detached,
            // with no activity to build the adapter on.
            if (data.getInt("message1") == 1 && getActivity() != null) {
                showSongs();
            }
        }
    };
    /**
     * Handles four custom actions, keeping the playlist list and the open details grid in step
     * with changes made elsewhere; registered in registerReceivers and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action.musiaaa.refesh.my.playlist".equals(action)) {
                // A refresh re-reads every playlist from the database and either hands the new
                // list to the existing adapter or builds one if none exists yet.
                playlists = playlistDao.getAll();
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylists(playlists);
                } else {
                    playlistAdapter = new MyPlaylistAdapter(getActivity(), playlists);
                    playlistListView.setAdapter(playlistAdapter);
                    playlistAdapter.notifyDataSetChanged();
                }
                if(detailsLayout.getVisibility() == View.VISIBLE) {
                    songs = songDao.getByPlaylist(selectedPlaylistId);
                    // Only a locally stored playlist (loadMode 1) pushes the re-read songs into
                    // the grid, since selectedPlaylistId holds a real id only in that mode.
                    if(loadMode == 1 && gridAdapter != null) {
                        gridAdapter.setSongs(songs);
                        if(songs.size() > 0) {
                            noDataView.setText("");
                        } else {
                            noDataView.setText("No data");
                        }
                    }
                }
            } else if("action.musiaaa.view.video.channelplaylist".equals(action)) {
                int position = intent.getIntExtra("position", 0);
                // The position comes from another component, so it is range-checked before
                // indexing; an empty list rejects every position.
                if (position < 0 || position >= playlists.size()) {
                    return;
                }
                showDetailsLoading();
                VideoEntity playlist = playlists.get(position);
                playlistNameView.setText("" + playlist.getName());
                // An empty thumbnail marks a non-online entry: a positive like count is used as a
                // genre id, otherwise a positive dislike count as a chart id, otherwise the
                // entry's id selects database songs. Example: thumbnail "", like count 0, dislike
                // count 5 calls loadSongsFromSource(5) and sets loadMode -1.
                if(playlist.getThumbnail().equals("")) {
                    if(playlist.getLikeCount() > 0) {
                        loadSongsFromPlaylist(playlist.getLikeCount());
                        // loadMode -1 and selectedPlaylistId -1 mark the open list as not
                        // database-backed, so refresh broadcasts leave its grid alone.
                        loadMode = -1;
                        selectedPlaylistId = -1;
                    } else if (playlist.getDislikeCount() > 0) {
                        loadSongsFromSource(playlist.getDislikeCount());
                        loadMode = -1;
                        selectedPlaylistId = -1;
                    } else {
                        loadLocalSongs(playlist.getId());
                        loadMode = 1;
                        selectedPlaylistId = playlist.getId();
                    }
                } else {
                    openPlaylist(playlist);
                    loadMode = -1;
                    selectedPlaylistId = -1;
                }
            } else if ("action.musiaaa.download.video.success".equals(action)) {
                String youtubeId = intent.getStringExtra("youtubeId");
                if(detailsGrid.getVisibility() == View.VISIBLE && gridAdapter != null) {
                    // The downloaded video's id is handed to the grid adapter as filter text, and
                    // only while the grid is on screen.
                    gridAdapter.setFilterText(youtubeId);
                }
            } else if("action.musiaaa.remove.file".equals(action)) {
                if (detailsGrid.getVisibility() == View.VISIBLE) {
                    if(gridAdapter != null) {
                        // Passing the current songs back to the adapter makes it rebind after a
                        // file was removed.
                        gridAdapter.setSongs(songs);
                    }
                }
            }
        }
    };
    /**
     * Database id of the open local playlist, or -1 when the open list comes from elsewhere or
     * nothing is open.
     */
    private int selectedPlaylistId = -1;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether a scroll stop should
     * page.
     */
    private boolean atBottom = false;
    /**
     * Keeps a second page load from starting while one runs; set on the main thread, cleared by
     * the worker after its fetch.
     */
    boolean loadingMore = false;
    /**
     * True while a details list is open; paging only happens then.
     */
    boolean detailsActive = false;
    /**
     * 0 until a PlaylistLoader copies the entry's view count in; 2 or 3 choose which paging method
     * the scroll handler calls.
     */
    private int playlistType = 0;
    /**
     * Passed to PlaylistDetailsAdapter: 1 for a database playlist, -1 for any other source.
     */
    private int loadMode = -1;
    /**
     * Shared between threads: workers replace it, showSongs and the grid click read it, and
     * loaders compare its identity to detect a newer list.
     */
    private ArrayList<SongEntity> songs = new ArrayList<SongEntity>();
    /**
     * After a first online page of 50 items it is 51; a later page of 50 then makes it 101 (offset
     * plus page size).
     */
    private int moreOffset = 0;
    public boolean detailsShown = false;
    /**
     * Written only by the type-3 loader, which fetches by the entry's thumbnail value; the paging
     * calls receive it.
     */
    private String playlistId = "";
    /**
     * The loader for the open online playlist, kept so openPlaylist and hideDetails can cancel it.
     */
    PlaylistLoader playlistTask;
    Thread loadThread;

    @Override
    protected void initContent(View root) {
        // Preferences and the column count are read before the views are bound, and
        // updateGridColumns runs last because it needs both detailsGrid and gridColumns.
        settings = new AppPreferences(getActivity());
        gridColumns = getActivity().getResources().getInteger(R.integer.number_gridview);
        this.bindViews(root);
        // Runs after bindViews because loadPlaylists sets an adapter on the bound list view.
        this.initServices();
        this.updateGridColumns();
    }

    /**
     * Wires both buttons to onClick and both the list and the grid to onItemClick; the grid alone
     * also reports scrolling, which drives paging.
     */
    private void bindViews(View root) {
        this.newPlaylistButton = root.findViewById(R.id.bt_new_playlist);
        this.newPlaylistButton.setOnClickListener(this);
        this.backButton = root.findViewById(R.id.back_playlist);
        this.backButton.setOnClickListener(this);
        this.playlistListView = root.findViewById(R.id.listview_local_playlist);
        this.playlistListView.setOnItemClickListener(this);
        this.detailsGrid = root.findViewById(R.id.gridview_details);
        this.detailsGrid.setOnItemClickListener(this);
        this.detailsGrid.setOnScrollListener(this);
        this.detailsGrid.setFastScrollEnabled(true);
        this.detailsLayout = root.findViewById(R.id.layout_details_playlist);
        this.loadMoreLayout = root.findViewById(R.id.layout_load_more_result);
        // The details panel and the load-more footer start hidden; showDetailsLoading reveals the
        // panel and the paging methods toggle the footer.
        this.detailsLayout.setVisibility(View.GONE);
        this.loadMoreLayout.setVisibility(View.GONE);
        this.noDataView = root.findViewById(R.id.tv_nodata_details);
        this.noDataView.setText("");
        this.playlistNameView = root.findViewById(R.id.tv_name_playlist_details);
        this.playlistNameView.setText("");
        // A TextView only runs its marquee while selected, so the long playlist name scrolls only
        // with this set.
        this.playlistNameView.setSelected(true);
        this.playlistNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.progressBar = root.findViewById(R.id.progressBar_details);
        this.progressBar.setVisibility(View.GONE);
    }

    private void initServices() {
        // Both DAOs are built over the database returned by DatabaseManager for this activity.
        playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(getActivity()));
        youtubeApi = new YouTubeHelper();
        songDao = new FavoriteVideoDao(DatabaseManager.getDatabase(getActivity()),getActivity());
        this.loadPlaylists();
        // Receivers are registered only after the DAOs exist, because the refresh branch calls
        // playlistDao and songDao.
        this.registerReceivers();
    }

    private void loadPlaylists() {
        playlists = playlistDao.getAll();
        playlistAdapter = new MyPlaylistAdapter(getActivity(), playlists);
        playlistListView.setAdapter(playlistAdapter);
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragold_playlist;
    }

    public PlaylistFragment() {}

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    /**
     * Wraps the type in a bundle and queues it on handler, so a worker thread can trigger UI work
     * without touching views itself.
     */
    public void sendLoadMessage(final int messageType) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("message1", messageType);
        msg.setData(data);
        handler.sendMessage(msg);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The two clickable views are told apart by id: a grid click broadcasts the whole current
        // songs list with the tapped position, and a list click opens that playlist.
        switch (parent.getId()) {
            case R.id.gridview_details:
                Intent intent = new Intent("action.musiaaa.item.listview.clicked");
                // The list goes out as a parcelable extra, so every SongEntity in it must be
                // Parcelable.
                intent.putParcelableArrayListExtra("ListPlay", songs);
                intent.putExtra("position", position);
                getActivity().sendBroadcast(intent);
                break;
            case R.id.listview_local_playlist:
                // Shows the panel and spinner first, then picks a loader with the same rules as
                // the channel-playlist broadcast branch.
                showDetailsLoading();
                Log.e("PlaylistsOldfix", "onItemClick()----> : " );
                VideoEntity playlist = playlists.get(position);
                playlistNameView.setText("" + playlists.get(position).getName());
                if(playlist.getThumbnail().equals("")) {
                    if(playlist.getLikeCount() > 0) {
                        loadSongsFromPlaylist(playlist.getLikeCount());
                        loadMode = -1;
                        selectedPlaylistId = -1;
                    } else if (playlist.getDislikeCount() > 0) {
                        loadSongsFromSource(playlist.getDislikeCount());
                        loadMode = -1;
                        selectedPlaylistId = -1;
                    } else {
                        loadLocalSongs(playlist.getId());
                        loadMode = 1;
                        selectedPlaylistId = playlist.getId();
                    }
                } else {
                    Log.e("PlaylistsOldfix", "onItemClick()----> getListSongFromPlaylist" );
                    openPlaylist(playlist);
                    loadMode = -1;
                    selectedPlaylistId = -1;
                }
                break;
        }
    }

    private void registerReceivers() {
        // Apart from the time-tick action the filter is built from, the actions added here are the
        // ones the receiver acts on.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction("action.musiaaa.refesh.my.playlist");
        filter.addAction("action.musiaaa.download.video.success");
        filter.addAction("action.musiaaa.remove.file");
        filter.addAction("action.musiaaa.view.video.channelplaylist");
        AppUtils.registerOwnReceiver(getActivity(), refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws; the exception is printed and
        // swallowed so super.onDestroy still runs.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_new_playlist:
                // The dialog receives playlistDao so it can write the new playlist to the same
                // database this list reads from.
                PlaylistDialogs.showCreatePlaylistDialog(getActivity(), playlistDao);
                break;
            case R.id.back_playlist:
                hideDetails();
                break;
        }
    }

    // Loads the items of an online playlist in the background
    private class PlaylistLoader implements Runnable {
        /**
         * The entry's view count is read as the playlist type and its thumbnail as the online
         * playlist id.
         */
        private VideoEntity playlist;
        public PlaylistLoader(VideoEntity pl) {
            this.playlist = pl;
        }
        private boolean loaderCancelled = false;
        public void setCancelled(boolean cancelled) {
            this.loaderCancelled = cancelled;
        }
        @Override
        public void run() {
            // The helper's item total is reset before fetching so the paging checks compare
            // against the new list, not the previous one.
            youtubeApi.resetTotalPlaylistItems();
            playlistType = playlist.getViewCount();
            // Starts as the current songs, so a type other than 2 or 3 re-shows whatever list was
            // already there.
            ArrayList<SongEntity> items = songs;
            if(playlistType == 2) {
                Log.e("PlaylistsOldfix.GetVieoPLaylistIDRunnable", "run()----> searchPlaylistItems: " + playlist.getThumbnail());
                items = youtubeApi.getPlaylistItems(playlist.getThumbnail(),settings.getYoutubeApiKey());
            } else if(playlistType == 3) {
                playlistId = playlist.getThumbnail();
                Log.e("PlaylistsOldfix.GetVieoPLaylistIDRunnable", "run()----> searchPlaylistItems: " + playlist.getThumbnail());
                items = youtubeApi.fetchPlaylistItems(playlistId,settings.getYoutubeApiKey());
            }
            // A cancelled loader leaves songs to the playlist opened after it.
            if(!loaderCancelled) {
                songs = items;
                if(songs.size() > 0) {
                    // The next-page offset is the item count plus one; an empty result leaves it
                    // at the 1 set by openPlaylist.
                    moreOffset = songs.size() + 1;
                }
                sendLoadMessage(1);
            }
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last item; e.g. first 40, visible 10, total 50
        // gives true. An empty grid (0 + 0 == 0) also counts as at the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (atBottom == true) {
            // Pages only when scrolling has stopped at the bottom, no page load is running and a
            // details list is open; types 0 and others load nothing.
            if (scrollState == SCROLL_STATE_IDLE && loadingMore == false && detailsActive == true) {
                if(playlistType == 2) {
                    loadMoreVideos(playlistId, moreOffset);
                } else if(playlistType == 3) {
                    loadMoreVideosPage(playlistId, moreOffset);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-applies the column count after a rotation that the fragment handles itself.
        updateGridColumns();
    }

    private void updateGridColumns() {
        // Landscape uses one more column than the resource value; a value of 2 gives 3 columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            detailsGrid.setNumColumns(gridColumns + 1);
        } else {
            detailsGrid.setNumColumns(gridColumns);
        }
    }

    /**
     * Runs on the handler's thread after a load; with no songs it builds no adapter and only shows
     * "No data".
     */
    private void showSongs() {
        this.progressBar.setVisibility(View.GONE);
        this.setDetailsShown(true);
        detailsActive = true;
        if(songs.size() > 0) {
            // A new adapter is built for every completed load, carrying the current loadMode.
            gridAdapter = new PlaylistDetailsAdapter(getActivity(), songs, loadMode);
            detailsGrid.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        } else {
            noDataView.setText("No data");
        }
    }

    public void setDetailsShown(boolean shown) {
        detailsShown = shown;
    }

    /**
     * Fetches the next page only while the helper reports more items than the grid holds, e.g.
     * total 120 against 50 shown. The page comes from state the helper kept since its last fetch;
     * the id and offset only feed moreOffset.
     */
    private void loadMoreVideos(final String playlistId, final int offset) {
        if(youtubeApi != null) {
            if(youtubeApi.getTotalPlaylistItems() > gridAdapter.getCount()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadingMore = true;
                // The adapter's list is captured so the UI callback can tell whether the same list
                // is still shown.
                final ArrayList<SongEntity> shown = gridAdapter.getSongs();
                new Thread(new Runnable() {
                    public void run() {
                        ArrayList<SongEntity> more = youtubeApi.loadMorePlaylistItems(settings.getYoutubeApiKey());
                        // Adapter and footer changes are posted to the UI thread because this
                        // runnable runs on a worker.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A page for a list closed meanwhile is dropped.
                                if(gridAdapter.getSongs() == shown) {
                                    gridAdapter.addSongs(more);
                                }
                                loadMoreLayout.setVisibility(View.GONE);
                            }
                        });
                        loadingMore = false;
                        // Example: offset 51 and a 50-item page give 101.
                        moreOffset = offset + more.size();
                    }
                }).start();
            }
        }
    }

    /**
     * Same paging flow as loadMoreVideos, but asks the helper for its next type-3 page.
     */
    private void loadMoreVideosPage(final String playlistId, final int offset) {
        if(youtubeApi != null) {
            if(youtubeApi.getTotalPlaylistItems() > gridAdapter.getCount()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadingMore = true;
                final ArrayList<SongEntity> shown = gridAdapter.getSongs();
                new Thread(new Runnable() {
                    public void run() {
                        ArrayList<SongEntity> more = youtubeApi.fetchMorePlaylistItems(settings.getYoutubeApiKey());
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A page for a list closed meanwhile is dropped.
                                if(gridAdapter.getSongs() == shown) {
                                    gridAdapter.addSongs(more);
                                }
                                loadMoreLayout.setVisibility(View.GONE);
                            }
                        });
                        loadingMore = false;
                        moreOffset = offset + more.size();
                    }
                }).start();
            }
        }
    }

    /**
     * Reads the playlist's songs off the main thread, then posts type 1 so the grid is built on
     * the handler's thread.
     */
    public void loadLocalSongs(final int playlistId) {
        new Thread(new Runnable() {
            public void run() {
                songs = songDao.getByPlaylist(playlistId);
                sendLoadMessage(1);
            }
        }).start();
    }

    /**
     * Assigns a fresh empty list before starting the thread, so its identity marks this request;
     * hideDetails or another open replaces songs and the late result is dropped.
     */
    public void loadSongsFromPlaylist(final int genreId) {
        this.songs = new ArrayList<SongEntity>();
        final ArrayList<SongEntity> opened = songs;
        new Thread(new Runnable() {
            public void run() {
                ArrayList<SongEntity> items = ContentRepository.loadVideos(getActivity(), genreId);
                // A list closed meanwhile leaves songs to the one opened after it.
                if(songs == opened) {
                    songs = items;
                    // A result is posted only while the details panel is still marked as shown.
                    if(detailsShown == true) {
                        sendLoadMessage(1);
                    }
                }
            }
        }).start();
    }

    /**
     * Same identity check as loadSongsFromPlaylist, but loads songs for the given chart id.
     */
    public void loadSongsFromSource(final int chartId) {
        this.songs = new ArrayList<SongEntity>();
        final ArrayList<SongEntity> opened = songs;
        new Thread(new Runnable() {
            public void run() {
                ArrayList<SongEntity> items = ContentRepository.loadSongs(getActivity(), chartId);
                // A list closed meanwhile leaves songs to the one opened after it.
                if(songs == opened) {
                    songs = items;
                    if(detailsShown == true) {
                        sendLoadMessage(1);
                    }
                }
            }
        }).start();
    }

    /**
     * Cancels any earlier online loader before starting a new one, so only the newest loader
     * writes songs; moreOffset starts at 1 until the first page sets it.
     */
    public void openPlaylist(VideoEntity playlist) {
        if(playlistTask != null) {
            playlistTask.setCancelled(true);
            playlistTask = null;
        }
        this.noDataView.setText("");
        detailsActive = true;
        moreOffset = 1;
        playlistTask = new PlaylistLoader(playlist);
        loadThread = new Thread(playlistTask);
        loadThread.start();
    }

    /**
     * Called before any loader starts, so the panel and spinner show while songs load and no
     * earlier paging type survives.
     */
    public void showDetailsLoading() {
        // Only an online playlist's loader sets the type that pages it.
        playlistType = 0;
        this.setDetailsShown(true);
        this.detailsLayout.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.noDataView.setText("");
    }

    /**
     * Cancels the online loader and swaps in a new empty songs list; that swap also makes pending
     * repository loads fail their identity check. Offset, flags and title are reset for the next
     * open.
     */
    public void hideDetails() {
        if(playlistTask != null) {
            playlistTask.setCancelled(true);
            playlistTask = null;
        }
        detailsLayout.setVisibility(View.GONE);
        songs = new ArrayList<SongEntity>();
        if(gridAdapter != null) {
            gridAdapter.setSongs(songs);
        }
        moreOffset=0;
        detailsActive = false;
        this.setDetailsShown(false);
        playlistNameView.setText("");
    }
}
