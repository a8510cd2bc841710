/*
 * Runs user jobs on the map activity: the layers list and top bar buttons on two drawn tracks,
 * renaming a route and the project, the snap to road toggle, and the rule that locked or hidden
 * tracks do not grow. Each test starts the activity through TestApp, clicks real views and reads
 * the results from the track set, the view model, dialogs, shared preferences and the actions
 * stored for the project. Premium features are checked first unpaid and then after a purchase made
 * through the premium dialog. The test purchases are reset after every test. List rows are found
 * by position, and row 0 holds the first track.
 */
package com.lorriro.sketchatrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.TrackSet;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 11, 12 and 13 from the first start: the layers list and the top bar on two drawn tracks,
 * renaming a route (premium), renaming the project from the map's title, and the snap-to-road
 * toggle (premium).
 */
@RunWith(RobolectricTestRunner.class)
public class LayersJobsTest {

    @After
    public void noPurchase() {
        // Clears the test purchases so a purchase made in one test does not carry into the next.
        BillingClient.setPurchasesForTesting(null);
    }

    /** Next/previous, show/hide, lock, centre, reverse and delete on two drawn tracks. */
    @Test
    public void layersListAndTopBarActOnTheTracks() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        TrackSet trackSet = map.getManager().getProject().trackSet;
        Track first = trackSet.getTracks().get(0);
        Track second = trackSet.getTracks().get(1);
        // The second track, drawn last, is the active one.
        assertSame(second, trackSet.getActiveTrack(map.getManager()));

        // next from the last track wraps to the first, previous from the first to the last
        TestApp.click(map, R.id.action_btn_next);
        assertSame(first, trackSet.getActiveTrack(map.getManager()));
        TestApp.click(map, R.id.action_btn_prev);
        assertSame(second, trackSet.getActiveTrack(map.getManager()));

        map.findViewById(R.id.action_btn_expand_layers).performClick();
        // tracksList returns null until the list has rows, so the wait ends once the row views
        // exist.
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Track 1", rowName(list, 0));

        // hide the active track in the list, show it again from the top bar
        TestApp.click(list.getChildAt(1), R.id.action_btn_layer_visible);
        // Row 1 holds the second track, the active one, so its visible button hides the active
        // track.
        assertFalse(second.isVisible().getValue());
        // With the active track hidden, the top bar offers its own show button.
        View showInTopBar = map.findViewById(R.id.topBar).findViewById(R.id.action_btn_layer_invisible);
        assertEquals(View.VISIBLE, showInTopBar.getVisibility());
        showInTopBar.performClick();
        TestApp.idle(50);
        assertTrue(second.isVisible().getValue());
        assertEquals(View.GONE, showInTopBar.getVisibility());
        // Showing the track again hides the top bar button and brings the row's visible button
        // back.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.action_btn_layer_visible).getVisibility());

        // all tracks off and on from the list's header
        TestApp.click(map, R.id.action_btn_all_visible);
        // The header's visible button turns all tracks off, and its invisible button turns them on
        // again.
        assertFalse(trackSet.isAllVisible().getValue());
        TestApp.click(map, R.id.action_btn_all_invisible);
        assertTrue(trackSet.isAllVisible().getValue());

