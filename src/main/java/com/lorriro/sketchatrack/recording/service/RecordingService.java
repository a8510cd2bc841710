/*
 * Records a GPS track as a foreground service: it holds a partial wake lock, reads the project,
 * color and snap-to-road setting from the "recording" preferences, and listens for location fixes.
 * Each accurate fix starts a worker thread that creates the track on first use and then appends a
 * node to a pending action, snapping it to a road first if that setting is on. A background loop
 * writes the pending action to the database each 5 s pass while a project listener is active, or
 * otherwise once 30 s have passed since the last write. The pending action, node counter and track
 * UUIDs are guarded by the service's monitor. onDestroy stops the updates and does a final write
 * that also deactivates recording.
 */
package com.lorriro.sketchatrack.recording.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.ActionNode;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.locationservice.LocationHelper;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.recording.RecordingManager;
import com.lorriro.sketchatrack.snaptoroad.PassiveMapSnapper;
import com.lorriro.sketchatrack.snaptoroad.SnapToRoadManager;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;

import java.time.LocalDateTime;

public class RecordingService extends LifecycleService {
    public static final String RECORDING_CHANNEL_ID = "recording_channel";
    /**
     * Set to true when onCreate runs.
     */
    public static boolean isServiceStarted = false;
    /**
     * Passed with LOCATION_REFRESH_DISTANCE (metres) to the location helper as the update interval
     * in milliseconds.
     */
    private final long LOCATION_REFRESH_TIME = 5000;
    private final float LOCATION_REFRESH_DISTANCE = 3;
    /**
     * Fixes whose accuracy radius exceeds this many metres are dropped; because the check uses >,
     * a 30 m fix is kept and a 45 m fix is ignored.
     */
    private final float MIN_ACCURACY = 30;
    private LocationHelper locationHelper;
    private LocationCallback locationListener;
    private int projectId = -1;
    private boolean trackCreated = false;
    private boolean snapToRoadEnabled = false;
    private PassiveMapSnapper passiveMapSnapper;
    private Location currentLocation;
    private Project project = null;
    private ActionsManager actionsManager;
    /**
     * Sort index for the next node; it is never reset when an action is written, so indices keep
     * rising across successive actions of one recording.
     */
    private int nodeSort = 0;
    private String trackElementUUID = null;
    /**
     * Holds the JSON object text from the capture action; the end revision UUID below is read out
     * of it under Track.REVISION_ELEMENT_END.
     */
    private String trackRevisionElementUUIDs = null;
    private String trackEndRevisionElementUUID = null;
    /**
     * Action collecting nodes until the next write; set back to null after being ended, so the
     * next fix begins a fresh action.
     */
    private ActionAndActionNodes actionAndActionNodes = null;
    private PowerManager.WakeLock wl;
    /**
     * Time of the last write that actually ended an action, used for the 30 s rule when no
     * listener is active.
     */
    private long lastPushTime;
    private final int ACTIVE_LISTENER_PUSH_TO_DB_INTERVAL = 5000;
    private final int NO_LISTENER_PUSH_TO_DB_INTERVAL = 30000;
    /**
     * Volatile so the pusher thread's loop sees the stop request set from onDestroy.
     */
    private volatile boolean killDBPusherThread = false;
    private boolean debug = false;
    private AppDatabase database;
    private GPXManager gpxManager;
    private int color;

