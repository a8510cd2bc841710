/*
 * Downloads a rectangular map area for offline use through the Mapbox tile store and offline
 * manager, and reports progress, completion and errors to the rest of the app. Each incoming
 * intent carries the bounds, maximum zoom, style and naming extras. downloadArea builds the region
 * metadata, starts the tile region load and, only when that succeeds, starts the style pack load.
 * Each progress callback and each successful completion goes through onStatusChanged, which maps
 * both phases onto one 0 to 100 scale, checks the cancel flag and limits how often updates are
 * sent. Progress and errors are written to the DOWNLOAD_TRACKING shared preferences and also sent
 * as two broadcasts each, one addressed to TilesDownloadReceiver and one carrying only the action.
 * A static helper estimates the slippy-map tile count of a bounding box up to a given zoom.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.Value;
import com.mapbox.common.Cancelable;
import com.mapbox.common.NetworkRestriction;
import com.mapbox.common.TileDataDomain;
import com.mapbox.common.TileRegion;
import com.mapbox.common.TileRegionCallback;
import com.mapbox.common.TileRegionError;
import com.mapbox.common.TileRegionLoadOptions;
import com.mapbox.common.TileRegionLoadProgress;
import com.mapbox.common.TileRegionLoadProgressCallback;
import com.mapbox.common.TileStore;
import com.mapbox.common.TilesetDescriptor;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.OfflineManager;
import com.mapbox.maps.StylePack;
import com.mapbox.maps.StylePackCallback;
import com.mapbox.maps.StylePackError;
import com.mapbox.maps.StylePackLoadOptions;
import com.mapbox.maps.StylePackLoadProgress;
import com.mapbox.maps.StylePackLoadProgressCallback;
import com.mapbox.maps.TilesetDescriptorOptions;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.SSLContext;

/**
 * Download state lives in instance fields that are reset at the start of each downloadArea call,
 * because an IntentService handles its intents one after another on the same instance.
 */
public class TilesDownloadServiceMapbox extends IntentService {

    /**
     * Name of the shared preferences file that holds progress, region id, the cancel flag and the
     * error state; both the service and readers of that state use this file.
     */
    public static final String DOWNLOAD_TRACKING = "DOWNLOAD_TRACKING";

    // error codes
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_LIMIT_EXCEEDED = 1;
    public static final int ERROR_CODE_OTHER = 2;

    // preference and extra keys
    public static final String PROGRESS_PERCENTAGE = "progressPercentage";
    public static final String CANCELED_DOWNLOAD = "canceledDownload";
    public static final String ERROR_DOWNLOAD = "errorDownload";
    public static final String ERROR_CODE = "errorCode";
    public static final String DOWNLOADED_TILES = "downloadedTiles";
    public static final String REGION_ID = "regionId";

    public static final int DEFAULT_MAX_ZOOM = 14;

    public static final String ACTION_TILES_DOWNLOAD_PROGRESS = "com.example.sketchatrack.ACTION_TILES_DOWNLOAD_PROGRESS";
    public static final String ACTION_TILES_DOWNLOAD_CANCELED = "com.example.sketchatrack.ACTION_TILES_DOWNLOAD_CANCELED";
    public static final String ACTION_TILES_DOWNLOAD_ERROR = "com.example.sketchatrack.ACTION_TILES_DOWNLOAD_ERROR";

    public static final int DOWNLOAD_NOTIFICATION_ID = 6032;

    /**
     * Last overall percentage on the combined scale, where the tile region covers 0 to 50 and the
     * style pack covers 50 to 100.
     */
    private float progressPercentage = 0;

    private long usedCreditsSinceLastUpdate = 0;
    /**
     * Set each time a progress broadcast is sent and used to throttle later ones to at most one
     * per SEND_PROGRESS_INTERVAL.
     */
    private long lastProgressSentTime;

    /**
     * Once onError sets a non-zero code, onStatusChanged ignores every later callback for this
     * download, so neither progress nor completion is reported after an error.
     */
    private int errorCode = ERROR_CODE_NONE;

    private final int SEND_PROGRESS_INTERVAL = 1 * 1000; // 1sec

    private ArrayList<Long> downloadIds;

    private String authorization = null;

    private static SSLContext sslContext;

    private long lastCompletedTileCount = 0;
    private long consumedFromPurchasedCredits = 0;

    private ConsumedCredits consumedCredits = new ConsumedCredits();