        // Locking swaps the row's unlocked button for the locked one.
        TestApp.click(list.getChildAt(0), R.id.action_btn_layer_unlocked);
        assertTrue(first.isLocked().getValue());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.action_btn_layer_locked).getVisibility());

        // the camera is panned far away; centring brings both ends of the first track back into view
        MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.mapView)).getMapboxMap();
        // The camera moves to a point far from the drawn tracks, at zoom 14.
        mapboxMap.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(2.35, 48.85)).zoom(14.0).build());
        assertFalse(onScreen(map, first.getNodes().get(0)));
        // Centring on row 0 must bring both the first and the last node inside the map view.
        list.getChildAt(0).findViewById(R.id.action_btn_layer_center).performClick();
        TestApp.waitFor("the camera on the first track", () -> onScreen(map, first.getNodes().get(0))
                && onScreen(map, first.getNodes().get(first.getNodes().size() - 1)));

        Node head = first.getNodes().get(0);
        Node tail = first.getNodes().get(first.getNodes().size() - 1);
        // Reversing from the row flips the node list, so the former head and tail swap places as
        // the same objects.
        TestApp.click(list.getChildAt(0), R.id.action_btn_layer_reverse);
        assertSame(tail, first.getNodes().get(0));
        assertSame(head, first.getNodes().get(first.getNodes().size() - 1));

        // delete the active track: cancelled once, then confirmed; the other track becomes active
        TestApp.click(list.getChildAt(1), R.id.action_btn_layer_delete);
        // The negative button cancels the delete, and both tracks stay.
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, trackSet.getTracks().size());
        TestApp.click(list.getChildAt(1), R.id.action_btn_layer_delete);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(100);
        // After the confirmation only the first track is left, and it becomes active; with a
        // single track the next and previous buttons are hidden.
        assertEquals(Collections.singletonList(first), trackSet.getTracks());
        assertSame(first, trackSet.getActiveTrack(map.getManager()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, map.findViewById(R.id.action_btn_next).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.action_btn_prev).getVisibility());
        // The stored actions are read again until a DELETE turns up; the earlier reverse must be
        // among them too.
        List<String> modes = TestApp.waitFor("the recorded actions", () -> {
            List<String> found = actionModes(map);
            return found.contains("DELETE") ? found : null;
        });
        assertTrue(modes.contains("REVERSE"));
    }

    /** Renaming a route: the premium dialog while unpaid; once bought, the rename (an empty name once). */
    @Test
    public void renamingARouteIsPremium() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        Track first = map.getManager().getProject().trackSet.getTracks().get(0);
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));

        TestApp.click(list.getChildAt(0), R.id.lengthAndNameContainer);
        // Unpaid, a tap on the name opens the premium dialog, and the track's name stays null.
        assertTrue(TestApp.premiumDialog(map).getDialog().isShowing());
        assertNull(first.getName().getValue());
        TestApp.buyInPremiumDialog(map);

        // After the purchase the same tap opens a rename dialog showing "Track 1", though the
        // track's stored name was null.
        TestApp.click(list.getChildAt(0), R.id.lengthAndNameContainer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = TestApp.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Track 1", input.getText().toString());
        input.setText("");
        // An empty name disables the positive button.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Ridge path");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals("Ridge path", first.getName().getValue());
        assertEquals("Ridge path", rowName(list, 0));
        // The other row keeps its name "Track 2".
        assertEquals("Track 2", rowName(list, 1));
        // The rename is stored as a NAME action.
        assertTrue(TestApp.waitFor("the recorded name", () -> actionModes(map).contains("NAME")));
    }

    /** The project is renamed by tapping the map's title in edit mode (an empty name once). */
    @Test
    public void renamingTheProjectFromTheTitle() throws Exception {
        MainActivityMapbox map = firstProjectOnTheMap();
        // A tap on the toolbar of the first project opens the dialog for the project's name.
        TestApp.click(map, R.id.toptoolbar);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = TestApp.find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Alps loop");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        // The new name becomes the activity's title.
        assertEquals("Alps loop", map.getTitle().toString());

        // leaving the app saves the project
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        int id = map.getManager().getProject().id;
        // The name is read back from the repository on a worker thread, polled until it matches.
        TestApp.waitFor("the saved name", () -> "Alps loop".equals(
                TestApp.onWorker(() -> new Repository(map).getProjectByIdSync(id).name)));
    }

    /** Snap to road; not possible on the first style, the premium dialog while unpaid, on and off once bought. */
    @Test
    public void snapToRoadToggleIsPremium() throws Exception {
        MainActivityMapbox map = firstProjectOnTheMap();
        View snap = map.findViewById(R.id.action_btn_snap_to_road);

        // On the first map style a click brings up the info dialog tagged "InfoDialogFagment" and
        // no premium dialog.
        snap.performClick();
        TestApp.idle(100);
        DialogFragment notPossible = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("InfoDialogFagment");
        assertTrue(notPossible.getDialog().isShowing());
        notPossible.dismiss();
        assertNull(TestApp.premiumDialog(map));

        // After switching the map type to terrain, the next click on the toggle reaches the
        // premium dialog.
        map.findViewById(R.id.action_btn_map_type).performClick();
        map.findViewById(R.id.map_type_terrain).performClick();
        TestApp.idle(300);
        snap.performClick();
        TestApp.idle(100);
        assertTrue(TestApp.premiumDialog(map).getDialog().isShowing());
        // While unpaid the toggle stays off.
        assertFalse(snap.isSelected());
        TestApp.buyInPremiumDialog(map);

        snap.performClick();
        TestApp.idle(100);
        // Once bought, a click selects the toggle, turns map matching on in the snap to road
        // manager and stores true under snapToRoadActive.
        assertTrue(snap.isSelected());
        assertTrue(map.getManager().getSnapToRoadManager().isDoMapMatching());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("snapToRoadActive", false));
        snap.performClick();
        TestApp.idle(100);
        assertFalse(snap.isSelected());
        assertFalse(map.getManager().getSnapToRoadManager().isDoMapMatching());
        // Reading with a default of true makes this check pass only if false was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("snapToRoadActive", true));
    }

    /** The lock and hide rule: a stroke from the end of a locked or hidden track does not extend it. */
    @Test
    public void lockedOrHiddenTracksAreNotExtended() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        Track first = map.getManager().getProject().trackSet.getTracks().get(0);
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        // The list is opened only to get its row views, then collapsed, and the draw mode stays
        // active.
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));
        map.findViewById(R.id.action_btn_collapse_layers).performClick();
        assertEquals(MainManager.Mode.DRAW, map.getManager().getActiveMode().getValue());
        View input = map.findViewById(R.id.inputView);
        // Each stroke runs from (250, 150), where the first track was drawn to end in
        // mapWithTwoTracks, to (290, 200).
        int nodes = first.getNodes().size();

        // While the track is locked, the stroke adds no nodes to it.
        TestApp.click(list.getChildAt(0), R.id.action_btn_layer_unlocked);
        TestApp.stroke(input, 250, 150, 290, 200);
        assertEquals(nodes, first.getNodes().size());

        // Unlocked but then hidden, the track again keeps its node count under the stroke.
        list.getChildAt(0).findViewById(R.id.action_btn_layer_locked).performClick();
        TestApp.click(list.getChildAt(0), R.id.action_btn_layer_visible);
        TestApp.stroke(input, 250, 150, 290, 200);
        assertEquals(nodes, first.getNodes().size());

        // Shown and unlocked, the same stroke extends the first track.
        TestApp.click(list.getChildAt(0), R.id.action_btn_layer_invisible);
        TestApp.stroke(input, 250, 150, 290, 200);
        assertTrue(first.getNodes().size() > nodes);
    }

    /** Outside edit mode a route's name makes it the active track, and the title renames nothing. */
    @Test
    public void outsideEditModeNamesSelectInsteadOfRenaming() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        TrackSet trackSet = map.getManager().getProject().trackSet;
        // The edit toggle leaves edit mode, which hides the toolbar.
        TestApp.click(map, R.id.toggleEditFAB);
        assertFalse(map.getUIController().getMainUIViewModel().isToolbarVisible().getValue());
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));

        // Outside edit mode a tap on row 0's name makes the first track active, with no premium
        // dialog, and the top bar shows its name.
        TestApp.click(list.getChildAt(0), R.id.lengthAndNameContainer);
        assertSame(trackSet.getTracks().get(0), trackSet.getActiveTrack(map.getManager()));
        assertNull(TestApp.premiumDialog(map));
        assertEquals("Track 1", ((TextView) map.findViewById(R.id.topBar).findViewById(R.id.routeNameTextView)).getText().toString());

        // The latest dialog is kept so the test can check that the title tap opens no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.click(map, R.id.toptoolbar);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    //region helpers

    /** The first start, past the first location wait, on the first project in edit mode. */
    private static MainActivityMapbox firstProjectOnTheMap() throws Exception {
        return TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
    }

    /** Two tracks drawn with the draw-new tool at zoom 14. */
    private static MainActivityMapbox mapWithTwoTracks() throws Exception {
        // The first stroke runs from (50, 100) to (250, 150), and the second is the same stroke
        // 150 pixels lower.
        MainActivityMapbox map = TestApp.startOnMap(11.4, 47.26, 14.0);
        TestApp.drawNewTrack(map, 50, 100, 250, 150);
        TestApp.drawNewTrack(map, 50, 250, 250, 300);
        assertEquals(2, map.getManager().getProject().trackSet.getTracks().size());
        return map;
    }

    private static List<String> actionModes(MainActivityMapbox map) throws Exception {
        List<String> modes = new ArrayList<>();
        // Collects the mode name of each action stored for the current project, in the order
        // storedActions returns them.
        for (ActionAndActionNodes action : TestApp.storedActions(map.getManager().getProject().id)) {
            modes.add(action.action.mode.name());
        }
        return modes;
    }

    private static boolean onScreen(MainActivityMapbox map, Node node) {
        MapView mapView = map.findViewById(R.id.mapView);
        // Projects the node to a screen pixel, which counts as on screen when it lies within the
        // view's bounds, edges included.
        ScreenCoordinate pixel = mapView.getMapboxMap().pixelForCoordinate(Point.fromLngLat(node.getLongitude(), node.getLatitude()));
        return pixel.getX() >= 0 && pixel.getX() <= mapView.getWidth() && pixel.getY() >= 0 && pixel.getY() <= mapView.getHeight();
    }

    private static RecyclerView tracksList(MainActivityMapbox map) {
        RecyclerView list = map.findViewById(R.id.layer_list);
        // Null until the list exists and has rows, so waitFor keeps polling.
        return list != null && list.getChildCount() > 0 ? list : null;
    }

    private static String rowName(RecyclerView list, int row) {
        // Reads the route name shown in the row view at that position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.routeNameTextView)).getText().toString();
    }

    //endregion
}
