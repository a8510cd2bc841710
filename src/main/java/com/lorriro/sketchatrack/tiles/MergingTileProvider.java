/*
 * Supplies map tiles to a Google Maps tile overlay by filling a URL template with the requested
 * zoom, x and y, optionally preferring a tile file saved on external storage, and re-encoding
 * whatever bitmap it obtains as a full-quality JPEG. getTile is the single entry point the map
 * calls; both constructors only store configuration, and the second also enables the local lookup
 * and names the offline subfolder. Downloading and decoding are delegated to TileUtils.
 */
package com.lorriro.sketchatrack.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MergingTileProvider implements TileProvider {
    /**
     * Local lookup stays off unless the second constructor enables it; localPath is only read when
     * building the offline file path.
     */
    private boolean tryLocal = false;
    private String localPath = null;

    private Context context;
    private String authorization;
    private String baseUrl1;
    private String baseUrl2;
    private String baseUrl3;
    private String baseUrl4;

    public MergingTileProvider(String baseUrl1, String baseUrl2, String baseUrl3, String baseUrl4,
                               Context context, String authorization) {
        this.context = context;
        this.authorization = authorization;
        this.baseUrl1 = baseUrl1;
        this.baseUrl2 = baseUrl2;
        this.baseUrl3 = baseUrl3;
        this.baseUrl4 = baseUrl4;
    }

    public MergingTileProvider(String baseUrl1, String baseUrl2, String baseUrl3, String baseUrl4,
                               boolean tryLocal, String localPath, Context context, String authorization) {
        this.context = context;
        this.authorization = authorization;
        this.baseUrl1 = baseUrl1;
        this.baseUrl2 = baseUrl2;
        this.baseUrl3 = baseUrl3;
        this.baseUrl4 = baseUrl4;
        this.tryLocal = tryLocal;
        this.localPath = localPath;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Bitmap[] images = new Bitmap[4];
        images[0] = null;
        images[1] = null;
        images[2] = null;
        images[3] = null;

        String url = baseUrl1;
        // Placeholders are replaced literally: a template ending in {z}/{x}/{y} with zoom 4, x 3
        // and y 5 becomes .../4/3/5.
        url = url.replace("{z}", zoom + "");
        url = url.replace("{x}", x + "");
        url = url.replace("{y}", y + "");

        // When enabled, the offline copy under SketchATrack/offlinetiles/<localPath>/<zoom>/<x>/<y> is tried
        // first. A missing or undecodable file falls back to the server.
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/SketchATrack/offlinetiles/" + this.localPath + "/" + zoom + "/" + x + "/" + y;
        // The exists check skips decoding a missing file; with tryLocal false, images[0] stays
        // null and the server is always asked.
        if (tryLocal && new File(localPath).exists()) {
            images[0] = TileUtils.getBitmapFromFile(localPath);
        }

        if (images[0] == null)
            images[0] = TileUtils.getBitmapFromURL(url, context, authorization);

        // tile could be loaded neither locally nor from the server
        if (images[0] == null)
            return null;

        byte[] image;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss minimal, but any alpha channel in the source bitmap is
        // dropped because JPEG has none.
        images[0].compress(Bitmap.CompressFormat.JPEG, 100, stream);
        image = stream.toByteArray();

        Tile tile = null;
        if (image != null)
            tile = new Tile(512, 512, image);

        return tile;
    }
}
