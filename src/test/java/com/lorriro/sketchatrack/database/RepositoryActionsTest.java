/*
 * Checks that what Repository writes comes back through its own read methods on Robolectric. Each
 * test starts from TestApp.newProcess and runs its Repository sync calls inside TestApp.onWorker.
 * The tests assert on the value the worker block returns, or on the file system afterwards. The
 * tests cover three things: actions with their nodes, the revision order of those actions, and the
 * track set file an inserted project gets.
 */
package com.lorriro.sketchatrack.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.ActionClosestPoint;
import com.lorriro.sketchatrack.database.entities.ActionNode;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.entities.RevisionElement;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.track.TrackSet;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * A project and its edit actions stored through Repository and read back with their nodes, in
 * revision order before sort order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoryActionsTest {

    /**
     * Runs before every test. Two tests insert a project with the same name, and two write the
     * same revision element UUID, so each test depends on the state this call sets up rather than
     * on what an earlier test left.
     */
    @Before
    public void newProcess() throws Exception {
        TestApp.newProcess();
    }

    /**
     * Stores two actions whose sort values (7 for the draw, 3 for the rename) and revisions (1 and
     * 2) disagree. The read-back order then shows that revision decides first: the draw comes out
     * at index 0 although its sort value is higher.
     */
    @Test
    public void projectActionsAreStoredAndReadBackInRevisionOrder() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Repository repository = new Repository(context);
        final Project project = new Project();
        project.name = "Ridge walk";

        // Room refuses queries on the main thread, as the app runs them on its own threads.
        List<ActionAndActionNodes> actions = TestApp.onWorker(() -> {
            // The insert must fill project.id, because init and the reads at the end of this block
            // all use that id.
            assertTrue(repository.insertProjectSync(project, null) > 0);

            ActionAndActionNodes draw = new ActionAndActionNodes();
            // The third argument is the action's sort value: 7 here against 3 for the rename.
            draw.init(project, MainManager.Mode.DRAW, 7, ActionsManager.ActionSource.INPUT);
            draw.action.elementType = MainManager.ElementType.TRACK;
            draw.action.elementUUID = "track-1";
            draw.action.revisionElementUUID = "track-1-end";
            draw.action.color = 0xffff0000;
            draw.action.actionClosestPoint = new ActionClosestPoint();
            // The radius of 12 is read back as actionClosestPoint.radius further down.
            draw.action.actionClosestPoint.init(new LatLng(47.0, 8.0), 12f);
            ActionNode first = new ActionNode();
            // Node index 0 carries a time string and node index 1 has a null time, so both cases
            // of the time column are read back.
            first.init(0, 47.1, 8.1, "2024-05-01T10:00:00Z");
            ActionNode second = new ActionNode();
            second.init(1, 47.2, 8.2, null);
            draw.nodes.add(first);
            draw.nodes.add(second);

            ActionAndActionNodes rename = new ActionAndActionNodes();
            rename.init(project, MainManager.Mode.NAME, 3, ActionsManager.ActionSource.INPUT);
            rename.action.elementType = MainManager.ElementType.WAYPOINT;
            rename.action.elementUUID = "waypoint-1";
            rename.action.revisionElementUUID = "waypoint-1-name";
            rename.action.text = "Summit";

            // Both actions and their nodes go in through one call; afterwards every node's
            // actionId must equal its action's generated id.
            repository.insertActionAndActionsNodesListSync(Arrays.asList(draw, rename));
            // The drawn end is at revision 1, the name at revision 2: the rename comes second
            // although its sort is lower.
            repository.updateOrInsertRevisionElementByUUIDsSync(
                    Arrays.asList("track-1-end", "waypoint-1-name"), project, Arrays.asList(1, 2));

            assertEquals("Ridge walk", repository.getProjectByIdSync(project.id).name);
            return repository.getProjectAndRelationsByIdSync(project.id).getActions(context, null, null, null, true);
        });

        assertEquals(2, actions.size());
        ActionAndActionNodes draw = actions.get(0);
        assertEquals(MainManager.Mode.DRAW, draw.action.mode);
        assertEquals(MainManager.ElementType.TRACK, draw.action.elementType);
        assertEquals("track-1-end", draw.action.revisionElementUUID);
        // The revision is not set on the action itself; it comes from the revision element stored
        // under the action's revisionElementUUID.
        assertEquals(1, draw.action.revisionElementRevision);
        assertEquals(0xffff0000, draw.action.color);
        assertEquals(12f, draw.action.actionClosestPoint.radius, 0f);
        // a project outside the cloud has nothing to push; an input action is processed, not stored
        assertTrue(draw.action.pushedToCloud);
        assertTrue(draw.action.processedLocal);
        assertEquals(false, draw.action.storedToLocal);
        assertEquals(2, draw.nodes.size());
        // The nodes are linked to the draw action by the id the insert gave it.
        assertEquals(draw.action.id, draw.nodes.get(0).actionId);
        assertEquals(47.1, draw.nodes.get(0).latitude, 1e-9);
        assertEquals("2024-05-01T10:00:00Z", draw.nodes.get(0).time);
        assertEquals(8.2, draw.nodes.get(1).longitude, 1e-9);
        assertNull(draw.nodes.get(1).time);

        ActionAndActionNodes rename = actions.get(1);
        assertEquals(MainManager.Mode.NAME, rename.action.mode);
        assertEquals("Summit", rename.action.text);
        // An action stored without a closest point reads back with null here, not an empty object.
        assertNull(rename.action.actionClosestPoint);
        // An action stored with no nodes reads back with an empty list, not null.
        assertEquals(0, rename.nodes.size());
    }

    /**
     * Writing the same UUID twice must change the stored revision rather than keep the first
     * value: 1 is written, then 4, and the read gives 4.
     */
    @Test
    public void aStoredRevisionElementTakesTheNewRevision() throws Exception {
        final Repository repository = new Repository(RuntimeEnvironment.getApplication());
        final Project project = new Project();
        project.name = "Ridge walk";
        RevisionElement element = TestApp.onWorker(() -> {
            assertTrue(repository.insertProjectSync(project, null) > 0);
            repository.updateOrInsertRevisionElementByUUIDsSync(Arrays.asList("track-1-end"), project, Arrays.asList(1));
            repository.updateOrInsertRevisionElementByUUIDsSync(Arrays.asList("track-1-end"), project, Arrays.asList(4));
            return repository.getRevisionElementByUUIDSync("track-1-end");
        });
        assertEquals(4, element.revision);
    }

    /**
     * The project is inserted with a track set and the file name "old-trackset". The test asserts
     * only that the stored file name, whatever it is, names an existing file in getFilesDir().
     */
    @Test
    public void insertedProjectKeepsItsNewTrackSetFile() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Repository repository = new Repository(context);
        final Project project = new Project();
        project.name = "Ridge walk";
        project.trackSetFilename = "old-trackset";
        project.trackSet = new TrackSet();
        Project stored = TestApp.onWorker(() -> {
            assertTrue(repository.insertProjectSync(project, null) > 0);
            return repository.getProjectByIdSync(project.id);
        });
        assertTrue(new File(context.getFilesDir(), stored.trackSetFilename).exists());
    }
}
