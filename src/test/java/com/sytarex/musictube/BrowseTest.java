package com.sytarex.musictube;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytarex.musictube.classr.entry.VideoEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.db.MyPlaylistDao;
import com.sytarex.musictube.viewcode.MusicChartsFragment;
import com.sytarex.musictube.viewcode.TopFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** Browsing the Top and Charts tabs, through the stub server, and the playlist-id counter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Countries load on first start, the saved country's videos fill the grid, the flag picks another;
     * a slow fetch for a country left for a stored one leaves the grid's list to the stored one.
     */
    @Test
    public void topVideosFollowTheCountryPickedByTheFlag() throws Exception {
        View top = TestSupport.fragmentView(TestSupport.startActivity(ViewPlayActivity.class), TopFragment.class);
        GridView grid = top.findViewById(R.id.gridview_top);
        waitForRows(grid, 16, "Midnight Letters");
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.img_thumbnail);
        TestSupport.waitFor("a row's picture", () -> thumbnail.getDrawable() instanceof BitmapDrawable);

        Dialog dialog = pickCountry(top, "Spain");
        waitForRows(grid, 8, "Fuego Lento");
        assertEquals(false, dialog.isShowing());
        ImageView flag = top.findViewById(R.id.img_list_country);
        TestSupport.waitFor("the flag", () -> flag.getDrawable() instanceof BitmapDrawable);

        try (TestSupport.Hold korea = TestSupport.hold("/videos/5$")) {
            pickCountry(top, "South Korea");
            korea.thread();
            pickCountry(top, "Spain");
            waitForRows(grid, 8, "Fuego Lento");
            korea.release();
        }
        assertEquals("Fuego Lento", TestSupport.playedList(grid, 0).get(0));
    }

    /** Countries that arrive while the Playlists segment is shown leave its tiles; the videos load on return. */
    @Test
    public void countriesArrivingOnThePlaylistsSegmentLeaveItsTiles() throws Exception {
        try (TestSupport.Hold countries = TestSupport.hold("/countries$")) {
            View top = TestSupport.fragmentView(TestSupport.startActivity(ViewPlayActivity.class), TopFragment.class);
            GridView grid = top.findViewById(R.id.gridview_top);
            top.findViewById(R.id.rb_top_playlist).performClick();
            waitForRows(grid, 10, "Everything Mix");
            countries.release();
            TestSupport.waitFor("the broadcast", () -> true);
            assertEquals(10, grid.getAdapter().getCount());
            assertEquals(View.GONE, top.findViewById(R.id.progressBarTop).getVisibility());
            top.findViewById(R.id.rb_top_video).performClick();
            waitForRows(grid, 16, "Midnight Letters");
        }
    }

    /** The user exits while the Top videos load; their answer, when it comes, does not crash the app. */
    @Test
    public void exitWhileTopVideosLoad() throws Exception {
        try (TestSupport.Hold videos = TestSupport.hold("/videos/0$")) {
            TestSupport.startActivity(ViewPlayActivity.class);
            videos.thread();
            TestSupport.exit();
            videos.release();
        }
        TestSupport.waitFor("the answer", () -> true);
    }

    /** Playlists and genres offline: with nothing stored the segments end their spinner with "No data"; stored genres stay. */
    @Test
    public void playlistsAndGenresOffline() throws Exception {
        View top;
        try (TestSupport.Hold offline = TestSupport.offline("/(popular|genres)$")) {
            top = TestSupport.fragmentView(TestSupport.startActivity(ViewPlayActivity.class), TopFragment.class);
            View spinner = top.findViewById(R.id.progressBarTop);
            TextView empty = top.findViewById(R.id.tv_nodata_top);
            for (int segment : new int[] { R.id.rb_top_playlist, R.id.rb_top_genres }) {
                top.findViewById(segment).performClick();
                TestSupport.waitFor("No data", () -> spinner.getVisibility() == View.GONE
                        && empty.getText().toString().equals("No data"));
            }
        }
        top.findViewById(R.id.rb_top_video).performClick();
        top.findViewById(R.id.rb_top_genres).performClick();
        waitForRows(top.findViewById(R.id.gridview_top), 5, "Pop");
        try (TestSupport.Hold offline = TestSupport.offline("/genres$")) {
            View again = TestSupport.fragmentView(TestSupport.startActivity(ViewPlayActivity.class), TopFragment.class);
            offline.thread().join(); // the start's fetch of the genres
            again.findViewById(R.id.rb_top_genres).performClick();
            waitForRows(again.findViewById(R.id.gridview_top), 5, "Pop");
        }
    }

    /**
     * A popular playlist opens with its songs; saving it takes its id from the counter, which starts at 1
     * (id 0 is the "Quick list" made at start) and keeps each new value, so every saved playlist gets its own id; a
     * playlist closed while it loads leaves the songs to the one opened after it.
     */
    @Test
    public void popularPlaylistsOpenAndSaveUnderNewIds() throws Exception {
        FragmentActivity activity = TestSupport.startActivity(ViewPlayActivity.class);
        View top = TestSupport.fragmentView(activity, TopFragment.class);
        GridView grid = top.findViewById(R.id.gridview_top);
        waitForRows(grid, 16, "Midnight Letters");
        top.findViewById(R.id.rb_top_playlist).performClick();
        waitForRows(grid, 10, "Everything Mix");

        openAndSave(top, grid, "Pop Hits Today", 6, "Blue Letter");
        openAndSave(top, grid, "Latin Summer", 6, "Calle Azul");
        TreeMap<Integer, String> saved = new TreeMap<>();
        for (VideoEntity playlist : new MyPlaylistDao(DatabaseManager.getDatabase(activity)).getAll()) {
            saved.put(playlist.getId(), playlist.getName());
        }
        assertEquals("{0=Quick list, 1=Pop Hits Today, 2=Latin Summer}", saved.toString());

        // A playlist closed while it loads: when its songs come late, the playlist opened after it keeps its own.
        GridView songs = top.findViewById(R.id.gridview_details);
        try (TestSupport.Hold pop = TestSupport.hold("/videos/1001$")) {
            click(grid, "Pop Hits Today");
            pop.thread();
            top.findViewById(R.id.bt_back_playlist).performClick();
            click(grid, "Latin Summer");
            waitForRows(songs, 6, "Calle Azul");
            pop.release();
        }
        assertEquals("Calle Azul", TestSupport.playedList(songs, 0).get(0));
    }

    /**
     * Genres, then a genre's playlists in the slide-in grid, then a playlist's songs; a genre left while it loads
     * leaves the grid to the one opened after it.
     */
    @Test
    public void genreListsItsPlaylistsAndOpensOne() throws Exception {
        FragmentActivity activity = TestSupport.startActivity(ViewPlayActivity.class);
        View top = TestSupport.fragmentView(activity, TopFragment.class);
        GridView grid = top.findViewById(R.id.gridview_top);
        waitForRows(grid, 16, "Midnight Letters");
        top.findViewById(R.id.rb_top_genres).performClick();
        waitForRows(grid, 5, "Pop");
        click(grid, "Latin");
        GridView playlists = top.findViewById(R.id.gridview_topGenres);
        waitForRows(playlists, 2, "Latin Summer");
        assertEquals(Arrays.asList("Latin Summer", "Fiesta Latina"), names(playlists));

        // A genre left while its playlists load: when they come late, the genre opened after it keeps its own.
        activity.onBackPressed();
        try (TestSupport.Hold pop = TestSupport.hold("/genres/301$")) {
            click(grid, "Pop");
            pop.thread();
            activity.onBackPressed();
            click(grid, "Latin");
            waitForRows(playlists, 2, "Latin Summer");
            pop.release();
        }
        TestSupport.waitFor("the late answer", () -> true);
        assertEquals(2, playlists.getAdapter().getCount());
        click(playlists, "Fiesta Latina");
        waitForRows(top.findViewById(R.id.gridview_details), 4, "Baila Conmigo");
        assertEquals("Fiesta Latina", ((TextView) top.findViewById(R.id.tv_name_details)).getText().toString());
    }

    /** The Charts tab fills its four grids with pictures; a chart opens with its songs. */
    @Test
    public void chartsShowTheirGridsAndOpenASongList() throws Exception {
        FragmentActivity activity = TestSupport.startActivity(ViewPlayActivity.class);
        View charts = TestSupport.fragmentView(activity, MusicChartsFragment.class);
        activity.findViewById(R.id.layout_tab_channel).performClick();
        GridView chart = charts.findViewById(R.id.exGridviewChart);
        TestSupport.waitFor("the chart grid", () -> chart.getChildCount() == 3);
        assertEquals(Arrays.asList(3, 8, 10, 5), Arrays.asList(chart.getAdapter().getCount(),
                count(charts, R.id.exGridviewArtist), count(charts, R.id.exGridviewAlbum), count(charts, R.id.exGridviewGenres)));
        ImageView picture = chart.getChildAt(0).findViewById(R.id.img_thumb);
        TestSupport.waitFor("a chart's picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        chart.performItemClick(chart.getChildAt(0), 0, 0);
        GridView songs = charts.findViewById(R.id.gridview_details);
        waitForRows(songs, 20, "Blue Letter");
        assertEquals("Top 20", ((TextView) charts.findViewById(R.id.tv_name_details)).getText().toString());

        // A chart left while it loads: when its load ends late, the chart opened after it keeps its songs.
        charts.findViewById(R.id.bt_back).performClick();
        try (TestSupport.Hold top20 = TestSupport.hold("/songs/1$")) {
            chart.performItemClick(chart.getChildAt(0), 0, 0);
            top20.thread();
            charts.findViewById(R.id.bt_back).performClick();
            chart.performItemClick(chart.getChildAt(1), 1, 1);
            waitForRows(songs, 10, "Seoul Rain");
            top20.release();
        }
        assertEquals("Seoul Rain", TestSupport.playedList(songs, 0).get(0));
    }

    private static Dialog pickCountry(View top, String name) {
        top.findViewById(R.id.img_list_country).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView countries = find(dialog.getWindow().getDecorView(), ListView.class);
        TestSupport.waitFor("the country rows", () -> countries.getChildCount() == 6);
        click(countries, name);
        return dialog;
    }

    private static void openAndSave(View top, GridView grid, String name, int songs, String first) {
        click(grid, name);
        waitForRows(top.findViewById(R.id.gridview_details), songs, first);
        Button add = top.findViewById(R.id.bt_add_localplaylist);
        add.performClick();
        TestSupport.waitFor("the playlist saved", () -> add.getText().toString().equals("Remove Playlist"));
        top.findViewById(R.id.bt_back_playlist).performClick();
    }

    /** Waits until the grid holds the given number of items and shows the given name in its first row. */
    private static void waitForRows(GridView grid, int count, String first) {
        TestSupport.waitFor(count + " rows starting with " + first, () -> grid.getChildCount() > 0
                && grid.getAdapter().getCount() == count && first.equals(names(grid).get(0)));
    }

    private static int count(View page, int gridId) {
        return ((GridView) page.findViewById(gridId)).getAdapter().getCount();
    }

    /** The names shown in the rows on screen (tv_name, or tv_countryname in the country picker). */
    private static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name == null) {
                name = list.getChildAt(i).findViewById(R.id.tv_countryname);
            }
            names.add(name.getText().toString());
        }
        return names;
    }

    private static void click(AdapterView<?> list, String name) {
        int row = names(list).indexOf(name);
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, row);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
