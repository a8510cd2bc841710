/*
 * Room entity for one revision number per element uuid within a project. The unique (projectId,
 * uuid) index allows one row per pair, and deleting the parent Project deletes its rows.
 */
package com.lorriro.sketchatrack.database.entities;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
    indices = {@Index(value = {"projectId", "uuid"}, unique = true)},
    foreignKeys = {
        @ForeignKey(entity = Project.class,
            parentColumns = "id", childColumns = "projectId",
            onDelete = ForeignKey.CASCADE)}
)
public class RevisionElement {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public int projectId;
    public String uuid;
    public int revision;
}
