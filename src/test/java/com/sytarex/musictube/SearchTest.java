/*
 * Robolectric tests drive the Search tab of ViewPlayActivity against the stub server that
 * TestSupport starts, and check results, paging, suggestions, found playlists and channels, and
 * the player pages a found song fills. Each test types words through TestSupport.search, which
 * waits until the tab's progress view is GONE. Rows are then read by binding each position through
 * the grid's adapter. TestSupport.hold stalls requests whose URL matches a pattern, so a test can
 * act while an answer is late and then let it arrive. The idle helper runs the main looper, where
 * the app's threads post their results.
 */
package com.sytarex.musictube;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.viewcode.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search tab and the player pages a found song fills, on ViewPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ViewPlayActivity activity;
    private View search;
    /**
     * Results grid of the current search; itemsGrid holds the videos of an opened playlist or
     * channel and is GONE while results are shown.
     */
    private AdapterView<?> grid;
    private AdapterView<?> itemsGrid;

    @Before
    public void openSearchTab() throws Exception {
        // Returns at once after the first call in a JVM because the server property is already
        // set, so all tests share one stub server.
        TestSupport.startServer();
        activity = TestSupport.startActivity(ViewPlayActivity.class);
        activity.findViewById(R.id.layout_tab_search).performClick();
        // Index 2 of the main view pager is the Search tab; page() takes the view of the fragment
        // the adapter's getItem returns.
        search = page(R.id.viewPager, 2);
        grid = search.findViewById(R.id.gridview);
        itemsGrid = search.findViewById(R.id.gridview_more);
        idle();
    }

    @Test
    public void searchListsMatchingSongsInTheChosenOrderAndPagesAtTheBottom() throws Exception {
        TestSupport.search(search, "night");
        assertEquals(asList("Golden Night", "Night Ferry", "Electric Night", "Last Night Train"), names(grid));
        // Choosing view-count order searches the same words again, so the test waits for that load
        // before reading the new order.
        search.findViewById(R.id.rb_view_count).performClick();
        TestSupport.searchLoaded(search);
        assertEquals(asList("Electric Night", "Golden Night", "Last Night Train", "Night Ferry"), names(grid));

        TestSupport.search(search, "night rock dance pop");
        // A first page holds 20 rows; the drag in scrollToEnd asks for the next page, giving 24,
        // and a set of 24 distinct names shows no row was repeated.
        assertEquals(20, grid.getCount());
        TestSupport.scrollToEnd(grid);
        TestSupport.waitFor("the next page", () -> grid.getCount() == 24);
        assertEquals(24, new HashSet<>(names(grid)).size());

        // A next page that comes after another search stays out of its songs and its paging.
        TestSupport.search(search, "night rock dance pop");
        // Requests with "pageToken=" in their URL wait in the proxy selector; thread() returns
        // only once one has reached it, so the new search starts while that page is in flight.
        // Release fails if its thread is still alive after 20 s or threw.
        try (TestSupport.Hold page = TestSupport.hold("pageToken=")) {
            TestSupport.scrollToEnd(grid);
            page.thread();
            TestSupport.search(search, "night rock dance pop");
            page.release();
        }
        idle();
        // The late page must not be added: the grid keeps only the new search's 20 rows, and its
        // own paging still reaches 24 distinct rows.
        assertEquals(20, grid.getCount());
        TestSupport.scrollToEnd(grid);
        TestSupport.waitFor("the next page", () -> grid.getCount() == 24);
        assertEquals(24, new HashSet<>(names(grid)).size());
    }

    @Test
    public void typingShowsSuggestionsAndPickingOneSearchesIt() throws Exception {
        AutoCompleteTextView field = search.findViewById(R.id.auto_text);
        field.setText("n");
        // waitFor idles the main looper every 20 ms until the popup shows, failing after 20 s.
        TestSupport.waitFor("the suggestions", field::isPopupShowing);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            shown.add(field.getAdapter().getItem(i).toString());
        }
        assertEquals(5, shown.size());
        shown.forEach(s -> assertTrue(s, s.startsWith("n")));

        // The second one. Picking fills the field, whose watcher fetches that text's own suggestions; here that
        // fetch ends before the pick is handled, as on a fast network.
        assertEquals("noche clara", shown.get(1));
        Fragment fragment = fragment(R.id.viewPager, 2);
        // The fragment's private suggestThread is read by reflection; this watcher is added after
        // any existing ones, and its join holds the main thread until that fetch thread ends.
        Field fetch = SearchFragment.class.getDeclaredField("suggestThread");
        fetch.setAccessible(true);
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                try {
                    ((Thread) fetch.get(fragment)).join();
                } catch (IllegalAccessException | InterruptedException e) {
                    // A failed field read or an interrupted join becomes a test failure instead of
                    // being swallowed.
                    throw new AssertionError(e);
                }
            }
        });
        // Selecting index 1 and completing writes "noche clara" into the field, which starts the
        // search that searchLoaded waits for.
        field.setListSelection(1);
        field.performCompletion();
        TestSupport.searchLoaded(search);
        assertEquals("Noche Clara", names(grid).get(0));
    }

    @Test
    public void foundPlaylistsAndChannelsOpenTheirVideosAndAPlaylistCanBeSaved() {
        // Switching to playlist results before typing makes the search below return playlists.
        search.findViewById(R.id.rb_playlist).performClick();
        TestSupport.searchLoaded(search);
        TestSupport.search(search, "latin mix");
        assertEquals(asList("Latin Summer", "Fiesta Latina", "Everything Mix"), names(grid));

        grid.getChildAt(0).findViewById(R.id.img_option).performClick();
        // The option menu's second item saves the found playlist into the app's database.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Add as Playlist"
        VideoEntity saved = new MyPlaylistDao(DatabaseManager.getDatabase(activity)).getAll().stream()
                .filter(p -> "Latin Summer".equals(p.getName())).findFirst().get();
        // The saved row is expected to hold "PL1007" as its thumbnail and 2 as its view count.
        assertEquals(asList("PL1007", 2), asList(saved.getThumbnail(), saved.getViewCount()));

        // Row 2, "Everything Mix", opens its videos in itemsGrid: 20 at first, 24 after scrolling
        // to the end.
        tap(grid, 2);
        TestSupport.searchLoaded(search);
        assertEquals(20, itemsGrid.getCount());
        assertEquals("Midnight Letters", text(itemsGrid, 0, R.id.tv_name));
        TestSupport.scrollToEnd(itemsGrid);
        TestSupport.waitFor("the playlist's next page", () -> itemsGrid.getCount() == 24);
        assertEquals("Electric Night", text(itemsGrid, 22, R.id.tv_name));
        // Back closes the video list and must leave the earlier results shown as they were.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, itemsGrid.getVisibility());
        assertEquals(asList("Latin Summer", "Fiesta Latina", "Everything Mix"), names(grid));
        tap(grid, 1); // its second video is gone from the site: the others keep their own details
        TestSupport.searchLoaded(search);
        // The empty string is the expected name of the second row, while its neighbours keep their
        // titles.
        assertEquals(asList("Baila Conmigo", "", "Calle Azul", "Amor Eléctrico", "Ritmo Solar"), names(itemsGrid));
        activity.onBackPressed();
        idle();

        // Switching to channel results reruns the search for the words already in the field.
        search.findViewById(R.id.rb_chennels).performClick(); // searches the typed words again
        TestSupport.searchLoaded(search);
        assertEquals(asList("Marco Sierra"), names(grid));
        tap(grid, 0);
        TestSupport.searchLoaded(search);
        assertEquals(asList("Amor Sin Mapa", "Noche Clara", "Corazón de Sal", "Calle Azul"), names(itemsGrid));
    }

    /**
     * A found playlist left while its videos load; when that load ends late, the one opened next keeps its own, and
     * the results shown again stay shown; a next page that comes late stays out of the playlist opened after it.
     */
    @Test
    public void foundPlaylistOpenedLastKeepsItsVideosWhenAnEarlierLoadEndsLate() throws Exception {
        search.findViewById(R.id.rb_playlist).performClick();
        TestSupport.searchLoaded(search);
        TestSupport.search(search, "latin mix");
        // Latin Summer's video load stalls; Back, then Fiesta Latina (row 1) opens and loads
        // before the stalled answer is released.
        try (TestSupport.Hold latinSummer = TestSupport.hold("playlistId=PL1007")) {
            tap(grid, 0);
            latinSummer.thread();
            activity.onBackPressed();
            idle();
            tap(grid, 1);
            TestSupport.searchLoaded(search);
            latinSummer.release();
        }
        assertEquals("Baila Conmigo", text(itemsGrid, 0, R.id.tv_name));
        // playedList taps row 0 and reads the titles of the list in the last item-click broadcast.
        assertEquals("Baila Conmigo", TestSupport.playedList(itemsGrid, 0).get(0));
        idle();
        // Two Backs are needed: the first collapses the player opened by the tap above, the second
        // closes the video list.
        activity.onBackPressed(); // the open player is collapsed first
        activity.onBackPressed();
        idle();

        // Left by Back or by a new search while its videos load, it does not open over the results when they come.
        try (TestSupport.Hold latinSummer = TestSupport.hold("playlistId=PL1007")) {
            tap(grid, 0);
            latinSummer.thread();
            activity.onBackPressed();
            idle();
            latinSummer.release();
        }
        idle();
        // Both GONE: the late answer neither opened the list nor left the progress view showing.
        assertEquals(asList(View.GONE, View.GONE), asList(itemsGrid.getVisibility(), search.findViewById(R.id.pro_loadData).getVisibility()));
        try (TestSupport.Hold latinSummer = TestSupport.hold("playlistId=PL1007")) {
            tap(grid, 0);
            latinSummer.thread();
            // Here the list is left by a new search for the same words instead of Back.
            TestSupport.search(search, "latin mix");
            latinSummer.release();
        }
        idle();
        assertEquals(View.GONE, itemsGrid.getVisibility());

        // Its next page, when it comes after another was opened, stays out of that one's videos.
        tap(grid, 2);
        TestSupport.searchLoaded(search);
        try (TestSupport.Hold page = TestSupport.hold("pageToken=")) {
            TestSupport.scrollToEnd(itemsGrid);
            page.thread();
            activity.onBackPressed();
            idle();
            tap(grid, 1);
            TestSupport.searchLoaded(search);
            page.release();
        }
        idle();
        assertEquals(5, itemsGrid.getCount());
    }

    /** The user exits while a search runs; its answer (here: nothing found), when it comes, does not crash the app. */
    @Test
    public void exitDuringASearch() throws Exception {
        // The search request waits while the activity is paused, stopped and destroyed; release
        // then passes only if that thread ends within 20 s without an uncaught exception.
        try (TestSupport.Hold found = TestSupport.hold("/youtube/v3/search")) {
            TextView field = search.findViewById(R.id.auto_text);
            field.setText("qqqq");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            found.thread();
            TestSupport.exit();
            found.release();
        }
        // Runs whatever the finished search posted to the main looper after the activity was
        // destroyed.
        idle();
    }

    @Test
    public void playingAFoundSongFillsInfoCommentsAndLyricsPages() throws Exception {
        // The comments of a song left while they load (3 in all) don't stop the next song's from paging on.
        try (TestSupport.Hold blueLetter = TestSupport.hold("/videos/e3nNyjOq9wM/comments")) {
            TestSupport.search(search, "blue letter");
            tap(grid, 0);
            blueLetter.thread();
            TestSupport.search(search, "midnight");
            tap(grid, 0);
            AdapterView<?> commentList = page(R.id.player_pager, 3).findViewById(R.id.listview_comment);
            TestSupport.waitFor("the comments", () -> commentList.getCount() == 20);
            blueLetter.release();
        }
        View strip = activity.findViewById(R.id.player_tapstrip);
        // shownTexts collects only the non-empty texts visible on screen, in view order.
        assertEquals(asList("Related", "Info", "Lyrics", "Comments"), TestSupport.shownTexts(strip));
        View info = page(R.id.player_pager, 1);
        View lyrics = page(R.id.player_pager, 2);
        View comments = page(R.id.player_pager, 3);
        // The info page has loaded once its progress view is GONE.
        TestSupport.waitFor("the info page", () -> info.findViewById(R.id.proload_view).getVisibility() == View.GONE);
        assertEquals(asList("Midnight Letters", "View : 184,302,551", "1,620,334", "40,211",
                "Midnight Letters by Luna Vale, from the album Silver Hours."),
                asList(text(info, R.id.tv_name), text(info, R.id.tv_viewcount), text(info, R.id.tv_like),
                        text(info, R.id.tv_dislike), text(info, R.id.tv_infomation)));

        clickTab(strip, "Comments");
        AdapterView<?> commentList = comments.findViewById(R.id.listview_comment);
        TestSupport.waitFor("the comments", () -> commentList.getCount() == 20);
        assertEquals("This song got me through a long winter.", text(commentList, 0, R.id.tvComment));
        TestSupport.scrollToEnd(commentList);
        // Scrolling to the end loads the next comments, 20 growing to 23.
        TestSupport.waitFor("more comments", () -> commentList.getCount() == 23);
        assertEquals("Listening in the snow right now.", text(commentList, 22, R.id.tvComment));

        clickTab(strip, "Lyrics");
        AdapterView<?> lyricList = lyrics.findViewById(R.id.listview_lyrics);
        // The lyrics page first searches by the song's title, finding one entry.
        TestSupport.waitFor("lyrics for the title", () -> lyricList.getCount() == 1);
        assertEquals("Midnight Letters", text(lyricList, 0, R.id.tv_song_name));
        TextView query = lyrics.findViewById(R.id.edittext_search_lyric);
        query.setText("night");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("lyrics found", () -> lyricList.getCount() == 4);
        // Index 1 of the 4 results is "Night Ferry", whose lyric text is then loaded.
        tap(lyricList, 1);
        TextView lyric = lyrics.findViewById(R.id.tv_lyrics);
        TestSupport.waitFor("the lyric", () -> lyric.getText().toString().contains("Take the night ferry home"));
        assertEquals("Night Ferry", text(lyrics, R.id.tv_song_lyric));
    }

    private View page(int pagerId, int i) {
        return fragment(pagerId, i).getView();
    }

    private Fragment fragment(int pagerId, int i) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
    }

    /**
     * Clicks the first view under the strip whose text matches the title, then idles so the page
     * switch is handled.
     */
    private static void clickTab(View strip, String title) {
        ArrayList<View> found = new ArrayList<>();
        strip.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Taps a row as the user does (its laid-out view, if any). */
    private static void tap(AdapterView<?> list, int position) {
        // getChildAt takes an index among laid-out rows, hence the subtraction; it yields null if
        // the row is not laid out, and the position also serves as the id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** The names the rows show, every row of the list (each row bound as when scrolled to). */
    private static List<String> names(AdapterView<?> list) {
        // Each row is bound afresh through the adapter, so rows off screen are read too.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(text(list, i, R.id.tv_name));
        }
        return names;
    }

    private static String text(AdapterView<?> list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static String text(View view, int id) {
        // Surrounding whitespace is trimmed, so a blank title reads as the empty string.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed ones stay queued.
        shadowOf(getMainLooper()).idle();
    }
}
