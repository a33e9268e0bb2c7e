/*
 * Shows playlists in a grid, one row per PlaylistEntity with a thumbnail, several text fields and
 * an options button. getView binds a row and wires the button to showOptions. That dialog either
 * broadcasts an intent asking another component to open the playlist's details, or passes the
 * playlist to PlaylistDialogs to be added. The held list is read directly by getCount and getView.
 * setPlaylists replaces it and addPlaylists appends to it, and each is followed by
 * notifyDataSetChanged.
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
import com.sytarex.musictube.classr.entry.PlaylistEntity;
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.sytarex.musictube.utilitys.TimeUtils;
import com.music.net.AppPreferences;
import com.music.net.ImageLoader;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter<PlaylistEntity> {
    private Context context;
    private ArrayList<PlaylistEntity> playlists;
    private int selectedPosition = -1;
    private String selectedId = "";
    ImageLoader imageLoader;
    AppPreferences settings;

    public PlaylistAdapter(Context context, ArrayList<PlaylistEntity> playlistEntities) {
        // Only the layout id reaches ArrayAdapter, so its internal list stays empty, which is why
        // getCount counts the playlists field instead.
        super(context, R.layout.item_gridview_playlist);
        this.context = context;
        setPlaylists(playlistEntities);
        imageLoader = new ImageLoader(context, -1);
        this.settings = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return getPlaylists().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public ArrayList<PlaylistEntity> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistEntity> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    /**
     * Adds to the existing list object in place, so that list must be mutable. An empty argument
     * still triggers one redraw.
     */
    public void addPlaylists(ArrayList<PlaylistEntity> playlists){
        for (PlaylistEntity playlist: playlists) {
            this.playlists.add(playlist);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated only when no recycled view is offered. Its seven child views are
        // looked up once and kept in the ViewHolder tag.
        if (view == null) {
            vh = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_gridview_playlist, null);
            vh.nameView = (TextView) view.findViewById(R.id.tv_name);
            vh.viewCountView = (TextView) view.findViewById(R.id.tv_view_count);
            vh.authorView = (TextView) view.findViewById(R.id.tv_author);
            vh.yearView = (TextView) view.findViewById(R.id.tv_year);
            vh.videoCountView = (TextView) view.findViewById(R.id.tv_count_video);
            vh.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
            vh.optionView = (ImageView) view.findViewById(R.id.img_option);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final PlaylistEntity playlist = getPlaylists().get(position);
        String stringURL = playlist.getPublishedDate();
        imageLoader.displayImage(stringURL, vh.thumbnailView, true);
        vh.nameView.setText(playlist.getDescription());
        vh.authorView.setText(playlist.getTitle());
        vh.viewCountView.setText("View : "+ TimeUtils.formatCount(playlist.getTotalVideos()));
        vh.yearView.setText(playlist.getThumbnail());
        // The count is concatenated as is; for example, 12 gives "12 videos".
        vh.videoCountView.setText(playlist.getCount()+" videos");

        // A new listener is set on every bind, so the button of a recycled row opens the menu for
        // the playlist now at this position, not the one it showed before.
        vh.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(playlist, position);
            }
        });
        return view;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView viewCountView;
        public TextView authorView;
        public TextView yearView;
        public TextView videoCountView;
        public ImageView thumbnailView;
        public ImageView optionView;
    }

    /**
     * Choice indexes follow the array order: 0 opens details, 1 adds the playlist, and 2 (Cancel)
     * matches no case. Every choice, Cancel included, ends with dismiss.
     */
    public void showOptions(final PlaylistEntity playlist, final int position){
        CharSequence[] items = new CharSequence[]{
                "View Details","Add as Playlist","Cancel"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(playlist.getDescription());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        // Opening details is left to whichever receiver listens for this action.
                        // It gets the position, type, playlistId and playlistName extras, so these
                        // keys must stay in step with that receiver.
                        Intent i = new Intent("action.musiaaa.view.video.channelplaylist.search");
                        i.putExtra("position", position);
                        i.putExtra("type",playlist.getOrder());
                        i.putExtra("playlistId", playlist.getAuthor());
                        i.putExtra("playlistName", playlist.getDescription());
                        context.sendBroadcast(i);
                    }
                    break;
                    case 1:
                        PlaylistDialogs.addSongEntryToPlaylist(context,playlist);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
