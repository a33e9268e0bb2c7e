/*
 * Shows PlaylistEntity items in grid rows built from item_gridview_playlist, reusing rows through
 * a PlaylistViewHolder stored in each row's tag. Each bind copies entity getters into the image,
 * name, author, date and count views and points the option icon at showOptions. The dialog from
 * showOptions either broadcasts a detail request built from the position and the values of
 * getOrder, getAuthor and getDescription, or passes the entity to
 * PlaylistDialogs.addSongEntryToPlaylist. setItems replaces the list and addItems appends to it,
 * and both redraw.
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
import com.music.net.AppPreferences;
import com.music.net.ImageLoader;

import java.util.ArrayList;

public class PlaylistGridAdapter extends ArrayAdapter<PlaylistEntity>
{
    /**
     * Must be non-null for getCount, and must accept add() before addItems is called, because
     * addItems appends into this same list object.
     */
    private ArrayList<PlaylistEntity> items;

    private int selectedPosition = -1;
    private String selectedId = "";
    private Context context;


    ImageLoader imageLoader;
    AppPreferences settings;

    public PlaylistGridAdapter(Context context, ArrayList<PlaylistEntity> items) {
        // Only the layout reaches the base adapter; the count and the rows come from the overrides
        // that read the items field.
        super(context, R.layout.item_gridview_playlist);
        this.context = context;
        setItems(items);
        imageLoader = new ImageLoader(context, -1);
        settings=new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<PlaylistEntity> getItems() {
        return items;
    }


    public void setItems(ArrayList<PlaylistEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<PlaylistEntity> items) {
        // Appends into the current list object, so a list the caller handed to setItems grows as
        // well. An empty argument adds nothing but still triggers a redraw.
        for(PlaylistEntity it: items) this.items.add(it);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        PlaylistViewHolder holder;

        // A missing convertView forces one inflation and the child lookups. A recycled row gives
        // back its cached holder from the tag set just below.
        if (convertView == null) {
            holder = new PlaylistViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_gridview_playlist,null);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.videoCountView = (TextView) convertView.findViewById(R.id.tv_count_video);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.img_option);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }

        final PlaylistEntity playlist = getItems().get(pos);
        String thumbnail = playlist.getPublishedDate();
        imageLoader.displayImage(thumbnail, holder.thumbnailView, true);
        holder.nameView.setText(playlist.getDescription());
        holder.authorView.setText(playlist.getTitle());
        holder.yearView.setText(playlist.getThumbnail()+"");
        // The count is concatenated into text, e.g. a count of 25 shows as "25 videos".
        holder.videoCountView.setText(playlist.getCount()+" videos");

        // The listener is set again on every bind, so a reused row's icon acts on the playlist and
        // position it now shows.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(playlist, pos);
            }
        });

        return convertView;
    }
    public void showOptions(final PlaylistEntity playlist, final int position)
    {

        // Index 2 ("Cancel") matches no case and falls straight through to dismiss.
        final CharSequence[] items = {"View Details","Add as Playlist","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(playlist.getDescription());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        Intent intent = new Intent("action.musiaaa.view.video.channelplaylist.search");
                        intent.putExtra("position", position);
                        // The extra named "type" holds getOrder() and the one named "playlistId"
                        // holds getAuthor(). A receiver reads them by these keys.
                        intent.putExtra("type", playlist.getOrder());
                        intent.putExtra("playlistId", playlist.getAuthor());
                        intent.putExtra("playlistName", playlist.getDescription());
                        context.sendBroadcast(intent);
                        break;

                    case 1:
                        // The whole entity is handed over, and the options dialog is dismissed
                        // once this call returns.
                        PlaylistDialogs.addSongEntryToPlaylist(context, playlist);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();

    }
    /**
     * Holds the child views found at inflation time, so rebinding a reused row does no lookups.
     */
    public static class PlaylistViewHolder {
        public TextView nameView;
        public TextView yearView;
        public TextView videoCountView;
        public ImageView thumbnailView;
        public ImageView optionButton;
        public TextView authorView;
    }
}
