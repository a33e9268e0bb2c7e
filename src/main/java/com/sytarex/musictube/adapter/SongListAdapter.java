/*
 * Shows a list of SongEntity rows, each with thumbnail, name, singer, formatted duration and view
 * count, after merging data from the favorites store into the song. A row is highlighted when both
 * its position and its YouTube id match the pair passed to setSelected. A cache badge appears
 * depending on the song's version and two player preferences. The bookmark icon opens one of two
 * option dialogs, chosen by similar checks. Both dialogs can broadcast a play request with the
 * whole list, open the playlist chooser, toggle the favorite or share a watch link, and the cached
 * one can also broadcast a removal request. Rows are recycled through a SongViewHolder kept in
 * each view's tag.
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
import android.widget.RelativeLayout;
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

public class SongListAdapter extends ArrayAdapter<SongEntity>
{
    /**
     * Backing list read by getCount, getView and both play broadcasts. It must be non-null because
     * getCount calls size() on it directly.
     */
    private ArrayList<SongEntity> items;

    private int selectedPosition = -1;
    private String selectedId = "";
    private Context context;

    private String key = "1234aw";
    private FavoriteVideoServices favoriteStore;
    private FavoriteVideoDao songDao;
    private int highlightPosition = -1;
    ImageLoader imageLoader;
    AppPreferences settings;
    private File cacheDir;

    public SongListAdapter(Context context, ArrayList<SongEntity> items) {
        // The base adapter receives no list, so the count and rows come only from the overrides
        // reading the items field.
        super(context, R.layout.items_listview_main);
        this.context = context;
        setItems(items);
        imageLoader = new ImageLoader(context, -1);
        settings=new AppPreferences(context);
        // Opened on the shared database from DatabaseManager and handed to the playlist chooser in
        // both option dialogs.
        songDao = new FavoriteVideoDao(DatabaseManager.getDatabase(context), context);
        // Queried on every bind and every dialog open, to copy the stored source, version and
        // position onto the song being shown.
        favoriteStore = new FavoriteVideoServices(context);
        cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/CacheVideos/");
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        SongViewHolder holder;

        // Without a recycled view the row is inflated and its children cached in a holder. With
        // one, the holder comes back from the tag set below.
        if (convertView == null) {
            holder = new SongViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.items_listview_main, null);
            holder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_items);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_image);
            holder.bookmarkButton = (ImageView) convertView.findViewById(R.id.bt_bookmark);
            holder.durationView = (TextView) convertView.findViewById(R.id.tvDuration);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tvViewcount);
            holder.authorView = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.cacheView = (TextView) convertView.findViewById(R.id.tv_cache);
            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }

        final SongEntity song = getItems().get(pos);

        String thumbnail = song.getImage();
        imageLoader.displayImage(thumbnail, holder.thumbnailView, true);
        // Take source and version from the stored copy of the same video
        SongEntity favoriteSong = favoriteStore.getByYoutubeId(song.getYoutubeId());
        // The lookup result is used with no null check. Its fields are copied only when its
        // YouTube id equals this song's, so a non-matching result leaves the song as it was. The
        // copy changes the entity inside items, so it also reaches the list later broadcast for
        // playback.
        if(favoriteSong.getYoutubeId().equals(song.getYoutubeId()))
        {
            song.setSource(favoriteSong.getSource());
            song.setVersion(favoriteSong.getVersion());
        }
        holder.nameView.setText(song.getName());
        holder.authorView.setText(song.getSinger());
        holder.durationView.setText(TimeUtils.formatDurationSeconds(song.getDuration()));
        holder.viewCountView.setText("Views : "+TimeUtils.formatCount(song.getViewCount()));
        // Both checks must hold, so a stale position alone does not highlight a different song.
        // For example, with selectedPosition 2, a replaced list whose index 2 holds another id
        // stays in the normal colors.
        if (selectedPosition == pos && song.getYoutubeId().equals(selectedId)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.orange_red));
            holder.authorView.setTextColor(context.getResources().getColor(R.color.orange_red));
            holder.durationView.setTextColor(context.getResources().getColor(R.color.orange_red));
            holder.viewCountView.setTextColor(context.getResources().getColor(R.color.orange_red));
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.white_black));

        } else {
            // Colors are set on both branches because a recycled row may still carry the highlight
            // colors from the song it showed before.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.authorView.setTextColor(context.getResources().getColor(R.color.black));
            holder.durationView.setTextColor(context.getResources().getColor(R.color.black));
            holder.viewCountView.setTextColor(context.getResources().getColor(R.color.black));
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.white));

        }
        // The cache badge shows only when both settings are switched on
        if(song.getVersion()>0&&settings.getIsEnablePlayer()==1&&settings.getIsDown()==1)
        {
            // Any positive version shows the badge here, while the bookmark handler below needs
            // exactly 1. So with version 2 and both settings on, the badge shows but the five-item
            // menu opens.
            holder.cacheView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.cacheView.setVisibility(View.GONE);
        }
        // Re-set on each bind so a reused row acts on its current song and position.
        holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These checks run when the icon is tapped, not when the row is bound, so they
                // read the preferences as they are at that moment.
                if(song.getVersion()==1&&settings.getIsEnablePlayer()==1&&settings.getIsDown()==1)
                {
                    showCachedOptions(song, pos);
                }
                else {
                    showOptions(song, pos);
                }
            }
        });

        return convertView;
    }

    public ArrayList<SongEntity> getItems() {
        return items;
    }


    public void setItems(ArrayList<SongEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Stores the position and id together and redraws every row, so the row that was highlighted
     * before returns to normal colors.
     */
    public void setSelected(int position, String id) {
        selectedPosition = position;
        selectedId = id;
        notifyDataSetChanged();
    }

    public void setKey(String key) {
        this.key = key;
        notifyDataSetChanged();
    }
    public void showOptions(final SongEntity song, final int position)
    {
        // Copies the stored position onto the song before the menu opens. The lookup result is
        // dereferenced without a null check.
        SongEntity entry = favoriteStore.getByYoutubeId(song.getYoutubeId());
        song.setPosition(entry.getPosition());

        // The third label depends on the bookmark state when the dialog opens. The indices are 0
        // play, 1 playlists, 2 favorite, 3 share and 4 cancel, and cancel has no case.
        final CharSequence[] items = {"Play","Add to Playlists",favoriteStore.isBookmarked(song.getYoutubeId()) ? "Delete from Favorite" : "Add to Favorite","Share","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        Intent intent = new Intent("action.musiaaa.item.listview.clicked");
                        // The receiver gets the entire current list plus the index of the tapped
                        // row. Because the list goes in as a parcelable extra, each SongEntity
                        // must be Parcelable.
                        intent.putParcelableArrayListExtra("ListPlay", getItems());
                        intent.putExtra("position",position);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song, songDao);
                        break;
                    case 2:
                        PlaylistDialogs.showBookmarkToggleDialog(context, song);
                        break;
                    case 3:
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is a YouTube watch URL with the song's id appended after
                        // "v=".
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v="+song.getYoutubeId());
                        shareIntent.setType("text/plain");
                        // createChooser shows the system app picker, titled with the send_to
                        // string.
                        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.send_to)));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();


    }
    public void showCachedOptions(final SongEntity song, final int position)
    {
        SongEntity entry = favoriteStore.getByYoutubeId(song.getYoutubeId());
        song.setPosition(entry.getPosition());

        // Same menu as showOptions with "Delete cached file" inserted at index 3. That moves Share
        // to index 4 and Cancel, which has no case, to index 5.
        final CharSequence[] items = {"Play","Add to Playlists",favoriteStore.isBookmarked(song.getYoutubeId()) ? "Delete from Favorite" : "Add to Favorite","Delete cached file","Share","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        Intent intent = new Intent("action.musiaaa.item.listview.clicked");
                        intent.putParcelableArrayListExtra("ListPlay", getItems());
                        intent.putExtra("position",position);
                        context.sendBroadcast(intent);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song, songDao);
                        break;
                    case 2:
                        PlaylistDialogs.showBookmarkToggleDialog(context, song);
                        break;
                    case 3:
                        // The removal broadcast expects a list even for one song, so the song is
                        // wrapped in a new single-element ArrayList.
                        ArrayList<SongEntity> list = new ArrayList<SongEntity>();
                        list.add(song);
                        Intent intentRemove=new Intent("action.musiaaa.remove.file");
                        intentRemove.putParcelableArrayListExtra("listRemove",list);
                        context.sendBroadcast(intentRemove);

                        break;
                    case 4:
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v="+song.getYoutubeId());
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.send_to)));
                        break;
                }
                // Runs for every choice, including Cancel and any index without a case.
                dialog.dismiss();
            }
        });
        builder.show();


    }
    /**
     * Caches a row's child views, including the root layout whose background is switched for the
     * highlighted row.
     */
    public static class SongViewHolder {
        public TextView nameView;
        public TextView durationView;
        public TextView viewCountView;
        public TextView cacheView;
        public ImageView thumbnailView;
        public ImageView bookmarkButton;
        public TextView authorView;
        public RelativeLayout rootView;
    }
}
