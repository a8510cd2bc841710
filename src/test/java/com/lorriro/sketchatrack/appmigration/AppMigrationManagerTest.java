/*
 * Runs AppMigrationManager from each stored version state from 0 to 3 and checks that it always
 * ends at state 4. Before each run the loop puts down the files that the migration steps act on.
 * Because migrate reports back through a listener, the test idles the main looper until isFinished
 * is true.
 */
package com.lorriro.sketchatrack.appmigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * From each old version state the chain runs every later step and ends at version 4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppMigrationManagerTest {

    @Test
    public void migratesFromEachOldVersionToTheLatest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(AppMigrationManager.APP_MIGRATION, Context.MODE_PRIVATE);
        File files = activity.getFilesDir();
        File movedDb = new File(files, ".mapbox/map_data/map_data.db");

        // Each run resets the stored state and the files, so it does not depend on what the run
        // before it did.
        for (int from = 0; from < 4; from++) {
            prefs.edit().putInt("currentVersionState", from).commit();
            File oldDb = touch(new File(files, "mbgl-offline.db"));
            File orphanPreview = touch(new File(files, "0123-preview"));
            // The moved database is removed, so its existence afterwards reflects only this run.
            movedDb.delete();

            AppMigrationManager manager = new AppMigrationManager(activity);
            manager.migrate(new OnAppMigrationFinishedListener() {
                @Override
                public void finished() {
                }
            });
            long end = System.currentTimeMillis() + 10000;
            // Posted main-looper work runs only when the test idles the looper, so it is idled
            // every 10 ms for up to 10 s.
            while (!manager.isFinished() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertTrue(manager.isFinished());
            assertEquals(4, prefs.getInt("currentVersionState", -1));
            // step 1 -> 2 moves the offline database, so it ran only when starting at 0 or 1
            assertEquals("from " + from, from <= 1, movedDb.exists());
            assertEquals("from " + from, from > 1, oldDb.exists());
            // steps 2 -> 3 and 3 -> 4 delete preview files no project references
            assertFalse("from " + from, orphanPreview.exists());
        }
    }

    private File touch(File file) throws IOException {
        // Opening the stream creates the file, or empties an existing one, and it is closed at
        // once.
        new FileOutputStream(file).close();
        return file;
    }
}
