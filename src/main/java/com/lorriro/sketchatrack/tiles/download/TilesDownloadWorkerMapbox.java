/*
 * Runs an offline map download for one rectangular region as a WorkManager foreground job, using
 * the Mapbox tile store and offline manager. startWork reads the bounds, zoom and style from the
 * input data, shows a foreground notification and starts a thread that calls downloadArea; the
 * returned future is completed later from Mapbox callbacks. The tile region loads first, and only
 * when it succeeds does the style pack load. Every progress report goes through onStatusChanged,
 * which merges both stages into one 0–100 value, throttles updates and ends in onRegionComplete
 * or, via onError, in failure. Progress, cancel and error state are shared through the
 * DOWNLOAD_TRACKING preferences file and broadcast intents, while getTilesCount separately
 * estimates a tile count for a bounding box.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.mapbox.bindgen.Value;
import com.mapbox.common.Cancelable;
import com.mapbox.common.NetworkRestriction;
import com.mapbox.common.TileDataDomain;
import com.mapbox.common.TileRegionErrorType;
import com.mapbox.common.TileRegionLoadOptions;
import com.mapbox.common.TileStore;
import com.mapbox.common.TilesetDescriptor;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.OfflineManager;
import com.mapbox.maps.StylePackLoadOptions;
import com.mapbox.maps.TilesetDescriptorOptions;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;

/**
 * Per-run state such as the error code, the throttle time and the cancelables lives in fields, so
 * all callbacks of one download read and write the same worker object.
 */
public class TilesDownloadWorkerMapbox extends ListenableWorker
{

    private ArrayList<Long>               downloadIds;
    public static final String            TILES_DOWNLOAD_WORKER_TAG                 = "tiles_download_worker_tag";

    public static final String            ACTION_TILES_DOWNLOAD_PROGRESS            = "com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_PROGRESS";
    public static final String            ACTION_TILES_DOWNLOAD_ERROR               = "com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_ERROR";
    public static final String            ERROR_CODE                  = "errorCode";
    public static final String            REGION_ID                  = "regionId";
    public static final String            ACTION_TILES_DOWNLOAD_CANCELED            = "com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_CANCELED";

    public static final int               DEFAULT_MAX_ZOOM                          = 14;

    /**
     * Name of the preferences file that holds PROGRESS_PERCENTAGE, CANCELED_DOWNLOAD, REGION_ID,
     * ERROR_DOWNLOAD and ERROR_CODE for the current download.
     */
    public static final String            DOWNLOAD_TRACKING                         = "DOWNLOAD_TRACKING";
    public static final String            PROGRESS_PERCENTAGE                       = "progressPercentage";
    /**
     * Read in onStatusChanged as a cancel request, and rewritten by every sendProgressBroadcast
     * with its complete flag.
     */
    public static final String            CANCELED_DOWNLOAD                         = "canceledDownload";
    public static final String            ERROR_DOWNLOAD                  = "errorDownload";

    /**
     * Values of errorCode: LIMIT_EXCEEDED comes from a TILE_COUNT_EXCEEDED tile region error, and
     * OTHER from any other tile region or style pack failure.
     */
    public static final int               ERROR_CODE_NONE = 0;
    public static final int               ERROR_CODE_LIMIT_EXCEEDED = 1;
    public static final int               ERROR_CODE_OTHER = 2;

    public static final String            DOWNLOADED_TILES                = "downloadedTiles";

    public static final int               DOWNLOAD_NOTIFICATION_ID                  = 6032;

    private float                         progressPercentage = 0;

    private long usedCreditsSinceLastUpdate = 0;

    /**
     * Once onError sets this to a non-zero value, onStatusChanged ignores all further callbacks
     * and every later broadcast carries the error.
     */
    private int errorCode = ERROR_CODE_NONE;

