/*
 * Drives ViewPlayActivity through Robolectric against the test server and checks local playlists,
 * favourites, the More tab's history and favourites lists, playlists saved from YouTube, Top and
 * Charts, and Back closing detail views. Each test acts only through taps on views, dialog items
 * and popup entries, then runs the main looper with idle() or waits on a condition so that posted
 * work and background loads finish before it asserts. The helpers view, filled, row and texts read
 * a fragment's lists as their adapters draw them, while cardMenu, rowMenu and pick open and answer
 * the AlertDialog menus. Playlists are checked both on screen and in the MyPlaylistDao store.
 */
package com.sytarex.musictube;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.sytarex.musictube.adapter.PlaylistGridAdapter;
import com.sytarex.musictube.adapter.TopPlaylistGridAdapter;
import com.sytarex.musictube.adapter.VideoAdapter;
import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.viewcode.MoreSettingFragment;
import com.sytarex.musictube.viewcode.MusicChartsFragment;
import com.sytarex.musictube.viewcode.PlaylistFragment;
import com.sytarex.musictube.viewcode.SearchFragment;
import com.sytarex.musictube.viewcode.TopFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My playlists and favourites, and Back closing the tabs' detail views, in ViewPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Set anew by start() before each test; every helper that finds views or opens the database
     * goes through it.
     */
    private ViewPlayActivity activity;

    @Before
    public void start() throws Exception {
        // The server starts before the activity, so the activity's first loads, such as the Top
        // tab the tests wait on, can reach it.
        TestSupport.startServer();
        activity = TestSupport.startActivity(ViewPlayActivity.class);
    }

    @Test
    public void createRenameAndDeletePlaylist() {
        click(R.id.layout_tab_playlist);
        ListView lists = view(PlaylistFragment.class, R.id.listview_local_playlist);
        // A name of only a space is refused with a toast, and the list keeps just the built-in
        // Quick list.
        nameDialog(R.id.bt_new_playlist, " ");
        assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Quick list"), texts(lists, R.id.tvName));
        nameDialog(R.id.bt_new_playlist, "Road Trip");
        assertEquals(Arrays.asList("Road Trip", "Quick list"), texts(lists, R.id.tvName)); // newest first

        // Rename prefills the dialog with the current name; a name already used by another
        // playlist is then refused.
        pick(rowMenu(lists, 0), "Rename");
        assertEquals("Road Trip", prompt().getText().toString());
        enter("Quick list");
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        // The menu is opened again for a second try with a free name.
        pick(rowMenu(lists, 0), "Rename");
        enter("Night Drive");
        assertEquals(Arrays.asList("Night Drive", "Quick list"), texts(lists, R.id.tvName));

        // Delete asks first: only after the positive button and an idle is the row gone, and the
        // store holding one playlist shows it was removed from the database, not only from the
        // screen.
        pick(rowMenu(lists, 0), "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Quick list"), texts(lists, R.id.tvName));
        assertEquals(1, playlists().size());
    }

    @Test
    public void songIntoPlaylistFromCardAndPlayerThenOut() {
        // The first two titles are kept so the songs can be found in the playlist later, wherever
        // the playlist's grid puts them.
        AdapterView<?> top = filled(TopFragment.class, R.id.gridview_top);
        String first = texts(top, R.id.tv_name).get(0);
        String second = texts(top, R.id.tv_name).get(1);
        // Add to Playlists opens a second dialog listing the playlists, answered by pick with
        // Quick list.
        pick(cardMenu(top, 0), "Add to Playlists");
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Quick list");

        top.performItemClick(row(top, 1), 1, 1); // plays the second song: the player opens
        idle();
        // The player's more button opens a popup; entry 3 is checked by its label before the tap,
        // so a reordered menu fails here instead of doing something else.
        click(R.id.button_more);
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Add Playlist", options.getAdapter().getItem(3));
        options.performItemClick(row(options, 3), 3, 3);
        idle();
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Quick list");

        click(R.id.layout_tab_playlist);
        ListView lists = view(PlaylistFragment.class, R.id.listview_local_playlist);
        // Both additions count on the row, 2 Videos, so the second add did not replace the first.
        assertEquals(Arrays.asList("2 Videos"), texts(lists, R.id.tvNumberVideo));
        lists.performItemClick(row(lists, 0), 0, 0);
        AdapterView<?> songs = filled(PlaylistFragment.class, R.id.gridview_details);
        List<String> shown = texts(songs, R.id.tv_name);
        assertEquals(2, shown.size());
        assertTrue(shown.contains(first) && shown.contains(second));
        // The card is found by title because the order of the two songs in the grid is not
        // asserted.
        pick(cardMenu(songs, shown.indexOf(first)), "Delete from Playlist");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(second), texts(songs, R.id.tv_name));

        // The details layout is held so its visibility can be read across both Back presses.
        View details = view(PlaylistFragment.class, R.id.layout_details_playlist);
        activity.onBackPressed(); // the open player is collapsed first
        assertEquals(View.VISIBLE, details.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, details.getVisibility());
        // Closing the details leaves the row counting the one remaining song, in the singular
        // form.
        assertEquals(Arrays.asList("1 Video"), texts(lists, R.id.tvNumberVideo));
    }

    @Test
    public void favouriteMarkedShownOnMoreTabAndUnmarked() {
        AdapterView<?> top = filled(TopFragment.class, R.id.gridview_top);
        String song = texts(top, R.id.tv_name).get(0);
        pick(cardMenu(top, 0), "Add to Favorite");

        // The favourite count view is kept; it is read again after the Top tab removes the
        // favourite, so it must update while another tab is shown.
        click(R.id.layout_tab_setting);
        TextView count = view(MoreSettingFragment.class, R.id.tv_count_favorite);
        assertEquals("1", count.getText().toString());
        click(R.id.layout_favorite);
        assertEquals(Arrays.asList(song), texts(filled(MoreSettingFragment.class, R.id.gridview_details), R.id.tv_name));
        // Back closes the favourites details view on the More tab.
        activity.onBackPressed();
        assertEquals(View.GONE, view(MoreSettingFragment.class, R.id.layout_details_playlist).getVisibility());

        click(R.id.layout_tab_top);
        // The same card's menu now offers Delete from Favorite, since the entry follows the song's
        // favourite state.
        pick(cardMenu(top, 0), "Delete from Favorite");
        assertEquals("0", count.getText().toString());
    }

    /** With one list of the More tab open, the other list changing leaves its taps playing its own songs. */
    @Test
    public void moreTabListPlaysItsOwnSongsWhenTheOtherListChanges() throws Exception {
        TestSupport.cache("u8jzPde0Igx", 222000); // the Top tab's first song, which a chart's list then marks cached
        click(R.id.layout_tab_channel);
        AdapterView<?> charts = filled(MusicChartsFragment.class, R.id.exGridviewChart);
        charts.performItemClick(row(charts, 0), 0, 0);
        filled(MusicChartsFragment.class, R.id.gridview_details);
        click(R.id.layout_tab_top);
        AdapterView<?> top = filled(TopFragment.class, R.id.gridview_top);
        List<String> songs = texts(top, R.id.tv_name);
        // Songs 1 then 2 are played; the history lists newest first, so its row 1 is songs.get(1),
        // which the later tap on the history expects.
        play(top, 1, songs.get(1));
        play(top, 2, songs.get(2));

        click(R.id.layout_tab_setting);
        click(R.id.layout_history);
        // more is the More tab's one details grid, showing the history now and the favourites
        // later.
        AdapterView<?> more = filled(MoreSettingFragment.class, R.id.gridview_details);
        click(R.id.layout_tab_top);
        // The favourites change while the history is open; the next tap on the history must still
        // play the history's own song.
        pick(cardMenu(top, 0), "Add to Favorite");
        click(R.id.layout_tab_setting);
        play(more, 1, songs.get(1));

        // back_playlist closes the history before the favourites load into the same grid.
        view(MoreSettingFragment.class, R.id.back_playlist).performClick();
        click(R.id.layout_favorite);
        TestSupport.waitFor("the favourites", () -> more.getCount() == 1);
        TestSupport.switches("isDown", "isEnablePlayer");
        pick(cardMenu(more, 0), "Remove cache");
        // After Remove cache, the favourite in row 0 still plays its own song, songs.get(0).
        play(more, 0, songs.get(0));

        // A cached file deleted on the Top tab while the favourites, now empty, are open leaves no history on them.
        view(MoreSettingFragment.class, R.id.back_playlist).performClick();
        // Removing the only favourite leaves that list empty; the history is then opened and
        // closed so it loads once more.
        click(R.id.layout_tab_top);
        pick(cardMenu(top, 0), "Delete from Favorite");
        click(R.id.layout_tab_setting);
        click(R.id.layout_history);
        filled(MoreSettingFragment.class, R.id.gridview_details);
        view(MoreSettingFragment.class, R.id.back_playlist).performClick();
        click(R.id.layout_favorite);
        TextView empty = view(MoreSettingFragment.class, R.id.tv_nodata_details);
        // Waiting for the No data text makes sure the favourites finished loading empty before the
        // cached file is deleted.
        TestSupport.waitFor("No data", () -> "No data".equals(empty.getText().toString()));
        // Song 3 of the Top grid is cached with the same length, and the chart's details are
        // closed and reopened as at the start.
        TestSupport.cache(((VideoAdapter) top.getAdapter()).getSongs().get(3).getYoutubeId(), 222000);
        click(R.id.layout_tab_channel);
        view(MusicChartsFragment.class, R.id.bt_back).performClick();
        charts.performItemClick(row(charts, 0), 0, 0);
        filled(MusicChartsFragment.class, R.id.gridview_details);
        click(R.id.layout_tab_top);
        // Deleting the cached file from the Top card must not fill the empty favourites grid with
        // history rows, so its count stays 0.
        pick(cardMenu(top, 3), "Delete cached file");
        click(R.id.layout_tab_setting);
        assertEquals(0, more.getCount());
    }

    /** Taps a song in a list and waits for the player to show its title. */
    private void play(AdapterView<?> list, int position, String song) {
        list.performItemClick(row(list, position), position, position);
        // The player title belongs to the activity, not a fragment, hence the null type.
        TextView title = view(null, R.id.tv_title_play);
        TestSupport.waitFor(song + " playing", () -> song.equals(title.getText().toString()));
    }

    /** Each new favourite or saved playlist counts once on its tab's badge; a removed favourite is taken back. */
    @Test
    public void tabBadgesCountEachChangeOnce() {
        AdapterView<?> top = filled(TopFragment.class, R.id.gridview_top);
        // The tab badges are activity views, found with a null fragment type.
        TextView favourites = view(null, R.id.tv_tab_favorite_count);
        pick(cardMenu(top, 0), "Add to Favorite");
        assertEquals("1", favourites.getText().toString());
        pick(cardMenu(top, 0), "Delete from Favorite");
        assertEquals("0", favourites.getText().toString());
        // At zero the whole badge layout is hidden, not just showing 0.
        assertEquals(View.GONE, view(null, R.id.layout_tab_favorite_count).getVisibility());

        click(R.id.rb_top_playlist);
        // The wait checks the adapter type too, because the grid still holds the song adapter,
        // which already has items, until the switch.
        TestSupport.waitFor("top playlists", () -> top.getAdapter() instanceof TopPlaylistGridAdapter && top.getCount() > 1);
        TextView playlists = view(null, R.id.tv_tab_playlist_count);
        pick(cardMenu(top, 0), "Add as Playlist");
        assertEquals("1", playlists.getText().toString());
        pick(cardMenu(top, 1), "Add as Playlist");
        // A second, different playlist raises the badge to 2, each save counted once.
        assertEquals("2", playlists.getText().toString());
    }

    @Test
    public void foundAndTopPlaylistsAddedAsPlaylists() {
        click(R.id.layout_tab_search);
        click(R.id.rb_playlist);
        EditText query = view(SearchFragment.class, R.id.auto_text);
        query.setText("latin");
        // The search runs on the keyboard's search action; the results are accepted only once the
        // grid's adapter is the playlist one.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AdapterView<?> found = view(SearchFragment.class, R.id.gridview);
        TestSupport.waitFor("found playlists", () -> found.getAdapter() instanceof PlaylistGridAdapter && found.getCount() > 0);
        // Picked by title so that the order of the results does not matter.
        pick(cardMenu(found, texts(found, R.id.tv_name).indexOf("Latin Summer")), "Add as Playlist");

        click(R.id.layout_tab_top);
        click(R.id.rb_top_playlist);
        AdapterView<?> top = view(TopFragment.class, R.id.gridview_top);
        TestSupport.waitFor("top playlists", () -> top.getAdapter() instanceof TopPlaylistGridAdapter && top.getCount() > 0);
        String tile = texts(top, R.id.tv_name).get(0);
        pick(cardMenu(top, 0), "Add as Playlist");

        // The playlist saved from search is stored with its YouTube id read back as its thumbnail
        // and 2 as its view count.
        VideoEntity youtube = stored("Latin Summer");
        assertEquals("PL1007", youtube.getThumbnail());
        assertEquals(2, youtube.getViewCount());
        assertTrue(stored(tile).getLikeCount() > 0); // the Top playlist's server id (TopId)
        click(R.id.layout_tab_playlist);
        ListView lists = view(PlaylistFragment.class, R.id.listview_local_playlist);
        // Newest first: the Top tile, saved last, heads the list above Latin Summer and Quick
        // list.
        assertEquals(Arrays.asList(tile, "Latin Summer", "Quick list"), texts(lists, R.id.tvName));
        // Opened again, each loads its songs from where it was found.
        lists.performItemClick(row(lists, 1), 1, 1);
        // Row 1 is Latin Summer, whose six songs come back in the server's order.
        assertEquals(Arrays.asList("Calle Azul", "Fuego Lento", "Corazón de Sal", "Baila Conmigo", "Noche Clara", "Amor Sin Mapa"),
                texts(filled(PlaylistFragment.class, R.id.gridview_details), R.id.tv_name));
        activity.onBackPressed();
        lists.performItemClick(row(lists, 0), 0, 0);
        // Row 0 is the Top playlist; the number of songs loaded must equal the number kept in its
        // stored duration field.
        assertEquals(stored(tile).getDuration(), filled(PlaylistFragment.class, R.id.gridview_details).getCount());
    }

    /**
     * A saved playlist (a YouTube one, a Top playlist, a chart) left while it loads; when that load ends late, the
     * list opened next keeps its songs, and a YouTube playlist opened next pages on through its own songs.
     */
    @Test
    public void playlistOpenedLastKeepsItsSongsWhenAnEarlierLoadEndsLate() throws Exception {
        // Quick list holds one known song, the list that every late load is checked against.
        String song = songInQuickList();
        MyPlaylistDao saved = new MyPlaylistDao(DatabaseManager.getDatabase(activity));
        saved.insert(new VideoEntity(6, "Pop Hits Today", "", "", 6, 0, 1001, 0)); // as the Top tab stores one
        saved.insert(new VideoEntity(7, "Top 20", "", "", 20, 0, 0, 1)); // as the Charts tab stores one
        saved.insert(new VideoEntity(8, "Marco Sierra", "", "UUMarcoSierra", 4, 3, 0, 0)); // a found channel
        savedFromSearch("Latin Summer", "PL1007", 6);
        // Everything Mix has 24 songs, more than its first page, so it is the one used for
        // next-page requests.
        ListView lists = savedFromSearch("Everything Mix", "PL1010", 24);
        AdapterView<?> songs = view(PlaylistFragment.class, R.id.gridview_details);
        // Each pair names a playlist and the request pattern whose response is held: its first
        // load, or for Everything Mix the next page.
        for (String[] late : new String[][] { { "Latin Summer", "playlistId=PL1007" }, { "Pop Hits Today", "/videos/1001$" },
                { "Top 20", "/songs/1$" }, { "Everything Mix", "pageToken=" } }) {
            leaveWhileLoading(lists, late[0], late[1], "Quick list");
            // The held response, ending after Quick list opened, must not replace Quick list's
            // songs: row 0 still plays a list of the one song.
            assertEquals(late[0], Arrays.asList(song), TestSupport.playedList(songs, 0));
            activity.onBackPressed();
        }
        // Second pass: Everything Mix is opened after each late load; it must page on to 24
        // distinct titles, so no late song is mixed in or doubled.
        for (String[] late : new String[][] { { "Latin Summer", "playlistId=PL1007" }, { "Marco Sierra", "playlistId=UUMarcoSierra" },
                { "Everything Mix", "pageToken=" } }) {
            leaveWhileLoading(lists, late[0], late[1], "Everything Mix");
            TestSupport.scrollToEnd(songs);
            TestSupport.waitFor("the next page after " + late[0], () -> songs.getCount() >= 24);
            assertEquals(24, new HashSet<>(texts(songs, R.id.tv_name)).size());
            activity.onBackPressed();
        }
    }

    /**
     * A local playlist opened after a YouTube playlist does not page on with the YouTube one's songs; the user
     * exits while a YouTube playlist fetches its next page; the page, when it comes, does not crash the app.
     */
    @Test
    public void exitWhileAPlaylistPagesOn() throws Exception {
        String song = songInQuickList();
        ListView lists = savedFromSearch("Everything Mix", "PL1010", 24);
        // Everything Mix is opened and closed first so that a page token from it exists before
        // Quick list is scrolled to its end.
        open(lists, "Everything Mix");
        AdapterView<?> songs = filled(PlaylistFragment.class, R.id.gridview_details);
        activity.onBackPressed();
        open(lists, "Quick list");
        TestSupport.scrollToEnd(filled(PlaylistFragment.class, R.id.gridview_details));
        View more = view(PlaylistFragment.class, R.id.layout_load_more_result);
        TestSupport.waitFor("no page loading", () -> more.getVisibility() == View.GONE);
        // The load-more row hiding and row 0 still playing the one song show Quick list did not
        // page on with Everything Mix's songs.
        assertEquals(Arrays.asList(song), TestSupport.playedList(songs, 0));
        activity.onBackPressed();

        open(lists, "Everything Mix");
        filled(PlaylistFragment.class, R.id.gridview_details);
        // The next-page request is held while the app exits and released only after; the final
        // idle runs whatever the late page posts, and the test passes if nothing throws.
        try (TestSupport.Hold page = TestSupport.hold("pageToken=")) {
            TestSupport.scrollToEnd(songs);
            page.thread();
            TestSupport.exit();
            page.release();
        }
        idle();
    }

    @Test
    public void backClosesTopAndChartsDetails() {
        click(R.id.rb_top_genres);
        AdapterView<?> top = view(TopFragment.class, R.id.gridview_top);
        // The wait excludes TopPlaylistGridAdapter so a grid still showing the playlists segment
        // is not taken for the genres.
        TestSupport.waitFor("genres", () -> top.getCount() > 0 && !(top.getAdapter() instanceof TopPlaylistGridAdapter));
        top.performItemClick(row(top, 0), 0, 0);
        AdapterView<?> genre = filled(TopFragment.class, R.id.gridview_topGenres);
        genre.performItemClick(row(genre, 0), 0, 0);
        idle();
        View overlay = view(TopFragment.class, R.id.layout_details_playlist);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Back unwinds one level at a time: the overlay first, then the genre grid, leaving the
        // Top grid visible.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, genre.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, genre.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());

        click(R.id.layout_tab_channel);
        AdapterView<?> charts = filled(MusicChartsFragment.class, R.id.exGridviewChart);
        charts.performItemClick(row(charts, 0), 0, 0);
        idle();
        View details = view(MusicChartsFragment.class, R.id.layout_details);
        assertEquals(View.VISIBLE, details.getVisibility());
        // On the Charts tab one Back closes the chart's details.
        activity.onBackPressed();
        assertEquals(View.GONE, details.getVisibility());
    }

    private static void idle() {
        // Runs the main looper's tasks that are due, so a click's posted work completes before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Every tab or button click is followed by an idle.
        activity.findViewById(id).performClick();
        idle();
    }

    /** A view of one tab's fragment (several tabs use the same ids), or of the activity when type is null. */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(Class<? extends Fragment> type, int id) {
        if (type == null) {
            return (T) activity.findViewById(id);
        }
        return (T) TestSupport.fragmentView(activity, type).findViewById(id);
    }

    private AdapterView<?> filled(Class<? extends Fragment> type, int id) {
        // Waits for an adapter and a count above zero, since a list can exist before its adapter
        // is set; type must not be null here, unlike in view(), because its simple name labels the
        // wait.
        AdapterView<?> list = view(type, id);
        TestSupport.waitFor("items in " + type.getSimpleName(), () -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    /** A row as its adapter draws it (the pager's pages are not laid out here). */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> texts(AdapterView<?> list, int textId) {
        // Reads one TextView from each row drawn fresh through row(), in adapter order; an empty
        // list gives an empty result.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static AlertDialog cardMenu(AdapterView<?> grid, int position) {
        // Cards in grids open their menu from img_option, while playlist rows use bt_bookmark in
        // rowMenu; both return the newest dialog after an idle.
        row(grid, position).findViewById(R.id.img_option).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog rowMenu(AdapterView<?> list, int position) {
        row(list, position).findViewById(R.id.bt_bookmark).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pick(AlertDialog dialog, String item) {
        List<String> items = new ArrayList<>();
        for (CharSequence c : shadowOf(dialog).getItems()) {
            items.add(c.toString());
        }
        // The item is found by label and clicked by index; a missing label fails with a message
        // listing the labels the dialog had.
        assertTrue(item + " in " + items, items.contains(item));
        shadowOf(dialog).clickOnItem(items.indexOf(item));
        idle();
    }

    private static EditText prompt() {
        // The latest dialog's custom view is taken as the name field, so only the name dialogs may
        // be read with it.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static void enter(String name) {
        prompt().setText(name);
        // Sets the name and presses OK on the same latest dialog; a refusal shows as a toast,
        // which the caller reads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void nameDialog(int button, String name) {
        click(button);
        enter(name);
    }

    /** A YouTube playlist saved from a search earlier (stored as the Search tab stores one), on the Playlist tab. */
    private ListView savedFromSearch(String name, String youtubeId, int videos) {
        // The row is written straight to the store, then this broadcast is sent and the tab
        // opened, so a playlist stored outside the UI is listed.
        new MyPlaylistDao(DatabaseManager.getDatabase(activity)).insert(new VideoEntity(5, name, "", youtubeId, videos, 2, 0, 0));
        activity.sendBroadcast(new Intent("action.musiaaa.refesh.my.playlist"));
        click(R.id.layout_tab_playlist);
        return view(PlaylistFragment.class, R.id.listview_local_playlist);
    }

    private static void open(ListView lists, String name) {
        // Found by name, since saved playlists are listed newest first and positions shift as more
        // are saved.
        int position = texts(lists, R.id.tvName).indexOf(name);
        lists.performItemClick(row(lists, position), position, position);
        idle();
    }

    /**
     * Opens a saved playlist while the pattern holds its load (or, with "pageToken=", its next page, scrolled to), goes
     * Back and opens the other one; then lets the held load end.
     */
    private void leaveWhileLoading(ListView lists, String name, String pattern, String other) throws InterruptedException {
        // The hold is a try-with-resources resource, so it is closed when the block ends, even if
        // a step inside fails.
        try (TestSupport.Hold load = TestSupport.hold(pattern)) {
            open(lists, name);
            if (pattern.equals("pageToken=")) {
                TestSupport.scrollToEnd(filled(PlaylistFragment.class, R.id.gridview_details));
            }
            load.thread();
            activity.onBackPressed();
            open(lists, other);
            filled(PlaylistFragment.class, R.id.gridview_details);
            // Release comes only after the other playlist is open and filled, so the held response
            // always arrives late; the idle then runs what it posts.
            load.release();
        }
        idle();
    }

    /** Adds the Top tab's first song to Quick list; its title. */
    private String songInQuickList() {
        AdapterView<?> top = filled(TopFragment.class, R.id.gridview_top);
        String song = texts(top, R.id.tv_name).get(0);
        pick(cardMenu(top, 0), "Add to Playlists");
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Quick list");
        return song;
    }

    private List<VideoEntity> playlists() {
        // Reads every stored playlist, Quick list included, straight from the database.
        return new MyPlaylistDao(DatabaseManager.getDatabase(activity)).getAll();
    }

    private VideoEntity stored(String name) {
        // The first playlist with that name wins; a name not stored fails the test with the name
        // in the message.
        for (VideoEntity p : playlists()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        throw new AssertionError(name + " not stored");
    }
}
