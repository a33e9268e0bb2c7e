/*
 * Shows songs in grid cells with a cache badge and an option button, and turns menu picks into
 * broadcasts, dialogs or a share chooser. getView looks each song up through FavoriteVideoServices
 * and copies the stored source and version onto the shown entity. The version and two preference
 * flags then decide both the badge and which of two menus the option button opens. Both menus
 * share their first four entries; the cached menu adds a delete-cached-file entry, which shifts
 * Share and Cancel down by one.
 */
package com.sytarex.musictube.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoDao;
import com.sytarex.musictube.db.FavoriteVideoServices;
import com.sytarex.musictube.db.VideoCountryDao;
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.sytarex.musictube.utilitys.TimeUtils;
import com.music.net.AppPreferences;
import com.music.net.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the song grid; marks cached songs and shows an option menu per item.
 */
public class HistoryAdapter extends ArrayAdapter<SongEntity> {

	/**
	 * Held by reference; setSongs swaps it and redraws. getCount and getView read it instead of
	 * ArrayAdapter's own storage, which the two-argument super call leaves empty.
	 */
	private ArrayList<SongEntity> songs;
	/**
	 * Together with playingId, picks the row whose title is drawn in the app color; both must
	 * match.
	 */
	private int selectedPosition = -1;
	private String playingId = "", query = "";
	private boolean loading = false;
	private Context context;
	ImageLoader imageLoader;
	AppPreferences settings;
	private FavoriteVideoDao favoriteDao;
	private FavoriteVideoServices songDao;
	private VideoCountryDao videoCountryDao;
	/**
	 * Folder where cached videos are looked for; a cached song's source is rewritten to a file
	 * here named after its YouTube id.
	 */
	private File cacheDir;

	public HistoryAdapter(Context context, ArrayList<SongEntity> songs) {
		super(context, R.layout.item_gridview);
		this.context = context;
		this.setSongs(songs); 
		imageLoader = new ImageLoader(context, -1);
		this.settings = new AppPreferences(context);
		this.songDao = new FavoriteVideoServices(context);
		this.videoCountryDao = new VideoCountryDao(DatabaseManager.getDatabase(context));
		this.favoriteDao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
		this.cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/CacheVideos/");
	}

