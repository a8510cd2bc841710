package com.lorriro.sketchatrack.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.gpx.extensions.TrkDisplayColorExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkUUIDExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.WptDisplayColorExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptUUIDExtensionPullParser;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.TrackSet;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * A GPX file opened with the app (the IMPORT_GPX intent of the map screen) fills the project's
 * track set: both tracks and the route become tracks, the waypoints become waypoints, each with the
 * colour and UUID of the app's extensions. The track set written back as GPX 1.1 reads again with
 * the same extensions.
 */
@RunWith(RobolectricTestRunner.class)
public class GPXImportExportTest {

    private static final String GPX_FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\""
            + " xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\""
            + " xmlns:sat=\"http://www.lorriro.com/xmlschemas/GpxExtensions/v1\" version=\"1.1\" creator=\"test\">\n"
            + " <wpt lat=\"47.05\" lon=\"8.05\"><name>Hut</name><sym>Red Pin</sym><extensions>"
            + "<sat:wptdisplaycolor>Blue</sat:wptdisplaycolor><sat:wptuuid>wpt-1</sat:wptuuid></extensions></wpt>\n"
            + " <wpt lat=\"46.05\" lon=\"7.05\"><name>Lake</name><extensions>"
            + "<sat:wptdisplaycolor>Green</sat:wptdisplaycolor><sat:wptuuid>wpt-2</sat:wptuuid></extensions></wpt>\n"
            + " <trk><name>First</name><extensions>"
            + "<gpxx:TrackExtension><gpxx:DisplayColor>DarkGreen</gpxx:DisplayColor></gpxx:TrackExtension>"
            + "<sat:trkuuid>trk-1</sat:trkuuid>"
            + "<sat:trkrevisionelements><sat:revisionelement name=\"start\">trk-1-start</sat:revisionelement>"
            + "<sat:revisionelement name=\"end\">trk-1-end</sat:revisionelement></sat:trkrevisionelements>"
            + "</extensions><trkseg>"
            + "<trkpt lat=\"47.0\" lon=\"8.0\"><ele>500</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
            + "<trkpt lat=\"47.01\" lon=\"8.01\"><ele>510</ele><time>2024-05-01T10:01:00Z</time></trkpt>"
            + "<trkpt lat=\"47.02\" lon=\"8.02\"><ele>520</ele><time>2024-05-01T10:02:00Z</time></trkpt>"
            + "</trkseg></trk>\n"
            + " <trk><name>Second</name><extensions>"
            + "<gpxx:TrackExtension><gpxx:DisplayColor>Blue</gpxx:DisplayColor></gpxx:TrackExtension>"
            + "<sat:trkuuid>trk-2</sat:trkuuid></extensions><trkseg>"
            + "<trkpt lat=\"46.0\" lon=\"7.0\"/><trkpt lat=\"46.01\" lon=\"7.01\"/></trkseg></trk>\n"
            + " <rte><name>Route</name><rtept lat=\"45.0\" lon=\"6.0\"/><rtept lat=\"45.01\" lon=\"6.01\"/>"
            + "<rtept lat=\"45.02\" lon=\"6.02\"/></rte>\n"
            + "</gpx>\n";

    @Test
    public void importedTrackSetIsWrittenBackWithItsExtensions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File gpxFile = new File(context.getFilesDir(), "tour.gpx");
        try (FileOutputStream out = new FileOutputStream(gpxFile)) {
            out.write(GPX_FILE.getBytes(StandardCharsets.UTF_8));
        }

        Intent intent = new Intent(context, MainActivityMapbox.class);
        intent.setAction(MainActivity.INTENT_ACTION_IMPORT_GPX);
        intent.setData(Uri.fromFile(gpxFile));
        MainActivity activity = Robolectric.buildActivity(MainActivityMapbox.class, intent).setup().get();
        final MainManager manager = activity.getManager();

        // The import thread holds the track set while it runs: wait until it has started and ended.
        final boolean[] importStarted = {false};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (manager.isImporting()) {
                    importStarted[0] = true;
                    return false;
                }
                return importStarted[0];
            }
        });

        TrackSet trackSet = manager.getProject().trackSet;
        assertEquals(2, trackSet.getWaypointSet().getWaypoints().size());
        Track first = trackSet.getTrackByUUID("trk-1");
        assertNotNull(first);
        assertEquals("First", first.getName().getValue());
        assertEquals(Colors.getInstance().getColorFromString("DarkGreen"), (int) first.getColor().getValue());
        assertEquals(3, first.getNodes().size());
        assertEquals("trk-1-end", first.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END));
        assertEquals(Colors.getInstance().getColorFromString("Blue"), (int) trackSet.getTrackByUUID("trk-2").getColor().getValue());
        assertEquals(3, routeTrack(trackSet).getNodes().size());
        Waypoint hut = trackSet.getWaypointByUUID("wpt-1");
        assertEquals("Hut", hut.getName());
        assertEquals("Blue", hut.getAppearance().getValue().second);

        // written back the way the app stores a project, then read again
        File written = new File(context.getFilesDir(), "written.gpx");
        try (FileOutputStream out = new FileOutputStream(written)) {
            manager.getGpxManager().getGpxParser().writeTrackSet(trackSet, true, out);
        }
        GPX gpx = manager.getGpxManager().getGPXFromFile(written, null);
        assertNotNull(gpx);
        assertEquals("1.1", gpx.getVersion());
        assertEquals(3, gpx.getTracks().size());
        GPXTrack firstWritten = gpx.getTracks().get(0);
        assertEquals("First", firstWritten.getName());
        assertEquals("trk-1", firstWritten.getExtensionData(TrkUUIDExtensionParser.ID));
        assertEquals("DarkGreen", firstWritten.getExtensionData(TrkDisplayColorExtensionParser.ID));
        assertEquals(3, firstWritten.getTrackSegments().get(0).size());
        assertEquals(2, gpx.getWaypoints().size());
        boolean hutWritten = false;
        for (GPXWaypoint waypoint : gpx.getWaypoints()) {
            if ("wpt-1".equals(waypoint.getExtensionData(WptUUIDExtensionPullParser.ID))) {
                hutWritten = true;
                assertEquals("Hut", waypoint.getName());
                assertEquals("Blue", waypoint.getExtensionData(WptDisplayColorExtensionPullParser.ID));
                assertEquals(47.05, waypoint.getLatitude(), 1e-9);
            }
        }
        assertTrue(hutWritten);
    }

    private static Track routeTrack(TrackSet trackSet) {
        for (Track track : trackSet.getTracks()) {
            if ("Route".equals(track.getName().getValue())) {
                return track;
            }
        }
        return null;
    }

    /**
     * The import runs on its own thread and hands work to the main looper, so the looper is run
     * while waiting.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("import did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
