package com.sytarex.musictube;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytarex.musictube.viewcode.MoreSettingFragment;
import com.sytarex.musictube.viewcode.VideoInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Playback in the YouTube-player host, through the stand-in player. */
@RunWith(RobolectricTestRunner.class)
public class PlayBossPlayerTest {

    private static final Duration VIDEO_LENGTH = Duration.ofSeconds(180); // the stand-in's fixed length

    @Test
    public void playsTappedSongSavesHistoryAdvancesAndRepeats() throws Exception {
        TestSupport.startServer();
        PlayBossActivity activity = TestSupport.startActivity(PlayBossActivity.class);
        GridView top = (GridView) activity.findViewById(R.id.gridview_top);
        TestSupport.waitFor("the Top tab", () -> top.getChildCount() > 2);
        String first = shownName(top, 0);
        String second = shownName(top, 1);

        top.performItemClick(top.getChildAt(0), 0, 0);
        TextView time = (TextView) activity.findViewById(R.id.tv_current_time_play);
        assertShown(activity, first);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", time.getText().toString());

        // More tab > History lists the song saved when it started
        activity.findViewById(R.id.layout_tab_setting).performClick();
        View more = TestSupport.fragmentView(activity, MoreSettingFragment.class);
        more.findViewById(R.id.layout_history).performClick();
        GridView history = more.findViewById(R.id.gridview_details);
        TestSupport.waitFor("the history list", () -> history.getCount() == 1);
        assertEquals(first, shownName(history, 0));

        // the song ends: the next one plays and goes to the top of the history
        shadowOf(getMainLooper()).idleFor(VIDEO_LENGTH);
        assertShown(activity, second);
        assertEquals(2, history.getCount());
        assertEquals(second, shownName(history, 0));
        assertEquals(first, shownName(history, 1));

        // player menu > "Repeat OFF" turns repeat on: at its end the same song starts again
        activity.findViewById(R.id.bt_setting).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        assertEquals("Repeat OFF", menu.getAdapter().getItem(3));
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(VIDEO_LENGTH);
        assertShown(activity, second);
        assertEquals("00:05", time.getText().toString());
    }

    /**
     * A tap on the player pauses the video, the time shown stays while the clock runs; a second tap resumes it.
     * The seek bar's thumb stays under the finger while the video plays on, and moves the video where it is let go.
     */
    @Test
    public void tapsOnThePlayerPauseAndResumeAndTheSeekBarSeeks() throws Exception {
        TestSupport.startServer();
        PlayBossActivity activity = TestSupport.startActivity(PlayBossActivity.class);
        GridView top = (GridView) activity.findViewById(R.id.gridview_top);
        TestSupport.waitFor("the Top tab", () -> top.getChildCount() > 0);
        top.performItemClick(top.getChildAt(0), 0, 0);
        assertShown(activity, shownName(top, 0));
        TextView time = (TextView) activity.findViewById(R.id.tv_current_time_play);
        View video = activity.getFragmentManager().findFragmentById(R.id.youtube_fragment).getView();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        video.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", time.getText().toString());
        video.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:10", time.getText().toString());

        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_player);
        Runnable letGo = TestSupport.dragSeekBarToMiddle(bar);
        int middle = bar.getProgress();
        assertEquals(VIDEO_LENGTH.toMillis() / 2, middle, 2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(middle, bar.getProgress());
        letGo.run();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(middle + 2000, bar.getProgress(), 1000);
    }

    /** Waits for the Info tab's thread, which fills the title after clearing it, then checks it. */
    private static void assertShown(PlayBossActivity activity, String expected) {
        TestSupport.waitFor("the Info tab", () -> infoTitle(activity).length() > 0);
        assertEquals(expected, infoTitle(activity));
    }

    private static String infoTitle(PlayBossActivity activity) {
        View info = TestSupport.fragmentView(activity, VideoInfoFragment.class);
        return info == null ? "" : ((TextView) info.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The title a grid's card shows. */
    private static String shownName(GridView grid, int position) {
        View card = grid.getAdapter().getView(position, null, grid);
        return ((TextView) card.findViewById(R.id.tv_name)).getText().toString();
    }
}
