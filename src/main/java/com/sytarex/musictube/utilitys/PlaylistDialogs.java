package com.sytarex.musictube.utilitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.music.net.AppPreferences;
import com.sytarex.musictube.classr.entry.GenreEntity;
import com.sytarex.musictube.classr.entry.IdNameEntity;
import com.sytarex.musictube.classr.entry.PlaylistEntity;
import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.FavoriteVideoDao;
import com.sytarex.musictube.db.FavoriteVideoServices;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.db.SongAndPlaylistDao;

import java.util.ArrayList;

/**
 * The small dialogs of the playlist and favourite menus. Each writes through the DAOs and then sends
 * the broadcasts the tabs and the badges listen for ("refesh.my.playlist" is spelt as the receivers
 * spell it). A playlist row keeps its fields in VideoEntity as MyPlaylistDao describes.
 */
public class PlaylistDialogs {

	private interface NameListener {
		void onName(String name);
	}

	public static String truncateTitle(String title) {
		if (title == null || title.length() <= 30) {
			return title;
		}
		return title.substring(0, 30) + "...";
	}

	/**
	 * Lists the user playlists, Quick list included. The song also gets a FavoriteVideo row,
	 * because a local playlist is read by joining FavoriteVideo with SongAndPlaylist.
	 */
	public static void showPlaylistChooser(final Context context, final SongEntity song,
			final FavoriteVideoDao songDao) {
		// The player hands over an empty song when nothing is playing.
		if (TextUtils.isEmpty(song.getYoutubeId())) {
			return;
		}
		final MyPlaylistDao playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(context));
		final ArrayList<VideoEntity> playlists = playlistDao.getUserPlaylists();
		CharSequence[] names = new CharSequence[playlists.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = playlists.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Add to Playlists");
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				VideoEntity playlist = playlists.get(which);
				SongAndPlaylistDao pairDao = new SongAndPlaylistDao(DatabaseManager.getDatabase(context));
				if (pairDao.exists(playlist.getId(), song.getYoutubeId())) {
					Toast.makeText(context, "This video is already in " + playlist.getName(), Toast.LENGTH_SHORT).show();
				} else {
					songDao.insert(song);
					pairDao.insert(new IdNameEntity(playlist.getId(), song.getYoutubeId()));
					playlist.setDuration(playlist.getDuration() + 1);
					playlistDao.updateCountVideo(playlist);
					Toast.makeText(context, "Added to " + playlist.getName(), Toast.LENGTH_SHORT).show();
					context.sendBroadcast(new Intent("action.musiaaa.add.playlist"));
					context.sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * The song carries its stored isBookmark value in position (the menus copy it there, the
	 * players pass the stored row).
	 */
	public static void showBookmarkToggleDialog(Context context, SongEntity song) {
		if (song.getPosition() > 0) {
			song.setPosition(0);
			new FavoriteVideoServices(context).updateBookmark(song);
			Toast.makeText(context, "Removed from Favorite", Toast.LENGTH_SHORT).show();
			context.sendBroadcast(new Intent("action.musiaaa.remove.bookmark"));
		} else {
			showSaveBookmarkDialog(context, song);
		}
	}

	/**
	 * The next bookmark counter becomes the position, so the newest favourite sorts first. An
	 * existing row gets only its isBookmark changed.
	 */
	public static void showSaveBookmarkDialog(Context context, SongEntity song) {
		AppPreferences prefs = new AppPreferences(context);
		song.setPosition(prefs.getCountBookmark());
		prefs.setCountBookmark(prefs.getCountBookmark() + 1);
		FavoriteVideoDao dao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
		if (dao.insert(song) == -1) {
			dao.updateBookmark(song);
		}
		Toast.makeText(context, "Added to Favorite", Toast.LENGTH_SHORT).show();
		context.sendBroadcast(new Intent("action.musiaaa.add.bookmark"));
	}

	public static void showCreatePlaylistDialog(final Context context, final MyPlaylistDao playlistDao) {
		showNamePrompt(context, "New Playlist", "", playlistDao, new NameListener() {
			public void onName(String name) {
				savePlaylist(context, playlistDao, new VideoEntity(0, name, "", "", 0, 0, 0, 0));
			}
		});
	}

	public static void showRenamePlaylistDialog(final Context context, final VideoEntity playlist,
			final MyPlaylistDao playlistDao) {
		showNamePrompt(context, "Rename Playlist", playlist.getName(), playlistDao, new NameListener() {
			public void onName(String name) {
				playlist.setName(name);
				playlistDao.updateDetails(playlist);
				context.sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));
			}
		});
	}

