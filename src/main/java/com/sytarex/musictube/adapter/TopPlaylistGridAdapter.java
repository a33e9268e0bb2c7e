/*
 * Shows GenreEntity items as grid rows from item_gridview_playlist, recycled through a
 * TopPlaylistViewHolder kept in each row's tag. getView fills the image, name, author, date and
 * video total from the entity and points the option icon at showOptions. That dialog either
 * broadcasts a detail request carrying the position, id and name, or passes the entity to
 * PlaylistDialogs.addVideoEntryToPlaylist. The list is held in this class's own field and replaced
 * through setItems, which redraws.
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
import com.sytarex.musictube.classr.entry.GenreEntity;
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.music.net.ImageLoader;

import java.util.ArrayList;

public class TopPlaylistGridAdapter extends ArrayAdapter<GenreEntity>
{
    /**
     * Source for getCount and getView. It must be non-null because getCount calls size() on it
     * without a check.
     */
    private ArrayList<GenreEntity> items;

    private Context context;

    ImageLoader imageLoader;

    public TopPlaylistGridAdapter(Context context, ArrayList<GenreEntity> items) {
        // Only the layout goes to the base adapter, leaving its internal list empty, so every
        // count and row comes from the overrides here.
        super(context, R.layout.item_gridview_playlist);
        this.context = context;
        setItems(items);
        imageLoader = new ImageLoader(context, -1);
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when anything before it is inserted or
        // removed.
        return position;
    }

    public ArrayList<GenreEntity> getItems() {
        return items;
    }


    public void setItems(ArrayList<GenreEntity> items) {
        // Keeps the caller's list by reference and redraws. Later changes to that list need
        // another notifyDataSetChanged to appear.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        TopPlaylistViewHolder holder;

        // Inflates and caches child views only when no row is recycled. Otherwise the holder
        // stored in the tag is reused.
        if (convertView == null) {
            holder = new TopPlaylistViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_gridview_playlist,null);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tv_view_count);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
            holder.videoCountView = (TextView) convertView.findViewById(R.id.tv_count_video);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.img_option);

            convertView.setTag(holder);
        } else {
            holder = (TopPlaylistViewHolder) convertView.getTag();
        }

        final GenreEntity playlist = getItems().get(pos);

        String thumbnail = playlist.getImage();
        imageLoader.displayImage(thumbnail, holder.thumbnailView, true);
        holder.nameView.setText(playlist.getName());
        holder.authorView.setText(playlist.getAuthor());
        holder.yearView.setText(playlist.getPublishedDate());
        // The total becomes text with a suffix, e.g. 40 shows as "40 videos".
        holder.videoCountView.setText(playlist.getTotalVideos()+" videos");

        // Set on every bind, so a recycled row's icon refers to the playlist and position it now
        // displays.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(playlist, pos);
            }
        });

        return convertView;
    }
    public void showOptions(final GenreEntity playlist, final int position)
    {

        // Index 2 ("Cancel") has no case and only dismisses.
        final CharSequence[] items = {"View Detail","Add as Playlist","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(playlist.getName());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        // Sends the same action as the detail request elsewhere for GenreEntity
                        // rows, carrying position, id and name as extras.
                        Intent intent = new Intent("action.musiaaa.view.video.channelplaylist.tab.top");
                        intent.putExtra("position", position);
                        intent.putExtra("playlistTopId", playlist.getId());
                        intent.putExtra("playlistName", playlist.getName());
                        context.sendBroadcast(intent);
                        break;

                    case 1:
                        // Passes the whole entity on, and the options dialog is dismissed after
                        // this call returns.
                        PlaylistDialogs.addVideoEntryToPlaylist(context, playlist);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();

    }
    /**
     * Keeps the child views found when a row is first inflated, so rebinding does no lookups.
     */
    public static class TopPlaylistViewHolder {
        public TextView nameView;
        public TextView viewCountView;
        public TextView yearView;
        public TextView videoCountView;
        public ImageView thumbnailView;
        public ImageView optionButton;
        public TextView authorView;
    }
}