    /**
     * Handles returned by the two load calls; the callbacks read these fields when they run, so a
     * cancel request stops whichever phase is currently reporting.
     */
    private Cancelable tileRegionCancelable;
    private Cancelable stylePackCancelable;

    // share of the total progress assigned to the tile region download,
    // the rest is assigned to the style pack download
    private float TILE_REGION_PROGRESS_FRACTION = 0.5f;


    public TilesDownloadServiceMapbox(){
        super("TilesDownloadServiceMapbox");

    }

    public TilesDownloadServiceMapbox(String name) {
        super(name);
    }

    /**
     * Reads the area and style extras and starts the download; the method returns once the load is
     * started, and all later work happens in the load callbacks.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        Bundle bundleExtra = workIntent.getExtras();
        double north = bundleExtra.getDouble("north");
        double east = bundleExtra.getDouble("east");
        double south = bundleExtra.getDouble("south");
        double west = bundleExtra.getDouble("west");
        int maxZoom = bundleExtra.getInt("maxZoom");
        String styleUri = bundleExtra.getString("styleUri");
        String regionName = bundleExtra.getString("regionName");
        String mapStyle = bundleExtra.getString("mapStyle");
        long tilesCount = bundleExtra.getLong("tilesCount");


        // The first point takes its longitude from "east" and latitude from "north", the second
        // from "west" and "south", so they are the north-east and south-west corners.
        downloadArea(Point.fromLngLat(east, north), Point.fromLngLat(west, south),
                maxZoom, styleUri, regionName, mapStyle, tilesCount );
    }

    /**
     * The same UUID serves as the tile region id, the key of the stored metadata and the REGION_ID
     * sent with every broadcast, so all three refer to one download.
     */
    private void downloadArea(final Point northEast, final Point southWest, final int maxZoom, String styleUri,
                              String regionName, String mapStyle, long tilesCount){
        String regionId = Utils.createUUID();

        // If a setter throws, the error is only logged and the download goes on with whatever
        // metadata string the object then produces.
        OfflineRegionMeta offlineRegionMeta = new OfflineRegionMeta(this, regionId);
        try{
            offlineRegionMeta.setName(regionName);
            offlineRegionMeta.setMapStyle(mapStyle);
            offlineRegionMeta.setMaxZoomLevel(maxZoom);
            offlineRegionMeta.setCreatedNow();
            offlineRegionMeta.setTilesCount(tilesCount);

        } catch (Exception e){
            Utils.log(Utils.LOG_TAG, "Failed to encode metadata: " + e.getMessage());
        }

        // Prepare style pack download
        final StylePackLoadOptions stylePackLoadOptions = new StylePackLoadOptions.Builder()
                .metadata(new Value(offlineRegionMeta.getString()))
                .build();

        // The offline manager builds the tileset descriptor from the style URI and later loads the
        // style pack; the tile store loads the tiles.
        OfflineManager offlineManager = new OfflineManager(MapInitOptions.Companion.getDefaultResourceOptions(this));

        // Tiles are requested for every zoom from 0 to maxZoom; maxZoom is cast to byte, so it
        // must fit that type.
        TilesetDescriptorOptions tilesetDescriptorOptions = new TilesetDescriptorOptions.Builder()
                .minZoom((byte)0)
                .maxZoom((byte)maxZoom)
                .styleURI(styleUri)
                .build();
        TilesetDescriptor tilesetDescriptor = offlineManager.createTilesetDescriptor(tilesetDescriptorOptions);

        // The polygon is a closed ring that runs north-west, north-east, south-east, south-west
        // and back to north-west, with its first point repeated at the end to close it.
        TileRegionLoadOptions tileRegionLoadOptions = new TileRegionLoadOptions.Builder()
                .geometry(Polygon.fromLngLats(
                        Collections.singletonList(Arrays.asList(
                                Point.fromLngLat(southWest.longitude(), northEast.latitude()),
                                northEast,
                                Point.fromLngLat(northEast.longitude(), southWest.latitude()),
                                southWest,
                                Point.fromLngLat(southWest.longitude(), northEast.latitude())
                        ))))
                .descriptors(Arrays.asList(tilesetDescriptor))
                .acceptExpired(false)
                .networkRestriction(NetworkRestriction.NONE)
                .metadata(new Value(offlineRegionMeta.getString()))
                .build();

        // download TileRegion
        TileStore tileStore = TileStore.create();
        // The tile store needs the access token for the maps domain before loadTileRegion, or the
        // tile requests cannot be authorised.
        tileStore.setOption("mapbox-access-token",
                TileDataDomain.MAPS,
                new Value(Utils.getStringFromResource(R.string.mapbox_access_token, this)));

        // These resets must run before the load begins, because values left from an earlier intent
        // would otherwise show up in the first callbacks of this one.
        progressPercentage = 0;

        // reset error state
        errorCode = ERROR_CODE_NONE;

        // reset credits
        long downloadStartTime = System.currentTimeMillis();
        lastCompletedTileCount = 0;
        consumedFromPurchasedCredits = 0;
        consumedCredits.billingPeriodCredits = 0;
        consumedCredits.purchasedCredits = 0;

        final SharedPreferences prefs = this.getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);
        // Sends an initial 0% update and sets lastProgressSentTime, so the next throttled update
        // comes only after at least one second.
        sendProgressBroadcast(progressPercentage, regionId, false);

