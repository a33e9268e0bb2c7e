package com.sytarex.musictube;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of a start (README, "Start"): starts the stub server, creates the activity named by the
 * "activity" property through Robolectric and shows it, lets the start-up loads finish, prints the texts shown
 * and writes a screenshot of the window. The app's classes do the rest. Not a test: run it by name,
 * {@code mvn -q test -Dtest=AppLauncher -Dactivity=ViewPlayActivity}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // As on a device, where only StrictMode reports resources that were never closed.
        CloseGuard.setEnabled(false);
        TestSupport.startServer();
        String name = System.getProperty("activity", "ViewPlayActivity");
        Class<? extends Activity> type = Class.forName("com.sytarex.musictube." + name).asSubclass(Activity.class);
        Activity activity = TestSupport.startActivity(type);
        GridView topGrid = activity.findViewById(R.id.gridview_top);
        try {
            TestSupport.waitFor("the Top tab", () -> topGrid.getChildCount() > 0);
        } catch (AssertionError e) {
            System.out.println("(the Top tab stayed empty)");
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": texts shown ==");
        for (String text : TestSupport.shownTexts(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath() + " ==");
    }
}
