package com.lorriro.sketchatrack.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.filechooser.FileChooser;
import com.lorriro.sketchatrack.gpx.extensions.TrkDisplayColorExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkUUIDExtensionParser;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.TrackSet;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.FileProvider;

import org.eltalio.gpx.GPXPullParser;
import org.eltalio.gpx.beans.GPX;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * GPX import and export, each from the program's start as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class GPXImportExportTest {

    /** Two tracks (one with the app's colour and UUID extensions), a route and two waypoints. */
    public static final String GPX_FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\""
            + " xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\""
            + " xmlns:sat=\"http://www.lorriro.com/xmlschemas/GpxExtensions/v1\" version=\"1.1\" creator=\"test\">\n"
            + " <wpt lat=\"47.05\" lon=\"8.05\"><name>Hut</name><sym>Red Pin</sym><extensions>"
            + "<sat:wptdisplaycolor>Blue</sat:wptdisplaycolor><sat:wptuuid>wpt-1</sat:wptuuid></extensions></wpt>\n"
            + " <wpt lat=\"46.05\" lon=\"7.05\"><name>Lake</name></wpt>\n"
            + " <trk><name>First</name><extensions>"
            + "<gpxx:TrackExtension><gpxx:DisplayColor>DarkGreen</gpxx:DisplayColor></gpxx:TrackExtension>"
            + "<sat:trkuuid>trk-1</sat:trkuuid><sat:trkrevisionelements>"
            + "<sat:revisionelement name=\"end\">trk-1-end</sat:revisionelement></sat:trkrevisionelements></extensions><trkseg>"
            + "<trkpt lat=\"47.0\" lon=\"8.0\"><ele>500</ele></trkpt>"
            + "<trkpt lat=\"47.01\" lon=\"8.01\"><ele>510</ele></trkpt>"
            + "<trkpt lat=\"47.02\" lon=\"8.02\"><ele>520</ele></trkpt>"
            + "</trkseg></trk>\n"
            + " <trk><name>Second</name><trkseg>"
            + "<trkpt lat=\"46.0\" lon=\"7.0\"/><trkpt lat=\"46.01\" lon=\"7.01\"/></trkseg></trk>\n"
            + " <rte><name>Route</name><rtept lat=\"45.0\" lon=\"6.0\"/><rtept lat=\"45.01\" lon=\"6.01\"/>"
            + "<rtept lat=\"45.02\" lon=\"6.02\"/></rte>\n"
            + "</gpx>\n";

    public static final String ROUTES_ONLY = "<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\">"
            + "<rte><name>Alone</name><rtept lat=\"44.0\" lon=\"5.0\"/><rtept lat=\"44.01\" lon=\"5.01\"/></rte></gpx>";

    @Before
    public void setUp() throws Exception {
        // the files below are written before the app starts: on this test's device
        TestApp.newProcess();
        // granted before, so the menu asks for no permission on its way to the map
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTesting(null);
    }

    //region import

    /**
     * Map menu: the file picked in the document picker goes straight into the empty first
     * project; a second import into the project that now has tracks asks merge or new, and "new"
     * opens the file as an unsaved project named after it, without the open route's waypoints.
     */
    @Test
    public void importFromTheMapMenuFillsTheProjectThenAsksMergeOrNew() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        MainManager manager = map.getManager();
        String firstName = manager.getProject().name;
        Uri uri = contentUri("tour.gpx", GPX_FILE);

        shadowOf(map).clickMenuItem(R.id.action_import);
        pick(map, uri);
        waitForTracks(manager, 3);
        assertNotEquals(text(R.string.importmerge_msg), TestApp.dialogMessage());
        TrackSet trackSet = manager.getProject().trackSet;
        assertEquals(firstName, manager.getProject().name);
        assertEquals(2, trackSet.getWaypointSet().getWaypoints().size());
        assertEquals("Hut", trackSet.getWaypointByUUID("wpt-1").getName());
        Track first = trackSet.getTrackByUUID("trk-1");
        assertEquals("First", first.getName().getValue());
        assertEquals(3, first.getNodes().size());
        assertEquals(Colors.getInstance().getColorFromString("DarkGreen"), (int) first.getColor().getValue());
        assertEquals("trk-1-end", first.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END));
        assertEquals(3, track(trackSet, "Route").getNodes().size());

        shadowOf(map).clickMenuItem(R.id.action_import);
        pick(map, uri);
        assertEquals(text(R.string.importmerge_msg), TestApp.dialogMessage());
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        TestApp.waitFor("the file opened as a new route", () -> "tour".equals(manager.getProject().name) && !manager.isImporting());
        assertEquals(-1, manager.getProject().id);
        assertEquals(3, manager.getProject().trackSet.getTracks().size());
        // the open route's waypoints and their markers are gone, only the file's two stay
        assertEquals(2, manager.getProject().trackSet.getWaypointSet().getWaypoints().size());
        assertEquals(2, manager.getWaypointMarkerManager().getPointManager().getAnnotations().size());
    }

    /**
     * Routes list: a cancelled pick changes nothing; the picked file opens on the map as a new
     * route, which the save button stores beside the first project.
     */
    @Test
    public void importFromTheRoutesListOpensTheFileOnTheMap() throws Exception {
        MainActivityMapbox firstMap = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        firstMap.onBackPressed();
        assertTrue(firstMap.isFinishing());
        // the menu, started below the map, comes to the front
        MenuActivity menu = (MenuActivity) TestApp.followNext();
        Uri uri = contentUri("Alps tour.gpx", GPX_FILE);

        shadowOf(menu).clickMenuItem(R.id.action_import);
        answerPicker(menu, Activity.RESULT_CANCELED, null);
        for (Intent started = shadowOf(TestApp.app()).getNextStartedActivity(); started != null; started = shadowOf(TestApp.app()).getNextStartedActivity()) {
            assertNull(started.getComponent());
        }

        shadowOf(menu).clickMenuItem(R.id.action_import);
        answerPicker(menu, Activity.RESULT_OK, uri);
        MainActivityMapbox map = (MainActivityMapbox) TestApp.followNext();
        waitForTracks(map.getManager(), 3);
        assertEquals("Alps tour", map.getManager().getProject().name);

        TestApp.ready(map).findViewById(R.id.toggleEditFAB).performClick();
        List<Project> stored = TestApp.waitFor("the new route stored", () -> {
            List<Project> projects = TestApp.storedProjects();
            return projects.size() == 2 ? projects : null;
        });
        assertEquals("Alps tour", stored.get(1).name);
        assertEquals(map.getManager().getProject().id, stored.get(1).id);
    }

    /**
     * Without a document app on the device the map's import opens the app's own file chooser,
     * which lists folders and .gpx files; the picked file is imported.
     */
    @Test
    public void importWithoutADocumentAppUsesTheFileChooser() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        File storage = android.os.Environment.getExternalStorageDirectory();
        new File(storage, "Tracks").mkdirs();
        write(new File(storage, "notes.txt"), "no track");
        write(new File(storage, "Lakes.gpx"), GPX_FILE);
        shadowOf(TestApp.app()).checkActivities(true);

        shadowOf(map).clickMenuItem(R.id.action_import);
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        while (request.intent.getComponent() == null) {
            request = shadowOf(map).getNextStartedActivityForResult();
        }
        assertEquals(FileChooser.class.getName(), request.intent.getComponent().getClassName());
        FileChooser chooser = org.robolectric.Robolectric.buildActivity(FileChooser.class, request.intent).setup().get();
        android.widget.ListView list = chooser.findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextView01)).getText().toString());
        }
        assertEquals(List.of("..", "Tracks", "Lakes.gpx"), shown);
        list.performItemClick(null, 2, 2);
        assertTrue(chooser.isFinishing());

        returnTo(map, request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitForTracks(map.getManager(), 3);
    }

    /** A .gpx file shared to the app (SEND with a file stream at the launcher) is imported too. */
    @Test
    public void gpxFileSharedToTheAppIsImported() throws Exception {
        File file = write("shared.gpx", GPX_FILE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/gpx+xml").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        MainManager manager = TestApp.start(TestApp.resolve(send), MainActivityMapbox.class).getManager();
        waitForTracks(manager, 3);
        assertNotNull(manager.getProject().trackSet.getWaypointByUUID("wpt-1"));
    }

    /** A route point without a latitude is skipped; the route's other points are imported. */
    @Test
    public void routePointWithoutLatitudeIsSkipped() throws Exception {
        File file = write("gap.gpx", "<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\">"
                + "<rte><name>Gap</name><rtept lat=\"44.0\" lon=\"5.0\"/><rtept lon=\"5.01\"/><rtept lat=\"44.02\" lon=\"5.02\"/></rte></gpx>");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/gpx+xml").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        MainManager manager = TestApp.start(TestApp.resolve(send), MainActivityMapbox.class).getManager();
        waitForTracks(manager, 1);
        assertEquals(2, manager.getProject().trackSet.getTracks().get(0).getNodes().size());
    }

    /** A file that is no GPX ends in the import-failed dialog, with the map usable again. */
    @Test
    public void brokenFileEndsInTheImportFailedDialog() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri("broken.gpx", GPX_FILE.substring(0, 400)), "application/gpx+xml");
        MainActivityMapbox map = TestApp.start(TestApp.resolve(view), MainActivityMapbox.class);
        TestApp.waitFor("the import failed dialog", () -> text(R.string.gpximportfailed_msg).equals(TestApp.dialogMessage()));
        assertFalse(map.getManager().isImporting());
        assertEquals(0, map.getManager().getProject().trackSet.getTracks().size());
        TestApp.waitFor("the wait view gone", () -> !map.getUIController().getMainUIViewModel().isSoftShowingWait().getValue());
    }

    /** An old-style track, its points straight in trk, keeps all of them; what follows it stays apart. */
    @Test
    public void trackWithoutSegmentKeepsItsPointsAndWhatFollows() throws Exception {
        String gpx = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Old</name><trkpt lat=\"47.0\" lon=\"8.0\"/>"
                + "<trkpt lat=\"47.01\" lon=\"8.01\"/><trkpt lat=\"47.02\" lon=\"8.02\"/></trk>"
                + "<trk><name>Next</name><trkseg><trkpt lat=\"46.0\" lon=\"7.0\"/><trkpt lat=\"46.01\" lon=\"7.01\"/></trkseg></trk>"
                + "<wpt lat=\"47.05\" lon=\"8.05\"><name>Hut</name></wpt></gpx>";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri("old.gpx", gpx), "application/gpx+xml");
        MainManager manager = TestApp.start(TestApp.resolve(view), MainActivityMapbox.class).getManager();
        waitForTracks(manager, 2);
        assertEquals(3, track(manager.getProject().trackSet, "Old").getNodes().size());
        assertEquals(2, track(manager.getProject().trackSet, "Next").getNodes().size());
        assertEquals(1, manager.getProject().trackSet.getWaypointSet().getWaypoints().size());
    }

    /** With no mail app on the device, "Send" in the import-failed dialog opens the system chooser. */
    @Test
    public void importFailedSendOpensTheChooserWithoutAMailApp() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri("broken.gpx", GPX_FILE.substring(0, 400)), "application/gpx+xml");
        TestApp.start(TestApp.resolve(view), MainActivityMapbox.class);
        TestApp.waitFor("the import failed dialog", () -> text(R.string.gpximportfailed_msg).equals(TestApp.dialogMessage()));
        shadowOf(TestApp.app()).clearNextStartedActivities();
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    /**
     * The setting gpx_trk_rte_import ("1", tracks only, chosen in the settings: SettingsJobsTest):
     * "2" imports the routes only; a file with only routes while routes are off is not imported
     * and says so; in the merge question "Add" adds the file's tracks and routes to the route on
     * the map, "Cancel" imports nothing.
     */
    @Test
    public void importSettingAndMergeChoiceDecideWhatIsImported() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        MainManager manager = map.getManager();
        Uri tour = contentUri("tour.gpx", GPX_FILE);

        setImportMode("2");
        importFromRoutesList(map, tour);
        waitForTracks(manager, 1);
        assertEquals("Route", manager.getProject().trackSet.getTracks().get(0).getName().getValue());

        setImportMode("1");
        importFromRoutesList(map, contentUri("alone.gpx", ROUTES_ONLY));
        TestApp.waitFor("the no-tracks message", () -> text(R.string.no_tracks_msg).equals(TestApp.dialogMessage()));
        TestApp.waitFor("the import to end", () -> !manager.isImporting());
        assertNull(track(manager.getProject().trackSet, "Alone"));
        ShadowDialog.getLatestDialog().dismiss();

        setImportMode("0");
        shadowOf(map).clickMenuItem(R.id.action_import);
        pick(map, tour);
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        TestApp.idle(200);
        assertFalse(manager.isImporting());
        int before = manager.getProject().trackSet.getTracks().size();
        shadowOf(map).clickMenuItem(R.id.action_import);
        pick(map, contentUri("alone.gpx", ROUTES_ONLY));
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForTracks(manager, before + 1);
        assertNotNull(track(manager.getProject().trackSet, "Alone"));
    }
    //endregion

    //region export

    /**
     * A free user's export and share-as-GPX, on the map and in the routes list's selection bar,
     * show the premium dialog and open no document picker.
     */
    @Test
    public void exportAndShareAsGpxShowThePremiumDialogToAFreeUser() throws Exception {
        MainActivityMapbox map = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        assertFalse(map.getManager().isPaidVersion());
        shadowOf(map).clickMenuItem(R.id.action_export);
        assertPremiumDialogOnly(map);
        shadowOf(map).clickMenuItem(R.id.action_share_gpx);
        assertPremiumDialogOnly(map);

        map.onBackPressed();
        MenuActivity menu = (MenuActivity) TestApp.followNext();
        TestApp.routeCard(menu, map.getManager().getProject().name).performLongClick();
        TestApp.idle(100);
        TestApp.selectionBarItem(menu, R.id.action_export);
        assertPremiumDialogOnly(menu);
        TestApp.selectionBarItem(menu, R.id.action_share_gpx);
        assertPremiumDialogOnly(menu);
    }

    /**
     * A subscriber exports the route on the map: the document picker suggests the route's name and
     * the file written to the picked document reads back with its tracks, route and waypoints, the
     * colours kept and the app's own ids left out.
     */
    @Test
    public void exportFromTheMapWritesAFileThatReadsBack() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri("Lakes.gpx", GPX_FILE), "application/gpx+xml");
        TestApp.subscribe();
        MainActivityMapbox map = TestApp.start(TestApp.resolve(view), MainActivityMapbox.class);
        waitForTracks(map.getManager(), 3);
        assertTrue(map.getManager().isPaidVersion());

        shadowOf(map).clickMenuItem(R.id.action_export);
        File target = new File(TestApp.app().getFilesDir(), "exported.gpx");
        Intent request = answerDocumentRequest(map, Intent.ACTION_CREATE_DOCUMENT, contentUri(target));
        assertEquals("Lakes.gpx", request.getStringExtra(Intent.EXTRA_TITLE));
        waitForExported();
        GPX gpx = map.getManager().getGpxManager().getGPXFromFile(target, null);
        assertEquals(3, gpx.getTracks().size());
        assertEquals("First", gpx.getTracks().get(0).getName());
        assertEquals("DarkGreen", gpx.getTracks().get(0).getExtensionData(TrkDisplayColorExtensionParser.ID));
        assertNull(gpx.getTracks().get(0).getExtensionData(TrkUUIDExtensionParser.ID));
        assertEquals(3, gpx.getTracks().get(0).getTrackSegments().get(0).size());
        assertEquals(2, gpx.getWaypoints().size());
    }

    /** A point time in the first hour after midnight is written with hour 00, and reads back. */
    @Test
    public void timesAfterMidnightAreWrittenWithHourZero() {
        LocalDateTime time = LocalDateTime.of(2024, 5, 1, 0, 30, 15);
        assertEquals("2024-05-01T00:30:15Z", GPXManager.formatTime(time));
        assertEquals(time, GPXManager.getLocalDateTimeFromString("2024-05-01T00:30:15Z", null));
    }

    /** Both writers put a document's children in the GPX 1.1 order: waypoints, routes, tracks, extensions. */
    @Test
    public void writtenDocumentsKeepTheGpx11Order() throws Exception {
        GPX gpx = new GPXManager(null).getGpxParser().parseGPX(new ByteArrayInputStream(GPX_FILE.getBytes(StandardCharsets.UTF_8)));
        gpx.addExtensionData("note", "kept");
        ByteArrayOutputStream fromTrackSetParser = new ByteArrayOutputStream();
        new GPXManager(null).getGpxParser().writeGPX(gpx, fromTrackSetParser);
        ByteArrayOutputStream fromPlainParser = new ByteArrayOutputStream();
        new GPXPullParser().writeGPX(gpx, fromPlainParser);
        for (ByteArrayOutputStream written : List.of(fromTrackSetParser, fromPlainParser)) {
            String xml = written.toString("UTF-8");
            int wpt = xml.indexOf("<wpt"), rte = xml.indexOf("<rte"), trk = xml.indexOf("<trk"), extensions = xml.lastIndexOf("<extensions");
            assertTrue(xml, wpt > 0 && wpt < rte && rte < trk && trk < extensions && extensions > xml.lastIndexOf("</trk>"));
        }
    }

    /** A subscriber exports a stored route from the routes list; the written file reads back. */
    @Test
    public void exportFromTheRoutesListWritesTheStoredRoute() throws Exception {
        TestApp.storeRoute("Alps", GPX_FILE, System.currentTimeMillis());
        TestApp.storeRoute("Coast", ROUTES_ONLY, System.currentTimeMillis());
        TestApp.subscribe();
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        assertTrue(menu.getManager().isPaidVersion());
        TestApp.routeCard(menu, "Coast").performLongClick();
        TestApp.idle(100);
        TestApp.selectionBarItem(menu, R.id.action_export);
        File target = new File(TestApp.app().getFilesDir(), "coast-export.gpx");
        Intent request = answerDocumentRequest(menu, Intent.ACTION_CREATE_DOCUMENT, contentUri(target));
        assertEquals("Coast.gpx", request.getStringExtra(Intent.EXTRA_TITLE));
        waitForExported();
        GPX gpx = new GPXManager(null).getGPXFromFile(target, null);
        assertEquals(1, gpx.getRoutes().size());
        assertEquals("Alone", gpx.getRoutes().get(0).getName());
        assertEquals(2, gpx.getRoutes().get(0).getRoutePoints().size());
    }
    //endregion

    //region helpers

    private static void assertPremiumDialogOnly(androidx.fragment.app.FragmentActivity activity) {
        androidx.fragment.app.DialogFragment premium = TestApp.premiumDialog(activity);
        assertNotNull("no premium dialog", premium);
        assertTrue(premium.getDialog().isShowing());
        premium.dismiss();
        TestApp.idle(50);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        while (request != null) {
            assertNotEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
    }

    /** The map already open gets the file the routes list hands on after a pick. */
    private static void importFromRoutesList(MainActivity map, Uri uri) {
        Intent intent = new Intent(map, MainActivityMapbox.class).setAction(MainActivity.INTENT_ACTION_IMPORT_GPX).setData(uri);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(map, intent);
    }

    private static void setImportMode(String mode) {
        PreferenceManager.getDefaultSharedPreferences(TestApp.app()).edit().putString("gpx_trk_rte_import", mode).commit();
    }

    /** Picks the file in the document picker the map opened, as the user and system do. */
    private static void pick(Activity activity, Uri uri) {
        answerPicker(activity, Activity.RESULT_OK, uri);
    }

    /**
     * Answers the document picker the activity opened: the activity is stopped while the picker
     * shows and gets the result when it comes back.
     */
    private static void answerPicker(Activity activity, int resultCode, Uri uri) {
        answerDocumentRequest(activity, Intent.ACTION_OPEN_DOCUMENT, resultCode, uri);
    }

    private static Intent answerDocumentRequest(Activity activity, String action, Uri uri) {
        return answerDocumentRequest(activity, action, Activity.RESULT_OK, uri);
    }

    private static Intent answerDocumentRequest(Activity activity, String action, int resultCode, Uri uri) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        while (request != null && !action.equals(request.intent.getAction())) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the document picker was not opened", request);
        Intent started = shadowOf(TestApp.app()).getNextStartedActivity();
        while (started != null && !action.equals(started.getAction())) {
            started = shadowOf(TestApp.app()).getNextStartedActivity();
        }
        returnTo(activity, request.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        return request.intent;
    }

    /**
     * The activity, stopped while the one it started for a result showed, comes back with the
     * result.
     */
    private static void returnTo(Activity activity, Intent request, int resultCode, Intent result) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        shadowOf(activity).receiveResult(request, resultCode, result);
        instrumentation.callActivityOnResume(activity);
        TestApp.idle(50);
    }

    private static void waitForExported() throws Exception {
        TestApp.waitFor("the export's message", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("GPX saved: "));
    }

    public static void waitForTracks(MainManager manager, int count) throws Exception {
        TestApp.waitFor(count + " tracks imported", () -> !manager.isImporting()
                && manager.getProject() != null && manager.getProject().trackSet.getTracks().size() == count);
    }

    private static Track track(TrackSet trackSet, String name) {
        for (Track track : trackSet.getTracks()) {
            if (name.equals(track.getName().getValue())) {
                return track;
            }
        }
        return null;
    }

    private static String text(int id) {
        return TestApp.app().getString(id);
    }

    private static File write(String name, String content) throws Exception {
        return write(new File(TestApp.app().getFilesDir(), name), content);
    }

    private static File write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A content URI of a new file with the content, as a file manager hands out. */
    private static Uri contentUri(String name, String content) throws Exception {
        return contentUri(write(name, content));
    }

    private static Uri contentUri(File file) {
        return FileProvider.getUriForFile(TestApp.app(), "com.lorriro.sketchatrack.fileprovider", file);
    }
    //endregion
}
