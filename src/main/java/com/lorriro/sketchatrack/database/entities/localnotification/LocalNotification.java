/*
 * Stores one local notification as a Room table row with an auto-assigned integer key; the DAO
 * queries filter and delete rows by timeInMillis.
 */
package com.lorriro.sketchatrack.database.entities.localnotification;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class LocalNotification {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
    public String msg;
    public String channelId;
    public String action;
    public int requestCode;
    public boolean silent;
    /**
     * The time of this notification in milliseconds
     */
    public long timeInMillis;
}
