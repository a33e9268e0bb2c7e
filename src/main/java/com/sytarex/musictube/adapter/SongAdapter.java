/*
 * Shows songs in a grid and drives each song's options menu. When a row is bound, getView looks
 * the song up through FavoriteVideoServices by its YouTube id and copies the stored source and
 * version onto the list's own SongEntity. If the song is cached and both player settings are on,
 * it also points the source at the local mp4 file and shows the cache label. The options button
 * opens one of two dialogs, whose choices mostly act by broadcasting intents, so the list sent for
 * playback carries whatever sources getView has written into it.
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
import com.sytarex.musictube.utilitys.PlaylistDialogs;
import com.sytarex.musictube.utilitys.TimeUtils;
import com.music.net.AppPreferences;
import com.music.net.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class SongAdapter extends ArrayAdapter<SongEntity> {
    private Context context;
    private ArrayList<SongEntity> songs;
    private int selectedPosition = -1;
    private String selectedId = "";
    private String keyword = "";
    ImageLoader imageLoader;
    AppPreferences settings;
    private FavoriteVideoServices songDatabase;
    private FavoriteVideoDao songDao;
    /**
     * Folder on external storage where cached videos are kept; getView builds each cached song's
     * file path from it.
     */
    private File cacheDirectory;

    public SongAdapter(Context context, ArrayList<SongEntity> songEntities) {
        super(context, R.layout.item_gridview);
        this.context = context;
        setSongs(songEntities);
        imageLoader = new ImageLoader(context, -1);
        this.settings = new AppPreferences(context);
        this.songDatabase = new FavoriteVideoServices(context);
        this.songDao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        this.cacheDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/CacheVideos/");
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

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        // Children are looked up once per inflated row and kept in the ViewHolder tag; recycled
        // rows reuse them.
        if (view == null) {
            vh = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_gridview, null);
            vh.titleView = (TextView) view.findViewById(R.id.tv_name);
            vh.viewCountView = (TextView) view.findViewById(R.id.tv_view_count);
            vh.authorView = (TextView) view.findViewById(R.id.tv_author);
            vh.likeCountView = (TextView) view.findViewById(R.id.tv_like_count);
            vh.dislikeCountView = (TextView) view.findViewById(R.id.tv_dislike_count);
            vh.yearView = (TextView) view.findViewById(R.id.tv_year);
            vh.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
            vh.optionView = (ImageView) view.findViewById(R.id.img_option);
            vh.cacheView = (TextView) view.findViewById(R.id.tv_cache);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final SongEntity song = getSongs().get(position);

        //loadimage
        String stringURL = song.getImage();
        imageLoader.displayImage(stringURL, vh.thumbnailView, true);
        // Source and version are copied only when the returned record's id equals this song's id,
        // so a record for another or no id leaves the song untouched. These writes change the
        // entity inside the adapter's list, which later playback broadcasts send on.
        SongEntity item = songDatabase.getByYoutubeId(song.getYoutubeId());
        if (item.getYoutubeId().equals(song.getYoutubeId())) {
            song.setSource(item.getSource());
            song.setVersion(item.getVersion());
        }
        vh.titleView.setText(song.getName());
        vh.authorView.setText(song.getSinger());
        vh.viewCountView.setText(TimeUtils.formatCount(song.getViewCount()));
        vh.likeCountView.setText(TimeUtils.formatCount(song.getLikeCount()));
        vh.dislikeCountView.setText(TimeUtils.formatCount(song.getDislikeCount()));
        vh.yearView.setText("Views: "+TimeUtils.formatCount(song.getViewCount()));
        // Both branches set a color because a recycled row keeps the color from its last item.
        // Without the else branch, a highlighted title would carry over to another song.
        if (selectedPosition == position && song.getYoutubeId().equals(selectedId)) {
               vh.titleView.setTextColor(context.getResources().getColor(R.color.color_app));
        } else {
               vh.titleView.setTextColor(context.getResources().getColor(R.color.black));
        }
        // check link cache is enable or diable
        if ( song.getVersion()>0 && settings.getIsEnablePlayer() == 1 && settings.getIsDown() == 1){
            vh.cacheView.setVisibility(View.VISIBLE);
            song.setSource(cacheDirectory.getAbsolutePath()+"/"+song.getYoutubeId()+".mp4");
        }else{
            vh.cacheView.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so it captures this row's current song and
        // position. The cache menu opens only when the version is exactly 1 and both settings
        // equal 1; otherwise the plain menu opens.
        vh.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song.getVersion() == 1 && settings.getIsEnablePlayer() == 1 && settings.getIsDown() == 1) {
                    showCacheOptions(song, position);
                } else {
                    showOptions(song, position);
                }
            }
        });
        return view;
    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView viewCountView;
        public TextView authorView;
        public TextView likeCountView;
        public TextView dislikeCountView;
        public TextView yearView;
        public TextView cacheView;
        public ImageView thumbnailView;
        public ImageView optionView;
    }

    /**
     * Indexes follow the array: 0 Play, 1 Add to Playlists, 2 Delete from Favorite, 3 Share. Index
     * 4 (Cancel) matches no case, and every choice ends in dismiss.
     */
    public void showOptions(final SongEntity song, final int position) {
        CharSequence[] items = new CharSequence[]{
                "Play", "Add to Playlists", "Delete from Favorite", "Share", "Cancel"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        // Playback is requested by broadcasting the whole current list together
                        // with the tapped index, so the receiver gets both the songs and where to
                        // start.
                        Intent intent = new Intent("action.musiaaa.item.listview.clicked");
                        intent.putParcelableArrayListExtra("ListPlay", getSongs());
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                    }
                    break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song, songDao);
                        break;
                    case 2:
                        // Removal from favorites is done by setting the position to 0 and saving
                        // through updateBookmark. A remove-bookmark broadcast then goes to any
                        // listening component.
                        song.setPosition(0);
                        songDatabase.updateBookmark(song);
                        context.sendBroadcast(new Intent("action.musiaaa.remove.bookmark"));
                        break;
                    case 3:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is a YouTube watch link built from the song's id,
                        // offered through a system chooser titled with the send_to string.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + song.getYoutubeId());
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same menu as showOptions with Remove cache inserted at index 3, so Share moves to 4 and
     * Cancel to 5. The switch cases are numbered to match this array.
     */
    public void showCacheOptions(final SongEntity song, final int position) {
        CharSequence[] items = new CharSequence[]{
                "Play", "Add to Playlists", "Delete from Favorite", "Remove cache","Share", "Cancel"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        Intent intent = new Intent("action.musiaaa.item.listview.clicked");
                        intent.putParcelableArrayListExtra("ListPlay", getSongs());
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                    }
                    break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song,songDao);
                        break;
                    case 2:
                        song.setPosition(0);
                        songDatabase.updateBookmark(song);
                        context.sendBroadcast(new Intent("action.musiaaa.remove.bookmark"));
                        break;
                    case 3:
                        // delete cache
                        ArrayList<SongEntity> songRemoves = new ArrayList<>();
                        // No file is deleted here. The song is wrapped in a one-item list and
                        // broadcast under the listRemove key for the receiving component to act
                        // on.
                        songRemoves.add(song);
                        Intent intent = new Intent("action.musiaaa.remove.file");
                        intent.putParcelableArrayListExtra("listRemove", songRemoves);
                        context.sendBroadcast(intent);
                        break;
                    case 4:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + song.getYoutubeId());
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));

                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
