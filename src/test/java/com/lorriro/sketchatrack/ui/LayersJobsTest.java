package com.lorriro.sketchatrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.AppDatabase;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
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

    @Before
    @After
    public void freshStart() throws Exception {
        // each test is a first start in a new process: the database of the previous test is
        // closed and forgotten, and the view models' factory forgets its application
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        AppDatabase database = (AppDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        instance.set(null, null);
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        BillingClient.setPurchasesForTesting(null);
    }

    /** Job 11: next/previous, show/hide, lock, centre, reverse and delete on two drawn tracks. */
    @Test
    public void layersListAndTopBarActOnTheTracks() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        TrackSet trackSet = map.getManager().getProject().trackSet;
        Track first = trackSet.getTracks().get(0);
        Track second = trackSet.getTracks().get(1);
        assertSame(second, trackSet.getActiveTrack(map.getManager()));

        // next from the last track wraps to the first, previous from the first to the last
        map.findViewById(R.id.action_btn_next).performClick();
        TestApp.idle(50);
        assertSame(first, trackSet.getActiveTrack(map.getManager()));
        map.findViewById(R.id.action_btn_prev).performClick();
        TestApp.idle(50);
        assertSame(second, trackSet.getActiveTrack(map.getManager()));

        map.findViewById(R.id.action_btn_expand_layers).performClick();
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Track 1", rowName(list, 0));

        // hide the active track in the list, show it again from the top bar
        list.getChildAt(1).findViewById(R.id.action_btn_layer_visible).performClick();
        TestApp.idle(50);
        assertFalse(second.isVisible().getValue());
        View showInTopBar = map.findViewById(R.id.topBar).findViewById(R.id.action_btn_layer_invisible);
        assertEquals(View.VISIBLE, showInTopBar.getVisibility());
        showInTopBar.performClick();
        TestApp.idle(50);
        assertTrue(second.isVisible().getValue());
        assertEquals(View.GONE, showInTopBar.getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.action_btn_layer_visible).getVisibility());

        // all tracks off and on from the list's header
        map.findViewById(R.id.action_btn_all_visible).performClick();
        TestApp.idle(50);
        assertFalse(trackSet.isAllVisible().getValue());
        map.findViewById(R.id.action_btn_all_invisible).performClick();
        TestApp.idle(50);
        assertTrue(trackSet.isAllVisible().getValue());

        list.getChildAt(0).findViewById(R.id.action_btn_layer_unlocked).performClick();
        TestApp.idle(50);
        assertTrue(first.isLocked().getValue());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.action_btn_layer_locked).getVisibility());

        // the camera is panned far away; centring brings both ends of the first track back into view
        MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.mapView)).getMapboxMap();
        mapboxMap.setCamera(new CameraOptions.Builder().center(Point.fromLngLat(2.35, 48.85)).zoom(14.0).build());
        assertFalse(onScreen(map, first.getNodes().get(0)));
        list.getChildAt(0).findViewById(R.id.action_btn_layer_center).performClick();
        TestApp.waitFor("the camera on the first track", () -> onScreen(map, first.getNodes().get(0))
                && onScreen(map, first.getNodes().get(first.getNodes().size() - 1)));

        Node head = first.getNodes().get(0);
        Node tail = first.getNodes().get(first.getNodes().size() - 1);
        list.getChildAt(0).findViewById(R.id.action_btn_layer_reverse).performClick();
        TestApp.idle(50);
        assertSame(tail, first.getNodes().get(0));
        assertSame(head, first.getNodes().get(first.getNodes().size() - 1));

        // delete the active track: cancelled once, then confirmed; the other track becomes active
        list.getChildAt(1).findViewById(R.id.action_btn_layer_delete).performClick();
        TestApp.idle(50);
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, trackSet.getTracks().size());
        list.getChildAt(1).findViewById(R.id.action_btn_layer_delete).performClick();
        TestApp.idle(50);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(100);
        assertEquals(Collections.singletonList(first), trackSet.getTracks());
        assertSame(first, trackSet.getActiveTrack(map.getManager()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, map.findViewById(R.id.action_btn_next).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.action_btn_prev).getVisibility());
        List<String> modes = TestApp.waitFor("the recorded actions", () -> {
            List<String> found = actionModes(map);
            return found.contains("DELETE") ? found : null;
        });
        assertTrue(modes.contains("REVERSE"));
    }

    /** Job 11, renaming a route: the premium dialog while unpaid; once bought, the rename (an empty name once). */
    @Test
    public void renamingARouteIsPremium() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        Track first = map.getManager().getProject().trackSet.getTracks().get(0);
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));

        list.getChildAt(0).findViewById(R.id.lengthAndNameContainer).performClick();
        TestApp.idle(100);
        DialogFragment premium = premiumDialog(map);
        assertTrue(premium.getDialog().isShowing());
        assertNull(first.getName().getValue());
        buyFromPremiumDialog(map, premium);

        list.getChildAt(0).findViewById(R.id.lengthAndNameContainer).performClick();
        TestApp.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        assertEquals("Track 1", input.getText().toString());
        input.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Ridge path");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals("Ridge path", first.getName().getValue());
        assertEquals("Ridge path", rowName(list, 0));
        assertEquals("Track 2", rowName(list, 1));
        assertTrue(TestApp.waitFor("the recorded name", () -> actionModes(map).contains("NAME")));
    }

    /** Job 12: the project is renamed by tapping the map's title in edit mode (an empty name once). */
    @Test
    public void renamingTheProjectFromTheTitle() throws Exception {
        MainActivityMapbox map = firstProjectOnTheMap();
        map.findViewById(R.id.toptoolbar).performClick();
        TestApp.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        input.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Alps loop");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals("Alps loop", map.getTitle().toString());

        // leaving the app saves the project
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        int id = map.getManager().getProject().id;
        TestApp.waitFor("the saved name", () -> "Alps loop".equals(
                TestApp.onWorker(() -> new Repository(map).getProjectByIdSync(id).name)));
    }

    /** Job 13: snap to road; not possible on the first style, the premium dialog while unpaid, on and off once bought. */
    @Test
    public void snapToRoadToggleIsPremium() throws Exception {
        MainActivityMapbox map = firstProjectOnTheMap();
        View snap = map.findViewById(R.id.action_btn_snap_to_road);

        snap.performClick();
        TestApp.idle(100);
        DialogFragment notPossible = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("InfoDialogFagment");
        assertTrue(notPossible.getDialog().isShowing());
        notPossible.dismiss();
        assertNull(map.getSupportFragmentManager().findFragmentByTag("TrialInfoDialogFagment"));

        map.findViewById(R.id.action_btn_map_type).performClick();
        map.findViewById(R.id.map_type_terrain).performClick();
        TestApp.idle(300);
        snap.performClick();
        TestApp.idle(100);
        DialogFragment premium = premiumDialog(map);
        assertTrue(premium.getDialog().isShowing());
        assertFalse(snap.isSelected());
        buyFromPremiumDialog(map, premium);

        snap.performClick();
        TestApp.idle(100);
        assertTrue(snap.isSelected());
        assertTrue(map.getManager().getSnapToRoadManager().isDoMapMatching());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("snapToRoadActive", false));
        snap.performClick();
        TestApp.idle(100);
        assertFalse(snap.isSelected());
        assertFalse(map.getManager().getSnapToRoadManager().isDoMapMatching());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("snapToRoadActive", true));
    }

    /** The lock and hide rule: a stroke from the end of a locked or hidden track does not extend it. */
    @Test
    public void lockedOrHiddenTracksAreNotExtended() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        Track first = map.getManager().getProject().trackSet.getTracks().get(0);
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));
        map.findViewById(R.id.action_btn_collapse_layers).performClick();
        assertEquals(MainManager.Mode.DRAW, map.getManager().getActiveMode().getValue());
        View input = map.findViewById(R.id.inputView);
        int nodes = first.getNodes().size();

        list.getChildAt(0).findViewById(R.id.action_btn_layer_unlocked).performClick();
        TestApp.idle(50);
        stroke(input, 250, 150, 290, 200);
        assertEquals(nodes, first.getNodes().size());

        list.getChildAt(0).findViewById(R.id.action_btn_layer_locked).performClick();
        list.getChildAt(0).findViewById(R.id.action_btn_layer_visible).performClick();
        TestApp.idle(50);
        stroke(input, 250, 150, 290, 200);
        assertEquals(nodes, first.getNodes().size());

        list.getChildAt(0).findViewById(R.id.action_btn_layer_invisible).performClick();
        TestApp.idle(50);
        stroke(input, 250, 150, 290, 200);
        assertTrue(first.getNodes().size() > nodes);
    }

    /** Outside edit mode a route's name makes it the active track, and the title renames nothing. */
    @Test
    public void outsideEditModeNamesSelectInsteadOfRenaming() throws Exception {
        MainActivityMapbox map = mapWithTwoTracks();
        TrackSet trackSet = map.getManager().getProject().trackSet;
        map.findViewById(R.id.toggleEditFAB).performClick();
        TestApp.idle(50);
        assertFalse(map.getUIController().getMainUIViewModel().isToolbarVisible().getValue());
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        RecyclerView list = TestApp.waitFor("the tracks list", () -> tracksList(map));

        list.getChildAt(0).findViewById(R.id.lengthAndNameContainer).performClick();
        TestApp.idle(100);
        assertSame(trackSet.getTracks().get(0), trackSet.getActiveTrack(map.getManager()));
        assertNull(premiumDialog(map));
        assertEquals("Track 1", ((TextView) map.findViewById(R.id.topBar).findViewById(R.id.routeNameTextView)).getText().toString());

        Dialog before = ShadowDialog.getLatestDialog();
        map.findViewById(R.id.toptoolbar).performClick();
        TestApp.idle(50);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    //region helpers

    /** The first start, past the first location wait, on the first project in edit mode. */
    private static MainActivityMapbox firstProjectOnTheMap() throws Exception {
        TestApp.startLocalServers();
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        TestApp.waitFor("the first project", () -> map.getManager().getProject() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return map;
    }

    /** Two tracks drawn with the draw-new tool at zoom 14. */
    private static MainActivityMapbox mapWithTwoTracks() throws Exception {
        MainActivityMapbox map = firstProjectOnTheMap();
        MapView mapView = map.findViewById(R.id.mapView);
        mapView.getMapboxMap().setCamera(new CameraOptions.Builder().center(Point.fromLngLat(11.4, 47.26)).zoom(14.0).build());
        View input = map.findViewById(R.id.inputView);
        map.findViewById(R.id.action_btn_draw_new).performClick();
        stroke(input, 50, 100, 250, 150);
        map.findViewById(R.id.action_btn_draw_new).performClick();
        stroke(input, 50, 250, 250, 300);
        TestApp.idle(200);
        assertEquals(2, map.getManager().getProject().trackSet.getTracks().size());
        return map;
    }

    /** The user buys the yearly offer in the premium dialog; the billing stand-in reports the purchase. */
    private static void buyFromPremiumDialog(MainActivityMapbox map, DialogFragment premium) throws Exception {
        String product = map.getInAppPurchaseManager().getYearlySubscriptionOffer().getValue().getProductDetails().getProductId();
        BillingClient.setPurchasesForTesting(Collections.singletonList(new Purchase(
                "{\"productId\":\"" + product + "\",\"purchaseToken\":\"p4\"}", "")));
        premium.getDialog().findViewById(R.id.upgradeBtn).performClick();
        TestApp.waitFor("the paid state", () -> map.getManager().isPaidVersion());
    }

    private static DialogFragment premiumDialog(MainActivityMapbox map) {
        return (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("TrialInfoDialogFagment");
    }

    private static List<String> actionModes(MainActivityMapbox map) throws Exception {
        int projectId = map.getManager().getProject().id;
        return TestApp.onWorker(() -> {
            List<String> modes = new ArrayList<>();
            try (Cursor cursor = AppDatabase.getDatabase(map).query("SELECT mode FROM action WHERE projectId = ?",
                    new Object[]{projectId})) {
                while (cursor.moveToNext()) {
                    modes.add(cursor.getString(0));
                }
            }
            return modes;
        });
    }

    private static boolean onScreen(MainActivityMapbox map, Node node) {
        MapView mapView = map.findViewById(R.id.mapView);
        ScreenCoordinate pixel = mapView.getMapboxMap().pixelForCoordinate(Point.fromLngLat(node.getLongitude(), node.getLatitude()));
        return pixel.getX() >= 0 && pixel.getX() <= mapView.getWidth() && pixel.getY() >= 0 && pixel.getY() <= mapView.getHeight();
    }

    private static RecyclerView tracksList(MainActivityMapbox map) {
        RecyclerView list = map.findViewById(R.id.layer_list);
        return list != null && list.getChildCount() > 0 ? list : null;
    }

    private static String rowName(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.routeNameTextView)).getText().toString();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x1, y1, 0));
        TestApp.idle(100);
    }

    //endregion
}
