package com.sytarex.musictube;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sytarex.musictube.classr.entry.SongEntity;
import com.sytarex.musictube.db.DatabaseManager;
import com.sytarex.musictube.utilitys.PinozoDiaPlayer;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests and the launcher: the stub server on a free port, and waiting for the app's background work. */
public final class TestSupport {

    private static ActivityController<? extends Activity> started;

    private TestSupport() {
    }

    /** Starts the stub server once per JVM and points the app's settings at it (see README, "Settings"). */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("musictube.server") != null) {
            return;
        }
        StubServer server = StubServer.start(0);
        String base = "http://localhost:" + server.port() + "/";
        System.setProperty("musictube.server", base);
        System.setProperty("musictube.youtube.root", base);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * Starts a main activity as the host does, in a new process: the app's process-wide database handle from an
     * earlier test is closed. Robolectric runs no service by itself, so for ViewPlayActivity, which binds the player
     * service, the host's part of bindService is done here in a device's order: the activity is created, then the
     * service, whose binder is handed to the activity when it binds in onStart.
     */
    public static <T extends Activity> T startActivity(Class<T> type) {
        return startActivity(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The same, started with the given intent (the launcher's extras). */
    public static <T extends Activity> T startActivity(Class<T> type, Intent start) {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager.getDatabase(app).close();
        ActivityController<T> controller = Robolectric.buildActivity(type, start).create();
        if (type == ViewPlayActivity.class) {
            Intent intent = new Intent(app, PinozoDiaPlayer.class);
            IBinder binder = Robolectric.buildService(PinozoDiaPlayer.class, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PinozoDiaPlayer.class),
                    binder);
        }
        started = controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        return controller.get();
    }

    /** The user leaves the activity started last (the home key): the host pauses and stops it. */
    public static void leave() {
        started.pause().stop();
    }

    /** The user exits the activity started last: the host pauses, stops and destroys it. */
    public static void exit() {
        started.pause().stop().destroy();
    }

    /**
     * A slow or absent network for the app's requests whose address matches the pattern: each such request waits,
     * before it connects, until {@link Hold#release} (held), or fails to connect (offline). The app's HTTP asks the
     * JVM's proxy selector first; this one stands in front of the host's until closed.
     */
    public static Hold hold(String pattern) {
        return new Hold(pattern, false);
    }

    public static Hold offline(String pattern) {
        return new Hold(pattern, true);
    }

    public static final class Hold extends ProxySelector implements AutoCloseable {
        private final ProxySelector host = ProxySelector.getDefault();
        private final Pattern pattern;
        private final boolean offline;
        private final CountDownLatch open = new CountDownLatch(1);
        private final List<Thread> held = new CopyOnWriteArrayList<>();
        private final List<Throwable> thrown = new CopyOnWriteArrayList<>();

        private Hold(String pattern, boolean offline) {
            this.pattern = Pattern.compile(pattern);
            this.offline = offline;
            ProxySelector.setDefault(this);
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (pattern.matcher(uri.toString()).find()) {
                Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
                held.add(Thread.currentThread());
                if (offline) {
                    return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
                }
                try {
                    open.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return host.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }

        /** The thread of the first held (or failed) request, once there is one. */
        public Thread thread() {
            waitFor("a held request", () -> !held.isEmpty());
            return held.get(0);
        }

        /** Lets the held requests go on and waits for the first one's thread to end; what it threw is thrown here. */
        public void release() throws InterruptedException {
            close();
            Thread thread = thread();
            thread.join(20000);
            if (thread.isAlive() || !thrown.isEmpty()) {
                throw new AssertionError("the held thread " + (thread.isAlive() ? "hangs" : "threw"),
                        thrown.isEmpty() ? null : thrown.get(0));
            }
        }

        @Override
        public void close() {
            if (ProxySelector.getDefault() == this) {
                ProxySelector.setDefault(host);
            }
            open.countDown();
        }
    }

    /** Taps a row of a song grid; the titles of the list the tap hands to the player. */
    public static List<String> playedList(AdapterView<?> grid, int position) {
        grid.performItemClick(null, position, position);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent tap = sent.stream().filter(i -> "action.musiaaa.item.listview.clicked".equals(i.getAction()))
                .reduce((first, last) -> last).get();
        List<String> titles = new ArrayList<>();
        for (SongEntity song : tap.<SongEntity>getParcelableArrayListExtra("ListPlay")) {
            titles.add(song.getName());
        }
        return titles;
    }

    /**
     * A song cached by the app's earlier use: its file {@code <external storage>/CacheVideos/<id>.mp4}, which the
     * device's decoder reads as a video of the given length (Robolectric's MediaPlayer is told so).
     */
    public static File cache(String youtubeId, int millis) throws IOException {
        return cache(youtubeId, new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The same, for a file the decoder reads as described (its length and the events it meets while playing). */
    public static File cache(String youtubeId, ShadowMediaPlayer.MediaInfo media) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "CacheVideos/" + youtubeId + ".mp4");
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), media);
        return file;
    }

    /** Turns on switches of the stored preferences that nothing in the app sets, as its configuration would. */
    public static void switches(String... names) {
        SharedPreferences.Editor stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit();
        for (String name : names) {
            stored.putInt(name, 1);
        }
        stored.commit();
    }

    /** Runs the main looper until the condition holds: the app's threads post their results to it. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Presses the seek bar's thumb at a quarter and drags it to the middle; the finger stays there until the returned
     * action lets go.
     */
    public static Runnable dragSeekBarToMiddle(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        return () -> bar.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y, 0));
    }

    /** Types words into the Search tab's field, searches them and waits for the result. */
    public static void search(View searchTab, String words) {
        TextView field = (TextView) searchTab.findViewById(R.id.auto_text);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        searchLoaded(searchTab);
    }

    /** Waits for the Search tab's running search to finish. */
    public static void searchLoaded(View searchTab) {
        View progress = searchTab.findViewById(R.id.pro_loadData);
        waitFor("the search", () -> progress.getVisibility() == View.GONE);
    }

    /** Shows the last row, then drags the list slowly and lets go: it stops at the bottom. */
    public static void scrollToEnd(AdapterView<?> list) {
        ((AbsListView) list).setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5050, MotionEvent.ACTION_UP, x, y - 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the activity's fragment of the given type (a tab or a player page), or null while there is none. */
    public static View fragmentView(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The texts of the TextViews (and Buttons) under the given view that are shown on the screen. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
