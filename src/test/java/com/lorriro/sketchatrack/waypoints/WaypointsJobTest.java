package com.lorriro.sketchatrack.waypoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistory;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.ui.dialogs.waypointedit.WaypointEditBottomSheet;
import com.lorriro.sketchatrack.utils.Colors;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Waypoints are added with a long press on the map, edited in the bottom sheet (name,
 * description, symbol keyboard, colour), dragged, and deleted by dragging them off the map's top;
 * every change is stored as an action, and the chosen symbol goes into the waypoint history that
 * the next new waypoint starts from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WaypointsJobTest {

    private MainActivityMapbox map;
    private View input;

    private void touch(int action, float x, float y) {
        TestApp.touchInWindow(input, action, x, y);
    }

    /**
     * Holds the finger until the long press is detected, moves it to x1, y1 and lifts it; returns
     * the place on the map under the finger at its last move.
     */
    private LatLng longPress(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        TestApp.passTime(ViewConfiguration.getLongPressTimeout() + 50);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        LatLng place = at(x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
        TestApp.idle(100);
        return place;
    }

    /** Where a finger touches the waypoint's marker, which is drawn above its point. */
    private ScreenCoordinate marker(Waypoint waypoint) {
        ScreenCoordinate point = ((MapView) map.findViewById(R.id.mapView)).getMapboxMap().pixelForCoordinate(
                Point.fromLngLat(waypoint.getPosition().longitude, waypoint.getPosition().latitude));
        return new ScreenCoordinate(point.getX(), point.getY() - 20);
    }

    private Dialog sheet() {
        WaypointEditBottomSheet sheet = (WaypointEditBottomSheet) map.getSupportFragmentManager().findFragmentByTag(WaypointEditBottomSheet.TAG);
        return sheet != null && sheet.getDialog() != null && sheet.getDialog().isShowing() ? sheet.getDialog() : null;
    }

    /** The symbol button of the given symbol in its category page of the open symbols keyboard. */
    public static View symbolButton(MainActivityMapbox map, String category, String key) {
        WaypointEditBottomSheet sheet = (WaypointEditBottomSheet) map.getSupportFragmentManager().findFragmentByTag(WaypointEditBottomSheet.TAG);
        for (Fragment page : sheet.getChildFragmentManager().getFragments()) {
            if (category.equals(page.getArguments().getString("categoryKey"))) {
                GridView grid = page.getView().findViewById(R.id.symbolsContainer);
                WaypointMarkerSymIconManager icons = WaypointMarkerSymIconManager.getInstance();
                return grid.getChildAt(icons.getCategory(category).getSymbols().indexOf(icons.getSymIconByKey(key)));
            }
        }
        throw new AssertionError("no page " + category);
    }

    private void type(int id, String text) {
        ((EditText) sheet().findViewById(id)).setText(text);
    }

    private void save() {
        sheet().findViewById(R.id.btn_save).performClick();
        TestApp.idle(200);
    }

    private LatLng at(float x, float y) {
        MapboxMap mapboxMap = ((MapView) map.findViewById(R.id.mapView)).getMapboxMap();
        Point p = mapboxMap.coordinateForPixel(new ScreenCoordinate(x, y));
        return new LatLng(p.latitude(), p.longitude());
    }

    /** The stored actions on the waypoint, in the order they were taken (their sort numbers). */
    private static List<String> actions(List<ActionAndActionNodes> actions, Waypoint waypoint) {
        actions.sort((a, b) -> Integer.compare(a.action.sort, b.action.sort));
        List<String> list = new ArrayList<>();
        for (ActionAndActionNodes a : actions) {
            if (waypoint.getUUID().equals(a.action.elementUUID)) {
                list.add(a.action.mode + (a.action.text != null ? " " + a.action.text : ""));
            }
        }
        return list;
    }

    @Test
    public void addEditDragAndDeleteWaypoints() throws Exception {
        map = TestApp.startOnMap(11.40, 47.26, 13.0);
        input = map.findViewById(R.id.inputView);
        WaypointSet waypoints = map.getManager().getProject().trackSet.getWaypointSet();
        map.findViewById(R.id.action_btn_waypoint).performClick();
        assertTrue(map.findViewById(R.id.waypoint_bottom_container).isShown());

        // a waypoint added and then closed without saving is dropped again
        longPress(100, 100, 100, 100);
        assertEquals(1, waypoints.getWaypoints().size());
        sheet().findViewById(R.id.btn_close).performClick();
        TestApp.idle(200);
        assertEquals(0, waypoints.getWaypoints().size());

        // first waypoint: name, description, a symbol from the keyboard and a colour variant
        LatLng hutPlace = longPress(100, 100, 100, 100);
        Waypoint hut = waypoints.getWaypoints().get(0);
        assertEquals(hutPlace, hut.getPosition());
        assertEquals(map.getString(R.string.waypoint_edit_dialog_title_add),
                ((TextView) sheet().findViewById(R.id.edit_waypoint_title)).getText().toString());
        type(R.id.waypoint_name, "Hut");
        type(R.id.waypoint_description, "Wood shed");
        sheet().findViewById(R.id.btnSymbol).performClick();
        TestApp.idle(300);
        Pair<String, String> before = hut.getAppearance().getValue();
        // a premium symbol asks an unpaid user for premium and is not taken
        assertTrue(sheet().findViewById(R.id.symboldKeyboardUpgrade).isShown());
        symbolButton(map, "outdoor", "viewpoint").performClick();
        DialogFragment premium = TestApp.premiumDialog(map);
        assertNotNull(premium);
        premium.dismiss();
        TestApp.idle(100);
        assertEquals(before, hut.getAppearance().getValue());
        symbolButton(map, "general", "flag").performClick();
        TestApp.idle(100);
        assertEquals(new Pair<>("Flag", "Blue"), hut.getAppearance().getValue());
        symbolButton(map, "general", "flag").performLongClick();
        TestApp.idle(100);
        PopupWindow colours = shadowOf(TestApp.app()).getLatestPopupWindow();
        List<String> colourNames = new ArrayList<>(Colors.getInstance().getColors().keySet());
        colourNames.remove(Colors.TRANSPARENT);
        ((RecyclerView) colours.getContentView()).getChildAt(colourNames.indexOf(Colors.GREEN)).performClick();
        TestApp.idle(100);
        assertFalse(colours.isShowing());
        assertEquals(new Pair<>("Flag", "Green"), hut.getAppearance().getValue());
        save();
        assertEquals("Hut", hut.getName());
        assertEquals("Wood shed", hut.getDescription());

        // the second waypoint starts with the symbol and colour used last
        longPress(200, 250, 200, 250);
        Waypoint spring = waypoints.getWaypoints().get(1);
        assertEquals(new Pair<>("Flag", "Green"), spring.getAppearance().getValue());
        type(R.id.waypoint_name, "Spring");
        save();

        // out of edit mode, a tap on a waypoint shows it in the bottom sheet
        TestApp.click(map, R.id.toggleEditFAB);
        ScreenCoordinate springMarker = marker(spring);
        touch(MotionEvent.ACTION_DOWN, (float) springMarker.getX(), (float) springMarker.getY());
        touch(MotionEvent.ACTION_UP, (float) springMarker.getX(), (float) springMarker.getY());
        TestApp.idle(100);
        assertTrue(map.findViewById(R.id.bottomSheetWaypointContainer).isShown());
        assertEquals("Spring", ((TextView) map.findViewById(R.id.waypointName)).getText().toString());
        TestApp.click(map, R.id.toggleEditFAB);
        map.findViewById(R.id.action_btn_waypoint).performClick();
        assertFalse(map.findViewById(R.id.bottomSheetWaypointContainer).isShown());

        // drag the first waypoint by its marker to another place
        ScreenCoordinate hutMarker = marker(hut);
        LatLng hutNewPlace = longPress((float) hutMarker.getX(), (float) hutMarker.getY(), 150, 150);
        assertEquals(hutNewPlace, hut.getPosition());
        assertEquals(2, waypoints.getWaypoints().size());

        // a tap on its marker opens it for editing: new name, symbol and with it the symbol's colour
        hutMarker = marker(hut);
        touch(MotionEvent.ACTION_DOWN, (float) hutMarker.getX(), (float) hutMarker.getY());
        touch(MotionEvent.ACTION_UP, (float) hutMarker.getX(), (float) hutMarker.getY());
        TestApp.idle(200);
        assertEquals("Hut", ((EditText) sheet().findViewById(R.id.waypoint_name)).getText().toString());
        type(R.id.waypoint_name, "Old hut");
        sheet().findViewById(R.id.btnSymbol).performClick();
        TestApp.idle(300);
        symbolButton(map, "outdoor", "campground").performClick();
        TestApp.idle(100);
        save();
        assertEquals("Old hut", hut.getName());
        assertEquals(new Pair<>("Campground", "DarkGreen"), hut.getAppearance().getValue());

        // dragging the second waypoint off the top of the map deletes it
        springMarker = marker(spring);
        longPress((float) springMarker.getX(), (float) springMarker.getY(), (float) springMarker.getX(), -30);
        assertEquals(1, waypoints.getWaypoints().size());
        assertEquals(hut, waypoints.getWaypoints().get(0));

        // every change is stored as an action, and the symbols used go into the history
        int projectId = map.getManager().getProject().id;
        TestApp.idle(300);
        List<ActionAndActionNodes> stored = TestApp.storedActions(projectId);
        assertEquals("[CREATE_NEW, LOCATION, NAME Hut, DESCRIPTION Wood shed, SYMBOL Flag, COLOR Green, LOCATION,"
                + " NAME Old hut, SYMBOL Campground, COLOR DarkGreen]", actions(stored, hut).toString());
        assertEquals("[CREATE_NEW, LOCATION, NAME Spring, SYMBOL Flag, COLOR Green, DELETE]", actions(stored, spring).toString());
        WaypointHistory latest = TestApp.onWorker(() -> AppDatabase.getDatabase(map).waypointHistoryDao().getLatestUsed());
        assertEquals("flag", latest.key);
        assertEquals("Green", latest.lastUsedColor);
    }

    /** A touch on the map just after a waypoint was made, before its symbol reached its marker. */
    @Test
    public void touchRightAfterANewWaypoint() throws Exception {
        map = TestApp.startOnMap(11.40, 47.26, 13.0);
        LatLng place = at(200, 300);
        Waypoint waypoint = map.getManager().getProject().trackSet.getWaypointSet().createWaypoint(map, false, true);
        waypoint.setPosition(place);
        assertNull(map.getManager().getWaypointMarkerManager().getTouchedWaypoint(at(100, 100)));
        TestApp.idle(200);
        assertEquals(waypoint, map.getManager().getWaypointMarkerManager().getTouchedWaypoint(place));
    }

    /** Two quick requests for a waypoint's edit sheet, as a double tap makes, open one sheet. */
    @Test
    public void aDoubleRequestOpensOneEditSheet() throws Exception {
        map = TestApp.startOnMap(11.40, 47.26, 13.0);
        input = map.findViewById(R.id.inputView);
        map.findViewById(R.id.action_btn_waypoint).performClick();
        longPress(100, 100, 100, 100);
        type(R.id.waypoint_name, "Hut");
        save();
        Waypoint hut = map.getManager().getProject().trackSet.getWaypointSet().getWaypoints().get(0);

        map.getManager().getWaypointsManager().showEditDialog(hut, false);
        map.getManager().getWaypointsManager().showEditDialog(hut, false);
        TestApp.idle(200);
        assertEquals(1, map.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WaypointEditBottomSheet).count());
        assertFalse(map.getUIController().getMainUIViewModel().isSoftShowingWait().getValue());
    }
}
