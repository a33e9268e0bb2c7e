/*
 * Feeds a list of SongEntity rows into a view and opens a per-row option menu whose entries depend
 * on loadMode and on cache settings. getView reuses recycled row views through ViewHolder. It then
 * copies source and version from the FavoriteVideoServices record with the same YouTube id, fills
 * the text fields, and points the song's source at a cached .mp4 when the song counts as cached.
 * The option icon's listener picks one of four menus. Each menu broadcasts play or file-removal
 * requests, hands playlist and favorite actions to PlaylistDialogs, or opens a share chooser. The
 * song list is held by reference and changed in place by addSongs and by getView.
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

/**
 * Overrides getCount and getItemId so rows come from its own songs field; the super constructor is
 * given no list.
 */
public class PlaylistDetailsAdapter  extends ArrayAdapter<SongEntity>{
    /**
     * The caller's list object itself, not a copy; addSongs appends to it, and every Play action
     * broadcasts it whole.
     */
    private ArrayList<SongEntity> songs;
    /**
     * Starts at -1 with an empty id so no row matches the highlight test in getView.
     */
    private int selectedPosition;
    private String selectedId;
    private String filterText;
    /**
     * Queried on every row bind and every menu open to read the stored record for a song's YouTube
     * id.
     */
    private FavoriteVideoServices songRepository;

    ImageLoader imageLoader;
    AppPreferences settings;
    private Context context;
    /**
     * Set from the constructor argument and read only inside the option icon's click listener.
     */
    int loadMode = -1;
    /**
     * Handed to PlaylistDialogs.showPlaylistChooser when Add to Playlists is chosen.
     */
    private FavoriteVideoDao songDao;

    /**
     * Folder under the external storage root where cached videos are looked up as the YouTube id
     * plus .mp4; java.io.File drops the trailing slash, so getAbsolutePath plus "/" gives a single
     * separator.
     */
    private File cacheDir;


    /**
     * loadMode decides which menus rows open. Any value of 0 or below gives the favorite menus
     * instead of the playlist ones.
     */
    public PlaylistDetailsAdapter(Context context, ArrayList<SongEntity> songs, int loadMode) {
        // The layout id goes to ArrayAdapter, but rows are inflated by getView itself; since no
        // list reaches super, getCount has to be overridden.
        super(context, R.layout.item_gridview);
        selectedPosition = -1;
        selectedId = "";
        filterText = "";
        this.context = context;
        setSongs(songs);
        imageLoader = new ImageLoader(context, -1);
        settings = new AppPreferences(context);
        songDao = new FavoriteVideoDao(DatabaseManager.getDatabase(context),context);
        songRepository = new FavoriteVideoServices(context);
        this.loadMode = loadMode;
        cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/CacheVideos/");


    }
    @Override
    public int getCount() {
        // Counts the songs field, so an empty list gives zero rows; a null list would throw here.
        return getSongs().size();
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so they shift whenever songs are added or the list is
        // replaced.
        return i;
    }

    public ArrayList<SongEntity> getSongs() {
        return songs;
    }