	/**
	 * deleteById also removes the playlist's SongAndPlaylist rows.
	 */
	public static void confirmDeletePlaylist(final Context context, final MyPlaylistDao playlistDao,
			final VideoEntity playlist) {
		new AlertDialog.Builder(context)
				.setTitle(truncateTitle(playlist.getName()))
				.setMessage("Delete this playlist?")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						playlistDao.deleteById(playlist.getId());
						context.sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));
						context.sendBroadcast(new Intent("action.musiaaa.remove.playlist"));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * The playlist id travels in favoriteCount, set from SongAndPlaylist.playlistId when the
	 * playlist's songs are read.
	 */
	public static void confirmRemoveFromPlaylist(final Context context, final SongEntity song) {
		new AlertDialog.Builder(context)
				.setTitle(truncateTitle(song.getName()))
				.setMessage("Delete this video from the playlist?")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new SongAndPlaylistDao(DatabaseManager.getDatabase(context))
								.delete(new IdNameEntity(song.getFavoriteCount(), song.getYoutubeId()));
						MyPlaylistDao playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(context));
						VideoEntity playlist = playlistDao.getById(song.getFavoriteCount());
						playlist.setDuration(playlist.getDuration() - 1);
						playlistDao.updateCountVideo(playlist);
						context.sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * A YouTube playlist (order 2) or channel (order 3) found by search: the title, thumbnail URL,
	 * playlist or uploads id, video count and type go into Name, Image, playlistId, countVideo and
	 * isType, which the Playlist tab reads to load it again from YouTube.
	 */
	public static void addSongEntryToPlaylist(Context context, PlaylistEntity playlist) {
		MyPlaylistDao playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(context));
		if (playlistDao.existsByName(playlist.getDescription())) {
			Toast.makeText(context, "This list is already in Playlist", Toast.LENGTH_SHORT).show();
		} else {
			savePlaylist(context, playlistDao, new VideoEntity(0, playlist.getDescription(),
					playlist.getPublishedDate(), playlist.getAuthor(), playlist.getCount(), playlist.getOrder(), 0, 0));
		}
	}

	/**
	 * A Top-tab playlist, stored as TopFragment saves an opened one (its id as TopId), without the
	 * songs: they are fetched from the server when it is opened.
	 */
	public static void addVideoEntryToPlaylist(Context context, GenreEntity playlist) {
		MyPlaylistDao playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(context));
		if (playlistDao.existsByNameAndTopId(playlist.getName(), playlist.getId())) {
			Toast.makeText(context, "This list is already in Playlist", Toast.LENGTH_SHORT).show();
		} else {
			savePlaylist(context, playlistDao, new VideoEntity(0, playlist.getName(), "", "",
					playlist.getTotalVideos(), 0, playlist.getId(), 0));
		}
	}

	public static void showLoadErrorDialog(Context context) {
		// The fragment may already be detached, or its activity finishing.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Error")
				.setMessage("Could not load data. Please check your network connection and try again.")
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * The new row takes the playlist counter as its Id, and the counter moves on.
	 */
	private static void savePlaylist(Context context, MyPlaylistDao playlistDao, VideoEntity playlist) {
		AppPreferences prefs = new AppPreferences(context);
		playlist.setId(prefs.getCountPlaylistId());
		playlistDao.insert(playlist);
		prefs.setCountPlaylistId(prefs.getCountPlaylistId() + 1);
		Toast.makeText(context, "This playlist added as : " + playlist.getName(), Toast.LENGTH_SHORT).show();
		context.sendBroadcast(new Intent("action.musiaaa.add.playlist"));
		context.sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));
	}

	/**
	 * Asks for a playlist name. An empty name, or one a playlist already has, is refused.
	 */
	private static void showNamePrompt(final Context context, String title, String text,
			final MyPlaylistDao playlistDao, final NameListener listener) {
		final EditText input = new EditText(context);
		input.setSingleLine();
		input.setText(text);
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							Toast.makeText(context, "Please enter a playlist name", Toast.LENGTH_SHORT).show();
						} else if (playlistDao.existsByName(name)) {
							Toast.makeText(context, "A playlist with this name already exists", Toast.LENGTH_SHORT).show();
						} else {
							listener.onName(name);
						}
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
