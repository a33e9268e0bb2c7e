/*
 * Binds a list of SongEntity rows to grid item views and offers per-row option dialogs. getView
 * fills each row from its entity, merges source and version from the matching FavoriteVideo row,
 * highlights the row chosen by setSelected, and marks rows that have a cached file when
 * preferences allow it. The option button opens one of two dialogs, whose choices broadcast play
 * or remove intents, open playlist or bookmark dialogs, or start a share chooser. The songs are
 * held in the songs field rather than in ArrayAdapter's own storage, so getCount and getView read
 * them through getSongs.
 */
package com.sytarex.musictube.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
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
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.sytarex.musictube.utilitys.TimeUtils;
import com.music.net.AppPreferences;
import com.music.net.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends ArrayAdapter<SongEntity> {

    /**
     * Row drawn in the app colour; -1 together with an empty id matches no row until setSelected
     * is called.
     */
    private int selectedPosition = -1;//positon chon
    private String selectedId = "";//youtubeId
    private String filterKey = "123q";

    ImageLoader imageLoader;
    AppPreferences settings;

    /**
     * Folder where cached videos are expected as <youtubeId>.mp4; it is used only to build the
     * source path.
     */
    private File cacheDir;
    private Context context;
    private ArrayList<SongEntity> songs;

    private FavoriteVideoDao favoriteDao;

    private FavoriteVideoServices favoriteServices;

    public ArrayList<SongEntity> getSongs() {
        return songs;
    }

    /**
     * Replaces the list and redraws; getCount and getView read from this list, so it must not be
     * null when the adapter is drawn.
     */
    public void setSongs(ArrayList<SongEntity> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setFilter(String text) {
        filterKey = text;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list in place, so setSongs must already have supplied a non-null,
     * mutable list.
     */
    public void addSongs(ArrayList<SongEntity> songs) {
        for (SongEntity song : songs) {
            this.songs.add(song);
        }
        notifyDataSetChanged();
    }

    public VideoAdapter(Context context, ArrayList<SongEntity> songs) {
        // No items are given to ArrayAdapter itself; getCount is overridden so the count comes
        // from songs instead.
        super(context, R.layout.item_gridview);

        this.context = context;
        // setSongs runs before the loader, preferences and dao fields are set; it only stores the
        // list and requests a redraw.
        setSongs(songs);

        imageLoader = new ImageLoader(context, -1);
        settings = new AppPreferences(context);

        favoriteDao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        favoriteServices = new FavoriteVideoServices(context);

        cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/CacheVideos/");
    }

    /**
     * Both the position and the youtubeId are kept, so the highlight shows only while the same
     * song is still at that position, for example after the list is replaced.
     */
    public void setSelected(int position, String youtubeId) {
        this.selectedPosition = position;
        this.selectedId = youtubeId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getSongs().size();
    }

    /**
     * Ids are positions, so they shift when songs are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row view already carries its ViewHolder in its tag, so the findViewById
        // lookups happen once per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =
                    ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.item_gridview, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tv_view_count);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.tv_like_count);
            holder.dislikeCountView = (TextView) convertView.findViewById(R.id.tv_dislike_count);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.optionView = (ImageView) convertView.findViewById(R.id.img_option);
            holder.cacheView = (TextView) convertView.findViewById(R.id.tv_cache);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SongEntity entry = getSongs().get(position);
        String url = entry.getImage();
        imageLoader.displayImage(url, holder.thumbnailView, true);

        // The stored row can hold a newer source and cache version. They are copied onto the entry
        // only when the found row's youtubeId equals this one, because the lookup matches by
        // substring.
        SongEntity presentSong = favoriteServices.getByYoutubeId(entry.getYoutubeId());
        if (presentSong.getYoutubeId().equals(entry.getYoutubeId())) {
            entry.setSource(presentSong.getSource());
            entry.setVersion(presentSong.getVersion());
        }
        holder.nameView.setText(entry.getName());
        holder.authorView.setText(entry.getSinger());
        holder.viewCountView.setText(TimeUtils.formatDurationSeconds(entry.getDuration()));
        holder.likeCountView.setText(TimeUtils.formatCount(entry.getLikeCount()));
        holder.dislikeCountView.setText(TimeUtils.formatCount(entry.getDislikeCount()));
        holder.yearView.setText("Views: " + TimeUtils.formatCount(entry.getViewCount()));
        // Both branches set the text colour, since a recycled view may still show the highlight
        // from a different row.
        if(selectedPosition==position&&entry.getYoutubeId().equals(selectedId)){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_app));
        }else{
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Cached copy available: play from the local file
        if (entry.getVersion() > 0 && settings.getIsEnablePlayer() == 1 && settings.getIsDown() == 1) {
            holder.cacheView.setVisibility(View.VISIBLE);
            // For youtubeId "abc" the source becomes <external storage>/CacheVideos/abc.mp4,
            // replacing any link copied from the stored row.
            entry.setSource(cacheDir.getAbsolutePath() + "/" + entry.getYoutubeId() + ".mp4");
        } else {
            // Hidden explicitly because a recycled view may have had the label shown.
            holder.cacheView.setVisibility(View.GONE);
        }
        holder.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached dialog needs version exactly 1, while the label above shows for any
                // version above 0, so a version of 2 shows the label but opens the plain dialog.
                if (entry.getVersion() == 1 && settings.getIsEnablePlayer() == 1 && settings.getIsDown() == 1)

                    showCachedItemOptionDialog(entry, position);
                else
                    showItemOptionDialog(entry, position);

            }
        });

        return convertView;
    }

    /**
     * Shows Play, Add to Playlists, a bookmark toggle, Share and Cancel for one song; position is
     * its index in getSongs and is sent with the play broadcast.
     */
    public void showItemOptionDialog(final SongEntity songEntity, final int position) {
        SongEntity s = favoriteServices.getByYoutubeId(songEntity.getYoutubeId());
        // Copies the stored isBookmark value, which the dao reads into position, onto the entity
        // before it is handed to the bookmark dialog.
        songEntity.setPosition(s.getPosition());

        String favLabel;

        // The label is worked out from the database each time the dialog opens.
        if (favoriteServices.isBookmarked(songEntity.getYoutubeId())) {
            favLabel = "Delete from Favorite";
        } else {
            favLabel = "Add to Favorite";
        }

        CharSequence[] options = {"Play", "Add to Playlists", favLabel, "Share", "Cancel"};

        AlertDialog.Builder songAlertDialog = new AlertDialog.Builder(context);
        songAlertDialog.setTitle(PlaylistDialogs.truncateTitle(songEntity.getName()));
        songAlertDialog.setCancelable(true);

        songAlertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        // Play music
                        Intent intent = new Intent("action.musiaaa.item.listview.clicked");
                        // The whole current list goes into the broadcast along with the tapped
                        // index, so the receiver gets the list and not just one song.
                        intent.putParcelableArrayListExtra("ListPlay", getSongs());
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, songEntity, favoriteDao);
                        break;
                    case 2:
                        Log.e("VideoAdapter.showItemOptionDialog(...).new OnClickListener() {...}", "onClick()---->+songEntity.getYoutubeId() : " + songEntity.getYoutubeId());

                        PlaylistDialogs.showBookmarkToggleDialog(context, songEntity);
                        break;
                    case 3:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shares the YouTube watch address with the youtubeId appended as its v
                        // parameter.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + songEntity.getYoutubeId());
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));
                        break;
                    default:
                        break;
                }

                // Runs for every choice, including Cancel at index 4, which falls through to
                // default.
                dialog.dismiss();
            }
        });

        songAlertDialog.show();
    }

    /**
     * Same as showItemOptionDialog plus a Delete cached file choice at index 3, which moves Share
     * to 4 and Cancel to 5.
     */
    public void showCachedItemOptionDialog(final SongEntity songEntity, final int position) {
        SongEntity s = favoriteServices.getByYoutubeId(songEntity.getYoutubeId());
        songEntity.setPosition(s.getPosition());

        String favLabel;

        if (favoriteServices.isBookmarked(songEntity.getYoutubeId())) {
            favLabel = "Delete from Favorite";
        } else {
            favLabel = "Add to Favorite";
        }

        CharSequence[] options = {"Play", "Add to Playlists", favLabel, "Delete cached file", "Share", "Cancel"};

        AlertDialog.Builder songAlertDialog = new AlertDialog.Builder(context);
        songAlertDialog.setTitle(PlaylistDialogs.truncateTitle(songEntity.getName()));
        songAlertDialog.setCancelable(true);

        songAlertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        // Play music
                        Intent intent = new Intent("action.musiaaa.item.listview.clicked");
                        intent.putParcelableArrayListExtra("ListPlay", getSongs());
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, songEntity, favoriteDao);
                        break;
                    case 2:
                        PlaylistDialogs.showBookmarkToggleDialog(context, songEntity);
                        break;
                    case 3:
                        // Wraps the single song in a list because the broadcast extra is a
                        // parcelable list under listRemove; no file is deleted in this method.
                        ArrayList<SongEntity> removeSongs = new ArrayList<SongEntity>();
                        removeSongs.add(songEntity);

                        Intent intentRemove = new Intent("action.musiaaa.remove.file");
                        intentRemove.putParcelableArrayListExtra("listRemove", removeSongs);
                        context.sendBroadcast(intentRemove);
                        break;
                    case 4:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + songEntity.getYoutubeId());
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));
                        break;
                    default:
                        break;
                }

                dialog.dismiss();
            }
        });

        songAlertDialog.show();
    }

    /**
     * Holds the row's child views and is stored in the row's tag, so getView finds them again
     * without lookups.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView authorView;
        public TextView viewCountView;
        public TextView likeCountView;
        public TextView dislikeCountView;
        public TextView yearView;
        public TextView cacheView;
        public ImageView thumbnailView;
        public ImageView optionView;
    }

}
