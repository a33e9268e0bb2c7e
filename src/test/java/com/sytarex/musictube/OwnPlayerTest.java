package com.sytarex.musictube;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.utilitys.PinozoDiaPlayer;
import com.sytarex.musictube.utilitys.TimeUtils;
import com.sytarex.musictube.utilitys.VideoCacheDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own player of ViewPlayActivity (its service PinozoDiaPlayer) on songs cached earlier. */
@RunWith(RobolectricTestRunner.class)
public class OwnPlayerTest {

    private static final int FIRST_LENGTH = 222000; // the Top tab's first song, Midnight Letters (3:42)

    private File first;
    private ShadowMediaPlayer media; // the service's latest MediaPlayer
    private ViewPlayActivity activity;
    private GridView top;

    @Before
    public void cacheTheFirstTwoTopSongs() throws Exception {
        TestSupport.startServer();
        first = TestSupport.cache("u8jzPde0Igx", FIRST_LENGTH);
        TestSupport.cache("OzdmenCkhvM", 239000); // Electric Night (3:59)
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
    }

    /** A cached song tapped in the Top grid plays from its file by itself, its time moving with the clock. */
    @Test
    public void cachedSongPlaysFromItsFile() {
        play(0, "Midnight Letters");
        assertEquals("03:42", text(R.id.tv_total_time_play));
        idle(1);
        int shown = seekBar().getProgress();
        idle(5);
        assertEquals(shown + 5000, seekBar().getProgress(), 100);
        assertEquals(String.format("00:%02d", seekBar().getProgress() / 1000), text(R.id.tv_current_time_play));

        // the cache's word that another song's file is saved leaves this song on its own file
        Intent saved = new Intent(PinozoDiaPlayer.ACTION_DOWNLOAD_VIDEO_SUCCESS);
        saved.putExtra("youtubeId", "OzdmenCkhvM");
        saved.putExtra("linkSave", new File(first.getParentFile(), "OzdmenCkhvM.mp4").getPath());
        activity.sendBroadcast(saved);
        idle(1);
        assertEquals(DataSource.toDataSource(first.getPath()), media.getDataSource());
    }

    /** The system destroys the player service while a song plays (not through the app's exit): the song stops. */
    @Test
    public void serviceDestroyedBySystemStopsItsSong() {
        play(0, "Midnight Letters");
        service().onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
    }