    /**
     * Keeps the reference, so later edits the caller makes to this list appear after the next
     * notifyDataSetChanged.
     */
    public void setSongs(ArrayList<SongEntity> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setFilterText(String newFilterText)
    {
        filterText = newFilterText;
        notifyDataSetChanged();
    }

    /**
     * Appends in order to the same list object held in songs, keeping duplicates, and redraws once
     * after all additions.
     */
    public void addSongs(ArrayList<SongEntity> newSongs)
    {
        for (SongEntity song : newSongs)
        {
            songs.add(song);
        }

        notifyDataSetChanged();
    }




    /**
     * Binds one row: gets or builds the holder, refreshes the song from storage, fills text and
     * colours, decides the cache badge and source, then rewires the option icon to the current
     * song and position.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        final ViewHolder holder;

        // A view is inflated only when there is none to recycle; the holder stored as its tag
        // spares later findViewById lookups.
        if(convertView==null) {

            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout params of item_gridview are not resolved
            // against the grid.
            vi = inflater.inflate(R.layout.item_gridview, null);

            holder.nameView = (TextView)vi.findViewById(R.id.tv_name);
            holder.viewCountView = (TextView)vi.findViewById(R.id.tv_view_count);
            holder.authorView = (TextView)vi.findViewById(R.id.tv_author);
            holder.likeCountView = (TextView)vi.findViewById(R.id.tv_like_count);
            holder.dislikeCountView = (TextView)vi.findViewById(R.id.tv_dislike_count);
            holder.yearView = (TextView)vi.findViewById(R.id.tv_year);
            holder.thumbnailView = (ImageView)vi.findViewById(R.id.img_thumbnail);
            holder.optionView = (ImageView)vi.findViewById(R.id.img_option);
            holder.cacheView = (TextView)vi.findViewById(R.id.tv_cache);

            vi.setTag(holder);

        }else{
            holder = (ViewHolder) vi.getTag();
        }


        final SongEntity song = getSongs().get(position);

        String urlImage = song.getImage();
        imageLoader.displayImage(urlImage, holder.thumbnailView, true);
        // Only when the stored record's id equals this song's id are its source and version copied
        // over; otherwise the song keeps its own values.
        SongEntity res = songRepository.getByYoutubeId(song.getYoutubeId());

        if(res.getYoutubeId().equals(song.getYoutubeId())){
            song.setSource(res.getSource());
            song.setVersion(res.getVersion());
        }

        holder.nameView.setText(song.getName());
        holder.authorView.setText(song.getSinger());
        holder.viewCountView.setText(TimeUtils.formatCount(song.getViewCount()));
        holder.likeCountView.setText(TimeUtils.formatCount(song.getLikeCount()));
        holder.dislikeCountView.setText(TimeUtils.formatCount(song.getDislikeCount()));
        // yearView also shows the view count, prefixed with "Views: ", so the view count appears
        // twice in the row.
        holder.yearView.setText("Views: " +TimeUtils.formatCount(song.getViewCount()));

        // Both checks are needed because positions shift: the highlight holds only if the song at
        // the saved position still has the saved id.
        if (selectedPosition == position && song.getYoutubeId().equals(selectedId))
        {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_app));

        }
        else
        {
            // Recycled views may still carry the highlight colour from another row, so the default
            // colour is set explicitly.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));

        }
        // A version above zero plus both preferences equal to 1 counts as cached; for example, id
        // abc gives source CacheVideos/abc.mp4 under the external root, replacing the source just
        // copied from storage.
        if(song.getVersion() > 0 && settings.getIsEnablePlayer() == 1 && settings.getIsDown() == 1){
            holder.cacheView.setVisibility(View.VISIBLE);
            // Play from the locally cached copy
            song.setSource(cacheDir.getAbsolutePath() + "/" + song.getYoutubeId() + ".mp4");
        }else{
            // Hides a badge a recycled view may have shown for an earlier row.
            holder.cacheView.setVisibility(View.GONE);
        }
        // Set again on every bind, so a recycled view's icon acts on the song and position of its
        // current row.
        holder.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadMode is positive for a local playlist, so its menus offer removal from it
                if(loadMode > 0) {
                    // The cached menu opens only when the version is exactly 1 and both
                    // preferences are 1.
                    if (song.getVersion() == 1 && settings.getIsEnablePlayer() == 1 && settings.getIsDown() == 1) {
                        showPlaylistCachedMenu(song, position);
                    } else {
                        showPlaylistSongMenu(song, position);
                    }
                }else {
                    if(song.getVersion() == 1 && settings.getIsEnablePlayer() == 1 && settings.getIsDown() == 1) {
                        showRemoveCacheMenu(song, position);
                    }else{
                        showFavoriteMenu(song, position);
                    }
                }
            }
        });

        return vi;
    }

    /**
     * Menu for an uncached song in a playlist. It first copies the stored position onto the song
     * and checks the bookmark, so the third entry reads Delete or Add.
     */
    public void showPlaylistSongMenu(final  SongEntity song, final int position) {

        SongEntity res = songRepository.getByYoutubeId(song.getYoutubeId());
        song.setPosition(res.getPosition());
        boolean isBookmarked = songRepository.isBookmarked(song.getYoutubeId());
        String bookmarkDisplay = isBookmarked ? "Delete from Favorite" : "Add to Favorite";
        CharSequence menuItems[];
        // This order fixes the switch indexes below: 0 Play, 1 Add to Playlists, 2 favorite
        // toggle, 3 Delete from Playlist, 4 Share, 5 Cancel.
        menuItems = new CharSequence[] {
                "Play",
                "Add to Playlists",
                bookmarkDisplay,
                "Delete from Playlist",
                "Share",
                "Cancel"
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel at index 5 has no case and only reaches the dismiss below.
                switch (which){
                    case 0:
                        //Play song
                        Intent i = new Intent("action.musiaaa.item.listview.clicked");
                        // The broadcast carries the whole adapter list plus the tapped index,
                        // rather than the single song.
                        i.putParcelableArrayListExtra("ListPlay", getSongs());
                        i.putExtra("position", position);
                        context.sendBroadcast(i);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song, songDao);
                        break;
                    case 2:
                        PlaylistDialogs.showBookmarkToggleDialog(context, song);
                        break;
                    case 3:

                        // Only the context and the song are passed; this adapter's list is not
                        // handed over here.
                        PlaylistDialogs.confirmRemoveFromPlaylist(context, song);
                        break;
                    case 4:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is a watch URL made by appending the YouTube id.
                        String link = "https://www.youtube.com/watch?v=" + song.getYoutubeId();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                        sendIntent.setType("text/plain");
                        // createChooser shows the app picker every time, titled with the send_to
                        // string.
                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));
                        break;

                }

