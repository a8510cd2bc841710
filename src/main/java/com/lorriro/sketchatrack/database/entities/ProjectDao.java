/*
 * Declares the queries on the Project table. LiveData variants deliver results to observers, and
 * Sync variants return directly on the calling thread. The remaining methods insert, update and
 * delete rows and update a project's preview shot by id.
 */
package com.lorriro.sketchatrack.database.entities;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ProjectDao {

    @Query("SELECT * FROM Project")
    LiveData<List<Project>> getAll();

    @Query("SELECT * FROM Project")
    List<Project> getAllSync();

    @Query("SELECT * FROM Project WHERE parseUser = :parseUserId")
    LiveData<List<Project>> getAllForParseUser(String parseUserId);

    @Query("SELECT * FROM Project WHERE parseUser = :parseUserId")
    List<Project> getAllForParseUserSync(String parseUserId);

    @Query("SELECT * FROM Project WHERE id = :id")
    Project getSync(int id);

    @Query("SELECT * FROM Project WHERE id = :id")
    LiveData<Project> get(int id);

    @Query("SELECT COUNT(id) FROM Project")
    LiveData<Integer> count();

    @Update
    int update(Project project);

    /**
     * REPLACE means an insert that conflicts with an existing row replaces that row; the returned
     * value is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Project project);

    @Query("UPDATE Project SET previewShotFilename=:filename, lastModifiedTimestamp=:timestamp, lastPreviewShotTimestamp=:timestamp WHERE id = :id")
    void updatePreviewShot(int id, String filename, long timestamp);

    @Delete
    void delete(Project project);

    /**
     * True when the project's stored lastListenerActiveTimestamp is at most timeGuard, false when
     * it is greater.
     */
    @Query("SELECT lastListenerActiveTimestamp <= :timeGuard FROM Project WHERE id = :id")
    boolean isListenerActive(int id, long timeGuard);
}