    /** Offline, a song tapped and the service destroyed before its 5-second retry: no song starts after. */
    @Test
    public void serviceDestroyedOfflineStartsNoSongAfter() {
        play(0, "Midnight Letters");
        PinozoDiaPlayer service = service();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        boolean[] told = new boolean[1]; // told after the service, whose receiver was registered first
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(PinozoDiaPlayer.ACTION_STRING_RESPOND_NULL), Context.RECEIVER_NOT_EXPORTED);
        top.performItemClick(null, 2, 2);
        TestSupport.waitFor("the no-network notice", () -> told[0]);
        service.onDestroy();
        idle(6);
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
    }

    /** The player service the activity is bound to. */
    private PinozoDiaPlayer service() {
        PinozoDiaPlayer[] service = new PinozoDiaPlayer[1];
        activity.bindService(new Intent(activity, PinozoDiaPlayer.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((PinozoDiaPlayer.ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        shadowOf(getMainLooper()).idle();
        return service[0];
    }

    /** Next and previous buttons, then the end of a song starts the next one. */
    @Test
    public void nextPreviousAndEndOfSong() {
        play(0, "Midnight Letters");
        activity.findViewById(R.id.bt_next_play).performClick();
        started("Electric Night");
        activity.findViewById(R.id.bt_back_play).performClick();
        started("Midnight Letters");
        idle(FIRST_LENGTH / 1000);
        started("Electric Night");
    }

    /**
     * The pause button stops the time, a second press goes on; the seek bar moves the song, and while the finger
     * holds its thumb the song's progress moves neither the thumb nor the time shown.
     */
    @Test
    public void pauseResumeAndSeek() {
        play(0, "Midnight Letters");
        View pausePlay = activity.findViewById(R.id.bt_pause_play);
        SeekBar bar = seekBar();
        idle(5);
        pausePlay.performClick();
        waitPlaying(false);
        int paused = bar.getProgress();
        String shown = text(R.id.tv_current_time_play);
        idle(5);
        assertEquals(Arrays.asList(paused, shown), Arrays.asList(bar.getProgress(), text(R.id.tv_current_time_play)));
        pausePlay.performClick();
        waitPlaying(true);
        idle(5);
        assertEquals(paused + 5000, bar.getProgress(), 1000);

        Runnable letGo = TestSupport.dragSeekBarToMiddle(bar);
        int middle = bar.getProgress();
        assertTrue(Math.abs(middle - FIRST_LENGTH / 2) < 2000);
        idle(2);
        assertEquals(Arrays.asList(middle, TimeUtils.formatDurationMillis(middle)),
                Arrays.asList(bar.getProgress(), text(R.id.tv_current_time_play)));
        letGo.run();
        TestSupport.waitFor("the seek", () -> Math.abs(media.getCurrentPositionRaw() - middle) < 1000);
        idle(2);
        assertEquals(middle + 2000, bar.getProgress(), 1000);
    }

    /** The options' quality items are refused for a cached song. */
    @Test
    public void qualityOfACachedSongCannotChange() {
        play(0, "Midnight Letters");
        for (int item : new int[] { 6, 7 }) { // "Quality: 360 SD", "Quality: 720 HD"
            ShadowToast.reset();
            activity.findViewById(R.id.button_more).performClick();
            ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView();
            options.performItemClick(options.getAdapter().getView(item, null, options), item, item);
            TestSupport.waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
            assertEquals("Can't change video quality.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** With background play on, leaving shows the notification, whose buttons drive the service. */
    @Test
    public void backgroundPlayNotificationControlsTheService() throws Exception {
        TestSupport.switches("isHD");
        play(0, "Midnight Letters");
        TestSupport.leave();
        assertEquals("Midnight Letters", notificationTitle());

        tapNotification(R.id.btnPlay);
        waitPlaying(false);
        tapNotification(R.id.btnPlay);
        waitPlaying(true);

        tapNotification(R.id.btnNext);
        started("Electric Night");
        TestSupport.waitFor("the new title", () -> "Electric Night".equals(notificationTitle()));
        tapNotification(R.id.btnPrevious);
        started("Midnight Letters");
        tapNotification(R.id.btnClose); // stops the service and closes the app
        assertEquals(PinozoDiaPlayer.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        TestSupport.waitFor("the notification removed", () -> notifications().getActiveNotifications().length == 0);
        Thread.sleep(500); // no post asked for before the close may land after it
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    /** A cached song's card menu "Delete cached file" deletes its file and its cache mark. */
    @Test
    public void deleteCachedFileFromTheCardMenu() {
        TestSupport.switches("isDown", "isEnablePlayer");
        play(0, "Midnight Letters");
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.tv_cache).getVisibility());
        card(0).findViewById(R.id.img_option).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete cached file", shadowOf(menu).getItems()[3].toString());
        shadowOf(menu).clickOnItem(3);
        TestSupport.waitFor("the file deleted", () -> !first.exists());
        TestSupport.waitFor("the badge gone", () -> card(0).findViewById(R.id.tv_cache).getVisibility() == View.GONE);
    }

    /** Caching a song without a stream, or one whose stream can't be fetched, ends instead of trying forever. */
    @Test
    public void cachingEndsWhenASongCannotBeCached() {
        for (String stream : new String[] { "", System.getProperty("musictube.server") + "streams/Ld6GncfBAep.mp4" }) {
            SongEntity song = new SongEntity();
            song.setYoutubeId("Ld6GncfBAep");
            song.setLyrics(stream);
            VideoCacheDownloader caching = VideoCacheDownloader.getInstance(RuntimeEnvironment.getApplication());
            caching.startCaching(song);
            TestSupport.waitFor("the caching to end", () -> !caching.isAlive());
        }
    }

    /**
     * A playback error opens the feedback dialog, whose button starts the e-mail chooser; so does a song whose
     * stream can't be found (here every uncached one, the stream addresses being hidden).
     */
    @Test
    public void playbackErrorAsksForFeedback() throws Exception {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(FIRST_LENGTH, 0);
        broken.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        TestSupport.cache("u8jzPde0Igx", broken);
        play(0, "Midnight Letters");
        idle(5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_feedback), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "mailto", "feedback@mail.example"),
                Arrays.asList(mail.getAction(), mail.getData().getScheme(), mail.getData().getSchemeSpecificPart()));

        top.performItemClick(null, 2, 2);
        TestSupport.waitFor("the feedback dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(activity.getString(R.string.text_feedback),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Starts the activity, taps a Top card and waits until its song plays (the total time is shown). */
    private void play(int position, String title) {
        activity = TestSupport.startActivity(ViewPlayActivity.class);
        top = (GridView) activity.findViewById(R.id.gridview_top);
        TestSupport.waitFor("the Top tab", () -> top.getCount() > 2);
        top.performItemClick(null, position, position);
        started(title);
    }

    private void started(String title) {
        TestSupport.waitFor(title + " playing", () -> title.equals(text(R.id.tv_title_play))
                && !text(R.id.tv_total_time_play).equals("00:00"));
        waitPlaying(true);
    }

    /** Waits for the service's worker thread to have started or paused the MediaPlayer. */
    private void waitPlaying(boolean playing) {
        TestSupport.waitFor(playing ? "the start" : "the pause", () -> media.isReallyPlaying() == playing);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification as the status bar shows it: its custom view, applied. */
    private static View notificationView() {
        TestSupport.waitFor("the notification", () -> notifications().getActiveNotifications().length == 1);
        Notification notification = notifications().getActiveNotifications()[0].getNotification();
        return notification.contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String notificationTitle() {
        return ((TextView) notificationView().findViewById(R.id.tvTitle)).getText().toString();
    }

    private static void tapNotification(int button) {
        notificationView().findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private View card(int position) {
        return top.getAdapter().getView(position, null, top);
    }

    private SeekBar seekBar() {
        return (SeekBar) activity.findViewById(R.id.seekbar_player);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
