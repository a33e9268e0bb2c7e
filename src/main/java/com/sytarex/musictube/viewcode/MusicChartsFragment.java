/*
 * Shows four grids of chart categories (charts, artists, albums, genres) read from a local store,
 * and fills that store from ContentRepository on a background thread when it is empty. Tapping a
 * category item makes it selectedChannel, opens the details pane and loads that channel's songs on
 * a SongLoader thread. Worker results come back through notifyHandler to handler: 0 fills the
 * category grids and 1 shows the songs. The add/remove button saves or deletes a playlist keyed by
 * the selected channel's name and id. A broadcast receiver keeps that button and the song adapter
 * in step with playlist and download events.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytarex.musictube.ExpandGridView;
import com.sytarex.musictube.R;
import com.sytarex.musictube.adapter.ChannelAdapter;
import com.sytarex.musictube.adapter.VideoAdapter;
import com.sytarex.musictube.classr.entry.ChartEntity;
import com.sytarex.musictube.classr.entry.ContentRepository;
import com.sytarex.musictube.classr.entry.IdNameEntity;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.db.PlaylistServices;
import com.sytarex.musictube.db.SongAndPlaylistBatchSaver;
import com.music.net.AppPreferences;
import com.music.net.AppUtils;

import java.util.ArrayList;

public class MusicChartsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ScrollView scrollView;
	private ExpandGridView chartGrid, artistGrid, albumGrid, genreGrid;
	private LinearLayout rootChannelView, loadMoreLayout;
	private ProgressBar rootProgress, detailsProgress;
	private RelativeLayout detailsLayout;
	private TextView noDataText, detailsNoDataText, detailsNameText;
	private Button backButton, addPlaylistButton;
	private GridView detailsGrid;

	private VideoAdapter songAdapter;
	private ChannelAdapter channelAdapter;
	private PlaylistServices chartDao;
	private MyPlaylistDao playlistDao;
	private SongAndPlaylistBatchSaver playlistSongStore;
	private AppPreferences prefs;

	/**
	 * Category codes passed to chartDao.getItems to choose which stored rows a grid shows.
	 */
	private int typeChart 		= 0;
	private int typeFeatured 	= 1;
	private int typeArtist 		= 2;
	private int typeAlbum 		= 3;
	private int typeGenre 		= 4;

	/**
	 * Base column counts read from resources in initContent; updateColumns adds to them in
	 * landscape.
	 */
	private int columnCount = 0;
	private int imageColumnCount = 0;
	private boolean initialized = false;
	/**
	 * Set true by prepareLoading when a channel starts loading and false by clearDetails.
	 */
	public boolean loading = false;

	/**
	 * Replaced by the fetch thread and read by handler, which only uses its size; the grids
	 * themselves are read back from chartDao.
	 */
	private ArrayList<ChartEntity> topCharts = new ArrayList<>();
	private ArrayList<ChartEntity> chartList = new ArrayList<>();
	private ArrayList<ChartEntity> artistList = new ArrayList<>();
	private ArrayList<ChartEntity> albumList = new ArrayList<>();
	private ArrayList<ChartEntity> genreList = new ArrayList<>();

	/**
	 * Replaced with a new list on each load rather than cleared, so a list already handed to an
	 * adapter or broadcast is left as it was.
	 */
	private ArrayList<SongEntity> songs = new ArrayList<>();
	/**
	 * Starts as a new entity rather than null, so prepareLoading and the receiver can call getName
	 * and getId before any item is tapped.
	 */
	private ChartEntity selectedChannel = new ChartEntity();
	private VideoEntity selectedPlaylist = new VideoEntity();
	/**
	 * The newest loader; loadSongs, clearDetails and onDestroy flag it cancelled before dropping
	 * it, so an older loader can't post results.
	 */
	private SongLoader loadTask;
	Thread loadThread;

	public static MusicChartsFragment newInstance() {
		return new MusicChartsFragment();
	}
	@Override protected int getLayoutId() {
		return R.layout.fragment_oldfix_channels;
	}
	/**
	 * The receiver is registered first, then views are bound; all later steps need the bound
	 * views.
	 */
	@Override protected void initContent(View view) {

		// Receiver
		registerPlaylistReceiver();
		bindViews(view);

		columnCount = getActivity().getResources().getInteger(R.integer.number_gridview);
		imageColumnCount = getActivity().getResources().getInteger(R.integer.number_gridview_image);

		prefs = new AppPreferences(getActivity());
		chartDao = new PlaylistServices(getActivity());
		playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(getActivity()));
		playlistSongStore = new SongAndPlaylistBatchSaver(getActivity());

		// With stored rows the grids fill at once on the UI thread; otherwise the progress bar
		// stays up until handler gets message 0.
		if(chartDao.hasItems()){

			rootChannelView.setVisibility(View.VISIBLE);
			rootProgress.setVisibility(View.GONE);

			showCharts();
			showArtists();
			showAlbums();
			showGenres();

		}else {
			loadTopCharts();
		}

		initialized = true;
		// Needs the grids from bindViews and the column counts read above, so it must stay last.
		updateColumns();
	}

	/**
	 * Loads charts off the UI thread, stores them, then posts message 0 to handler.
	 */
	private void loadTopCharts() {

		rootProgress.setVisibility(View.VISIBLE);
		topCharts = new ArrayList<>();

		new Thread(new Runnable() {
			@Override
			public void run() {

				topCharts = ContentRepository.loadCharts();

				// Stored before notifying because the show methods read from chartDao, not from
				// topCharts.
				chartDao.insertAll(topCharts);
				notifyHandler(0);

			}
		}).start();

	}

	/**
	 * Looks up every view and hides the root list, the details pane and its progress bar until
	 * data arrives.
	 */
	private void bindViews(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);

		chartGrid = (ExpandGridView) view.findViewById(R.id.exGridviewChart);
		chartGrid.setExpanded(true);

		artistGrid = (ExpandGridView) view.findViewById(R.id.exGridviewArtist);
		artistGrid.setExpanded(true);

		albumGrid = (ExpandGridView) view.findViewById(R.id.exGridviewAlbum);
		albumGrid.setExpanded(true);

		genreGrid = (ExpandGridView) view.findViewById(R.id.exGridviewGenres);
		genreGrid.setExpanded(true);

		// All four category grids and detailsGrid share this fragment as listener; onItemClick
		// tells them apart by view id.
		genreGrid.setOnItemClickListener(this);
		albumGrid.setOnItemClickListener(this);
		artistGrid.setOnItemClickListener(this);
		chartGrid.setOnItemClickListener(this);

		rootProgress = (ProgressBar) view.findViewById(R.id.progress_root_channel);
		rootChannelView = (LinearLayout) view.findViewById(R.id.root_channel_view);
		rootChannelView.setVisibility(View.GONE);

		detailsLayout = (RelativeLayout) view.findViewById(R.id.layout_details);
		detailsLayout.setVisibility(View.GONE);

		backButton = (Button) view.findViewById(R.id.bt_back);
		backButton.setOnClickListener(this);

		addPlaylistButton = (Button) view.findViewById(R.id.bt_add_localplaylist);
		addPlaylistButton.setOnClickListener(this);

		detailsNoDataText = (TextView) view.findViewById(R.id.tv_nodata_details);
		detailsNoDataText.setText("");

		detailsNameText = (TextView) view.findViewById(R.id.tv_name_details);
		detailsNameText.setText("");
		// A marquee ellipsis only scrolls while the TextView is selected.
		detailsNameText.setSelected(true);
		detailsNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		noDataText = (TextView)view.findViewById(R.id.tv_nodata);
		noDataText.setText("");

		detailsGrid = (GridView) view.findViewById(R.id.gridview_details);
		detailsGrid.setOnItemClickListener(this);
		detailsGrid.setFastScrollEnabled(true);

		detailsProgress = (ProgressBar) view.findViewById(R.id.progressBar_details);
		detailsProgress.setVisibility(View.GONE);

		loadMoreLayout = (LinearLayout) view.findViewById(R.id.layout_load_more_result);
		loadMoreLayout.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.bt_back:
				clearDetails();
				break;
			case R.id.bt_add_localplaylist:

				// Acts only while the details pane is open: with no saved playlist for this
				// channel's name and id it saves one, otherwise it deletes the saved one.
				if(detailsLayout.getVisibility() == View.VISIBLE){

					if(!playlistDao.existsByNameAndChanId(selectedChannel.getName(), selectedChannel.getId())){
						savePlaylist(songs);
					}

					else {
						// The saved entry is looked up first because deletion goes by its own id.
						selectedPlaylist = playlistDao.getByNameAndChanId(selectedChannel.getName(), selectedChannel.getId());
						playlistDao.deleteById(selectedPlaylist.getId());
						Toast.makeText(getActivity(), "Remove Playlist "+selectedChannel.getName()+" from Playlist" , Toast.LENGTH_SHORT).show();
						addPlaylistButton.setText("Add as Playlist");
						// This refresh action also reaches this fragment's own receiver, which
						// resets the button label from the database.
						getActivity().sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));
						getActivity().sendBroadcast(new Intent("action.musiaaa.remove.playlist"));
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * ACTION_TIME_TICK is in the filter, but onReceive has no branch for it, so ticks do nothing.
	 */
	private void registerPlaylistReceiver() {
		final IntentFilter playlistFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

		playlistFilter.addAction("action.musiaaa.refesh.my.playlist");
		playlistFilter.addAction("action.musiaaa.download.video.success");
		playlistFilter.addAction("action.musiaaa.remove.file");

		// Paired with the unregisterReceiver call in onDestroy.
		AppUtils.registerOwnReceiver(getActivity(), playlistReceiver, playlistFilter);
	}

	@Override
	public void onDestroy() {

		// Cancels a pending loader so it can't post message 1 after teardown.
		if(loadTask != null) {
			loadTask.setCancelled(true);
			loadTask = null;
		}
		// unregisterReceiver throws if the receiver is not registered; the exception is logged and
		// teardown goes on.
		try {
			getActivity().unregisterReceiver(playlistReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}

		super.onDestroy();
	}

	public void setLoading(boolean value) { loading = value; }

	/**
	 * Callers set selectedChannel first, since prepareLoading reads it for the button label. If
	 * channel A is tapped and then B, A's loader is flagged cancelled and drops its result even if
	 * it finishes last, so only B's songs are shown.
	 */
	private void loadSongs(int channel) {

		prepareLoading();
		// Cleared so the previous channel's songs are not kept while the new ones load.
		songs = new ArrayList<>();

		if(loadTask != null) {
			loadTask.setCancelled(true);
			loadTask = null;
		}
		loadTask = new SongLoader(channel);
		loadThread = new Thread(loadTask);
		loadThread.start();

	}

	private class SongLoader implements Runnable {

		private int channelId = -1;
		/**
		 * Set from the UI thread and read by the worker once loading returns.
		 */
		public boolean cancelled = false;

		public SongLoader(int channel) {
			channelId = channel;
		}
		public void setCancelled(boolean value) {
			cancelled = value;
		}
		@Override
		public void run() {

			// Runs on the worker thread; the result goes to songs only if this loader is still
			// current.
			ArrayList<SongEntity> loaded = ContentRepository.loadSongs(getActivity(), channelId);
			// Cancelling does not interrupt loadSongs, but a cancelled loader leaves songs to the
			// channel opened after it and never posts showSongs.
			if(!cancelled) {
				songs = loaded;
				notifyHandler(1);
			}
		}
	}

	/**
	 * Reads the int under "message1": 0 ends the chart fetch, 1 shows loaded songs, and any other
	 * value is ignored.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			int n = msg.getData().getInt("message1");

			if( n == 0){

				rootProgress.setVisibility(View.GONE);
				// Decides "No data" from what the fetch returned this time, although the grids are
				// filled from the stored rows.
				if(topCharts.size() > 0){

					rootChannelView.setVisibility(View.VISIBLE);

					// If filling a grid throws, the error is logged and the no-data text is still
					// cleared below.
					try {
						showCharts();
						showArtists();
						showAlbums();
						showGenres();
					}catch (Exception e){
						e.printStackTrace();
					}

					noDataText.setText("");
				}else {
					noDataText.setText("No data");
				}
			}
			else if(n == 1) {
				showSongs();
			}
		}
	};

	/**
	 * The thread at once posts all its work back to the UI thread, so the database calls run
	 * there. Each song becomes a link between the current playlist counter and the song's YouTube
	 * id; the playlist row gets that same id, then the counter goes up. For example, with counter
	 * 5 and three songs it saves three links under 5, inserts playlist 5 with a count of 3, and
	 * the counter becomes 6.
	 */
	private void savePlaylist(final ArrayList<SongEntity> selected) {

		final ArrayList<IdNameEntity> items = new ArrayList<>();

		new Thread(new Runnable() {
			@Override
			public void run() {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						for (SongEntity playItem : selected) {
							items.add(new IdNameEntity(prefs.getCountPlaylistId(), playItem.getYoutubeId()));
						}

						// Checked again here because two quick taps queue two runs; the second run
						// finds the row the first inserted.
						if(!playlistDao.existsByNameAndChanId(selectedChannel.getName(), selectedChannel.getId())){

							playlistSongStore.saveAll(items);
							playlistDao.insert(new VideoEntity(prefs.getCountPlaylistId(), selectedChannel.getName(), "", "", songs.size(),
									0, 0, selectedChannel.getId()));

							// Incremented only after both inserts, so the next playlist gets a new
							// id.
							prefs.setCountPlaylistId(prefs.getCountPlaylistId() + 1);

							Toast.makeText(getActivity(), "This playlist added as : " + selectedChannel.getName() , Toast.LENGTH_SHORT).show();
							addPlaylistButton.setText("Remove Playlist");
							getActivity().sendBroadcast(new Intent("action.musiaaa.add.playlist"));
							getActivity().sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));

						}else {
							Toast.makeText(getActivity(), "This list is exits on Playlist" , Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * The button stays disabled until showSongs finds at least one song; its label shows whether
	 * this channel is already saved.
	 */
	public void prepareLoading(){

		setLoading(true);
		addPlaylistButton.setEnabled(false);
		detailsLayout.setVisibility(View.VISIBLE);
		detailsProgress.setVisibility(View.VISIBLE);
		detailsNoDataText.setText("");

		if(!playlistDao.existsByNameAndChanId(selectedChannel.getName(), selectedChannel.getId())){
			addPlaylistButton.setText("Add as Playlist");
		}else {
			addPlaylistButton.setText("Remove Playlist");
		}

	}

	/**
	 * Back action: cancels any loader, hides the pane and gives the grid a fresh adapter over a
	 * new empty list.
	 */
	public void clearDetails(){

		if(loadTask != null) {
			loadTask.setCancelled(true);
			loadTask = null;
		}

		detailsLayout.setVisibility(View.GONE);
		songs = new ArrayList<>();
		songAdapter =  new VideoAdapter(getActivity(), songs);
		detailsGrid.setAdapter(songAdapter);
		songAdapter.notifyDataSetChanged();
		setLoading(false);
		detailsNameText.setText("");

	}

	private BroadcastReceiver playlistReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String a = intent.getAction();

			if("action.musiaaa.download.video.success".equals(a)) {

				// Forwarded only while the details grid is shown and an adapter exists;
				// songAdapter stays null until showSongs or clearDetails first sets it.
				String youtubeId = intent.getStringExtra("youtubeId");

				if(detailsGrid.getVisibility() == View.VISIBLE){
					if(songAdapter != null){
						songAdapter.setFilter(youtubeId);
					}
				}

			} else if ("action.musiaaa.refesh.my.playlist".equals(a)) {

				// Resets the label from the database, since the playlist may have been added or
				// removed elsewhere.
				if(!playlistDao.existsByNameAndChanId(selectedChannel.getName(), selectedChannel.getId())){
					addPlaylistButton.setText("Add as Playlist");
				}else {
					addPlaylistButton.setText("Remove Playlist");
				}

			}else if("action.musiaaa.remove.file".equals(a)){

				// Gives the adapter the current songs list again.
				if(detailsGrid.getVisibility() == View.VISIBLE){
					if(songAdapter != null){
						songAdapter.setSongs(songs);
					}
				}

			}

		}
	};

	/**
	 * Called from worker threads to hand results to handler; what must be 0 or 1 to have any
	 * effect.
	 */
	public void notifyHandler(int what){
		// Wraps the code in a Bundle under "message1", the key handler reads.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message1", what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Runs on handler. An empty result shows "No data" and leaves the button disabled and the
	 * grid's previous adapter in place.
	 */
	private void showSongs(){

		detailsProgress.setVisibility(View.GONE);

		if(songs.size() > 0) {

			addPlaylistButton.setEnabled(true);
			songAdapter = new VideoAdapter(getActivity(), songs);
			detailsGrid.setAdapter(songAdapter);
			songAdapter.notifyDataSetChanged();

		}else {
			detailsNoDataText.setText("No data");
		}
	}

	/**
	 * Each show method keeps its list in a field so onItemClick can map a tapped position to its
	 * entity. channelAdapter is overwritten each time and ends up holding the genre adapter.
	 */
	private void showCharts() {

		chartList = chartDao.getItems(typeChart);

		channelAdapter = new ChannelAdapter(getActivity(), chartList);
		chartGrid.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();

	}

	private void showArtists() {

		artistList = chartDao.getItems(typeArtist);

		channelAdapter = new ChannelAdapter(getActivity(), artistList);
		artistGrid.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();

	}

	private void showAlbums() {

		albumList = chartDao.getItems(typeAlbum);

		channelAdapter = new ChannelAdapter(getActivity(), albumList);
		albumGrid.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();

	}

	private void showGenres() {

		genreList = chartDao.getItems(typeGenre);

		channelAdapter = new ChannelAdapter(getActivity(), genreList);
		genreGrid.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();

	}

	/**
	 * A tap in the details grid broadcasts the whole song list and the tapped position. A tap on a
	 * category grid shows the item's name, makes it selectedChannel and loads its songs, in that
	 * order.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

		Intent intent = null;

		switch (adapterView.getId()){
			case R.id.gridview_details:
				intent = new Intent("action.musiaaa.item.listview.clicked");
				intent.putParcelableArrayListExtra("ListPlay", songs);
				intent.putExtra("position", position);
				getActivity().sendBroadcast(intent);

				break;
			case R.id.exGridviewChart:

				detailsNameText.setText("" + chartList.get(position).getName());
				selectedChannel = chartList.get(position);
				loadSongs(chartList.get(position).getId());

				break;
			case R.id.exGridviewGenres:

				detailsNameText.setText("" + genreList.get(position).getName());
				selectedChannel = genreList.get(position);
				loadSongs(genreList.get(position).getId());

				break;
			case R.id.exGridviewAlbum:

				detailsNameText.setText("" + albumList.get(position).getName());
				selectedChannel = albumList.get(position);
				loadSongs(albumList.get(position).getId());

				break;
			case R.id.exGridviewArtist:

				detailsNameText.setText("" + artistList.get(position).getName());
				selectedChannel = artistList.get(position);
				loadSongs(artistList.get(position).getId());

				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateColumns();
	}

	/**
	 * Landscape adds one column to the song grid and two to each category grid; with
	 * imageColumnCount 3 the category grids show 5 columns in landscape and 3 in portrait.
	 */
	private void updateColumns() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			detailsGrid.setNumColumns(columnCount + 1);
			chartGrid.setNumColumns(imageColumnCount + 2);
			artistGrid.setNumColumns(imageColumnCount + 2);
			albumGrid.setNumColumns(imageColumnCount + 2 );
			genreGrid.setNumColumns(imageColumnCount + 2 );
		}else {
			detailsGrid.setNumColumns(columnCount);
			chartGrid.setNumColumns(imageColumnCount);
			artistGrid.setNumColumns(imageColumnCount);
			albumGrid.setNumColumns(imageColumnCount);
			genreGrid.setNumColumns(imageColumnCount);
		}
	}
}