    public RecordingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceStarted = true;
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is acquired without a
        // timeout and released only in onDestroy.
        this.wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TouchTrails:LocationAwareServiceWakelock");
        wl.acquire();

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, Utils.newLauncherIntent(this), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this, RECORDING_CHANNEL_ID);

        builder.setContentTitle(Utils.getStringFromResource(R.string.recording_notification_title, this))
                .setSmallIcon(R.drawable.baseline_fiber_manual_record_24)
                .setContentIntent(pendingIntent);

        // The channel is created before the notification is posted, since a notification on a
        // missing channel is not shown on newer Android versions.
        Utils.createNotificationChannel(this, RECORDING_CHANNEL_ID, "Tracking", NotificationManager.IMPORTANCE_LOW);

        Notification notification = builder.build();
        startForeground(1, notification);

        locationHelper = new LocationHelper();
        database = AppDatabase.getDatabase(this);

        actionsManager = new ActionsManager(this);
        gpxManager = new GPXManager(null);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both the pusher thread and prepare run on each start command; prepare loads the project
        // asynchronously, and fixes arriving before it finishes are skipped by the project null
        // check below.
        super.onStartCommand(intent, flags, startId);
        startDBPusherThread();
        prepare();

        locationListener = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Ignore fixes that are too inaccurate
                if (locationResult.getLastLocation().getAccuracy() > MIN_ACCURACY) {
                    return;
                }
                // Stored even while the project is still loading, so the field always holds the
                // latest accurate fix.
                currentLocation = locationResult.getLastLocation();
                if (project != null) {
                    onLocationUpdate();
                }
            }
        };
        locationHelper.startListeningUserLocation(this, locationListener, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE);
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    private void onLocationUpdate() {
        // One thread per fix; locking the service serialises track creation and node appends when
        // fixes overlap, and also excludes concurrent writes by pushToDB.
        new Thread("TT.RecordingService.onLocationUpdate") {
            @Override
            public void run() {
                synchronized (RecordingService.this) {
                    if (!trackCreated) {
                        // The track is created lazily at the first accurate fix, and its capture
                        // and activation share one transaction so they are stored together.
                        database.runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                ActionAndActionNodes actionsCaptureTrack = actionsManager.getTrackActions().captureNewTrack(project, null, null, true, ActionsManager.ActionSource.RECORD, null);
                                trackElementUUID = actionsCaptureTrack.action.elementUUID;
                                trackRevisionElementUUIDs = actionsCaptureTrack.action.revisionElementUUID;
                                JsonObject all = JsonParser.parseString(actionsCaptureTrack.action.revisionElementUUID).getAsJsonObject();
                                trackEndRevisionElementUUID = all.get(Track.REVISION_ELEMENT_END).getAsString();

                                actionsManager.getTrackActions().captureActivateRecording(project, trackElementUUID, trackRevisionElementUUIDs);
                                trackCreated = true;
                            }
                        });
                    }

                    // After each write a new draw action is opened, targeting the track's end
                    // revision with the recording color, so each write becomes one separate
                    // action.
                    if (actionAndActionNodes == null) {
                        actionAndActionNodes = actionsManager.getTrackActions().beginAction(project, MainManager.Mode.DRAW, ActionsManager.ActionSource.RECORD, "onLocationUpdate");
                        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, trackElementUUID, trackEndRevisionElementUUID, "onLocationUpdate");
                        actionsManager.setColor(actionAndActionNodes, color);
                    }

                    // The timestamp is taken when the fix is processed, not from the Location, and
                    // is captured before any snapping delay.
                    final String time = GPXManager.formatTime(LocalDateTime.now());
                    if (snapToRoadEnabled) {
                        passiveMapSnapper.snapLocation(currentLocation, new SnapToRoadManager.SnapToRoadListener() {
                            @Override
                            public void onFinishedSnapped(LatLng snappedLocation) {
                                // Only latitude and longitude survive snapping; accuracy, altitude
                                // and the fix time are not copied.
                                Location l = new Location("snapToRoad");
                                l.setLatitude(snappedLocation.latitude);
                                l.setLongitude(snappedLocation.longitude);
                                recordNode(l, time);
                                // Called after the snapped node is recorded, letting the snapper
                                // move on to its next queued location.
                                passiveMapSnapper.maybeSnapNext();
                            }

                            @Override
                            protected String getLoggingId() {
                                return trackElementUUID;
                            }

                            @Override
                            public boolean isDebugging() {
                                return debug;
                            }
                        });
                    }
                    else {
                        recordNode(currentLocation, time);
                    }
                }
            }
        }.start();
    }

    /**
     * Takes the service lock again because snap callbacks arrive outside the worker's synchronized
     * block; if a write has already cleared the pending action, the point is not stored.
     */
    private void recordNode(Location location, String time) {
        synchronized (this) {
            if (actionAndActionNodes != null) {
                ActionNode node = new ActionNode();
                node.init(nodeSort, location.getLatitude(), location.getLongitude(), time);
                actionAndActionNodes.nodes.add(node);
                nodeSort++;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        super.onBind(intent);
        // Binding is not offered; the service is only started and stopped.
        return null;
    }

    private void cleanup() {
        if (passiveMapSnapper != null) {
            passiveMapSnapper.cleanup();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order matters: stop the snapper and the location updates first so no new nodes arrive,
        // then signal the pusher and run a final write that flushes the remaining nodes.
        cleanup();
        if (locationListener != null) {
            locationHelper.stopListeningUserLocation(this, locationListener);
        }
        stopDBPusherThread();
        pushToDB(true);
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    private void prepare() {
        // Reset before reading preferences so a restart does not reuse the previous recording's
        // project or track state.
        projectId = -1;
        trackCreated = false;

        SharedPreferences sharedpreferences = getSharedPreferences("recording", Context.MODE_PRIVATE);
        projectId = sharedpreferences.getInt("projectID", -1);
        // Falls back to red when no color was saved.
        color = sharedpreferences.getInt("color", Colors.getInstance().getColorFromString("Red"));
        snapToRoadEnabled = sharedpreferences.getBoolean("snapToRoad", false);
        if (snapToRoadEnabled) {
            passiveMapSnapper = new PassiveMapSnapper(this);
        }

        new Thread("TT.RecordingService.prepare") {
            @Override
            public void run() {
                // With no project saved the service stops itself instead of recording.
                if (projectId == -1) {
                    RecordingManager.stopService(RecordingService.this);
                    return;
                }
                project = database.projectDao().getSync(projectId);

                Intent intent = new Intent();
                intent.setAction("com.lorriro.sketchatrack.ACTION_RECORDING_INITIALIZATION_FINISHED");
                // Broadcast only after the project has loaded, signalling that recording can now
                // begin.
                sendBroadcast(intent);
            }
        }.start();
    }

    // Periodically flushes recorded nodes; more often while a project listener is active
    private void startDBPusherThread() {
        killDBPusherThread = false;
        // Starting the clock here makes the first no-listener write happen at least 30 s after
        // start.
        lastPushTime = System.currentTimeMillis();
        new Thread("TT.RecordingService.startDBPusherThread") {
            @Override
            public void run() {
                // The loop exits within about one 5 s sleep after the stop flag is set.
                while (!killDBPusherThread) {
                    if (project != null) {
                        // With an active listener a write is attempted on every pass, roughly
                        // every 5 s; otherwise only once 30 s have passed since lastPushTime.
                        if (database.isLProjectListenerActive(project.id)) {
                            pushToDB();
                        }
                        else {
                            if (System.currentTimeMillis() - lastPushTime > NO_LISTENER_PUSH_TO_DB_INTERVAL) {
                                pushToDB();
                            }
                        }
                    }

                    try {
                        Thread.sleep(ACTIVE_LISTENER_PUSH_TO_DB_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void stopDBPusherThread() {
        killDBPusherThread = true;
    }
    
    private void pushToDB() {
        pushToDB(false);
    }

    /**
     * Each write runs on its own thread under the service lock and in one transaction, so ending
     * the action and deactivating recording are stored together.
     */
    private void pushToDB(boolean isFinalPush) {
        new Thread("TT.RecordingService.pushToDB") {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                synchronized (RecordingService.this) {
                    database.runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            if (project != null) {
                                if (actionAndActionNodes != null) {
                                    // An action with no nodes is not ended and stays pending, so
                                    // lastPushTime advances only when nodes were actually written.
                                    if (actionAndActionNodes.nodes.size() != 0) {
                                        actionsManager.endActionSync(actionAndActionNodes);
                                        actionAndActionNodes = null;
                                        lastPushTime = System.currentTimeMillis();
                                    }
                                }

                                // Deactivation runs only on the final write and only if a track
                                // was created, so a recording that never got a fix leaves no
                                // recording state.
                                if (isFinalPush && project != null && trackCreated) {
                                    actionsManager.getTrackActions().captureDeactivateRecording(project, trackElementUUID, trackRevisionElementUUIDs);
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
