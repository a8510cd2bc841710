/*
 * Imports GPX documents into the activity's current project and writes the project's track set
 * back out as GPX. A document is picked through the system open-document picker, or an in-app file
 * chooser when that picker is missing. It may be deferred by scheduleImport until onResume, and
 * then goes through doImport, which asks whether to merge when the first track already has nodes.
 * importFromFile parses on a background thread with a pull parser that has track and waypoint
 * extension parsers, then turns waypoints, tracks and routes into Waypoint and Track objects,
 * collecting map bounds and, when merging, recording undoable actions. The state view model's
 * importing flag, the wait view and undo recording are set around the import and reset on its exit
 * paths, and onDestroy interrupts the thread.
 */
package com.lorriro.sketchatrack.gpx;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.filechooser.FileChooser;
import com.lorriro.sketchatrack.gpx.extensions.TrkDisplayColorExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkRevisionElementsUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptDisplayColorExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptRevisionElementsUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptUUIDExtensionPullParser;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.recording.RecordingManager;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.TrackSet;
import com.lorriro.sketchatrack.ui.dialogs.GPXImportFailedDialogFragment;
import com.lorriro.sketchatrack.ui.dialogs.ImportMergeDialogFragment;
import com.lorriro.sketchatrack.ui.dialogs.InfoDialogFragment;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eltalio.gpx.GPXPullParserTrackset;
import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;
import org.eltalio.gpx.beans.Route;

/**
 * One instance serves one MainActivity; it holds the configured parser, the pending-import state
 * and the running import thread.
 */
public class GPXManager {

    /**
     * Set by scheduleImport and cleared by onResume before importing, so a scheduled file is
     * imported once, on the next resume.
     */
    private boolean doImport = false;
    /**
     * URI recorded by scheduleImport for onResume; a later call replaces it.
     */
    private Uri selectedUriToImport;
    private String selectedFileToImport;
    /**
     * Reassigned by every importFromFile call, so the helper import methods run on the thread
     * always use the activity of the latest import.
     */
    private MainActivity activity;

    /**
     * Built once in the constructor and shared by reading (getGPXFromFile) and writing
     * (writeGpxToUri through getGpxParser).
     */
    private GPXPullParserTrackset gpxPullParser;
    /**
     * "kk" is the clock hour 1–24, used for parsing; hour 00 is accepted there too. Output uses
     * "HH", the hour 0–23, so midnight formats as hour 00. 'Z' is a literal here, so no time zone
     * offset is applied either way. DateTimeFormatter is immutable, so these static instances can
     * be shared across threads.
     */
    private static DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'kk:mm:ss'Z'");
    private static final DateTimeFormatter outputDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Holds only the latest import thread; each importFromFile call overwrites it, and onDestroy
     * interrupts whatever it holds.
     */
    private Thread importFromFileThread;

    /**
     * Registers the six extension parsers so that parsed tracks and waypoints carry display color,
     * UUID and revision-element UUID data, which importTracks and importWaypoints read back with
     * getExtensionData using each parser's ID.
     */
    public GPXManager(MainActivity activity) {
        this.activity = activity;
        gpxPullParser = new GPXPullParserTrackset();
        gpxPullParser.addExtensionParser(new TrkDisplayColorExtensionPullParser());
        gpxPullParser.addExtensionParser(new TrkUUIDExtensionPullParser());
        gpxPullParser.addExtensionParser(new TrkRevisionElementsUUIDExtensionPullParser());
        gpxPullParser.addExtensionParser(new WptDisplayColorExtensionPullParser());
        gpxPullParser.addExtensionParser(new WptUUIDExtensionPullParser());
        gpxPullParser.addExtensionParser(new WptRevisionElementsUUIDExtensionPullParser());
    }

    /**
     * Asks for any MIME type, so a GPX file is offered even when the provider reports a generic
     * type. If no activity can handle ACTION_OPEN_DOCUMENT, the same launcher gets an intent for
     * FileChooser restricted to the .gpx extension, so both routes return through one result
     * callback.
     */
    public static void startImport(BaseActivity activity, ActivityResultLauncher<Intent> importFileActivityResultLauncher) {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        try {
            importFileActivityResultLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Utils.log(Utils.LOG_TAG, "startImport, FileChooser fallback");
            Intent fileChooserIntent = new Intent(activity, FileChooser.class);
            ArrayList<String> extensions = new ArrayList<>();
            extensions.add(".gpx");
            fileChooserIntent.putStringArrayListExtra("filterFileExtension", extensions);
            importFileActivityResultLauncher.launch(fileChooserIntent);
        }
    }

    /**
     * Decides between asking and importing. When the project's first track has at least one node,
     * the merge dialog takes over the URI and nothing is imported here. Otherwise the file is
     * imported right away with merge set to true, which keeps the current project's name and id.
     * Only the first track is inspected: a project whose first track is empty is merged into
     * without asking.
     */
    private void doImport(final Uri fileUri, String debugSource) {
        // check, if the current track length > 0, show import merge dialog
        boolean showedImportMergeDialog = false;

        // The && chain short-circuits, so each null or size check guards the getter that follows
        // it.
        if(activity.getManager().getProject() != null && activity.getManager().getProject().trackSet != null && activity.getManager().getProject().trackSet.getTracks().size() > 0 && activity.getManager().getProject().trackSet.getTracks().get(0).getNodes().size() > 0) {
            ImportMergeDialogFragment importMergeDialogFragment = ImportMergeDialogFragment.newInstance(fileUri);
            importMergeDialogFragment.show();
            showedImportMergeDialog = true;
        }

        if(showedImportMergeDialog == false) {
            doImport(fileUri, this.activity, true, debugSource);
        }
    }