    /**
     * Starts at 0, so the first throttled progress update always passes the interval check.
     */
    private long lastProgressSentTime;
    private final int SEND_PROGRESS_INTERVAL = 1000; // Intervall in Millisekunden

    /**
     * Length in milliseconds of the simulated download in simulateDownloadArea.
     */
    private long         debugDuration = 30000;
    private boolean debug = false;

    private AppDatabase database;

    // for use within ssl
    private static SSLContext sslContext;

    private String authorization = null;

    private long lastCompletedTileCount = 0;

    private static Cancelable tileCountCancelable;

    private ConsumedCredits consumedCredits = new ConsumedCredits();

    private TilesDownloadNotification tilesDownloadNotification;

    /**
     * Set from the load calls but read inside their own callbacks when they run. It is therefore
     * still null if Mapbox reports before the load call has returned, which is why the receiving
     * methods check for null.
     */
    private Cancelable stylePackCancelable;
    private Cancelable tileRegionCancelable;

    /**
     * Share of the single progress bar given to the tile region; the style pack fills the
     * remaining 0.2.
     */
    private float TILE_REGION_PROGRESS_FRACTION = 0.8f;


    public TilesDownloadWorkerMapbox(@NonNull Context applicationContext, @NonNull WorkerParameters params) {
        super(applicationContext, params);

        database = AppDatabase.getDatabase(applicationContext);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {

        // Missing bounds default to 0 and a missing maxZoom to 1; the strings are null when
        // absent.
        Data inputData = getInputData();
        double north = inputData.getDouble("north", 0);
        double east = inputData.getDouble("east", 0);
        double south = inputData.getDouble("south", 0);
        double west = inputData.getDouble("west", 0);
        int maxZoom = inputData.getInt("maxZoom", 1);
        String styleUri = inputData.getString("styleUri");
        String regionName = inputData.getString("regionName");
        String regionId = inputData.getString("regionId");
        String mapStyle = inputData.getString("mapStyle");
        long tilesCount = inputData.getLong("tilesCount", 0);

        Utils.log(Utils.LOG_TAG_SPECIAL, "Worker... start work: maxZoom = " + maxZoom);

        tilesDownloadNotification = new TilesDownloadNotification();
        // Promotes the work to the foreground with a notification. The notification object must
        // exist before any progress or error update, because both call updateNotification on it.
        setForegroundAsync(tilesDownloadNotification.createForegroundInfo(getApplicationContext()));

        getApplicationContext().getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);

        // The resolver only starts the thread and returns at once; the future is completed later
        // through completer by onRegionComplete or onError.
        return CallbackToFutureAdapter.getFuture(completer -> {
            new Thread("TT.TilesDownloadWorkerMapbox.startWork") {
                public void run() {
                    // check before starting the download whether the tiles of this region were already consumed
                    boolean isAlreadyConsumedTiles = database.offlineRegionDao().isConsumedTiles(regionId);

                    // Corners are built as (lng, lat): east/north gives the north-east point and
                    // west/south the south-west one.
                    downloadArea(completer, Point.fromLngLat(east, north), Point.fromLngLat(west, south), maxZoom, styleUri, regionId, regionName, mapStyle, tilesCount, isAlreadyConsumedTiles);
                }
            }.start();

            // The returned string serves as the debug label of the future.
            return "TilesDownloadWorkerMapbox";
        });
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * Fakes a download for debugDuration milliseconds without network access. It records the
     * region in the database, then once a second feeds the elapsed share into onStatusChanged as
     * tile progress. For example, after 15 of 30 seconds progressPercentage is 50, passed as 50 of
     * 100, which shows as 40 because tile progress is scaled by 0.8.
     */
    private void simulateDownloadArea(CallbackToFutureAdapter.Completer<Result> completer, String regionId, String regionName, long tilesCount, boolean isAlreadyConsumedTiles){
        lastCompletedTileCount = 0;
        consumedCredits.billingPeriodCredits = 0;
        consumedCredits.purchasedCredits = 0;

        database.offlineRegionDao().upsert(regionId, regionName);

        long startTime = System.currentTimeMillis();

        progressPercentage = 0;
        sendProgressBroadcast(progressPercentage, regionId, false);

        Utils.log(Utils.LOG_TAG_SPECIAL, "TilesDownlaodWorkerMapbox, start debug");

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);

        while(System.currentTimeMillis() - startTime < debugDuration){
            SystemClock.sleep(1000);

            // Capped at 100 because the last sleep can overshoot debugDuration.
            progressPercentage = Math.min(100, (float)(System.currentTimeMillis() - startTime) / (float)debugDuration * 100.0f);

            Utils.log(Utils.LOG_TAG_SPECIAL, "TilesDownlaodWorkerMapbox, debug progress " + progressPercentage);

            onStatusChanged(completer, regionId, sharedPref, null, true, 100, (long)progressPercentage, false, tilesCount, isAlreadyConsumedTiles);
        }

        Utils.log(Utils.LOG_TAG_SPECIAL, "TilesDownlaodWorkerMapbox, finished debug");

        // update notification and ui
        onStatusChanged(completer, "simulation", sharedPref, null, true, 100, (long)progressPercentage, true, tilesCount, isAlreadyConsumedTiles);
    }

