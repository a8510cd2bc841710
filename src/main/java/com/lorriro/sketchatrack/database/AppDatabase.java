/*
 * Gives the app one shared Room database and two helpers built on its DAOs. getDatabase builds the
 * instance named "database" on first use. Callers then reach each table through the abstract DAO
 * accessors. deleteAllActionsOfProjectSync loads a project with its relations and deletes its
 * actions. isLProjectListenerActive turns a 30-second window into a cutoff timestamp for the
 * project DAO.
 */
package com.lorriro.sketchatrack.database;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.AutoMigrationSpec;

import com.lorriro.sketchatrack.database.entities.ActionAndActionsNodesDao;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelations;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelationsDao;
import com.lorriro.sketchatrack.database.entities.ProjectDao;
import com.lorriro.sketchatrack.database.entities.RevisionElementDao;
import com.lorriro.sketchatrack.database.entities.debuglogging.SnapToRoadLogDao;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistoryDao;
import com.lorriro.sketchatrack.database.entities.localnotification.LocalNotificationDao;
import com.lorriro.sketchatrack.database.entities.offlineregions.OfflineRegionDao;
import com.lorriro.sketchatrack.utils.Utils;

public abstract class AppDatabase extends RoomDatabase {

    public abstract ProjectDao projectDao();
    public abstract ProjectAndRelationsDao projectAndRelationsDao();
    public abstract ActionAndActionsNodesDao actionAndActionsNodesDao();
    public abstract RevisionElementDao revisionElementDao();
    public abstract LocalNotificationDao localNotificationDao();
    public abstract OfflineRegionDao offlineRegionDao();
    public abstract SnapToRoadLogDao snapToRoadLogDao();
    public abstract WaypointHistoryDao waypointHistoryDao();

    /**
     * 30 × 1000 = 30000 ms: a listener timestamp newer than now minus this window counts as
     * active.
     */
    private long LISTENER_ACTIVE_TIME_THRESHOLD = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * volatile lets a thread that reads a non-null value outside the lock see the fully built
     * database.
     */
    private static volatile AppDatabase INSTANCE;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building a database. The application context is passed so the singleton holds no
     * Activity.
     */
    public static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE =
                        Room.databaseBuilder(context.getApplicationContext(),
                                AppDatabase.class, "database")
                                .build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Both queries run on the calling thread, and this builder does not allow main-thread queries.
     */
    public void deleteAllActionsOfProjectSync(Project project) {
        Utils.log("Debug", "deleteAllActions");
        ProjectAndRelations projectAndRelations = projectAndRelationsDao().get(project.id);
        // A null actions list deletes nothing. Otherwise the whole list goes to the DAO in one
        // call.
        if (projectAndRelations.actions != null) {
            Utils.log("Debug", "project has " + projectAndRelations.actions.size() + " actions to delete");
            actionAndActionsNodesDao().deleteSync(projectAndRelations.actions);
        }
    }

    /**
     * Example: at now = 100000 ms the cutoff is 70000. The DAO query decides how the cutoff is
     * compared.
     */
    public boolean isLProjectListenerActive(int projectId) {
        long thresholdDate = System.currentTimeMillis() - LISTENER_ACTIVE_TIME_THRESHOLD;
        return projectDao().isListenerActive(projectId, thresholdDate);
    }

    /**
     * Empty spec: its inherited onPostMigrate does nothing, so the 4→5 step gets no extra work
     * from it.
     */
    static class DeletePushToParse implements AutoMigrationSpec {
    }
}
