/*
 * Reads and writes RevisionElement rows. updateOrInsertByUUIDsSync works as an upsert in two
 * steps: it inserts one row per uuid with IGNORE, then runs updateRevision for each row the insert
 * skipped.
 */
package com.lorriro.sketchatrack.database.entities;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class RevisionElementDao {
    @Query("SELECT * FROM RevisionElement WHERE uuid = :uuid")
    public abstract RevisionElement getByUUIDSync(String uuid);

    @Query("UPDATE RevisionElement SET revision = :revision WHERE projectId = :projectId AND uuid = :uuid")
    abstract int updateRevision(long projectId, String uuid, long revision);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract List<Long> insert(List<RevisionElement> revisionElements);

    /**
     * elementUUIDs and revisions are paired by position, so revisions needs at least as many
     * entries as elementUUIDs or get(i) throws; only the id of project is used.
     */
    public void updateOrInsertByUUIDsSync(List<String> elementUUIDs, Project project, List<Integer> revisions) {

        List<RevisionElement> newRevisionElements = new ArrayList<>();

        for (int i = 0; i < elementUUIDs.size(); i++) {
            RevisionElement newRevisionElement = new RevisionElement();

            newRevisionElement.uuid = elementUUIDs.get(i);
            newRevisionElement.projectId = project.id;
            newRevisionElement.revision = revisions.get(i);

            Utils.log("Debug", "newRevisionElement.uuid = " + newRevisionElement.uuid + ", projectId = " + newRevisionElement.projectId + ", revision = " + newRevisionElement.revision)
            ;
            newRevisionElements.add(newRevisionElement);
        }

        if (newRevisionElements.isEmpty())
            return;

        // Room returns one row id per input element, in input order, with -1 where IGNORE skipped
        // the row.
        List<Long> ids = insert(newRevisionElements);

        // Rows that were ignored on insert (id -1) are updated instead
        List<RevisionElement> revisionElements = new ArrayList<>();

        // Example: uuids [a, b] with revisions [3, 4], where (project, a) already exists, give ids
        // [-1, 17]; b is inserted and the stored revision of a is set to 3.
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) == -1)
                revisionElements.add(newRevisionElements.get(i));
        }

        if (!revisionElements.isEmpty()) {
            for (RevisionElement revisionElement : revisionElements)
                updateRevision(revisionElement.projectId, revisionElement.uuid, revisionElement.revision);
        }

    }
}
