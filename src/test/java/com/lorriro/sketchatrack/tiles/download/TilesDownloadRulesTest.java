package com.lorriro.sketchatrack.tiles.download;

import static org.junit.Assert.assertEquals;

import com.lorriro.sketchatrack.TestApp;
import com.mapbox.geojson.Point;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the offline maps job rests on: the tile estimate of the download panel and where a
 * region's name and details come from when the list reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class TilesDownloadRulesTest {

    @Test
    public void tilesCountSamplesZoomLevelsAndWrapsTheAntimeridian() {
        Point northEast = Point.fromLngLat(1, 1);
        Point southWest = Point.fromLngLat(-1, -1);

        // below zoom 6 only the world tile; up to 14 zooms 0, 6 (2x2) and 11 (12x12); from 15 on
        // also zoom 12 (24x24); each tile counted as many times as the style needs
        assertEquals(2, TilesDownloadWorkerMapbox.getTilesCount(northEast, southWest, 5, 2));
        assertEquals(1 + 4 + 144, TilesDownloadWorkerMapbox.getTilesCount(northEast, southWest, 14, 1));
        assertEquals(2 * (1 + 4 + 144 + 576), TilesDownloadWorkerMapbox.getTilesCount(northEast, southWest, 16, 2));

        // a box across the antimeridian: at zoom 6 the last and the first column, 2 rows each
        assertEquals(1 + 4, TilesDownloadWorkerMapbox.getTilesCount(Point.fromLngLat(-179, 1), Point.fromLngLat(179, -1), 6, 1));
    }

    @Test
    public void regionNameComesFromTheDatabaseAndMissingDetailsFromTheDefaults() throws Exception {
        TestApp.onWorker(() -> {
            OfflineRegionMeta downloaded = new OfflineRegionMeta(TestApp.app(), "region-1");
            downloaded.setName("Alps");
            downloaded.setMaxZoomLevel(12);
            downloaded.setTilesCount(298);
            String metadata = downloaded.getString();
            // renamed later: the tile store keeps the metadata it got at download time
            new OfflineRegionMeta(TestApp.app(), "region-1").setName("Bernese Alps");

            OfflineRegionMeta listed = new OfflineRegionMeta(TestApp.app(), null, "region-1", metadata, 40, false);
            assertEquals("Bernese Alps", listed.getName());
            assertEquals("12", listed.getMaxZoomLevel("-"));
            assertEquals(298, listed.getTilesCount());
            assertEquals("-", listed.getCreationDate("-", null));
            assertEquals("-", listed.getMapStyle(TestApp.app(), "-"));

            // a legacy region keeps the name of its own metadata
            OfflineRegionMeta legacy = new OfflineRegionMeta(TestApp.app(), null, "region-1",
                    new JSONObject().put(OfflineRegionMeta.JSON_FIELD_REGION_NAME, "Old alps").toString(), -1, true);
            assertEquals("Old alps", legacy.getName());
            assertEquals("-", legacy.getMaxZoomLevel("-"));
            assertEquals(-1, legacy.getTilesCount());
            return null;
        });
    }
}
