/*
 * Shows GenreEntity items in a grid. Rows are built from item_gridview_playlist and reused through
 * a ChannelViewHolder kept in each row's tag. getView copies the entity's image, name, author,
 * date and total into the row and points the option icon at showOptions. showOptions opens a
 * two-entry dialog whose first entry sends a broadcast with the row position, the entity id and
 * its name. The items live in this class's own field, and getCount and getView both read them
 * through getItems.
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
import com.music.net.ImageLoader;

import java.util.ArrayList;

public class ChannelGridAdapter extends ArrayAdapter<GenreEntity>
{
    /**
     * Backing list for getCount and getView. It has to be non-null once set, because getCount
     * calls size() on it with no check.
     */
    private ArrayList<GenreEntity> items;

    private Context context;

    ImageLoader imageLoader;

    public ChannelGridAdapter(Context context, ArrayList<GenreEntity> items) {
        // The base ArrayAdapter gets only the layout, not the list, so its own storage stays empty
        // and this class's overrides supply the count and the rows.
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
        // Row ids are plain positions, so a row's id shifts whenever items are inserted or removed
        // ahead of it.
        return position;
    }

    public ArrayList<GenreEntity> getItems() {
        return items;
    }


    public void setItems(ArrayList<GenreEntity> items) {
        // Keeps the caller's list by reference and redraws. Later edits the caller makes to that
        // same list appear only after another notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ChannelViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its children cached in a new holder. Otherwise the holder is read back from the tag,
        // which works only because every row built here gets that tag.
        if (convertView == null) {
            holder = new ChannelViewHolder();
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
            holder = (ChannelViewHolder) convertView.getTag();
        }

        final GenreEntity genre = getItems().get(pos);

        String thumbnail = genre.getImage();
        imageLoader.displayImage(thumbnail, holder.thumbnailView, true);
        holder.nameView.setText(genre.getName());
        holder.authorView.setText(genre.getAuthor());
        holder.yearView.setText(genre.getPublishedDate());
        // The total is concatenated into text, e.g. a total of 12 shows as "12 playlists".
        holder.videoCountView.setText(genre.getTotalVideos()+" playlists");

        // A fresh listener is set on every bind, so a recycled row's icon opens the entity and
        // position shown now, not the ones the row was first built for.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(genre, pos);
            }
        });

        return convertView;
    }
    public void showOptions(final GenreEntity genre, final int position)
    {

        // Index 1 ("Cancel") has no case, so choosing it only reaches the dismiss below.
        final CharSequence[] items = {"View Detail","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(genre.getName());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        // The position, id and name travel as extras, and any receiver is matched
                        // by this action string alone.
                        Intent intent = new Intent("action.musiaaa.view.video.channelplaylist.tab.top");
                        intent.putExtra("position", position);
                        intent.putExtra("playlistTopId", genre.getId());
                        intent.putExtra("playlistName", genre.getName());
                        context.sendBroadcast(intent);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();

    }
    /**
     * Caches each row's child views, so findViewById runs only when a row is first inflated.
     */
    public static class ChannelViewHolder {
        public TextView nameView;
        public TextView viewCountView;
        public TextView yearView;
        public TextView videoCountView;
        public ImageView thumbnailView;
        public ImageView optionButton;
        public TextView authorView;
    }
}
