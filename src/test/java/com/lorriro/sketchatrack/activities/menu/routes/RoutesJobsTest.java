/*
 * Robolectric tests of the routes menu: each test seeds stored projects through addProject or
 * storeFourRoutes before starting MenuActivity, because the list is loaded when the activity
 * starts. Each test then uses TestApp.waitFor to poll until background work shows a result. It
 * then drives the RecyclerView rows, the sorting sheet, the selection bar and the dialogs, and
 * checks the adapter's data, the stored projects and the files on disk. The helpers below read
 * rows after scrolling them into view, pull started intents off the shadow activity's queue, and
 * count finished previews from both the database timestamp and the preview file.
 */
package com.lorriro.sketchatrack.activities.menu.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.activities.menu.routes.previewshot.PreviewShotManager;
import com.lorriro.sketchatrack.activities.menu.routes.previewshot.PreviewSnapshotReadyCallback;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.ui.adapter.ProjectsAdapter;
import com.lorriro.sketchatrack.utils.Utils;

import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class RoutesJobsTest {

    /**
     * Runs after every test and clears any purchases handed to the billing client for testing, so
     * a paid state set by one test cannot lift the free limit in the next.
     */
    @After
    public void noPurchase() {
        BillingClient.setPurchasesForTesting(null);
    }

    /**
     * The routes list of a free user with four projects: the three last modified come first
     * as cards with their preview images rendered over the map, then the upgrade row, then the
     * fourth project locked; the sorting sheet re-sorts the free ones by name.
     */
    @Test
    public void routesListShowsCardsWithPreviewsAndSorts() throws Exception {
        // The projects are stored with modified values 1000, 3000, 2000 and 4000, which give the
        // expected order Dunes, Coast, Brook, Alps.
        storeFourRoutes();
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        // Waits until all four projects have both a preview timestamp and a preview file; passTime
        // then lets the image loader put the bitmaps into the cards.
        TestApp.waitFor("previews", () -> previewsWritten(menu) == 4);
        passTime(1000);
        ProjectsAdapter adapter = (ProjectsAdapter) list.getAdapter();
        // The six items are the header with the sort button (0), the three free cards (1 to 3),
        // the upgrade row (4) and the locked card (5), so the row positions used below follow from
        // this count.
        assertEquals(6, adapter.getItemCount());
        assertEquals(List.of("Dunes", "Coast", "Brook", "Alps"), names(adapter.getData()));

        View dunes = row(list, 1);
        assertEquals("Dunes", text(dunes, R.id.open_list_item_title));
        Bitmap preview = ((BitmapDrawable) ((ImageView) dunes.findViewById(R.id.open_list_item_preview)).getDrawable()).getBitmap();
        // The preview bitmap is as wide as the map view, so the snapshot is taken at the map's
        // size.
        assertEquals(menu.findViewById(R.id.mapView).getWidth(), preview.getWidth());
        View upgrade = row(list, 4);
        assertEquals("3 of 3 free routes created", text(upgrade, R.id.projectsLimitCreated));
        View alps = row(list, 5);
        assertEquals("Alps", text(alps, R.id.open_list_item_title));
        // Only the locked card is dimmed, to an alpha of 0.2 within a tolerance of 0.01.
        assertEquals(0.2f, alps.findViewById(R.id.open_list_item_cardView).getAlpha(), 0.01);

        // Option 1 is the name sort, which orders Brook, Coast, Dunes. Alps stays last because the
        // locked project is kept after the free ones whatever the sort.
        sortBy(menu, list, 1);
        assertEquals(List.of("Brook", "Coast", "Dunes", "Alps"), names(adapter.getData()));
        // The header's sort button shows the label of the active sort.
        assertEquals("Name", text(row(list, 0), R.id.listSortBtn));
    }

    /** A route whose track set file cannot be read does not keep the others from their previews. */
    @Test
    public void unreadableRouteDoesNotStopThePreviews() throws Exception {
        addProject("Alps", 1000, 47.0, 8.0);
        // Coast's track set content is empty, so it cannot be read. The wait below asks for
        // exactly two previews, those of Alps and Dunes, so it succeeds only if the loop goes on
        // past the failing route.
        TestApp.storeRoute("Coast", "", 3000);
        addProject("Dunes", 4000, 53.0, 7.0);
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        TestApp.waitFor("previews", () -> previewsWritten(menu) == 2);
    }

    /**
     * A new project list handed in while the previews are being made starts them over, and the
     * earlier round stops, so each preview is made once.
     */
    @Test
    public void newListWhilePreviewsAreMadeMakesEachOnce() throws Exception {
        addProject("Alps", 1000, 47.0, 8.0);
        addProject("Coast", 3000, 43.0, 5.0);
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        TestApp.waitFor("previews", () -> previewsWritten(menu) == 2);
        List<Project> projects = TestApp.storedProjects();
        for (Project project : projects) {
            // Only the in-memory copies are reset, not the stored rows, so the manager sees both
            // projects as needing a preview again.
            project.lastPreviewShotTimestamp = 0;
        }
        // The map is keyed by project id and counts callbacks per project. It is a concurrent map
        // because the callback may run off the test thread.
        Map<Integer, Integer> made = new ConcurrentHashMap<>();
        PreviewSnapshotReadyCallback count = new PreviewSnapshotReadyCallback() {
            @Override
            public void onPreviewSnapshotReady(Project project) {
                made.merge(project.id, 1, Integer::sum);
            }
        };
        PreviewShotManager previews = routesFragment(menu).getManager().getPreviewShotManager();
        previews.mayUpdateProjects(projects, count);
        // the first round has read its project and waits for the map when the new list comes
        Thread.sleep(1000);
        previews.mayUpdateProjects(projects, count);
        TestApp.waitFor("the new previews", () -> made.size() == 2);
        // The extra idle time gives any preview from the stopped first round a chance to report. A
        // second report for the same project would turn a count into 2.
        TestApp.idle(1000);
        // Both counts must be 1, so the order in which the map returns its values does not matter.
        assertEquals(List.of(1, 1), new ArrayList<>(made.values()));
    }

    /** The list's change check hashes to every hex digit, leading zeros included. */
    @Test
    public void changeCheckHashKeepsLeadingZeros() {
        // This is the standard SHA-256 test vector of "abc". Its bytes include 01, 00 and 03, so a
        // per-byte hex conversion that drops leading zeros would yield a string shorter than 64
        // characters and fail.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.getSHA256Hash("abc"));
    }

    /**
     * On a first start "+" creates a second and a third project and opens each on the map;
     * at the free limit of three a fourth "+" shows the premium dialog and creates nothing.
     */
    @Test
    public void createUpToTheFreeLimitThenPremium() throws Exception {
        // A first start already holds one project, so the loop begins at created = 2 and stops
        // after the third.
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        View add = menu.findViewById(R.id.addProjectFAB);
        TestApp.waitFor("the list", add::isEnabled);
        for (int created = 2; created <= 3; created++) {
            add.performClick();
            // The click is followed by the new project's intent, which carries its id in the
            // "projectId" extra.
            Intent next = TestApp.waitFor("the map started", () -> nextStarted(menu));
            MainActivityMapbox map = (MainActivityMapbox) TestApp.launch(next);
            int id = next.getIntExtra("projectId", -1);
            // Waits until the launched map has loaded the very project created by this click, not
            // an earlier one.
            TestApp.waitFor("the new project on the map", () -> map.getManager().getProject() != null && map.getManager().getProject().id == id);
            assertEquals("Untitled route", map.getManager().getProject().name);
            assertEquals(created, TestApp.storedProjects().size());
        }

        add.performClick();
        // At three projects the click shows the premium dialog instead. No fourth project is
        // stored and no map intent is queued.
        TestApp.idle(200);
        assertTrue(TestApp.premiumDialog(menu).isAdded());
        assertEquals(3, TestApp.storedProjects().size());
        assertEquals(null, nextStarted(menu));
    }

    /**
     * A tap on a card opens its project with its track on the map; while a card is selected
     * (long press) a tap toggles the selection instead.
     */
    @Test
    public void openCardOnTheMap() throws Exception {
        addProject("Alps", 1000, 47.0, 8.0);
        addProject("Coast", 3000, 43.0, 5.0);
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        // Four items are the header, the two cards and the upgrade row shown to a free user.
        TestApp.waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        View alps = TestApp.routeCard(menu, "Alps");
        alps.performLongClick();
        // The long press selects Alps, and the tap that follows toggles it off again. So no
        // activity starts and the selected ids end up empty.
        alps.performClick();
        TestApp.idle(100);
        assertEquals(null, nextStarted(menu));
        assertTrue(routesFragment(menu).getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue().isEmpty());

        // With nothing selected, this tap opens the project.
        alps.performClick();
        Intent next = TestApp.waitFor("the map started", () -> nextStarted(menu));
        MainActivityMapbox map = (MainActivityMapbox) TestApp.launch(next);
        Project project = TestApp.waitFor("the project on the map", () -> {
            Project shown = map.getManager().getProject();
            // Returning null keeps the wait polling until the project and its track set have both
            // been loaded.
            return shown != null && shown.trackSet != null && shown.trackSet.getTracks().size() == 1 ? shown : null;
        });
        assertEquals("Alps", project.name);
        // The two nodes are the two track points written by addProject.
        assertEquals(2, project.trackSet.getTracks().get(0).getNodes().size());
    }

    /**
     * From the selection bar of a long-pressed card: rename (an empty name is refused, then
     * a real one is taken), duplicate with its track file, and delete two selected projects.
     */
    @Test
    public void renameDuplicateAndDeleteFromTheSelectionBar() throws Exception {
        addProject("Alps", 1000, 47.0, 8.0);
        addProject("Coast", 3000, 43.0, 5.0);
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        TestApp.waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        TestApp.routeCard(menu, "Coast").performLongClick();
        TestApp.idle(100);
        // The selection bar's title counts the selected projects.
        assertEquals("1 item", TestApp.selectionBar(menu).getTitle().toString());
        TestApp.selectionBarItem(menu, R.id.action_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = TestApp.find(rename.getWindow().getDecorView(), EditText.class);
        assertEquals("Coast", name.getText().toString());
        name.setText("");
        // With an empty name the dialog's confirm button is disabled, so the rename cannot be
        // confirmed.
        assertFalse(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Coastal path");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("renamed", () -> names(TestApp.storedProjects()).contains("Coastal path"));
        // Confirming the rename closes the selection bar.
        assertEquals(null, TestApp.selectionBar(menu));

        TestApp.routeCard(menu, "Coastal path").performLongClick();
        TestApp.idle(100);
        TestApp.selectionBarItem(menu, R.id.action_duplicate);
        AlertDialog duplicate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Coastal path (copy)", TestApp.find(duplicate.getWindow().getDecorView(), EditText.class).getText().toString());
        duplicate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("copy", () -> TestApp.storedProjects().size() == 3);
        Project original = byName(TestApp.storedProjects(), "Coastal path");
        Project copy = byName(TestApp.storedProjects(), "Coastal path (copy)");
        // The copy gets its own track set file, and trackPoints shows that file holds the same
        // tracks and points as the original.
        assertNotEquals(original.trackSetFilename, copy.trackSetFilename);
        assertEquals(trackPoints(menu, original.trackSetFilename), trackPoints(menu, copy.trackSetFilename));

        TestApp.routeCard(menu, "Coastal path (copy)").performLongClick();
        // While the copy is selected, a tap on Alps adds it to the selection instead of opening
        // it.
        TestApp.routeCard(menu, "Alps").performClick();
        TestApp.idle(100);
        assertEquals("2 items", TestApp.selectionBar(menu).getTitle().toString());
        TestApp.selectionBarItem(menu, R.id.action_discard);
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete message lists each selected name in quotes, one per line, in the order the
        // projects were selected.
        assertEquals("\"Coastal path (copy)\"\n\"Alps\"", ((TextView) delete.findViewById(android.R.id.message)).getText().toString());
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("deleted", () -> TestApp.storedProjects().size() == 1);
        assertEquals("Coastal path", TestApp.storedProjects().get(0).name);
        // Deleting also removes each project's track set file from the files directory.
        assertFalse(new File(menu.getFilesDir(), copy.trackSetFilename).exists());
        assertFalse(new File(menu.getFilesDir(), "Alps.gpx").exists());
    }

    /**
     * Free limit: a locked card neither opens nor selects, duplicating at the limit and the
     * upgrade row's button ask for premium, and nothing is created.
     */
    @Test
    public void lockedProjectsAndDuplicateAtTheLimitAskForPremium() throws Exception {
        storeFourRoutes();
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        // Six items for four projects: the header, three free cards, the upgrade row and the
        // locked Alps.
        TestApp.waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        View alps = TestApp.routeCard(menu, "Alps");
        alps.performLongClick();
        // Neither the long press nor the tap on the locked card opens it or selects it.
        alps.performClick();
        TestApp.idle(100);
        assertEquals(null, nextStarted(menu));
        assertEquals(null, TestApp.selectionBar(menu));

        TestApp.routeCard(menu, "Brook").performLongClick();
        TestApp.idle(100);
        // Duplicating Brook would make a fourth free project, so the premium dialog opens instead.
        // It is dismissed before the upgrade button is tried.
        TestApp.selectionBarItem(menu, R.id.action_duplicate);
        TestApp.premiumDialog(menu).dismiss();
        TestApp.idle(100);
        // Position 4 is the upgrade row, after the header and the three free cards.
        row(list, 4).findViewById(R.id.upgradeBtn).performClick();
        assertTrue(TestApp.premiumDialog(menu).isAdded());
        assertEquals(4, TestApp.storedProjects().size());
    }

    /** A paid user (through the billing service's purchase) has all projects unlocked and no limit. */
    @Test
    public void paidUserHasNoLockedProjectsAndNoLimit() throws Exception {
        storeFourRoutes();
        TestApp.subscribe();
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        // Five items for four projects: a paid user gets only the header plus the cards, with no
        // upgrade row.
        TestApp.waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        ProjectsAdapter adapter = (ProjectsAdapter) list.getAdapter();
        assertEquals(List.of("Dunes", "Coast", "Brook", "Alps"), names(adapter.getData()));
        assertEquals(1f, TestApp.routeCard(menu, "Alps").getAlpha(), 0.01);

        menu.findViewById(R.id.addProjectFAB).performClick();
        Intent next = TestApp.waitFor("the map started", () -> nextStarted(menu));
        // The fifth project is stored before the map's intent is checked, and its id is the one
        // passed to the map.
        assertEquals(5, TestApp.storedProjects().size());
        assertEquals(byName(TestApp.storedProjects(), "Untitled route").id, next.getIntExtra("projectId", -1));
    }

    /**
     * Sorting: tapping the active option again flips its direction, projects never opened are
     * ordered by creation, and the choice holds on the next start.
     */
    @Test
    public void sortingFlipsOnTheActiveOptionAndHoldsOnTheNextStart() throws Exception {
        addProject("Alps", 1000, 47.0, 8.0);
        addProject("Coast", 3000, 43.0, 5.0);
        addProject("Brook", 2000, 52.0, 13.0);
        // Sets Coast's last-opened time to 500 and leaves Alps and Brook at 0, meaning never
        // opened.
        TestApp.onWorker(() -> {
            for (Project project : AppDatabase.getDatabase(TestApp.app()).projectDao().getAllSync()) {
                project.lastOpenedTimestamp = project.name.equals("Coast") ? 500 : 0;
                AppDatabase.getDatabase(TestApp.app()).projectDao().update(project);
            }
            return null;
        });
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
        TestApp.waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        ProjectsAdapter adapter = (ProjectsAdapter) list.getAdapter();
        sortBy(menu, list, 3);
        // Option 3 sorts by last opened, newest first, so Coast comes first. Brook and Alps were
        // never opened, so they follow by creation, newest first: Brook was stored after Alps.
        assertEquals(List.of("Coast", "Brook", "Alps"), names(adapter.getData()));
        sortBy(menu, list, 3);
        // Tapping the active option again reverses the order: Alps, Brook, then Coast.
        assertEquals(List.of("Alps", "Brook", "Coast"), names(adapter.getData()));

        // Simulates a restart. The list built on the next start must keep the last sort and
        // direction and show "Last opened" on the header.
        TestApp.newProcess();
        MenuActivity again = TestApp.start(null, MenuActivity.class);
        RecyclerView listAgain = again.findViewById(R.id.recyclerViewMyRoutes);
        TestApp.waitFor("cards", () -> listAgain.getAdapter() != null && listAgain.getAdapter().getItemCount() == 5);
        assertEquals(List.of("Alps", "Brook", "Coast"), names(((ProjectsAdapter) listAgain.getAdapter()).getData()));
        assertEquals("Last opened", text(row(listAgain, 0), R.id.listSortBtn));
    }

    /** Opens the sorting sheet from the list's header and taps the option at the index (1: the first). */
    private static void sortBy(MenuActivity menu, RecyclerView list, int option) {
        // The sort button lives in the header row, position 0.
        row(list, 0).findViewById(R.id.listSortBtn).performClick();
        TestApp.idle(100);
        // The sheet is a child fragment of the routes fragment, found by its tag once the idle
        // time has let it show.
        Fragment sheet = routesFragment(menu).getChildFragmentManager().findFragmentByTag("SortingOptionsBottomSheet");
        ((ViewGroup) sheet.getView().findViewById(R.id.sortoptions_container)).getChildAt(option).performClick();
        // Idle time lets the sheet's choice reach the adapter before the caller reads its data.
        TestApp.idle(100);
    }

    private static Project byName(List<Project> projects, String name) {
        // Returns the first project with that name. A missing name gives index -1 and makes get
        // throw.
        return projects.get(names(projects).indexOf(name));
    }

    /** The points of each track of a track set file, as text. */
    private static List<String> trackPoints(MenuActivity menu, String file) {
        List<String> tracks = new ArrayList<>();
        // Each track becomes one string, its name followed by "lat,lon" pairs. Only the first
        // segment of each track is read, which is the only one addProject writes.
        for (GPXTrack track : new GPXManager(null).getGPXFromFile(new File(menu.getFilesDir(), file), null).getTracks()) {
            StringBuilder points = new StringBuilder(track.getName());
            for (GPXWaypoint point : track.getTrackSegments().get(0)) {
                points.append(' ').append(point.getLatitude()).append(',').append(point.getLongitude());
            }
            tracks.add(points.toString());
        }
        return tracks;
    }

    /** The next activity the app started, system screens (permission questions) passed over. */
    private static Intent nextStarted(MenuActivity menu) {
        // Each call removes the intent it returns from the shadow's queue, so a caller gets each
        // started intent once.
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Intents without a component are skipped. The method returns null when no intent with a
        // component is left.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(menu).getNextStartedActivity();
        }
        return next;
    }

    private static RoutesFragment routesFragment(MenuActivity menu) {
        return (RoutesFragment) TestApp.shownFragment(menu);
    }

    /** Lets the clock run, as the image loader's batches wait for it. */
    private static void passTime(long ms) {
        TestApp.passTime(ms);
        TestApp.idle(100);
    }

    /** The list's row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the row get bound. A position that is still not laid out gives a
        // null holder, and this line would then throw.
        list.scrollToPosition(position);
        TestApp.idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<Project> projects) {
        List<String> names = new ArrayList<>();
        for (Project project : projects) {
            names.add(project.name);
        }
        return names;
    }

    private static int previewsWritten(MenuActivity menu) throws Exception {
        int count = 0;
        for (Project project : TestApp.storedProjects()) {
            // A preview counts only when the stored timestamp is set and the file exists, so a
            // timestamp without its file is not counted.
            if (project.lastPreviewShotTimestamp > 0 && new File(menu.getFilesDir(), project.getPreviewShotFilename()).exists()) {
                count++;
            }
        }
        return count;
    }

    private static void storeFourRoutes() throws Exception {
        // The modified values 1000, 3000, 2000 and 4000 give the order Dunes, Coast, Brook, Alps,
        // and the four projects exceed the free limit of three.
        addProject("Alps", 1000, 47.0, 8.0);
        addProject("Coast", 3000, 43.0, 5.0);
        addProject("Brook", 2000, 52.0, 13.0);
        addProject("Dunes", 4000, 53.0, 7.0);
    }

    /** A stored project whose track set file holds one track. */
    private static void addProject(String name, long modified, double lat, double lon) throws Exception {
        // The second point is offset by 0.01 in latitude and 0.02 in longitude, so each track has
        // two distinct nodes. The name is written into the XML unescaped, and the modified value
        // is passed to TestApp.storeRoute as its third argument.
        TestApp.storeRoute(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"test\">"
                + "<trk><name>" + name + "</name><trkseg>"
                + "<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\"/><trkpt lat=\"" + (lat + 0.01) + "\" lon=\"" + (lon + 0.02) + "\"/>"
                + "</trkseg></trk></gpx>", modified);
    }
}
