package com.sytarex.musictube;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytarex.musictube.adapter.ChannelGridAdapter;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.viewcode.MoreSettingFragment;
import com.sytarex.musictube.viewcode.MusicChartsFragment;
import com.sytarex.musictube.viewcode.OptionsFragment;
import com.sytarex.musictube.viewcode.PlaylistFragment;
import com.sytarex.musictube.viewcode.SearchFragment;
import com.sytarex.musictube.viewcode.TopFragment;
import com.sytarex.musictube.viewcode.VideoInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Details the user meets on each screen: each belongs to the song, list or search it is shown for. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDetailsTest {

    /** A song played before is read back from its history row; the Info tab shows its own counts. */
    @Test
    public void replayedSongShowsItsOwnCountsOnInfoTab() throws Exception {
        ViewPlayActivity activity = start(ViewPlayActivity.class);
        GridView top = (GridView) activity.findViewById(R.id.gridview_top);
        View card = top.getAdapter().getView(0, null, top);
        String views = text(card, R.id.tv_year).replace("Views: ", "View : ");
        top.performItemClick(card, 0, 0);
        assertEquals(text(card, R.id.tv_name), text(info(activity), R.id.tv_name)); // played once: a history row
        top.performItemClick(card, 0, 0);
        View info = info(activity);
        assertEquals(Arrays.asList(text(card, R.id.tv_name), views, text(card, R.id.tv_like_count),
                text(card, R.id.tv_dislike_count)), Arrays.asList(text(info, R.id.tv_name),
                text(info, R.id.tv_viewcount), text(info, R.id.tv_like), text(info, R.id.tv_dislike)));
    }

    /** Lists saved from the Top tab, the Charts tab and a search are listed and open their own songs. */
    @Test
    public void playlistTabListsAndOpensSavedListsOfEveryKind() throws Exception {
        PlayBossActivity activity = start(PlayBossActivity.class);
        View topTab = tabOpened(activity, R.id.layout_tab_top, TopFragment.class);
        GridView tiles = topPlaylists(topTab);
        String topName = text(tiles, 0);
        tiles.performItemClick(null, 0, 0);
        List<String> topSongs = shownSongs(topTab);
        addAsPlaylist(topTab);

        View chartsTab = tabOpened(activity, R.id.layout_tab_channel, MusicChartsFragment.class);
        GridView charts = (GridView) chartsTab.findViewById(R.id.exGridviewChart);
        TestSupport.waitFor("the charts", () -> charts.getCount() > 0);
        charts.performItemClick(null, 0, 0);
        String chartName = text(chartsTab, R.id.tv_name_details);
        List<String> chartSongs = shownSongs(chartsTab);
        addAsPlaylist(chartsTab);

        View searchTab = tabOpened(activity, R.id.layout_tab_search, SearchFragment.class);
        searchTab.findViewById(R.id.rb_playlist).performClick();
        TextView query = (TextView) searchTab.findViewById(R.id.auto_text);
        query.setText("Rock");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView found = (GridView) searchTab.findViewById(R.id.gridview);
        TestSupport.waitFor("the found playlists", () -> found.getCount() > 0);
        String foundName = text(found, 0);
        menu(found, 0, R.id.img_option, 1); // "Add as Playlist"

        View playlistTab = tabOpened(activity, R.id.layout_tab_playlist, PlaylistFragment.class);
        ListView rows = (ListView) playlistTab.findViewById(R.id.listview_local_playlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(text(rows.getAdapter().getView(i, null, rows), R.id.tvName));
        }
        assertEquals(Arrays.asList(foundName, chartName, topName, "Quick list"), names);
        rows.performItemClick(null, 2, 2);
        assertEquals(topSongs, shownSongs(playlistTab));
        playlistTab.findViewById(R.id.back_playlist).performClick();
        menu(rows, 1, R.id.bt_bookmark, 0); // "View Details"
        assertEquals(chartSongs, shownSongs(playlistTab));
    }

    /** With Favourites open, a song start (history refresh) must not make a tap play from the history. */
    @Test
    public void favouritesTapPlaysTheFavouriteAfterASongStarted() throws Exception {
        PlayBossActivity activity = start(PlayBossActivity.class);
        GridView top = (GridView) activity.findViewById(R.id.gridview_top);
        String favourite = text(top, 2);
        menu(top, 2, R.id.img_option, 2); // "Add to Favorite"
        View more = tabOpened(activity, R.id.layout_tab_setting, MoreSettingFragment.class);
        more.findViewById(R.id.layout_favorite).performClick();
        GridView favourites = (GridView) more.findViewById(R.id.gridview_details);
        TestSupport.waitFor("the favourites", () -> favourites.getCount() == 1);

        top.performItemClick(null, 0, 0);
        assertEquals(text(top, 0), text(info(activity), R.id.tv_name));
        favourites.performItemClick(null, 0, 0);
        assertEquals(favourite, text(info(activity), R.id.tv_name));
    }

    /** A Top playlist opened through its tile menu "View Detail" shows its own title, not the last one's. */
    @Test
    public void topPlaylistViewDetailShowsItsOwnTitle() throws Exception {
        PlayBossActivity activity = start(PlayBossActivity.class);
        View topTab = tabOpened(activity, R.id.layout_tab_top, TopFragment.class);
        GridView tiles = topPlaylists(topTab);
        tiles.performItemClick(null, 0, 0);
        topTab.findViewById(R.id.bt_back_playlist).performClick();
        menu(tiles, 1, R.id.img_option, 0); // "View Detail"
        shownSongs(topTab);
        assertEquals(text(tiles, 1), text(topTab, R.id.tv_name_details));
    }

    /** Comments page: for a song with no comments the spinner hides all the same. */
    @Test
    public void commentsSpinnerHidesForASongWithoutComments() throws Exception {
        PlayBossActivity activity = start(PlayBossActivity.class);
        GridView top = (GridView) activity.findViewById(R.id.gridview_top);
        top.performItemClick(null, 1, 1); // a song without comments
        View spinner = TestSupport.fragmentView(activity, OptionsFragment.class).findViewById(R.id.pro_loading);
        TestSupport.waitFor("the spinner to hide", () -> spinner.getVisibility() == View.GONE);
    }

    /** Search: a video search that finds nothing leaves no card of the previous search. */
    @Test
    public void videoSearchFindingNothingEmptiesTheGrid() throws Exception {
        View searchTab = tabOpened(start(PlayBossActivity.class), R.id.layout_tab_search, SearchFragment.class);
        GridView grid = (GridView) searchTab.findViewById(R.id.gridview);
        TestSupport.search(searchTab, "night");
        assertEquals(4, grid.getCount());
        TestSupport.search(searchTab, "qqqq");
        assertEquals(0, grid.getCount());
    }

    /** Search: a channel search pages no further once all its results are listed. */
    @Test
    public void channelSearchStopsPagingAtTheEnd() throws Exception {
        View searchTab = tabOpened(start(PlayBossActivity.class), R.id.layout_tab_search, SearchFragment.class);
        GridView grid = (GridView) searchTab.findViewById(R.id.gridview);
        TestSupport.search(searchTab, "rock");
        searchTab.findViewById(R.id.rb_chennels).performClick(); // searches the typed words again
        TestSupport.searchLoaded(searchTab);
        TestSupport.scrollToEnd(grid);
        View more = searchTab.findViewById(R.id.layout_load_more_result);
        TestSupport.waitFor("the load-more row to hide", () -> more.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Paper Harbor", "Iron Orchard"), Arrays.asList(text(grid, 0), text(grid, 1)));
        assertEquals(2, grid.getCount());
    }

    /** Playlist tab: a row's menu "View Details" puts the playlist's name in the details header. */
    @Test
    public void playlistViewDetailsShowsItsName() throws Exception {
        View playlistTab = tabOpened(start(PlayBossActivity.class), R.id.layout_tab_playlist, PlaylistFragment.class);
        menu((ListView) playlistTab.findViewById(R.id.listview_local_playlist), 0, R.id.bt_bookmark, 0);
        assertEquals("Quick list", text(playlistTab, R.id.tv_name_playlist_details));
    }

    /** Top tab: the genres fetched again at a second start replace the stored ones (the server has 5). */
    @Test
    public void genresFetchedAgainAtStartAreNotDoubled() throws Exception {
        Context app = start(PlayBossActivity.class);
        TestSupport.waitFor("the stored genres", () -> storedGenres(app)[0] == 5);
        long lastRow = storedGenres(app)[1];
        PlayBossActivity activity = start(PlayBossActivity.class);
        TestSupport.waitFor("the genres fetched again", () -> storedGenres(app)[0] > 5 || storedGenres(app)[2] > lastRow);
        View topTab = tabOpened(activity, R.id.layout_tab_top, TopFragment.class);
        topTab.findViewById(R.id.rb_top_genres).performClick();
        GridView tiles = (GridView) topTab.findViewById(R.id.gridview_top);
        TestSupport.waitFor("the genre tiles", () -> tiles.getAdapter() instanceof ChannelGridAdapter && tiles.getCount() > 0);
        assertEquals(5, tiles.getCount());
    }

    /** Player menu "Download Ringtone" names the playing song's singer and title. */
    @Test
    public void ringtoneLinkNamesThePlayingSong() throws Exception {
        PlayBossActivity activity = start(PlayBossActivity.class);
        ((GridView) activity.findViewById(R.id.gridview_top)).performItemClick(null, 0, 0);
        info(activity);
        activity.findViewById(R.id.bt_setting).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        assertEquals("http://app.toneshub.com/?cid=YOUR_TONESHUB_CID&artist=Luna%20Vale&song=Midnight%20Letters",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Own player: a fully cached song's seek bar shows all of it buffered once its length is set. */
    @Test
    public void cachedSongIsShownFullyBuffered() throws Exception {
        TestSupport.cache("u8jzPde0Igx", 222000); // the Top tab's first song
        ViewPlayActivity activity = start(ViewPlayActivity.class);
        ((GridView) activity.findViewById(R.id.gridview_top)).performItemClick(null, 0, 0);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_player);
        TestSupport.waitFor("the song's length", () -> bar.getMax() == 222000);
        assertEquals(222000, bar.getSecondaryProgress());
    }

    private static <T extends FragmentActivity> T start(Class<T> type) throws Exception {
        TestSupport.startServer();
        T activity = TestSupport.startActivity(type);
        GridView top = (GridView) activity.findViewById(R.id.gridview_top);
        TestSupport.waitFor("the Top tab", () -> top.getCount() > 2);
        return activity;
    }

    private static View tabOpened(FragmentActivity activity, int tab, Class<?> type) {
        activity.findViewById(tab).performClick();
        return TestSupport.fragmentView(activity, type);
    }

    /** The Top tab's Playlists segment once its tiles are shown. */
    private static GridView topPlaylists(View topTab) {
        topTab.findViewById(R.id.rb_top_playlist).performClick();
        GridView tiles = (GridView) topTab.findViewById(R.id.gridview_top);
        TestSupport.waitFor("the Top playlists", () -> tiles.getCount() > 1 && text(tiles, 1).length() > 0);
        return tiles;
    }

    /** Taps a card's option button and picks an entry of the menu it opens. */
    private static void menu(AdapterView<?> list, int position, int button, int entry) {
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        TestSupport.waitFor("the menu's work", () -> true);
    }

    /** The open list's "Add as Playlist" button; the save is posted back to the main thread. */
    private static void addAsPlaylist(View tab) {
        TextView button = (TextView) tab.findViewById(R.id.bt_add_localplaylist);
        button.performClick();
        TestSupport.waitFor("the saved list", () -> button.getText().toString().equals("Remove Playlist"));
    }

    /** The stored genre rows of the Top tab: their count and their lowest and highest row keys. */
    private static long[] storedGenres(Context context) {
        try (Cursor rows = DatabaseManager.getDatabase(context)
                .rawQuery("SELECT COUNT(*), MAX(Id_Auto), MIN(Id_Auto) FROM TopTab WHERE isTab = 2", null)) {
            rows.moveToFirst();
            return new long[] { rows.getLong(0), rows.getLong(1), rows.getLong(2) };
        }
    }

    /** The song titles in a tab's details grid once its load has finished. */
    private static List<String> shownSongs(View tab) {
        View progress = tab.findViewById(R.id.progressBar_details);
        TestSupport.waitFor("the songs", () -> progress.getVisibility() == View.GONE);
        GridView grid = (GridView) tab.findViewById(R.id.gridview_details);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(text(grid, i));
        }
        return names;
    }

    /** The player's Info tab once its worker has filled it (the title is cleared while a song loads). */
    private static View info(FragmentActivity activity) {
        TestSupport.waitFor("the Info tab", () -> {
            View info = TestSupport.fragmentView(activity, VideoInfoFragment.class);
            return info != null && text(info, R.id.tv_name).length() > 0;
        });
        return TestSupport.fragmentView(activity, VideoInfoFragment.class);
    }

    /** The title a card of a grid shows. */
    private static String text(AdapterView<?> grid, int position) {
        return text(grid.getAdapter().getView(position, null, grid), R.id.tv_name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
