/*
 * Loads one project with its actions and revision elements in a single transaction.
 */
package com.lorriro.sketchatrack.database.entities;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

@Dao
public interface ProjectAndRelationsDao {
  @Transaction
  @Query("SELECT * FROM project where id = :projectId")
  ProjectAndRelations get(int projectId);

}
