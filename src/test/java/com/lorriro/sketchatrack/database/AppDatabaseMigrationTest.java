/*
 * Builds a version 1 SQLite file by hand under the name that AppDatabase.getDatabase opens. It
 * then opens it through Room and checks that the schema version is 10, that the old row's values
 * survived and that the columns added along the way hold their defaults. Finally it inserts an
 * action for the migrated project and reads it back through the project relation, which shows the
 * tables added later work with old rows.
 */
package com.lorriro.sketchatrack.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A database left at schema version 1 (the Project table the 1 to 2 step starts from) is opened by
 * AppDatabase.getDatabase, migrated to version 10 by the auto migrations and keeps its projects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseMigrationTest {

    @Before
    public void newProcess() throws Exception {
        // Starts from a fresh process state, so the database opened below is the file this test
        // writes.
        TestApp.newProcess();
    }

    @Test
    public void versionOneDatabaseIsMigratedToTenKeepingItsProjects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is the file name AppDatabase.getDatabase uses, so Room opens this file rather than
        // creating a new one.
        File file = context.getDatabasePath("database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE IF NOT EXISTS `Project` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createdTimestamp` INTEGER NOT NULL, `lastModifiedTimestamp` INTEGER NOT NULL, `name` TEXT, `trackSetFilename` TEXT, `camLatitude` REAL, `camLongitude` REAL, `camBearing` REAL, `camTilt` REAL, `camZoom` REAL)");
        old.execSQL("INSERT INTO `Project` (`createdTimestamp`,`lastModifiedTimestamp`,`name`,`trackSetFilename`,`camLatitude`,`camLongitude`,`camBearing`,`camTilt`,`camZoom`) VALUES (?,?,?,?,?,?,?,?,?)",
                new Object[]{1000L, 2000L, "Old tour", "old-trackset", 47.5, 8.25, 90.0, 0.0, 12.0});
        // Setting the user version to 1 makes Room treat the file as schema 1 and run every step
        // up to 10.
        old.setVersion(1);
        // Closed before Room opens the same file.
        old.close();

        final AppDatabase database = AppDatabase.getDatabase(context);
        Project project = TestApp.onWorker(() -> database.projectDao().getSync(1));
        // Room refuses database access on the main thread, so both reads run on a worker.
        int version = TestApp.onWorker(() -> database.getOpenHelper().getReadableDatabase().getVersion());

        assertEquals(10, version);
        assertEquals("Old tour", project.name);
        assertEquals(1000L, project.createdTimestamp);
        assertEquals(2000L, project.lastModifiedTimestamp);
        assertEquals("old-trackset", project.trackSetFilename);
        // A delta of 0 works because 47.5 and 12.0 are exactly representable as floats.
        assertEquals(47.5f, project.camSettings.camLatitude, 0f);
        assertEquals(12f, project.camSettings.camZoom, 0f);
        // columns added on the way take the defaults of their steps
        assertNull(project.parseId);
        assertEquals(0, project.revision);
        assertEquals(-1, project.activeTrackId);
        assertEquals(-1, project.trackSetFileLockedByPID);
        assertEquals(0, project.tracksCount);

        // tables added on the way take rows for the migrated project
        final Project migrated = project;
        int actions = TestApp.onWorker(() -> {
            ActionAndActionNodes action = new ActionAndActionNodes();
            action.init(migrated, MainManager.Mode.CREATE_NEW, 1, ActionsManager.ActionSource.INPUT);
            action.action.elementType = MainManager.ElementType.TRACK;
            database.actionAndActionsNodesDao().insertSync(action);
            // The count comes through the project relation, so 1 also shows that the new action
            // table links to the migrated project's id.
            return database.projectAndRelationsDao().get(migrated.id).actions.size();
        });
        assertEquals(1, actions);
    }
}