        tileRegionCancelable = tileStore.loadTileRegion(regionId,
                tileRegionLoadOptions, new TileRegionLoadProgressCallback() {
                    @Override
                    public void run(TileRegionLoadProgress tileRegionLoadProgress) {
                        onStatusChanged(regionId, prefs, tileRegionCancelable, true,
                                tileRegionLoadProgress.getRequiredResourceCount(),
                                tileRegionLoadProgress.getCompletedResourceCount(),
                                false, tilesCount);
                    }
                }, new TileRegionCallback() {
                    @Override
                    public void run(Expected<TileRegionError, TileRegion> expected) {
                        // On success the final tile counts are reported; the finished flag is
                        // still false here because the style pack has not been loaded yet.
                        if(expected.isValue()){
                            onStatusChanged(regionId, prefs, tileRegionCancelable, true, expected.getValue().getRequiredResourceCount(),
                                    expected.getValue().getCompletedResourceCount(), false, tilesCount);

                            // the style pack is downloaded only after the tile region has finished
                            stylePackCancelable = offlineManager.loadStylePack(
                                    styleUri,
                                    stylePackLoadOptions,
                                    // Called when the style pack download status changes
                                    new StylePackLoadProgressCallback() {
                                        @Override public void run(StylePackLoadProgress stylePackLoadProgress) {
                                            onStatusChanged(regionId, prefs, stylePackCancelable, false, stylePackLoadProgress.getRequiredResourceCount(),
                                                    stylePackLoadProgress.getCompletedResourceCount(), false, tilesCount);
                                        }
                                    },
                                    // Called when the style pack download completes
                                    new StylePackCallback() {
                                        @Override public void run(Expected<StylePackError, StylePack> expected1) {
                                            // Only this path passes isStylePackComplete as true,
                                            // and so it is the only path that leads to the 100%
                                            // completion broadcast.
                                            if(expected1.isValue()) {
                                                onStatusChanged(regionId, prefs, stylePackCancelable, false, expected1.getValue().getRequiredResourceCount(),
                                                        expected1.getValue().getCompletedResourceCount(), true, tilesCount);
                                            } else {
                                                // A style pack failure goes through the same error
                                                // handling as a failed tile region.
                                                onError(regionId, ERROR_CODE_OTHER);
                                            }
                                        }
                                    }
                            );



                        } else {
                            onError(regionId, ERROR_CODE_OTHER);
                        }

                    }
                });

    }

    /**
     * Turns one raw callback into an overall percentage, honours the cancel flag, and then sends
     * completion, a throttled progress update or an error.
     */
    private void onStatusChanged(String regionId, final SharedPreferences prefs, Cancelable cancelable, boolean isTileRegionCallback,
                             long requiredResources, long completedResources, boolean isStylePackComplete, long tilesCount){
        // don't send progress if a former error as occurred
        if(errorCode != ERROR_CODE_NONE) return;

        // The cancel request comes from the shared preferences flag and is read on every callback,
        // so another component can stop the download by setting it.
        boolean cancelAll = prefs.getBoolean(CANCELED_DOWNLOAD, false);
        Utils.log(Utils.LOG_TAG, "TilesDownloadServiceMapbox, region observer cancelAll = " + cancelAll + ", " + this );

        if(cancelAll) {
            Utils.log(Utils.LOG_TAG, "set download state: inactive");
            // Cancelling does not return early; the rest of the method still runs, but the
            // cancelAll check below suppresses the progress broadcast.
            cancelable.cancel();
        }

        float progress;

        if (requiredResources > 0) {
            // > 0 means: not an error state and a known, non-empty resource count
            float numResourcesSafe = completedResources;
            // Float division; the divisor is always positive here.
            progress = (numResourcesSafe * 100) / requiredResources;

        } else {
            progress = 0;
        }

        // Example: the tile region at 30 of 60 resources gives 50 raw, which becomes 0.5 × 50 = 25
        // overall; the style pack at 10 of 40 gives 25 raw, which becomes 50 + 0.5 × 25 = 62.5.
        if(isTileRegionCallback){
            progress = TILE_REGION_PROGRESS_FRACTION * progress;
        } else {
            progress = TILE_REGION_PROGRESS_FRACTION * 100 + (1f - TILE_REGION_PROGRESS_FRACTION) * progress;
        }

        // tile count for report
        lastCompletedTileCount = tilesCount;

        // A required count of zero still counts as progress at 0%, while a negative count without
        // completion is treated as a rejected request and reported as limit exceeded.
        if(isStylePackComplete || requiredResources >= 0){
            // check if the region is complete
            if(isStylePackComplete){
                onRegionComplete(regionId);

            // Check if the update reached the notification intervall
            } else if (System.currentTimeMillis() - lastProgressSentTime > SEND_PROGRESS_INTERVAL && !cancelAll) {
                // Updates between intervals are dropped rather than queued, so the receiver sees
                // at most one update per second, apart from the completion broadcast.
                sendProgressBroadcast(progress, regionId, false);
            }
        } else {
            // a negative resource count means the request was rejected
            onError(regionId, ERROR_CODE_LIMIT_EXCEEDED);
        }
    }

    /**
     * Completion is reported as a progress broadcast at exactly 100 with the completion flag set.
     */
    private void onRegionComplete(String regionId){
        sendProgressBroadcast(100, regionId, true);
    }

    /**
     * Records the error in the field first, so that every later onStatusChanged call returns
     * early, and then removes the partial tile region from the store.
     */
    private void onError(String regionId, int errorCode){
        this.errorCode = errorCode;

        if(errorCode != ERROR_CODE_NONE) {
            // remove download
            TileStore.create().removeTileRegion(regionId);
        }

        Utils.log(Utils.LOG_TAG, "send Error from mapbox service: " + errorCode);

        // The error code and flag are saved to preferences as well as broadcast, so a component
        // that was not listening can still read the outcome later.
        final SharedPreferences prefs = this.getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ERROR_CODE, errorCode);

        if(errorCode == ERROR_CODE_NONE) {
            editor.putBoolean(ERROR_DOWNLOAD, false);
        } else { // if an error code is set, we set the regular ERROR_DOWNLOAD state
            editor.putBoolean(ERROR_DOWNLOAD, true);
        }

        editor.apply();

        // Sent twice: explicitly to TilesDownloadReceiver, and as an action-only intent for any
        // registered receiver that listens for this action.
        Intent localIntent = new Intent(this, TilesDownloadReceiver.class);
        localIntent.setAction(ACTION_TILES_DOWNLOAD_ERROR);
        localIntent.putExtra(ERROR_CODE, errorCode);
        sendBroadcast(localIntent);

        Intent intent = new Intent();
        intent.setAction(ACTION_TILES_DOWNLOAD_ERROR);
        intent.putExtra(ERROR_CODE, errorCode);
        sendBroadcast(intent);
    }

    /**
     * Saves the current state to preferences, sends it in the same two broadcasts as onError, and
     * records the send time that the throttle uses.
     */
    private void sendProgressBroadcast(float progress, String regionId, boolean isComplete){
        final SharedPreferences prefs = this.getSharedPreferences(DOWNLOAD_TRACKING, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PROGRESS_PERCENTAGE, progress);
        // The CANCELED_DOWNLOAD key receives the completion flag, so a finished download leaves it
        // true and an ongoing one resets it to false.
        editor.putBoolean(CANCELED_DOWNLOAD, isComplete);

        editor.putString(REGION_ID, regionId);

        if(errorCode == ERROR_CODE_NONE) {
            editor.putBoolean(ERROR_DOWNLOAD, false);
        } else { // if an error code is set, we set the regular ERROR_DOWNLOAD state
            editor.putBoolean(ERROR_DOWNLOAD, true);
            editor.putInt(ERROR_CODE, errorCode);
        }

        editor.apply();

        Intent localIntent = new Intent(this, TilesDownloadReceiver.class);
        localIntent.setAction(ACTION_TILES_DOWNLOAD_PROGRESS);
        localIntent.putExtra(PROGRESS_PERCENTAGE, progress);
        localIntent.putExtra(REGION_ID, regionId);
        localIntent.putExtra(ERROR_CODE, errorCode);
        sendBroadcast(localIntent);

        Intent intent = new Intent();
        intent.setAction(ACTION_TILES_DOWNLOAD_PROGRESS);
        intent.putExtra(PROGRESS_PERCENTAGE, progress);
        intent.putExtra(REGION_ID, regionId);
        intent.putExtra(ERROR_CODE, errorCode);
        sendBroadcast(intent);

        // The timestamp is taken after sending, so the one-second interval is measured from the
        // end of the previous broadcast.
        lastProgressSentTime = System.currentTimeMillis();
    }

    /**
     * Slippy-map column of a longitude, clamped to 0 through 2^zoom − 1; at zoom 2, longitude 0
     * gives 180 / 360 × 4 = 2, and longitude 180 gives 4, which clamps to 3.
     */
    private static long getXTileNumber(final double lon, final int zoom) {
        long xtile = (long)Math.floor( (lon + 180) / 360 * (1<<zoom) ) ;
        if (xtile < 0)
            xtile=0;
        if (xtile >= (1<<zoom))
            xtile=((1<<zoom)-1);
        return(xtile);
    }

    // slippy map tile row for the given latitude
    private static long getYTileNumber(final double lat, final int zoom) {
        // Web Mercator row formula: at zoom 2 the equator gives (1 − 0) / 2 × 4 = 2; latitudes
        // beyond the projection's limit come out below 0 or above the last row and are clamped.
        long ytile = (long)Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1<<zoom) ) ;
        if (ytile < 0)
            ytile=0;
        if (ytile >= (1<<zoom))
            ytile=((1<<zoom)-1);
        return(ytile);
    }

    /**
     * Sums, over every zoom from 0 to maxZoom, the number of tiles whose columns and rows cover
     * the box; 1 << zoom is an int shift, so the arithmetic holds up to zoom 30.
     */
    public static long getTilesCount(Point northEast, Point southWest, int maxZoom){
        long result = 0;
        long totXCountForNZoom = 0;
        long totYCountForNZoom = 0;

        // Rows grow southward, so the northern latitude gives the smallest row and the southern
        // latitude the largest.
        for(int zoom=0; zoom <= maxZoom; zoom++) {
            long xMin = getXTileNumber(southWest.longitude(), zoom);
            long xMax = getXTileNumber(northEast.longitude(), zoom);
            long yMin = getYTileNumber(northEast.latitude(), zoom);
            long yMax = getYTileNumber(southWest.latitude(), zoom);

            // Index of the last column and row at this zoom; at zoom 0 it is 0, so the whole world
            // is the single tile 0.
            totXCountForNZoom = (1<<zoom) - 1;
            if (totXCountForNZoom < 0) totXCountForNZoom = 0;
            totYCountForNZoom = (1<<zoom) - 1;
            if (totYCountForNZoom < 0) totYCountForNZoom = 0;

            // These adjustments apply only to indices outside 0 through the last index; after the
            // clamping above, the indices already lie in that range.
            if (xMin < 0) xMin = totXCountForNZoom;
            if (xMax > totXCountForNZoom) xMax = 0;
            if (yMin < 0) yMin = totYCountForNZoom;
            if (yMax > totYCountForNZoom) yMax = 0;

            long xSpan, ySpan;

            if (xMin > xMax) {
                // area crosses the antimeridian
                xSpan =  totXCountForNZoom - xMin + 1 + xMax + 1;
                ySpan = yMax - yMin + 1;
                // Counts columns xMin through the last column plus columns 0 through xMax; at zoom
                // 2 with xMin 3, xMax 0 and one row, the sum is 1 + 1 = 2 tiles.
                result += (ySpan*(totXCountForNZoom - xMin + 1)) + (ySpan*(xMax + 1));
            } else {
                // Example: at zoom 1, columns 0 to 1 and rows 0 to 0 give 2 × 1 = 2 tiles added
                // for that zoom.
                xSpan = xMax - xMin + 1;
                ySpan = yMax - yMin + 1;
                result += xSpan * ySpan;
            }
        }

        return result;
        }
}
