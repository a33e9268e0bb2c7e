/*
 * Lists the user's playlists with a name, a video count and an option button. Option picks become
 * a detail broadcast or the delete and rename dialogs from PlaylistDialogs. Each playlist is a
 * VideoEntity whose duration field holds its number of videos. Rows are reused through a holder,
 * and the list is replaced via setPlaylists, which redraws.
 */
package com.sytarex.musictube.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytarex.musictube.R;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.music.net.util.ImageLoader;

import java.util.List;

public class MyPlaylistAdapter extends ArrayAdapter<VideoEntity> {
	
	private Context context;
	private List<VideoEntity> playlists;
	private int selectedPosition = -1, pressedPosition = -1;
	ImageLoader imageLoader;
	MyPlaylistDao playlistDao;
	
	public MyPlaylistAdapter(Context context, List<VideoEntity> playlists) {
		super(context, R.layout.items_listview_myplaylist);
		this.context = context;
		this.setPlaylists(playlists);
		imageLoader = new ImageLoader(context, -1);
		// One DAO serves the whole adapter and is handed to the delete and rename dialogs.
		this.playlistDao = new MyPlaylistDao(DatabaseManager.getDatabase(context));
	}

	@Override
	public int getCount() {
		return getPlaylists().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlaylistViewHolder holder = null;
		
		if (convertView == null) {
			holder = new PlaylistViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_listview_myplaylist, null);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.videoCount = (TextView) convertView.findViewById(R.id.tvNumberVideo);
			holder.bookmark = (ImageView) convertView.findViewById(R.id.bt_bookmark);
			
			convertView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) convertView.getTag();
		}
		final VideoEntity playlist = getPlaylists().get(position);
		// Duration is read as the video count: only values above 1 get "Videos", so 3 shows "3
		// Videos" while 1 and 0 show "1 Video" and "0 Video".
		int videoCount = playlist.getDuration();
		if (videoCount>1) {
			holder.videoCount.setText(videoCount+" Videos");
		} else
			holder.videoCount.setText(videoCount+" Video");
		holder.name.setText(playlist.getName());
		holder.name.setTextColor(context.getResources().getColor(R.color.black));
		// Background and listener are set on every call so a recycled row's button opens the menu
		// for the playlist now at this position.
		holder.bookmark.setBackgroundResource(R.drawable.selector_item_option);
		holder.bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlaylistMenu(playlist ,position);
			}
		});
		return convertView;
	}

	public List<VideoEntity> getPlaylists() {
		return playlists;
	}

	public void setPlaylists(List<VideoEntity> playlists) {
		this.playlists = playlists;
		notifyDataSetChanged();
	}

	public void showPlaylistMenu(final VideoEntity playlist, final int position) {
		// Indexes match the cases below: 0 details, 1 delete, 2 rename. Cancel at 3 matches no
		// case and only dismisses.
		CharSequence[] items = { "View Details", "Delete", "Rename", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(PlaylistDialogs.truncateTitle(playlist.getName()));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The receiver of this action gets the row index, the playlist id under
					// "myPlaylistId" and the playlist name.
					Intent intent = new Intent("action.musiaaa.view.video.channelplaylist");
					intent.putExtra("position", position);
					intent.putExtra("myPlaylistId", playlist.getId());
					intent.putExtra("playlistName", playlist.getName());
					context.sendBroadcast(intent);
					break;

				case 1:
					// Deletion is handed to PlaylistDialogs.confirmDeletePlaylist together with
					// the DAO; this adapter's list is not changed here.
					PlaylistDialogs.confirmDeletePlaylist(context, playlistDao, playlist);
					break;

				case 2:
					PlaylistDialogs.showRenamePlaylistDialog(context, playlist,
							playlistDao);
					break;

				}
				dialog.dismiss();
			}
		});

		builder.show();
	}
	
	/**
	 * Holds a row's views on its tag so getView skips the lookups on recycled rows.
	 */
	public static class PlaylistViewHolder {
		public TextView name, videoCount;
		public ImageView bookmark;
	}
}