                // Dismissed after every choice, Cancel included.
                dialog.dismiss();

            }
        });

        builder.show();
    }

    /**
     * Same as showPlaylistSongMenu plus Delete cached file at index 4, which moves Share to 5 and
     * Cancel to 6.
     */
    public void showPlaylistCachedMenu(final  SongEntity song, final int position) {

        SongEntity res = songRepository.getByYoutubeId(song.getYoutubeId());
        song.setPosition(res.getPosition());
        boolean isBookmarked = songRepository.isBookmarked(song.getYoutubeId());
        String bookmarkDisplay = isBookmarked ? "Delete from Favorite" : "Add to Favorite";
        CharSequence menuItems[];
        menuItems = new CharSequence[] {
                "Play",
                "Add to Playlists",
                bookmarkDisplay,
                "Delete from Playlist",
                "Delete cached file",
                "Share",
                "Cancel"
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        //Play song
                        Intent i = new Intent("action.musiaaa.item.listview.clicked");
                        i.putParcelableArrayListExtra("ListPlay", getSongs());
                        i.putExtra("position", position);
                        context.sendBroadcast(i);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song, songDao);
                        break;
                    case 2:
                        PlaylistDialogs.showBookmarkToggleDialog(context, song);
                        break;
                    case 3:

                        PlaylistDialogs.confirmRemoveFromPlaylist(context, song);
                        break;
                    case 4:
                        ArrayList<SongEntity> listRemove = new ArrayList<>();
                        listRemove.add(song);
                        // Reuses i from case 0: switch cases share one scope, and this assignment
                        // gives it a value on this path.
                        i = new Intent("action.musiaaa.remove.file");
                        // The removal request goes out as a one-element list under listRemove.
                        i.putParcelableArrayListExtra("listRemove", listRemove);
                        context.sendBroadcast(i);
                        break;
                    case 5:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String link = "https://www.youtube.com/watch?v=" + song.getYoutubeId();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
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
     * Favorite menu for an uncached song: there is no playlist removal, so Share sits at index 3
     * and Cancel at 4.
     */
    public void showFavoriteMenu(final  SongEntity song, final int position) {

        SongEntity res = songRepository.getByYoutubeId(song.getYoutubeId());
        song.setPosition(res.getPosition());
        boolean isBookmarked = songRepository.isBookmarked(song.getYoutubeId());
        String bookmarkDisplay = isBookmarked ? "Remove from Favorite" : "Add to Favorite";
        CharSequence menuItems[];
        menuItems = new CharSequence[] {
                "Play",
                "Add to Playlists",
                bookmarkDisplay,
                "Share",
                "Cancel"
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        //Play song
                        Intent i = new Intent("action.musiaaa.item.listview.clicked");
                        i.putParcelableArrayListExtra("ListPlay", getSongs());
                        i.putExtra("position", position);
                        context.sendBroadcast(i);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song, songDao);
                        break;
                    case 2:
                        PlaylistDialogs.showBookmarkToggleDialog(context, song);
                        break;
                    case 3:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String link = "https://www.youtube.com/watch?v=" + song.getYoutubeId();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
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
     * Favorite menu for a cached song: index 3 sends the same remove.file broadcast as the cached
     * playlist menu, and Share moves to 4.
     */
    public void showRemoveCacheMenu(final  SongEntity song, final int position) {

        SongEntity res = songRepository.getByYoutubeId(song.getYoutubeId());
        song.setPosition(res.getPosition());
        boolean isBookmarked = songRepository.isBookmarked(song.getYoutubeId());
        String bookmarkDisplay = isBookmarked ? "Remove from Favorite" : "Add to Favorite";
        CharSequence menuItems[];
        menuItems = new CharSequence[] {
                "Play",
                "Add to Playlists",
                bookmarkDisplay,
                "Remove cache",
                "Share",
                "Cancel"
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(PlaylistDialogs.truncateTitle(song.getName()));
        builder.setCancelable(true);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        //Play song
                        Intent i = new Intent("action.musiaaa.item.listview.clicked");
                        i.putParcelableArrayListExtra("ListPlay", getSongs());
                        i.putExtra("position", position);
                        context.sendBroadcast(i);
                        break;
                    case 1:
                        PlaylistDialogs.showPlaylistChooser(context, song, songDao);
                        break;
                    case 2:
                        PlaylistDialogs.showBookmarkToggleDialog(context, song);
                        break;
                    case 3:
                        ArrayList<SongEntity> listRemove = new ArrayList<>();
                        listRemove.add(song);
                        i = new Intent("action.musiaaa.remove.file");
                        i.putParcelableArrayListExtra("listRemove", listRemove);
                        context.sendBroadcast(i);
                        break;
                    case 4:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String link = "https://www.youtube.com/watch?v=" + song.getYoutubeId();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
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
     * Keeps a row's child views so a recycled row skips findViewById; one instance lives in each
     * inflated view's tag.
     */
    public static class ViewHolder
    {
        public TextView nameView;
        public TextView viewCountView;
        public TextView authorView;
        public TextView likeCountView;
        public TextView dislikeCountView;
        public TextView yearView;
        public TextView cacheView;
        public ImageView thumbnailView;
        public ImageView optionView;
    }
}