	@Override
	public int getCount() {
		return getSongs().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<SongEntity> getSongs() {
		return songs;
	}

	public void setSongs(ArrayList<SongEntity> songs) {
		this.songs = songs;
		notifyDataSetChanged();
	}

	public void setQuery(String queryString) {
		query = queryString;
		notifyDataSetChanged();
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SongViewHolder holder = null;

		// New cells look their views up once and keep them in a holder set as the tag; recycled
		// cells read the holder back, so every field below must be reset on each call.
		if (convertView == null) {
			holder = new SongViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_gridview, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_name);
			holder.viewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
			holder.author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
			holder.dislikeCount = (TextView) convertView
					.findViewById(R.id.tv_dislike_count);
			holder.year = (TextView) convertView.findViewById(R.id.tv_year);
			holder.cache = (TextView) convertView.findViewById(R.id.tv_cache);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
			holder.option = (ImageView) convertView.findViewById(R.id.img_option);

			convertView.setTag(holder);
		} else {
			holder = (SongViewHolder) convertView.getTag();
		}
		final SongEntity song = getSongs().get(pos);
		// Final copy of the index so the click listener below can capture it.
		final int position = pos;
		String url = song.getImage();
		imageLoader.displayImage(url, holder.thumbnail, true);
		// The stored record counts as a match only when its id equals this song's. Its source and
		// version then replace the entity's, and the badge check and option menu below read those
		// values.
		SongEntity playlistSong = songDao.getByYoutubeId(song
				.getYoutubeId());
		if (playlistSong.getYoutubeId().equals(song.getYoutubeId())) {
			song.setSource(playlistSong.getSource());
			song.setVersion(playlistSong.getVersion());
		}
		holder.title.setText(song.getName());
		holder.author.setText(song.getSinger());
		holder.viewCount.setText(TimeUtils.formatCount(song.getViewCount()));
		holder.likeCount.setText(TimeUtils.formatCount(song.getLikeCount()));
		holder.dislikeCount
				.setText(TimeUtils.formatCount(song.getDislikeCount()));
		// The year field is reused to show the formatted view count after a "Views: " prefix.
		holder.year.setText("Views: "+TimeUtils.formatCount(song.getViewCount()));

		if (selectedPosition == position
				&& song.getYoutubeId().equals(playingId)) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.color_app));
		} else {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.black));
		}

		// Handle display cache mark
		if (song.getVersion() > 0
				&& settings.getIsEnablePlayer() == 1
				&& (settings.getIsDown() == 1)) {
			// Reached when the version is above zero and both the player and download preferences
			// equal 1. The source is then pointed at the cached file, e.g. id abc123 gives
			// <external storage>/CacheVideos/abc123.mp4, since getAbsolutePath drops the folder's
			// trailing slash.
			holder.cache.setVisibility(View.VISIBLE);
			song.setSource(cacheDir.getAbsolutePath() + "/" + song.getYoutubeId()
					+ ".mp4");
		} else {
			// Hiding it here also clears a badge left on a recycled cell.
			holder.cache.setVisibility(View.GONE);
		}

		/**
		 * Handle click on option button
		 */
		holder.option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cached menu needs a version of exactly 1 plus both preferences at 1; every
				// other case opens the plain menu.
				if (song.getVersion() == 1
						&& settings.getIsEnablePlayer() == 1
						&& (settings.getIsDown() == 1)) {
					showCachedSongMenu(song, position);
				} else
					showSongMenu(song, position);
			}
		});

		return convertView;
	}


	/**
	 * Show dialog when click on menu button in history list
	 */
	public void showSongMenu(final SongEntity song, final int position) {
		// Before the menu is built, the song's position is refreshed from the stored record found
		// by its YouTube id.
		song.setPosition(songDao.getByYoutubeId(song.getYoutubeId())
				.getPosition());
		// Item order must match the case numbers below: Play 0, Add to Playlists 1, favorite
		// toggle 2, Delete from history 3, Share 4. Cancel at 5 has no case and only dismisses.
		// The favorite label comes from isBookmarked at the moment the menu opens.
		CharSequence[] items = { "Play", "Add to Playlists",
				songDao.isBookmarked(song.getYoutubeId()) ? "Delete from Favorite"
						: "Add to Favorite", "Delete from history", "Share",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(PlaylistDialogs.truncateTitle( song.getName()));
		builder.setCancelable(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(
							"action.musiaaa.item.listview.clicked");
					// Sends the whole current list plus the tapped index, so the receiver gets the
					// queue along with the song to start from.
					intent.putParcelableArrayListExtra("ListPlay", getSongs());
					intent.putExtra("position", position);
					context.sendBroadcast(intent);
					break;

				case 1:
					PlaylistDialogs.showPlaylistChooser(context, song,
							favoriteDao);
					break;

				case 2:
					PlaylistDialogs.showBookmarkToggleDialog(context, song);
					break;

				case 3:
					// Removal from history is done by resetting the rank to 0 and saving the song
					// through addHistory; the refresh-history action is broadcast afterwards.
					song.setRank(0);
					songDao.addHistory(song); 
					context.sendBroadcast(new Intent("action.musiaaa.refresh.history"));
					break;

				case 4:
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					// The shared text is the YouTube watch address with the song's id appended as
					// the v parameter.
					share.putExtra(Intent.EXTRA_TEXT,
							"https://www.youtube.com/watch?v="
									+ song.getYoutubeId());
					share.setType("text/plain");
					context.startActivity(Intent.createChooser(share,
							context.getResources().getText(R.string.send_to)));

					break;
				}
				// Runs after every pick, including Cancel, which matches no case.
				dialog.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * Show dialog when click on menu button in history list cached
	 */
	public void showCachedSongMenu(final SongEntity song, final int position) {
		song.setPosition(songDao.getByYoutubeId(song.getYoutubeId())
				.getPosition());
		// Same entries as the plain menu except "Delete cached file" at index 4, so Share moves to
		// 5 and Cancel to 6.
		CharSequence[] items = { "Play", "Add to Playlists",
				songDao.isBookmarked(song.getYoutubeId()) ? "Delete from Favorite"
						: "Add to Favorite", "Delete from history",
				"Delete cached file", "Share", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
		builder.setCancelable(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(
							"action.musiaaa.item.listview.clicked");
					intent.putParcelableArrayListExtra("ListPlay", getSongs());
					intent.putExtra("position", position);
					context.sendBroadcast(intent);
					break;

				case 1:
					PlaylistDialogs.showPlaylistChooser(context, song,
							favoriteDao);
					break;

				case 2:
					PlaylistDialogs.showBookmarkToggleDialog(context, song);
					break;

				case 3:
					song.setRank(0);
					songDao.addHistory(song);
					context.sendBroadcast(new Intent("action.musiaaa.refresh.history"));
					break;

				case 4:
					// The song is wrapped in a one-element list because the remove-file action
					// carries a list under "listRemove".
					ArrayList<SongEntity> listRemove = new ArrayList<SongEntity>();
					listRemove.add(song);
					Intent intentRemove = new Intent("action.musiaaa.remove.file");
					intentRemove.putParcelableArrayListExtra("listRemove",
							listRemove);
					context.sendBroadcast(intentRemove);
					break;

				case 5:
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_TEXT,
							"https://www.youtube.com/watch?v="
									+ song.getYoutubeId());
					share.setType("text/plain");
					context.startActivity(Intent.createChooser(share,
							context.getResources().getText(R.string.send_to)));

					break;
				}
				dialog.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * Caches a cell's views so getView skips findViewById on recycled cells.
	 */
	public static class SongViewHolder {
		public TextView title, year, viewCount, cache, author, likeCount, dislikeCount;
		public ImageView option, thumbnail;
	}

}
