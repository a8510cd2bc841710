/*
 * Declares the Room operations on LocalNotification rows: insert returning the new row id, delete
 * rows older than a time, and observe rows later than a time.
 */
package com.lorriro.sketchatrack.database.entities.localnotification;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LocalNotificationDao {
    @Insert
    long insert(LocalNotification localNotification);

    /**
     * Both comparisons are strict, so a row at exactly the given time is neither deleted here nor
     * returned by getAllAfter.
     */
    @Query("DELETE FROM LocalNotification WHERE :timeInMillis > timeInMillis")
    void deleteBefore(long timeInMillis);

    @Query("SELECT * FROM LocalNotification WHERE :timeInMillis < timeInMillis")
    LiveData<List<LocalNotification>> getAllAfter(long timeInMillis);
}
