/*
 * Robolectric tests that start each of two activities against the stub server and check one shared
 * main screen. The Top grid must fill with videos including "Midnight Letters", and the pager must
 * open on page 0. Each tab button, clicked in turn, must move the pager to its own index and mark
 * only its own icon and label as selected.
 */
package com.sytarex.musictube;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start job: each main activity starts as the host starts it and shows the tab bar with the Top tab filled. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The three arrays are parallel: index i names one tab's button, icon and label, and i is also
     * the pager page that tab must show.
     */
    private static final int[] TABS = { R.id.layout_tab_top, R.id.layout_tab_channel, R.id.layout_tab_search,
            R.id.layout_tab_playlist, R.id.layout_tab_setting };
    private static final int[] ICONS = { R.id.img_tab_top, R.id.img_tab_channel, R.id.img_tab_search,
            R.id.img_tab_playlist, R.id.img_tab_setting };
    private static final int[] LABELS = { R.id.tv_tab_top, R.id.tv_tab_channel, R.id.tv_tab_search,
            R.id.tv_tab_playlist, R.id.tv_tab_setting };

    @BeforeClass
    public static void server() throws Exception {
        // Started once per class, before either activity fetches its Top videos.
        TestSupport.startServer();
    }

    @Test
    public void viewPlayActivityShowsTabsAndTopVideos() {
        checkMainScreen(TestSupport.startActivity(ViewPlayActivity.class));
    }

    @Test
    public void playBossActivityShowsTabsAndTopVideos() {
        checkMainScreen(TestSupport.startActivity(PlayBossActivity.class));
    }

    private static void checkMainScreen(Activity activity) {
        GridView top = activity.findViewById(R.id.gridview_top);
        // Waits instead of asserting at once, since the videos arrive from the server
        // asynchronously.
        TestSupport.waitFor("the Top tab's videos", () -> top.getChildCount() > 0);
        assertTrue(TestSupport.shownTexts(top).contains("Midnight Letters"));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertSelected(activity, 0);
        // Clicked from the last tab back to the first, so every tab's page is reached by its own click.
        for (int tab = TABS.length - 1; tab >= 0; tab--) {
            View button = activity.findViewById(TABS[tab]);
            assertTrue(button.isShown());
            button.performClick();
            // Runs the main looper's pending work so the page change and the selection states
            // settle before they are checked.
            shadowOf(getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
            assertSelected(activity, tab);
        }
    }

    /**
     * Exactly one tab may be selected; for tab 2 both the icon row and the label row must read
     * false, false, true, false, false.
     */
    private static void assertSelected(Activity activity, int tab) {
        for (int i = 0; i < TABS.length; i++) {
            assertEquals("icon " + i, i == tab, activity.findViewById(ICONS[i]).isSelected());
            assertEquals("label " + i, i == tab, activity.findViewById(LABELS[i]).isSelected());
        }
    }
}