    /**
     * Entry point shared by the private doImport and outside callers. A null URI returns before
     * the wait view is shown. In replace mode (merge false) the existing project object is
     * detached from its stored file name and id and renamed after the picked document. Then
     * importFromFile runs with no File and isInternalGpx false, which also means the map is fitted
     * to the imported data.
     */
    public void doImport(final Uri fileUri, final MainActivity activity, boolean merge, String debugSource) {
        if(fileUri == null) {
            return;
        }
        activity.showWaitView(R.string.gpximportprogress);

        if(activity.getManager().getProject() != null && merge == false) {
            // set the name of the gpx file, as project name
            Project project = activity.getManager().getProject();
            // Clearing the file name and setting id to -1 means the renamed project no longer
            // refers to the file and record it was loaded from.
            project.trackSetFilename = null;
            project.id = -1;
            String filename = "";
            Cursor cursor = null;
            // Any exception from the query is caught, not only SecurityException; the cursor then
            // stays null and filename keeps its initial value.
            try {
                cursor = activity.getContentResolver().query(fileUri, null, null, null, null);
            } catch(Exception e) {
                Utils.log(Utils.LOG_TAG_SPECIAL, "catched SecurityException on gpx import");
            }
            if (cursor != null) {
                try {
                    // Only the first row is read; the display name is stored without its
                    // extension.
                    if (cursor.moveToFirst()) {
                        filename = Utils.getFileNameWithoutExtension(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading the column throws.
                    cursor.close();
                }
            }
            project.name = filename;
        }

        // The URI's path is passed as the file name and file is null, so getGPXFromFile reads from
        // the URI.
        importFromFile(activity, fileUri, null, fileUri.getPath(), false, merge, debugSource);
    }

    /**
     * A non-null URI takes precedence over the File and is opened through the ContentResolver.
     * Every exception, parse errors included, is logged and turned into a null result, so callers
     * only test for null. With both arguments null, FileInputStream throws NullPointerException,
     * which ends the same way. The stream is closed in finally; a failed close is only logged and
     * does not change the returned GPX.
     */
    public GPX getGPXFromFile(final File file, final Uri fileUri) {
        GPX gpx = null;
        InputStream input = null;

        try {
            if (fileUri != null) {
                input = activity.getContentResolver().openInputStream(fileUri);
            } else {
                input = new FileInputStream(file);
            }

            if (fileUri != null) {
                Utils.log(Utils.LOG_TAG_SPECIAL, "start parsing gpx " + fileUri.toString());
            } else {
                Utils.log(Utils.LOG_TAG_SPECIAL, "start parsing gpx " + file.getName());
            }
            gpx = gpxPullParser.parseGPX(input);
            Utils.log(Utils.LOG_TAG_SPECIAL, "finished parsing gpx");
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "error import gpx: " + e.getMessage());
            e.printStackTrace();
            gpx = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.log(Utils.LOG_TAG_SPECIAL, "error closing gpx: " + e.getMessage());
                }
            }
        }
        return gpx;
    }

    /**
     * Builds a standalone Project, not the activity's, from the first track of a local file. All
     * of its segments are merged into one Track, with no map bounds, no action recording and no
     * split between segments. It returns null when parsing fails, the file has no tracks, or no
     * point has both coordinates. A missing elevation becomes -32768, but unlike importTracks a
     * zero elevation is kept as 0.
     */
    public Project getNavigationProjectFromFile(final File file) {
        GPX gpx = getGPXFromFile(file, null);
        if (gpx == null) {
            return null;
        }

        if (gpx != null) {
            List<GPXTrack> tracks = gpx.getTracks();
            if (tracks == null || tracks.size() == 0) {
                return null;
            }
            Project project = new Project();
            project.trackSet = new TrackSet(false);
            GPXTrack gpxTrack = tracks.get(0);
            // Nulling each list entry once it is consumed drops the list's reference to it, so a
            // large file's parsed beans need not stay reachable from the lists while the Track
            // grows.
            tracks.set(0, null);
            ArrayList<ArrayList<GPXWaypoint>> gpxTrackSegments = gpxTrack.getTrackSegments();
            LatLng lastLatLng = null;
            Track newTrack = project.trackSet.createTrack(null, false);
            boolean newWaypointsAdded = false;

            for (int i = 0; i < gpxTrackSegments.size(); i++) {
                List<GPXWaypoint> gpxWaypoints = gpxTrackSegments.get(i);
                gpxTrackSegments.set(i, null);
                if (gpxWaypoints != null) {
                    for (int k = 0; k < gpxWaypoints.size(); k++) {
                        GPXWaypoint gpxWaypoint = gpxWaypoints.get(k);
                        gpxWaypoints.set(k, null);
                        if (gpxWaypoint.getLatitude() != null && gpxWaypoint.getLongitude() != null) {
                            LatLng newLatLng = new LatLng(gpxWaypoint.getLatitude(), gpxWaypoint.getLongitude());
                            // don't import consecutive points with the exact same location
                            if (!newLatLng.equals(lastLatLng)) {
                                String time = gpxWaypoint.getTime();
                                // Every node is added as a key node, and the time string is passed
                                // on unparsed.
                                newTrack.addNodeFromImport(newLatLng, gpxWaypoint.getElevation() != null ? gpxWaypoint.getElevation().intValue() : -32768, true, time, null, project, null);
                                lastLatLng = newLatLng;
                                newWaypointsAdded = true;
                            }
                        }
                    }
                }
            }
            if (newWaypointsAdded) {
                return project;
            }
        }
        return null;
    }

    /**
     * Short form for callers without a listener: the flag for a startup intent is false, the
     * default listener is used, and map bounds are fitted exactly when the file is not internal.
     */
    public void importFromFile(final MainActivity activity, final Uri fileUri, final File file, final String fileName, final boolean isInternalGpx, final boolean merge, String debugSource) {
        importFromFile(activity, fileUri, file, fileName, isInternalGpx, merge, false, (isInternalGpx == false), null, debugSource);
    }

    /**
     * Sets the importing flag on the calling thread, logs the source, replaces the activity field
     * and starts a worker thread. The worker parses the file and, in replace mode, discards the
     * current project content. It applies the file-level visibility, checks the content against
     * the import settings, then imports waypoints, tracks and routes with undo recording disabled.
     * If anything was imported, it refreshes bounds, elevation totals, polylines and UI. The
     * listener's finished() runs after a completed conversion whether or not anything was
     * imported, but not after an interruption.
     */
    public void importFromFile(final MainActivity activity, final Uri fileUri, final File file, final String fileName, final boolean isInternalGpx, final boolean merge, final boolean calledFromStartupIntent, final boolean fitMapBoundsAfterImport, GPXImportListener gpxImportListener, String debugSource) {

        // The importing flag is set here and cleared at the end of the import thread, after an
        // info dialog, or in showImportError.
        activity.getManager().getStateViewModel().setImporting(true);

        String fromUriHint;
        if(file != null) {
            // The File's length in bytes: a 2048-byte file logs "size = 2048"; URI imports log the
            // fixed hint instead.
            fromUriHint = file.length() + "";
        } else {
            fromUriHint = "fromUri";
        }
        FirebaseCrashlytics.getInstance().log("importFromFile: " + debugSource + ", size = "+ fromUriHint);
        Utils.log(Utils.LOG_TAG, "importFromFile: " + debugSource + ", size = "+ fromUriHint);

        this.activity = activity;

        // The default listener only hides the wait view on the UI thread; a caller-supplied
        // listener replaces it, so hiding the wait view is then left to that listener.
        if(gpxImportListener == null) {
            // use Default listener
            gpxImportListener = new GPXImportListener() {
                @Override
                public void finished() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideWaitView();
                            Utils.log(Utils.LOG_TAG_SPECIAL, "finished import file");
                            Utils.isLowMemory();
                        }
                    });
                }
            };
        }
        // gpxImportListener is reassigned above and so is not effectively final; the anonymous
        // thread class can only capture this final copy.
        final GPXImportListener finalGpxImportListener = gpxImportListener;

        FirebaseCrashlytics.getInstance().log("importFromFile: " + debugSource);
        importFromFileThread = new Thread("TT.importFromFile") {
            @Override
            public void run() {
                // Every imported point is added here. The builder is built only after something
                // was imported, because LatLngBounds.Builder.build() throws IllegalStateException
                // when no point was included.
                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

                GPX gpx = getGPXFromFile(file, fileUri);
                if (gpx == null) {
                    // External files get the failure dialog, which also hides the wait view and
                    // clears the importing flag; internal files only log an analytics event.
                    if (isInternalGpx == false) {
                        showImportError(activity, fileUri);
                    } else {
                        if(activity.getManager() != null) {
                            activity.getManager().getFirAnalytics().logEvent("fatal_internal_gpx_failed", activity);
                        }
                    }
                    Utils.log(Utils.LOG_TAG_SPECIAL, "!!!!!!!! error loading gpx");
                    return;
                } else {
                    if (gpx != null) {
                        if(merge == false) {
                            // Replace mode empties the current project before any parsed data is
                            // added, so the imported elements are the only ones left.
                            activity.getManager().discard();
                        }

                        // A file without the visibility flags counts as all visible; the flags
                        // apply to the whole track set and waypoint set before the import, and
                        // each imported track and waypoint then sets its own visibility.
                        boolean tracksVisible = true;
                        if(gpx.getTracksVisible() != null) {
                            tracksVisible = gpx.getTracksVisible().booleanValue();
                        }
                        activity.getManager().getProject().trackSet.setAllVisible(tracksVisible);

                        boolean wptsVisible = true;
                        if(gpx.getWaypointsVisible() != null) {
                            wptsVisible = gpx.getWaypointsVisible().booleanValue();
                        }
                        activity.getManager().getProject().trackSet.getWaypointSet().setAllVisible(wptsVisible);

                        List<GPXTrack> tmpTracks = gpx.getTracks();
                        List<Route> tmpRoutes = gpx.getRoutes();
                        HashSet<GPXWaypoint> tmpWpts = gpx.getWaypoints();

                        // Only external files are checked against the settings. A file that has
                        // only routes while route import is off, or only tracks while track import
                        // is off, gets an info dialog. A file with none of the three gets the
                        // error dialog. Each branch hides the wait view and clears the flag itself
                        // because it returns before the end of run(). A file with tracks and
                        // waypoints while track import is off falls through and imports only its
                        // waypoints.
                        if(isInternalGpx == false) {
                            if(tmpWpts == null && tmpTracks == null && tmpRoutes != null && activity.getManager().isImportRoutesFromGPX() == false) {
                                InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(R.string.no_tracks_title, R.string.no_tracks_msg, 0, false);
                                infoDialogFragment.show();
                                activity.runOnUiThread(activity::hideWaitView);
                                activity.getManager().getStateViewModel().setImporting(false);
                                return;
                            } else if(tmpWpts == null && tmpRoutes == null && tmpTracks != null && activity.getManager().isImportTracksFromGPX() == false) {
                                InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(R.string.no_routes_title, R.string.no_routes_msg, 0, false);
                                infoDialogFragment.show();
                                activity.runOnUiThread(activity::hideWaitView);
                                activity.getManager().getStateViewModel().setImporting(false);
                                return;
                            } else if(tmpWpts == null && tmpTracks == null && tmpRoutes == null) {
                                showImportError(activity, fileUri);
                                return;
                            }
                        }

                        // Undo recording stays off for the whole conversion and is turned back on
                        // both after it and in the interrupt handler.
                        activity.getManager().getUndoManager().disableRecord();

                        boolean importedAtLeastSomething = false;

                        try {
                            // Waypoints depend only on the remote config flag, for internal and
                            // external files alike.
                            if(tmpWpts != null && activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_ENABLE_WAYPOINTS)) {
                                importedAtLeastSomething = importWaypoints(tmpWpts, latLngBoundsBuilder, merge);
                            }


                            // Internal files always import their tracks and routes; external files
                            // follow the user settings.
                            if (tmpTracks != null && (activity.getManager().isImportTracksFromGPX() || isInternalGpx == true)) {
                                boolean temp = importTracks(tmpTracks, latLngBoundsBuilder, merge);
                                if (importedAtLeastSomething == true || temp == true) {
                                    importedAtLeastSomething = true;
                                }
                            }

                            if (tmpRoutes != null && (activity.getManager().isImportRoutesFromGPX() || isInternalGpx == true)) {
                                boolean temp = importRoutes(tmpRoutes, latLngBoundsBuilder, merge);
                                // Net effect is a logical OR: a true result stays true, and
                                // otherwise the routes' result is taken.
                                if (importedAtLeastSomething == true && temp == false) {
                                    // we already have something
                                } else {
                                    importedAtLeastSomething = temp;
                                }
                            }

                            if (importedAtLeastSomething) {

                                Utils.log(Utils.LOG_TAG, "imported: tracks.size = " + activity.getManager().getProject().trackSet.getTracks().size());

                                // The bounds are built on the worker thread, and the camera change
                                // is posted to the UI thread, where Google Maps calls must run.
                                // The padding is MAP_PADDING converted from density pixels to
                                // pixels.
                                if (fitMapBoundsAfterImport) {
                                    LatLngBounds bounds = latLngBoundsBuilder.build();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            int padding = (int) Utils.getPixelFromDensityPixel(activity, Configuration.MAP_PADDING);
                                            activity.getManager().setMapCameraBounds(bounds, padding, false);
                                        }
                                    });
                                }

                                TrackSet trackSet = activity.getManager().getProject().trackSet;
                                trackSet.accumulateUpsAndDowns();
                                activity.getManager().requestElevations();

                                activity.getManager().updateUI();
                                trackSet.updatePolylines(activity.getManager());

                                // Only a merge marks the project as modified; in replace mode the
                                // project was emptied and, through doImport, renamed before the
                                // import.
                                if(merge == true) {
                                    activity.getManager().getProject().onModified();
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs later on the UI thread, so the project and
                                        // track set are checked again before the load-finished
                                        // event and the end marker update.
                                        if(activity.getManager().getProject() != null && activity.getManager().getProject().trackSet != null) {
                                            activity.getManager().getStateViewModel().triggerOnFinishedLoadProject();
                                            activity.getManager().getTrackLineManager().updateActiveEndMarker();
                                        }
                                    }
                                });

                                activity.getManager().updateElevationChart();

                            } else if (isInternalGpx == false) {
                                showImportError(activity, fileUri);
                            }
                            // Reached both when something was imported and when nothing was; in
                            // both cases recording is restored and the listener is notified.
                            activity.getManager().getUndoManager().enableRecord();
                            finalGpxImportListener.finished();

                        } catch (InterruptedException e) {
                            activity.getManager().getUndoManager().enableRecord();
                            activity.runOnUiThread(activity::hideWaitView);
                        }

                    }
                }
                // Reached after a completed or interrupted conversion; the early returns above
                // leave this reset to the code on their own paths.
                activity.getManager().getStateViewModel().setImporting(false);
            }
        };
        importFromFileThread.start();
    }

    /**
     * Consumes the parsed set, removing each entry as it goes, and creates one Waypoint per entry
     * before looking at its coordinates. Only entries with both latitude and longitude get a
     * position, color, symbol, name, description and visibility, and count toward the result. In
     * merge mode each applied property is also captured as a waypoint action; captureLocation,
     * captureName and captureDescription are given the waypoint itself, so they come after the
     * matching setter.
     */
    private boolean importWaypoints(HashSet<GPXWaypoint> tmpWpts, LatLngBounds.Builder latLngBoundsBuilder, boolean merge) throws InterruptedException {
        boolean importedAtLeastSomething = false;
        Iterator<GPXWaypoint> iterator2 = tmpWpts.iterator();
        while (iterator2.hasNext()) {
            GPXWaypoint gpxWaypoint = iterator2.next();
            iterator2.remove();

            // Wait until the new waypoint finishes initializing before setting its UUID and
            // properties. An interrupt here ends the import as one between tracks does.
            Waypoint newWpt = activity.getManager().getProject().trackSet.getWaypointSet().createWaypoint(activity, false, false);
            newWpt.getInitializedCountDownLatch().await();

            // The extension data is an Object; these casts rely on the UUID parser storing a
            // String and the revision parser storing a Map.
            String uuid = (String) gpxWaypoint.getExtensionData(WptUUIDExtensionPullParser.ID);
            if(uuid != null) {
                newWpt.setUUID(uuid);
            }

            Map revisionElementUUIDs = (Map) gpxWaypoint.getExtensionData(WptRevisionElementsUUIDExtensionPullParser.ID);
            if(revisionElementUUIDs != null) {
                newWpt.setRevisionElementUUIDs(revisionElementUUIDs);
            }

            if(gpxWaypoint.getLatitude() != null && gpxWaypoint.getLongitude() != null) {

                if (merge) {
                    // The creation action is captured before the position is set, and the location
                    // capture follows setPosition.
                    activity.getManager().getActionsManager().getWaypointActions().captureNewWaypoint(activity.getManager().getProject(), null, null, false, ActionsManager.ActionSource.INPUT, newWpt);
                }
                LatLng newWptLocation = new LatLng(gpxWaypoint.getLatitude(), gpxWaypoint.getLongitude());
                newWpt.setPosition(newWptLocation);
                if(latLngBoundsBuilder != null) {
                    latLngBoundsBuilder.include(newWptLocation);
                }

                if (merge) {
                    activity.getManager().getActionsManager().getWaypointActions().captureLocation(activity.getManager().getProject(), newWpt);
                }

                String color = (String) gpxWaypoint.getExtensionData(WptDisplayColorExtensionPullParser.ID);
                // The color stays null when the file has no color extension and is passed on
                // unchanged to setColor and captureColor.
                newWpt.setColor(color);
                if (merge) {
                    activity.getManager().getActionsManager().getWaypointActions().captureColor(activity.getManager().getProject(), newWpt, color);
                }

                String symbol = gpxWaypoint.getSym();
                newWpt.setSymbol(symbol);
                if (merge) {
                    activity.getManager().getActionsManager().getWaypointActions().captureSymbol(activity.getManager().getProject(), newWpt, symbol);
                }

                String name = gpxWaypoint.getName();
                if (name != null) {
                    newWpt.setName(name);
                    if (merge) {
                        activity.getManager().getActionsManager().getWaypointActions().captureName(activity.getManager().getProject(), newWpt);
                    }
                }
                String description = gpxWaypoint.getDescription();
                if(description != null) {
                    newWpt.setDescription(description);
                    if (merge) {
                        activity.getManager().getActionsManager().getWaypointActions().captureDescription(activity.getManager().getProject(), newWpt);
                    }
                }

                // Visibility defaults to true and is not captured as an action.
                boolean visible = true;
                if(gpxWaypoint.getVisible() != null) {
                    visible = gpxWaypoint.getVisible().booleanValue();
                }
                newWpt.setVisible(visible);
                importedAtLeastSomething = true;
            }
        }

        return importedAtLeastSomething;
    }

    /**
     * Each GPX track becomes one Track, plus one more for each later segment that starts with a
     * new point. An example: segments [A, B] and [C] give two Tracks, because the segment end
     * allows a split and C differs from B. Segments [A, B] and [B, C] give one Track, since the
     * duplicate B cancels the split. In merge mode, creating or naming a track ends the open
     * action and opens a new one aimed at that track, and the last one is ended after the loop.
     * Interrupts are checked only at the top of each iteration.
     */
    private boolean importTracks(List<GPXTrack> tmpTracks, LatLngBounds.Builder latLngBoundsBuilder, boolean merge) throws InterruptedException {
        boolean importedAtLeastSomething = false;
        Track newTrack = null;
        Iterator<GPXTrack> iterator = tmpTracks.iterator();

        boolean firstTrackCreated = false;
        LatLng lastLatLng = null;
        boolean allowTrackSplit = false;

        ActionAndActionNodes actionAndActionNodes = null;

        while (iterator.hasNext()) {
            // Interrupts from onDestroy are only noticed here, between GPX tracks, and not inside
            // a track's segments. The InterruptedException is handled in importFromFile, which
            // then ends the import.
            if (Thread.interrupted()) {
                throw new InterruptedException("interrupted");
            }

            GPXTrack gpxTrack = iterator.next();
            iterator.remove();
            ArrayList<ArrayList<GPXWaypoint>> gpxTrackSegments = gpxTrack.getTrackSegments();
            // The active color is the fallback for the actions and for tracks created by a split;
            // a color extension overrides it.
            Integer color = activity.getManager().getActiveColor().getValue();
            String colorString = (String) gpxTrack.getExtensionData(TrkDisplayColorExtensionPullParser.ID);
            if(colorString != null) {
                color = Colors.getInstance().getColorFromString(colorString);
            }

            // create only new track action for the first new track
            if(firstTrackCreated == false) {
                newTrack = activity.getManager().getProject().trackSet.createTrack(activity, false);
                if (merge) {
                    actionAndActionNodes = createNewTrackActionOnImport(actionAndActionNodes, newTrack, color);
                }
                firstTrackCreated = true;
            }
            if(newTrack == null) {
                Utils.log(Utils.LOG_TAG_SPECIAL, "newTrack is null: " + Thread.interrupted());
            }

            // Without a color extension the track keeps the color createTrack gave it, and only
            // the action records the active color.
            if(colorString != null) {
                color = Colors.getInstance().getColorFromString(colorString);
                if(color != null) {
                    newTrack.setColor(color);
                }
            }

            String name = gpxTrack.getName();
            if (name != null) {
                newTrack.setName(name);
                if (merge) {
                    actionAndActionNodes = setTrackNameActionOnImport(actionAndActionNodes, newTrack, color, name);
                }
            }

            boolean visible = true;
            if (gpxTrack.getVisible() != null) {
                visible = gpxTrack.getVisible().booleanValue();
            }
            newTrack.setVisible(visible);
            boolean locked = false;
            if (gpxTrack.getLocked() != null) {
                locked = gpxTrack.getLocked().booleanValue();
            }
            newTrack.setLocked(locked);
            // A recording flag from the file is honored only while a recording is started;
            // otherwise the track is imported as not recording.
            boolean recordingActive = false;
            if(RecordingManager.isRecordingStarted(activity)) {
                if(gpxTrack.getRecordingActive() != null) {
                    recordingActive = gpxTrack.getRecordingActive().booleanValue();
                }
            }
            newTrack.setRecordingActive(recordingActive);

            String uuid = (String) gpxTrack.getExtensionData(TrkUUIDExtensionPullParser.ID);
            if(uuid != null) {
                newTrack.setUUID(uuid);
            }
            Map revisionElementUUIDs = (Map) gpxTrack.getExtensionData(TrkRevisionElementsUUIDExtensionPullParser.ID);
            if(revisionElementUUIDs != null) {
                newTrack.setRevisionElementUUIDs(revisionElementUUIDs);
            }


            // Consumed segments and points are nulled in their lists, as in
            // getNavigationProjectFromFile, so the parsed beans are dropped from them as nodes are
            // added.
            for (int i = 0; i < gpxTrackSegments.size(); i++) {
                List<GPXWaypoint> gpxWaypoints = gpxTrackSegments.get(i);
                gpxTrackSegments.set(i, null);
                if (gpxWaypoints != null) {
                    for (int k = 0; k < gpxWaypoints.size(); k++) {
                        GPXWaypoint gpxWaypoint = gpxWaypoints.get(k);
                        gpxWaypoints.set(k, null);
                        if (gpxWaypoint.getLatitude() != null && gpxWaypoint.getLongitude() != null) {
                            LatLng newLatLng = new LatLng(gpxWaypoint.getLatitude(), gpxWaypoint.getLongitude());
                            // don't import consecutive points with the exact same location
                            if (!newLatLng.equals(lastLatLng)) {
                                // The finished track's polyline is refreshed before switching, and
                                // the new track takes the current color.
                                if (allowTrackSplit) {
                                    // split the track
                                    newTrack.updatePolyline(activity.getManager());
                                    newTrack = activity.getManager().getProject().trackSet.createTrack(activity, false);
                                    newTrack.setColor(color);
                                    if(merge) {
                                        actionAndActionNodes = createNewTrackActionOnImport(actionAndActionNodes, newTrack, color);
                                    }
                                    allowTrackSplit = false;
                                }
                                // a missing or zero elevation is imported as -32768
                                newTrack.addNodeFromImport(newLatLng, (gpxWaypoint.getElevation() != null && gpxWaypoint.getElevation().intValue() != 0) ? gpxWaypoint.getElevation().intValue() : -32768, ((gpxWaypoint.getKeyNode() != null) ? gpxWaypoint.getKeyNode().booleanValue() : true), gpxWaypoint.getTime(), activity.getManager(), activity.getManager().getProject(), actionAndActionNodes);
                                if(latLngBoundsBuilder != null) {
                                    latLngBoundsBuilder.include(newLatLng);
                                }
                                lastLatLng = newLatLng;
                                importedAtLeastSomething = true;
                            }
                            // Any point with coordinates, kept or skipped as a duplicate, cancels
                            // a pending split, so a split can only happen at the first such point
                            // of a segment.
                            allowTrackSplit = false;
                        }
                    }
                    // we have finished a segment, on next segment we'll allow the use of a new track
                    allowTrackSplit = true;
                }
            }
            // lastLatLng is not reset here, so a next GPX track whose first point equals this
            // track's last point loses that point; if the next track adds nothing, this
            // pre-created Track stays empty.
            if (iterator.hasNext()) {
                // if we have more than 1 track, create a new track for the next iteration
                newTrack = activity.getManager().getProject().trackSet.createTrack(activity, false);
                if(newTrack == null) {
                    break;
                }
                if(merge) {
                    actionAndActionNodes = createNewTrackActionOnImport(actionAndActionNodes, newTrack, color);
                }
                allowTrackSplit = false;
            }
        }
        // this ends the action
        if(merge) {
            activity.getManager().getActionsManager().endAction(actionAndActionNodes, "importTracks");
        }

        return importedAtLeastSomething;
    }

    /**
     * Gives each route with a point list its own Track and skips routes without one. Unlike
     * tracks, route nodes are always key nodes, and no color, visibility, lock, recording state or
     * UUID is read. lastLatLng carries across routes, so a route starting where the previous one
     * ended loses its first point. No interrupt check is made here.
     */
    private boolean importRoutes(List<Route> tmpRoutes, LatLngBounds.Builder latLngBoundsBuilder, boolean merge) {
        boolean importedAtLeastSomething = false;
        Iterator<Route> iterator = tmpRoutes.iterator();
        ActionAndActionNodes actionAndActionNodes = null;
        boolean firstTrackCreated = false;

        Track currentTrack = null;
        LatLng lastLatLng = null;
        while (iterator.hasNext()) {
            Route gpxRoute = iterator.next();
            ArrayList<GPXWaypoint> gpxWaypoints = gpxRoute.getRoutePoints();
            if (gpxWaypoints == null) {
                continue;
            }

            if(firstTrackCreated == false) {
                currentTrack = activity.getManager().getProject().trackSet.createTrack(activity, false);
                if(merge) {
                    actionAndActionNodes = createNewTrackActionOnImport(actionAndActionNodes, currentTrack, null);
                }
                firstTrackCreated = true;
            }

            String name = gpxRoute.getName();
            if (name != null) {
                currentTrack.setName(name);
                if(merge) {
                    actionAndActionNodes = setTrackNameActionOnImport(actionAndActionNodes, currentTrack, null, name);
                }
            }

            // A track that already holds nodes is closed by refreshing its polyline, and a fresh
            // track takes this route's points; the name set above stays on the earlier track.
            if (currentTrack.getNodes().size() > 0) {
                // the current track already has nodes: create a new track for this route
                currentTrack.updatePolyline(activity.getManager());
                currentTrack = activity.getManager().getProject().trackSet.createTrack(activity, false);
                if(merge) {
                    actionAndActionNodes = createNewTrackActionOnImport(actionAndActionNodes, currentTrack, null);
                }
            }

            for (int i = 0; i < gpxWaypoints.size(); i++) {
                GPXWaypoint gpxWaypoint = gpxWaypoints.get(i);
                if (gpxWaypoint.getLatitude() == null || gpxWaypoint.getLongitude() == null) {
                    continue;
                }
                LatLng newLatLng = new LatLng(gpxWaypoint.getLatitude(), gpxWaypoint.getLongitude());
                // don't import consecutive points with the exact same location
                if (!newLatLng.equals(lastLatLng)) {
                    // a missing or zero elevation is imported as -32768
                    currentTrack.addNodeFromImport(newLatLng, (gpxWaypoint.getElevation() != null && gpxWaypoint.getElevation().intValue() != 0) ? gpxWaypoint.getElevation().intValue() : -32768, true, gpxWaypoint.getTime(), activity.getManager(), activity.getManager().getProject(), actionAndActionNodes);
                    if(latLngBoundsBuilder != null) {
                        latLngBoundsBuilder.include(newLatLng);
                    }
                    lastLatLng = newLatLng;
                    importedAtLeastSomething = true;
                }
            }
            // A track is created in advance for the next route; if that route has no point list it
            // is skipped, and this track stays empty.
            if (iterator.hasNext()) {
                // if we have more than 1 Route, create a new track for the next iteration
                currentTrack = activity.getManager().getProject().trackSet.createTrack(activity, false);
                if(merge) {
                    actionAndActionNodes = createNewTrackActionOnImport(actionAndActionNodes, currentTrack, null);
                }
            }
        }
        // this ends the action
        if(merge) {
            activity.getManager().getActionsManager().endAction(actionAndActionNodes, "importRoutes");
        }

        return importedAtLeastSomething;
    }

    /**
     * Closes the open action if there is one, records the creation of newTrack, and opens a
     * DRAW-mode action aimed at the track's UUID and its end revision element, with the color when
     * one is given. The returned open action must be passed into later addNodeFromImport calls and
     * the next helper, and ended by the caller at the end.
     */
    private ActionAndActionNodes createNewTrackActionOnImport(ActionAndActionNodes actionAndActionNodes, Track newTrack, Integer color) {

        if(actionAndActionNodes != null) {
            activity.getManager().getActionsManager().endAction(actionAndActionNodes, "createNewTrackActionOnImport");
        }

        // create the new track action
        activity.getManager().getActionsManager().getTrackActions().captureNewTrack(activity.getManager().getProject(), null, null, false, ActionsManager.ActionSource.INPUT, newTrack);

        // create the track action
        actionAndActionNodes = activity.getManager().getActionsManager().getTrackActions().beginAction(activity.getManager().getProject(), MainManager.Mode.DRAW, ActionsManager.ActionSource.INPUT, "createNewTrackActionOnImport");
        activity.getManager().getActionsManager().setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, newTrack.getUUID(), newTrack.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END), "createNewTrackActionOnImport");
        if(color != null) {
            activity.getManager().getActionsManager().setColor(actionAndActionNodes, color);
        }
        return actionAndActionNodes;
    }

    /**
     * Same pattern as createNewTrackActionOnImport, except that the step recorded between closing
     * and reopening is the name change; the reopened action is again aimed at the track's end
     * element, so the following nodes join it.
     */
    private ActionAndActionNodes setTrackNameActionOnImport(ActionAndActionNodes actionAndActionNodes, Track newTrack, Integer color, String name) {

        if(actionAndActionNodes != null) {
            activity.getManager().getActionsManager().endAction(actionAndActionNodes, "setTrackNameActionOnImport");
        }
        activity.getManager().getActionsManager().getTrackActions().captureName(activity.getManager().getProject(), newTrack, name);

        // create the track action
        actionAndActionNodes = activity.getManager().getActionsManager().getTrackActions().beginAction(activity.getManager().getProject(), MainManager.Mode.DRAW, ActionsManager.ActionSource.INPUT, "createNewTrackActionOnImport");
        activity.getManager().getActionsManager().setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, newTrack.getUUID(), newTrack.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END), "createNewTrackActionOnImport");
        if(color != null) {
            activity.getManager().getActionsManager().setColor(actionAndActionNodes, color);
        }
        return actionAndActionNodes;
    }

    /**
     * Runs on the worker thread: only hiding the wait view is posted to the UI thread, and the
     * importing flag is cleared directly. Every caller returns or finishes right after calling it.
     */
    private void showImportError(final MainActivity activity, Uri fileUri) {
        GPXImportFailedDialogFragment importFailedDialogFragment = GPXImportFailedDialogFragment.newInstance(fileUri);
        importFailedDialogFragment.show();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.hideWaitView();
            }
        });
        activity.getManager().getStateViewModel().setImporting(false);
    }

    /**
     * Without a project it logs an analytics event and returns false. Try-with-resources closes
     * the stream on success and on failure, and any exception during opening or writing is printed
     * and reported as false.
     */
    public boolean writeGpxToUri(Uri fileUri, final MainActivity activity) {
        if(activity.getManager().getProject() == null) {
            activity.getManager().getFirAnalytics().logEvent("crashPrevented_GPXManager_733", activity);
            return false;
        }
        try (OutputStream fos = activity.getContentResolver().openOutputStream(fileUri)) {
            getGpxParser().writeTrackSet(activity.getManager().getProject().trackSet, false, fos);
            return true;
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Only one pending import is kept: a second call before onResume replaces the first URI.
     */
    public void scheduleImport(Uri fileUri) {
        this.doImport = true;
        selectedUriToImport = fileUri;
    }

    /**
     * True only for MEDIA_MOUNTED; the read-only mounted state and all other states give false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * The flag is cleared before importing, so the file is imported once even if the activity
     * resumes again during the import.
     */
    public void onResume(MainActivity activity) {
        // check if a gpx needs to be imported now
        if(this.doImport) {
            this.doImport = false;
            doImport(selectedUriToImport, "GPXManager.onResume");
        }
    }

    /**
     * The same parser instance used for imports, including its registered extension parsers.
     */
    public GPXPullParserTrackset getGpxParser() {
        return gpxPullParser;
    }

    /**
     * Uses the HH formatter with a literal Z and no zone conversion, so the stored local time is
     * written as it is.
     */
    public static String formatTime(LocalDateTime dateTime) {
        return outputDateTimeFormatter.format(dateTime);
    }

    /**
     * Parses with the kk formatter. On any failure, including a null string or one without the
     * trailing Z, it returns the given default, or the current time when that default is null.
     * LocalDateTime.from needs both date and time fields, which the pattern always provides.
     */
    public static LocalDateTime getLocalDateTimeFromString(String dateTimeString, LocalDateTime defaultDateTime) {
        TemporalAccessor temporalAccessor = defaultDateTime;
        try {
            temporalAccessor = dateTimeFormatter.parse(dateTimeString);
        } catch (Exception e) {
            if(defaultDateTime == null) {
                defaultDateTime = LocalDateTime.now();
                temporalAccessor = defaultDateTime;
            }
        }
        return LocalDateTime.from(temporalAccessor);
    }

    /**
     * Interrupts only the most recent import thread; the import notices it between GPX tracks or
     * while waiting on a waypoint's latch, and a thread that has already ended is unaffected.
     */
    public void onDestroy() {
        if(importFromFileThread != null) {
            importFromFileThread.interrupt();
        }
    }
}