    /**
     * Sets up metadata, load options and the tile store, then starts the two-stage Mapbox load and
     * returns right away; everything after loadTileRegion happens in callbacks.
     */
    private void downloadArea(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer, Point northEast, Point southWest, int maxZoom, String styleUri, String regionId, String regionName, String mapStyle, long tilesCount, boolean isAlreadyConsumedTiles){
        // The listener only logs, so cancelling the future does not by itself stop the Mapbox
        // loads. The inline executor runs it on the cancelling thread.
        completer.addCancellationListener(new Runnable() {
            @Override
            public void run() {
                Utils.log(Utils.LOG_TAG_SPECIAL, "downloadArea completer canceled .............................................");
            }
        }, new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });

        Context context = getApplicationContext();

        OfflineRegionMeta offlineRegionMeta = new OfflineRegionMeta(context, regionId);
        // A failing setter is only logged; the download goes on with whatever metadata was set
        // before it.
        try {
            Utils.log(Utils.LOG_TAG_SPECIAL, "MapDownloadSettings... set meta: maxZoom = " + maxZoom);
            offlineRegionMeta.setName(regionName);
            offlineRegionMeta.setMapStyle(mapStyle);
            offlineRegionMeta.setMaxZoomLevel(maxZoom);
            offlineRegionMeta.setCreatedNow();
            offlineRegionMeta.setTilesCount(tilesCount);
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG, "Failed to encode metadata: " + e.getMessage());
        }
        // store meta data
        StylePackLoadOptions stylePackLoadOptions = new StylePackLoadOptions.Builder().metadata(new Value(offlineRegionMeta.getString())).build();

        // Used for the style pack; getRegionLoadOptions builds its own instance for the tileset
        // descriptor.
        OfflineManager offlineManager = new OfflineManager(MapInitOptions.Companion.getDefaultResourceOptions(context));

        TileRegionLoadOptions tileRegionLoadOptions = TilesDownloadWorkerMapbox.getRegionLoadOptions(context, maxZoom, styleUri, southWest, northEast, offlineRegionMeta);
        TileStore tileStore = TileStore.create();
        // The access token for map tiles is read from a string resource and set on this tile store
        // before the load starts.
        tileStore.setOption("mapbox-access-token", TileDataDomain.MAPS, new Value(Utils.getStringFromResource(R.string.mapbox_access_token, context)));

        // Reset before the first callback, so onStatusChanged neither drops updates because of an
        // old error code nor reports stale progress.
        progressPercentage = 0;
        errorCode = ERROR_CODE_NONE;
        lastCompletedTileCount = 0;
        consumedCredits.billingPeriodCredits = 0;
        consumedCredits.purchasedCredits = 0;

        SharedPreferences prefs = context.getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);

        // send the initial progress before the download starts
        sendProgressBroadcast(progressPercentage, regionId, false);

        // Progress callbacks report tile region progress with isTileProgress true and never
        // complete. A successful completion triggers the style pack, so the style pack loads only
        // after the tiles succeeded.
        tileRegionCancelable = tileStore.loadTileRegion(regionId, tileRegionLoadOptions, (progress) ->
                TilesDownloadWorkerMapbox.this.onStatusChanged(completer, regionId, prefs, tileRegionCancelable, true, progress.getRequiredResourceCount(), progress.getCompletedResourceCount(), false, tilesCount, isAlreadyConsumedTiles), (expectedTileRegion) -> {
            if (expectedTileRegion.isValue()) {
                // report the final tile region progress, then load the style pack
                TilesDownloadWorkerMapbox.this.onStatusChanged(completer, regionId, prefs, tileRegionCancelable, true, expectedTileRegion.getValue().getRequiredResourceCount(), expectedTileRegion.getValue().getCompletedResourceCount(), false, tilesCount, isAlreadyConsumedTiles);

                // Style pack progress maps onto 80 to 100 percent; only its successful completion
                // passes complete = true and finishes the work.
                stylePackCancelable = offlineManager.loadStylePack(styleUri, stylePackLoadOptions, (spProgress) -> {
                    TilesDownloadWorkerMapbox.this.onStatusChanged(completer, regionId, prefs, stylePackCancelable, false, spProgress.getRequiredResourceCount(), spProgress.getCompletedResourceCount(), false, tilesCount, isAlreadyConsumedTiles);
                }, (expectedStylePack) -> {
                    if (expectedStylePack.isValue()) {
                        // finished both
                        TilesDownloadWorkerMapbox.this.onStatusChanged(completer, regionId, prefs, stylePackCancelable, false, expectedStylePack.getValue().getRequiredResourceCount(), expectedStylePack.getValue().getCompletedResourceCount(), true, tilesCount, isAlreadyConsumedTiles);
                    } else {
                        // error stylePack
                        if(expectedStylePack.getError() != null) {
                            Utils.log(Utils.LOG_TAG_SPECIAL, "error stylePack: " + expectedStylePack.getError().getMessage());
                        }
                        TilesDownloadWorkerMapbox.this.onError(completer, stylePackCancelable, regionId, ERROR_CODE_OTHER);
                    }
                });
            } else {
                // error tileRegion
                if(expectedTileRegion.getError() != null) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "error region: " + expectedTileRegion.getError().getType() + ", " + expectedTileRegion.getError().getMessage());
                }

                // TILE_COUNT_EXCEEDED is reported as ERROR_CODE_LIMIT_EXCEEDED so receivers can
                // tell it apart from other failures.
                if(expectedTileRegion.getError().getType().equals(TileRegionErrorType.TILE_COUNT_EXCEEDED)) {
                    TilesDownloadWorkerMapbox.this.onError(completer, tileRegionCancelable, regionId, ERROR_CODE_LIMIT_EXCEEDED);
                } else {
                    TilesDownloadWorkerMapbox.this.onError(completer, tileRegionCancelable, regionId, ERROR_CODE_OTHER);
                }
            }
        });
    }


    /**
     * Configures tile download. Sets up the zoom range and the geometry to cover with tiles
     * @return region load options
     */
    static private TileRegionLoadOptions getRegionLoadOptions(Context context, int maxZoom, String styleUri, Point southWestPoint, Point northEastPoint, OfflineRegionMeta regionMeta) {

        // geometry to cover
        Polygon polygon = Polygon.fromLngLats(
                Arrays.asList(
                        Arrays.asList(
                                Point.fromLngLat(southWestPoint.longitude(), northEastPoint.latitude()),
                                northEastPoint,
                                Point.fromLngLat(northEastPoint.longitude(), southWestPoint.latitude()),
                                southWestPoint,
                                Point.fromLngLat(southWestPoint.longitude(), northEastPoint.latitude())
                        )
                )
        );

        // range of zoom levels to download
        OfflineManager offlineManager = new OfflineManager(MapInitOptions.Companion.getDefaultResourceOptions(context));

        // Requests tiles for the style from zoom 0 through maxZoom, passed as bytes. The polygon
        // above is the bounding rectangle, closed by repeating its first corner.
        TilesetDescriptor tilesetDescriptor = offlineManager.createTilesetDescriptor(new TilesetDescriptorOptions.Builder().minZoom((byte) 0).maxZoom((byte) maxZoom).styleURI(styleUri).build());

        // NetworkRestriction.NONE puts no limit on the network type; metadata is left out when no
        // region meta is given.
        return new TileRegionLoadOptions.Builder()
                .geometry(polygon)
                .descriptors(Arrays.asList(tilesetDescriptor))
                .acceptExpired(false)
                .networkRestriction(NetworkRestriction.NONE)
                .metadata((regionMeta != null) ? new Value(regionMeta.getString()) : null)
                .build();
    }

    /**
     * Turns a Mapbox progress report into one overall percentage, then finishes, broadcasts or
     * stays silent. The cancelable parameter shadows the field and belongs to whichever load is
     * reporting. For example, 50 of 200 tiles gives 25%, shown as 20; 3 of 4 style pack resources
     * gives 75%, shown as 80 + 15 = 95. A requested count of zero leaves the percentage at 0
     * instead of dividing by zero.
     */
    private void onStatusChanged(CallbackToFutureAdapter.Completer<Result> completer, String regionId, SharedPreferences prefs, Cancelable tileRegionCancelable, boolean isTileProgress, long requestedResourceCount, long progressResourceCount, boolean complete, long tilesCount, boolean isAlreadyConsumedTiles) {
        // After onError nothing more is reported, so late callbacks cannot overwrite the error
        // state.
        if(errorCode != ERROR_CODE_NONE){
            return;
        }

        // first check if a cancel was requested
        boolean cancelDownload = prefs.getBoolean(CANCELED_DOWNLOAD, false);
        // The cancel request is read from preferences on every callback, so it takes effect at the
        // next progress report. A null cancelable means the load call has not returned yet, and
        // the request is checked again next time.
        if(cancelDownload && tileRegionCancelable != null) {
            Utils.log(Utils.LOG_TAG, "set download state: inactive");
            tileRegionCancelable.cancel();
        }

        float percentage = 0;
        if(requestedResourceCount > 0){
            percentage = (float)progressResourceCount * 100.0f/(float)requestedResourceCount;
        }

        float myProgress = 0;
        // tile region and style pack share a single progress bar, weight both parts
        if(isTileProgress){
            myProgress = percentage * TILE_REGION_PROGRESS_FRACTION; // the progress of tiles is the first 80%
        } else {
            myProgress = 100.0f * TILE_REGION_PROGRESS_FRACTION + (percentage * (1.0f - TILE_REGION_PROGRESS_FRACTION)); // the progress of stylePack is the last 20%
        }

        // Stores the estimated total passed in, not the completed count.
        lastCompletedTileCount = tilesCount;

        if(complete){
            onRegionComplete(completer, regionId);
        } else if(System.currentTimeMillis() - lastProgressSentTime > SEND_PROGRESS_INTERVAL && !cancelDownload){
            sendProgressBroadcast(myProgress, regionId, false);
        }
    }


    /**
     * The final broadcast writes 100% with CANCELED_DOWNLOAD set to true before the future reports
     * success.
     */
    private void onRegionComplete(CallbackToFutureAdapter.Completer<Result> completer, String regionId) {
        sendProgressBroadcast(100.0f, regionId, true);

        completer.set(ListenableWorker.Result.success());
    }

    /**
     * Records the error, cleans up the region once, publishes the error to preferences, broadcast
     * and notification, and fails the work.
     */
    private void onError(CallbackToFutureAdapter.Completer<Result> completer, Cancelable tileRegionCancelable, String regionId, int errorCode) {
        Context context = getApplicationContext();

        // Set before the handled check, so onStatusChanged stops reporting even when this call
        // returns early.
        this.errorCode = errorCode;

        // handle the error of a region only once
        boolean isAlreadyHandledError = database.offlineRegionDao().isHandledError(regionId);

        // If the region's error is already marked in the database, the method returns here without
        // another broadcast and without completing the future.
        if(isAlreadyHandledError){
            Utils.log(Utils.LOG_TAG_SPECIAL, "already handled error for regionId: " + regionId);
            return;
        }

        database.offlineRegionDao().setHandledError(regionId);

        // on a real error cancel the download and delete the region
        if(errorCode != ERROR_CODE_NONE){
            // Cancels the load still running, then deletes whatever part of the region was already
            // stored.
            if(tileRegionCancelable != null) {
                tileRegionCancelable.cancel();
            }

            TileStore tileStore = TileStore.create();
            tileStore.removeTileRegion(regionId);
        }

        Utils.log(Utils.LOG_TAG_SPECIAL, "send Error from mapbox service: " + errorCode);

        SharedPreferences prefs = context.getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt(ERROR_CODE, errorCode);

        if(errorCode == ERROR_CODE_NONE) {
            editor.putBoolean(ERROR_DOWNLOAD, false);
        } else {
            editor.putBoolean(ERROR_DOWNLOAD, true);
        }
        editor.apply();

        Intent intent = new Intent();
        intent.setAction(ACTION_TILES_DOWNLOAD_ERROR);
        intent.putExtra(ERROR_CODE, errorCode);

        // The notification shows 0 progress together with the error code.
        tilesDownloadNotification.updateNotification(context, 0, errorCode);

        context.sendBroadcast(intent);

        completer.set(Result.failure());
    }

    /**
     * Writes the state to DOWNLOAD_TRACKING first and then broadcasts it, so a receiver that reads
     * the preferences sees values at least as new as the intent.
     */
    private void sendProgressBroadcast(float progressPercentage, String regionId, boolean complete){

        Context context = getApplicationContext();

        SharedPreferences prefs = context.getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);

        Editor editor = prefs.edit();
        editor.putFloat(PROGRESS_PERCENTAGE, progressPercentage);
        // CANCELED_DOWNLOAD mirrors complete: each running update clears a pending cancel flag,
        // and the final update sets it.
        editor.putBoolean(CANCELED_DOWNLOAD, complete);
        editor.putString(REGION_ID, regionId);

        if(errorCode == ERROR_CODE_NONE) {
            editor.putBoolean(ERROR_DOWNLOAD, false);
        } else {
            editor.putBoolean(ERROR_DOWNLOAD, true);
            // ERROR_CODE is written here only when an error exists; otherwise the stored code is
            // left as it is.
            editor.putInt(ERROR_CODE, errorCode);
        }
        editor.apply();

        Intent intent = new Intent();
        intent.setAction(ACTION_TILES_DOWNLOAD_PROGRESS);
        intent.putExtra(PROGRESS_PERCENTAGE, progressPercentage);
        intent.putExtra(REGION_ID, regionId);
        intent.putExtra(ERROR_CODE, errorCode);

        tilesDownloadNotification.updateNotification(context, progressPercentage, errorCode);

        context.sendBroadcast(intent);

        // Taken after sending, so the interval in onStatusChanged counts from the end of the last
        // broadcast.
        lastProgressSentTime = System.currentTimeMillis();
    }

    /**
     * Column index of the Web Mercator tile grid that contains the longitude, clamped to
     * 0..2^zoom-1. For example, lon 0 at zoom 1 gives (180 / 360) * 2 = 1, while lon 180 gives 2
     * and is clamped to 1.
     */
    private static long getXTileNumber(final double lon, final int zoom) {
        int xtile = (int)Math.floor( (lon + 180) / 360 * (1<<zoom) );
        if (xtile < 0)
            xtile=0;
        if (xtile >= (1<<zoom))
            xtile=((1<<zoom)-1);
        return(xtile);
    }

    /**
     * Row index of the Web Mercator tile grid, counted from the north edge and clamped like the
     * column. For example, lat 0 gives tan 0 + 1/cos 0 = 1 and log 1 = 0, so the result is (1 - 0)
     * / 2 * 2^zoom, which is row 1 at zoom 1.
     */
    private static long getYTileNumber(final double lat, final int zoom) {
        int ytile = (int)Math.floor( (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1<<zoom) );
        if (ytile < 0)
            ytile=0;
        if (ytile >= (1<<zoom))
            ytile=((1<<zoom)-1);
        return(ytile);
    }

    /**
     * Estimates the tiles in the box over a few sample zoom levels, multiplying each level's count
     * by tileMultiplicator. A maxZoom below 6 counts only zoom 0; 6 to 10 adds zoom 6; 11 to 14
     * adds zoom 11; 15 or more adds zoom 12 as well. For maxZoom 14 the levels are 0, 6 and 11.
     */
    public static long getTilesCount(Point northeast, Point southwest, int maxZoom, int tileMultiplicator){
        long tiles = 0;

        int currentZoom = 0;
        int lastZoom = 0;

        if(maxZoom >= 6){
            lastZoom = 6;
        }
        if(maxZoom >= 11){
            lastZoom = 11;
        }
        if(maxZoom >= 15){
            lastZoom = 15;
        }

        // only the zoom levels 0, 6, 11 and 12 up to lastZoom are counted
        while (currentZoom <= lastZoom) {

            long xStart = getXTileNumber(southwest.longitude(), currentZoom);
            long xEnd = getXTileNumber(northeast.longitude(), currentZoom);
            // Rows grow southward, so the northern edge gives the start row and the southern edge
            // the end row.
            long yStart = getYTileNumber(northeast.latitude(), currentZoom);
            long yEnd = getYTileNumber(southwest.latitude(), currentZoom);

            long maxTileNumber = (1 << currentZoom) - 1;

            if(maxTileNumber < 0){
                maxTileNumber = 0;
            }
            if(xStart < 0){
                xStart = maxTileNumber;
            }
            if(xEnd > maxTileNumber){
                xEnd = 0;
            }
            if(yStart < 0){
                yStart = maxTileNumber;
            }
            if(yEnd > maxTileNumber){
                yEnd = 0;
            }

            long count = 0;
            // A start column east of the end column means the box crosses the antimeridian, so the
            // columns from xStart to the grid edge and from 0 to xEnd are added. For example, at
            // zoom 6 (columns 0..63) with xStart 62 and xEnd 1, that is 2 + 2 = 4 columns times
            // the rows.
            if (xStart > xEnd) {
                count = (yEnd - yStart + 1) * (maxTileNumber - xStart + 1) + (yEnd - yStart + 1) * (xEnd + 1);
            } else {
                count = (xEnd - xStart + 1) * (yEnd - yStart + 1);
            }

            // Zoom 0 is always visited and yields one tile, so the total is at least
            // tileMultiplicator.
            tiles += count * tileMultiplicator;

            if(currentZoom == 0){
                currentZoom = 6;
            } else if(currentZoom == 6){
                currentZoom = 11;
            } else if(currentZoom == 11){
                currentZoom = 12;
            } else if(currentZoom == 12){
                // 100 is past any lastZoom, so the loop ends after zoom 12.
                currentZoom = 100;
            }
        }
        return tiles;
    }
}
