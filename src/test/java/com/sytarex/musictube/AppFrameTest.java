/*
 * Robolectric tests that start ViewPlayActivity against the stub server and drive it by clicks,
 * then check the dialogs, toasts and intents it produces. Started activities are read from the
 * application shadow's queue. started() takes the next one off that queue, so each call sees the
 * following intent in order. TestSupport.waitFor polls a condition and is used wherever the app
 * loads data or shows a dialog asynchronously.
 */
package com.sytarex.musictube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.net.AppPreferences;
import com.sytarex.musictube.viewcode.MoreSettingFragment;
import com.sytarex.musictube.viewcode.TopFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's frame around the lists: exit, the More tab's rows, promotion, player controls. */
@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    /**
     * Runs once before every test in the class, so all tests share one stub server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void backAtTabRootAsksBeforeExit() {
        ViewPlayActivity activity = TestSupport.startActivity(ViewPlayActivity.class);
        // At a tab root, the first back press asks for confirmation instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_app), shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog, and the activity must stay alive.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second back press shows a new dialog, and its positive button finishes the activity.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the exit", activity::isFinishing);
    }

    @Test
    public void moreTabRowsOpenStorePagesShareHelpAndAbout() {
        ViewPlayActivity activity = TestSupport.startActivity(ViewPlayActivity.class);
        // The More tab's fragment is only shown after its tab is clicked.
        activity.findViewById(R.id.layout_tab_setting).performClick();
        View more = TestSupport.fragmentView(activity, MoreSettingFragment.class);

        more.findViewById(R.id.layout_rate_app).performClick();
        // The rate row opens the store page as a data URI.
        assertTrue(started().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        more.findViewById(R.id.layout_share_app).performClick();
        // Sharing goes through a chooser, so the real send intent is nested in EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.sytarex.musictube",
                share.getStringExtra(Intent.EXTRA_TEXT));

        more.findViewById(R.id.layout_help).performClick();
        // The help dialog may appear after a delay, so the test waits for it before reading its
        // message.
        TestSupport.waitFor("the help", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.text_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        more.findViewById(R.id.layout_about).performClick();
        // The about dialog uses a custom layout, so its text is read from tv_content rather than
        // the dialog message.
        TextView content = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("Version app : 1.0"));
    }

    @Test
    public void aNewVersionOpensThePromotion() {
        // The previous session's onDestroy allowed the promotion.
        new AppPreferences(RuntimeEnvironment.getApplication()).setCheckShowDialogMarketing(1);
        // strVersionApp is split on semicolons. The second, third and fourth fields reappear below
        // as the promoted package, name and description.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ViewPlayActivity.class)
                .putExtra("strVersionApp", "7;com.example.other;Other App;Songs for the road;http://localhost/img/a.png");
        TestSupport.startActivity(ViewPlayActivity.class, start);
        // peekNextStartedActivity leaves the intent queued, so the started() call below still
        // receives it.
        TestSupport.waitFor("the promotion", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent promotion = started();
        assertEquals(MarkBostingActivity.class.getName(), promotion.getComponent().getClassName());

        // The promotion screen is built from the very intent the app started, so it shows the
        // fields parsed from strVersionApp.
        MarkBostingActivity screen = Robolectric.buildActivity(MarkBostingActivity.class, promotion).setup().get();
        assertEquals("Other App", ((TextView) screen.findViewById(R.id.tv_mark_name)).getText().toString());
        assertEquals("Songs for the road", ((TextView) screen.findViewById(R.id.tv_mark_description)).getText().toString());
        screen.findViewById(R.id.bt_mark_install).performClick();
        // Install opens the market page for the package from the second field.
        assertEquals("market://details?id=com.example.other", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void playerOptionsAndPanelControls() {
        ViewPlayActivity activity = TestSupport.startActivity(ViewPlayActivity.class);
        AdapterView<?> top = TestSupport.fragmentView(activity, TopFragment.class).findViewById(R.id.gridview_top);
        // The Top grid is filled from the stub server asynchronously.
        TestSupport.waitFor("the Top videos", () -> top.getCount() > 0);
        // Clicking the first Top item opens the full player, whose tab strip becomes visible.
        top.performItemClick(null, 0, 0);
        TestSupport.waitFor("the player", () -> activity.findViewById(R.id.layout_tapstrip).isShown());

        option(activity, 0); // "Shuffle OFF" becomes on
        assertEquals("Shuffle ON", ShadowToast.getTextOfLatestToast());
        // The options popup is reopened here, and the toggled row now reads Shuffle ON.
        assertEquals("Shuffle ON", options(activity).getAdapter().getItem(0));
        option(activity, 4); // "Share Video"
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=u8jzPde0Igx", share.getStringExtra(Intent.EXTRA_TEXT));
        option(activity, 5); // "Download Ringtone"
        assertEquals("http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Luna%20Vale&song=Midnight%20Letters",
                started().getDataString());

        // Minimising shows the drag bar and hides the tab strip. Maximising brings the strip back.
        activity.findViewById(R.id.buton_back).performClick(); // minimise
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_drag).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tapstrip).getVisibility());
        activity.findViewById(R.id.img_maximum).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tapstrip).getVisibility());
        // Closing hides the whole player include.
        activity.findViewById(R.id.img_closes).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_include_player).getVisibility());
    }

    /**
     * Each call clicks the more button, which opens a new popup, and returns that popup's list.
     */
    private static ListView options(ViewPlayActivity activity) {
        activity.findViewById(R.id.button_more).performClick();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void option(ViewPlayActivity activity, int position) {
        ListView list = options(activity);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.waitFor("the option", () -> true);
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
