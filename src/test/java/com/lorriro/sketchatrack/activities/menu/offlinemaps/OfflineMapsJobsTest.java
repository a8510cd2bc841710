/*
 * Each test first opens the Offline maps screen as a paid user, then uses createRegion for the
 * whole round trip. That round trip runs the naming dialog in the menu, starts MainActivityMapbox
 * by hand from the recorded intent, chooses the area and max zoom, presses download, and brings
 * the menu back to the front. Afterwards the WorkManager job under the worker's unique name, the
 * Mapbox TileStore's regions and the offline region rows in AppDatabase are checked against the
 * RecyclerView rows. Results arrive asynchronously, so the checks poll through TestApp.waitFor
 * with lambdas that return null or false until the state is ready.
 */
package com.lorriro.sketchatrack.activities.menu.offlinemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.card.MaterialCardView;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.tiles.download.TilesDownloadWorkerMapbox;
import com.mapbox.common.TileRegion;
import com.mapbox.common.TileStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Offline maps from the menu's "Offline maps" tab, past the premium gate with a purchase
 * (the gate for an unpaid user: PremiumJobsTest): creating regions through the map's area
 * selector and the download worker, the list, rename, delete and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsJobsTest {

    @After
    public void tearDown() {
        // Resets the purchases set for testing, so the paid state bought in openOfflineMapsPaid
        // does not carry into the next test.
        BillingClient.setPurchasesForTesting(null);
    }

    /**
     * Creates two regions at max zoom 16, the second larger and on Terrain. It checks the progress
     * shown during a download, then each row's title, style, zoom and tile-pack count against the
     * tile store.
     */
    @Test
    public void createdRegionsDownloadWithProgressAndAreListedWithTheirSize() throws Exception {
        MenuActivity menu = openOfflineMapsPaid();
        RecyclerView list = menu.findViewById(R.id.recyclerViewOfflineRegions);
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);

        createRegion(menu, "Alps", 16, false, false);
        // Both texts are added in the same poll once the progress row is visible, and the
        // "notification " prefix keeps them distinct, so two entries mean each was read at least
        // once.
        Set<String> progress = new LinkedHashSet<>();
        TestApp.waitFor("a progress row", () -> {
            View row = rows(list).isEmpty() ? null : rows(list).get(0);
            if (row != null && row.findViewById(R.id.offlineregion_list_item_progress_container).getVisibility() == View.VISIBLE) {
                progress.add(text(row, R.id.offlineregion_list_item_progress_text));
                // The notification is looked up in Robolectric's shadow by the worker's fixed
                // notification id while the row still shows progress.
                Notification note = shadowOf(notifications).getNotification(TilesDownloadWorkerMapbox.DOWNLOAD_NOTIFICATION_ID);
                progress.add("notification " + note.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            return progress.size() >= 2;
        });
        // [1-9][0-9]? accepts 1 to 99, so readings of only 0% or 100% fail; progress has to be
        // caught mid-download.
        assertTrue(progress.toString(), progress.stream().anyMatch(s -> s.matches("Downloading map tiles: [1-9][0-9]?%")));
        assertTrue(progress.toString(), progress.stream().anyMatch(s -> s.matches("notification Downloading map tiles: [1-9][0-9]?%")));
        waitForDownloaded(menu, list, 1);

        // the second: an empty name at first, on the Terrain map, the area dragged larger
        createRegion(menu, "Lakes", 16, true, true);
        List<View> rows = waitForDownloaded(menu, list, 2);

        // newest first, each with its max zoom and size (the tiles the tile store holds for it)
        assertEquals("Lakes", text(rows.get(0), R.id.offlineregion_list_item_title));
        assertEquals("Alps", text(rows.get(1), R.id.offlineregion_list_item_title));
        assertEquals(menu.getString(R.string.type_terrain), text(rows.get(0), R.id.offlineregion_list_item_map_style));
        assertEquals("16", text(rows.get(0), R.id.offlineregion_list_item_max_zoom_level));
        assertEquals("16", text(rows.get(1), R.id.offlineregion_list_item_max_zoom_level));
        // tileRegions lists the oldest first, so index 0 is Alps and index 1 is Lakes, the reverse
        // of the row order.
        List<TileRegion> stored = tileRegions();
        long alps = stored.get(0).getCompletedResourceCount();
        long lakes = stored.get(1).getCompletedResourceCount();
        assertEquals(alps + " tile packs", text(rows.get(1), R.id.offlineregion_list_item_tiles_count));
        assertEquals(lakes + " tile packs", text(rows.get(0), R.id.offlineregion_list_item_tiles_count));
        // The strict less-than shows that the area dragged larger took more tile packs than the
        // default area.
        assertTrue(alps + " < " + lakes, alps < lakes);
        // The usage text sums the completed counts of both regions; for example, 40 and 90 packs
        // read "Tiles used: 130 / 750".
        assertEquals("Tiles used: " + (alps + lakes) + " / 750", text(menu.getWindow().getDecorView(), R.id.offline_usage_text));
        // The DAO is keyed by the tile store's region id, which ties the stored region to the name
        // typed in the dialog.
        assertEquals("Lakes", TestApp.onWorker(() -> AppDatabase.getDatabase(menu).offlineRegionDao().get(stored.get(1).getId()).regionName));
    }

    /** Two regions: the older one renamed (an empty name once), then both deleted. */
    @Test
    public void renameAndDeleteRegions() throws Exception {
        MenuActivity menu = openOfflineMapsPaid();
        RecyclerView list = menu.findViewById(R.id.recyclerViewOfflineRegions);
        createRegion(menu, "Alps", 12, false, false);
        waitForDownloaded(menu, list, 1);
        createRegion(menu, "Lakes", 12, false, false);
        List<View> rows = waitForDownloaded(menu, list, 2);
        // Taken after both downloads finished, so stored.get(0) is Alps and stored.get(1) is
        // Lakes.
        List<TileRegion> stored = tileRegions();

        // a long press selects the older one and shows the selection bar
        MaterialCardView alps = rows.get(1).findViewById(R.id.offlineregion_list_item_cardView);
        MaterialCardView lakes = rows.get(0).findViewById(R.id.offlineregion_list_item_cardView);
        alps.performLongClick();
        // The short idle lets queued UI work run, so the selection bar reflects the long press
        // before it is read.
        TestApp.idle(50);
        assertEquals("1 item", TestApp.selectionBar(menu).getTitle().toString());
        // both selected: no rename; then the newer one unselected again
        lakes.performClick();
        TestApp.idle(50);
        assertTrue(alps.isChecked() && lakes.isChecked());
        assertEquals("2 items", TestApp.selectionBar(menu).getTitle().toString());
        assertFalse(actionMenu(menu).findItem(R.id.action_rename).isVisible());
        lakes.performClick();
        TestApp.idle(50);
        assertEquals("1 item", TestApp.selectionBar(menu).getTitle().toString());
        assertTrue(actionMenu(menu).findItem(R.id.action_rename).isVisible());
        // Triggers the rename item through its menu, as a tap on it would.
        actionMenu(menu).performIdentifierAction(R.id.action_rename, 0);
        TestApp.idle(50);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = TestApp.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("Alps", input.getText().toString());
        // Clearing the name must disable OK, so an empty name cannot be saved.
        input.setText("");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        input.setText("Bernese Alps");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the rename, the older region still sits second, so the list order does not follow
        // the names.
        TestApp.waitFor("the renamed region", () -> rows(list).size() == 2
                && text(rows(list).get(1), R.id.offlineregion_list_item_title).equals("Bernese Alps"));
        assertEquals("Lakes", text(rows(list).get(0), R.id.offlineregion_list_item_title));
        // The selection bar is gone, which shows that renaming ends selection mode.
        assertNull(TestApp.selectionBar(menu));
        assertEquals("Bernese Alps", TestApp.onWorker(() -> AppDatabase.getDatabase(menu).offlineRegionDao().get(stored.get(0).getId()).regionName));
        assertEquals("Lakes", TestApp.onWorker(() -> AppDatabase.getDatabase(menu).offlineRegionDao().get(stored.get(1).getId()).regionName));

        // The long press starts selection mode; in that mode a plain click on the second row adds
        // it to the selection.
        rows(list).get(0).findViewById(R.id.offlineregion_list_item_cardView).performLongClick();
        TestApp.click(rows(list).get(1), R.id.offlineregion_list_item_cardView);
        assertEquals("2 items", TestApp.selectionBar(menu).getTitle().toString());
        TestApp.click(menu, R.id.action_discard);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation quotes each selected name on its own line, in list order.
        assertTrue(text(confirm.getWindow().getDecorView(), android.R.id.message).contains("\"Lakes\"\n\"Bernese Alps\""));
        TestApp.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        TestApp.waitFor("the regions gone", () -> rows(list).isEmpty() && tileRegions().isEmpty());
        assertNull(TestApp.selectionBar(menu));
        // Each database row is polled separately, because its deletion is not assumed to finish
        // together with the tile store's.
        for (TileRegion region : stored) {
            TestApp.waitFor("the region's row deleted", () -> TestApp.onWorker(
                    () -> AppDatabase.getDatabase(menu).offlineRegionDao().get(region.getId()) == null));
        }
    }

    @Test
    public void cancelRunningDownload() throws Exception {
        MenuActivity menu = openOfflineMapsPaid();
        RecyclerView list = menu.findViewById(R.id.recyclerViewOfflineRegions);
        createRegion(menu, "Alps", 14, false, false);
        // The row is returned only while its progress container is visible, meaning the download
        // is still running and its cancel button is there.
        View row = TestApp.waitFor("the download's progress row", () -> rows(list).size() == 1
                && rows(list).get(0).findViewById(R.id.offlineregion_list_item_progress_container).getVisibility() == View.VISIBLE
                ? rows(list).get(0) : null);

        row.findViewById(R.id.offlineregion_list_item_progress_cancel).performClick();

        // isFinished is true for succeeded, failed and cancelled work, so the wait ends however
        // the work stopped.
        TestApp.waitFor("the download ended", () -> download(menu).getState().isFinished());
        TestApp.waitFor("the region gone", () -> rows(list).isEmpty() && tileRegions().isEmpty());
        // A cancel from the row ends the work as FAILED rather than CANCELLED, and the partly
        // downloaded region is removed as well.
        assertEquals(WorkInfo.State.FAILED, download(menu).getState());

        // a later download is not taken for canceled
        createRegion(menu, "Lakes", 14, false, false);
        // waitForDownloaded reads the first WorkInfo under the unique name, so it passes only once
        // that entry is the new, finished download.
        List<View> rows = waitForDownloaded(menu, list, 1);
        assertEquals("Lakes", text(rows.get(0), R.id.offlineregion_list_item_title));
    }

    //region helpers

    /** The download work the app enqueues under its unique name. */
    private static WorkInfo download(MenuActivity menu) throws Exception {
        // get() blocks on the future of work infos; get(0) needs at least one work to have been
        // enqueued under the name.
        return WorkManager.getInstance(menu).getWorkInfosForUniqueWork(TilesDownloadWorkerMapbox.TILES_DOWNLOAD_WORKER_TAG).get().get(0);
    }

    /**
     * Starts the app on the menu; the user taps the "Offline maps" tab, buys the yearly offer in
     * the premium dialog that comes up (the billing stand-in reports the purchase, the app's own
     * purchase handling makes the user paid) and taps the tab again.
     */
    private static MenuActivity openOfflineMapsPaid() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // Clears the intents recorded so far, so that createRegion's getNextStartedActivity
        // returns the map's intent and not one left over from the menu's start.
        shadowOf(TestApp.app()).clearNextStartedActivities();
        View tab = menu.findViewById(R.id.bottom_nav).findViewById(R.id.menu_offlinemaps);
        tab.performClick();
        TestApp.buyInPremiumDialog(menu);
        // Only the second tap, after the purchase, opens the offline maps fragment.
        tab.performClick();
        TestApp.waitFor("the offline maps screen", () -> TestApp.shownFragment(menu) instanceof OfflineMapsFragment);
        return menu;
    }

    /**
     * Names a region in the menu's dialog, selects its area on the map (the top left and bottom
     * right corners dragged to the map's corners when asked) and the max zoom, and starts the
     * download.
     */
    private static void createRegion(MenuActivity menu, String name, int maxZoom, boolean dragLarger, boolean emptyNameFirst) throws Exception {
        TestApp.click(menu, R.id.addOfflineRegionFAB);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = TestApp.find(dialog.getWindow().getDecorView(), EditText.class);
        // OK starts disabled while the name is still empty.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        if (emptyNameFirst) {
            // Typing a letter and deleting it checks that OK turns disabled again after a text
            // change, not only in its initial state.
            input.setText("L");
            input.setText("");
            assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        }
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);

        // the map opens above the menu, which pauses and stops under it
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The menu is paused before the map's setup and stopped after it, in the order Android
        // uses when one activity covers another.
        system.callActivityOnPause(menu);
        ActivityController<MainActivityMapbox> controller = Robolectric.buildActivity(MainActivityMapbox.class, next).setup();
        system.callActivityOnStop(menu);
        MainActivityMapbox map = controller.get();
        assertEquals(MainActivity.INTENT_ACTION_CREATE_OFFLINE_MAP, map.getIntent().getAction());
        // The manager gets a location fix from location() directly, and the test then waits for
        // the download panel.
        map.getManager().setUserLocation(location(47.0, 8.0));
        TestApp.waitFor("the download panel", () -> map.findViewById(R.id.mapdownload).getVisibility() == View.VISIBLE);
        if (dragLarger) {
            // on the Terrain map
            map.findViewById(R.id.action_btn_map_type).performClick();
            // The idles give the type picker and then the style change time to apply.
            TestApp.idle(300);
            map.findViewById(R.id.map_type_terrain).performClick();
            TestApp.idle(200);
            View touch = map.findViewById(R.id.mapTouchInterceptionContainer);
            int width = touch.getWidth();
            int height = touch.getHeight();
            // Each stroke drags a corner of the selection to 2 px inside the view's edge; on a
            // 1080x1920 view the second stroke goes from (864, 1152) to (1078, 1918).
            TestApp.stroke(touch, width * 0.2f, height * 0.1f, 2, 2);
            TestApp.stroke(touch, width * 0.8f, height * 0.6f, width - 2, height - 2);
        }
        SeekBar seek = map.findViewById(R.id.maxzoomseek);
        // The SeekBar's progress value is the max zoom that the rows later show, for example "16".
        seek.setProgress(maxZoom);
        map.findViewById(R.id.mapdownload_downloadbtn).performClick();
        assertTrue(map.isFinishing());
        // the map closes, the menu comes back
        controller.pause();
        system.callActivityOnRestart(menu);
        system.callActivityOnStart(menu);
        system.callActivityOnResume(menu);
        controller.stop().destroy();
        TestApp.idle(50);
    }

    /**
     * Waits until the download ended and the list shows the given number of regions, each with the
     * tiles the tile store completed for it; returns the rows, top first.
     */
    private static List<View> waitForDownloaded(MenuActivity menu, RecyclerView list, int count) throws Exception {
        return TestApp.waitFor(count + " regions downloaded and listed", () -> {
            List<TileRegion> stored = tileRegions();
            List<View> rows = rows(list);
            // Returning null keeps waiting until the work is finished and both the tile store and
            // the list hold exactly count regions.
            if (!download(menu).getState().isFinished() || stored.size() != count || rows.size() != count) {
                return null;
            }
            Set<String> storedSizes = new LinkedHashSet<>();
            for (TileRegion region : stored) {
                // A region counts only when every required resource has completed.
                if (region.getCompletedResourceCount() != region.getRequiredResourceCount()) {
                    return null;
                }
                // The sizes are kept as the texts the rows show; each row only needs to match one
                // of them, so the order of rows and regions does not matter here.
                storedSizes.add(region.getCompletedResourceCount() + " tile packs");
            }
            for (View row : rows) {
                // A row that still shows progress, or a size the store does not hold, means the
                // list has not refreshed yet.
                if (row.findViewById(R.id.offlineregion_list_item_progress_container).getVisibility() == View.VISIBLE
                        || !storedSizes.contains(text(row, R.id.offlineregion_list_item_tiles_count))) {
                    return null;
                }
            }
            return rows;
        });
    }

    /** The list's region rows (below its sorting header), top first. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without the title view are skipped; only the rows the RecyclerView
            // currently has as children are seen.
            if (list.getChildAt(i).findViewById(R.id.offlineregion_list_item_title) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static Menu actionMenu(MenuActivity menu) {
        // The rename and discard items live in the selection bar's ActionMenuView, whose menu is
        // returned here.
        return TestApp.find(TestApp.selectionBar(menu), ActionMenuView.class).getMenu();
    }

    /** The tile store's regions, oldest first. */
    private static List<TileRegion> tileRegions() throws Exception {
        CompletableFuture<List<TileRegion>> regions = new CompletableFuture<>();
        // getAllTileRegions answers through a callback; the future turns it into a blocking call
        // that throws a TimeoutException if no answer comes within 5 seconds.
        TileStore.create().getAllTileRegions(expected -> regions.complete(expected.getValue()));
        return regions.get(5, TimeUnit.SECONDS);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fix with a provider name, 5 m accuracy and the current time.
     */
    private static Location location(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    //endregion
}
