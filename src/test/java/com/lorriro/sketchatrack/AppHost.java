package com.lorriro.sketchatrack;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorriro.sketchatrack.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host for the README's start command: Robolectric starts the launcher activity of the
 * manifest with the app's own Application and follows the activities the app starts, with the local
 * web services in place of the internet ones. Each screen reached is printed (its title and visible
 * texts) and saved as a PNG in target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppHost {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void run() throws Exception {
        TestApp.startLocalServers();
        screens.mkdirs();
        Activity top = TestApp.start(null, MainActivity.class, this::show);
        // The first start opens the first project on the map above the menu; back, as a user
        // would press it, returns to the menu with the routes list.
        ((androidx.activity.ComponentActivity) top).getOnBackPressedDispatcher().onBackPressed();
        TestApp.idle(300);
        for (Activity next = TestApp.followNext(); next != null; next = TestApp.followNext()) {
            TestApp.idle(500);
            show(next);
        }
    }

    private void show(Object screen) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : ((Dialog) screen).getWindow().getDecorView();
        CharSequence title = screen instanceof Activity ? ((Activity) screen).getTitle() : "dialog";
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== screen " + (++count) + ": " + screen.getClass().getSimpleName() + " \"" + title + "\"" + texts);
        try {
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(screens, count + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("   no PNG: " + e);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
