/*
 * Stand-in for the elevation web API (https://elevation-api.example/api/v1/lookup) that
 * com.lorriro.sketchatrack.altitude.AltitudeRequest calls: a local HTTPS server answering
 * GET /api/v1/lookup?locations=lat,lng|lat,lng... with {"results":[{"latitude":..,"longitude":..,
 * "elevation":..},..]} in request order. Each elevation is interpolated bilinearly in the small
 * synthetic terrain grid elevation-grid.txt shipped beside this class. Its TLS certificate is the
 * self-signed one for the host name "elevation-api.example" in elevation.p12, the same certificate
 * the app pins as R.raw.open_elevation.
 */
package localservers;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ElevationServer extends LocalServer {

    private static final char[] KEYSTORE_PASSWORD = "localonly".toCharArray();

    private final int rows;
    private final int columns;
    private final double spacing;
    private final double[][] grid;

    public ElevationServer() {
        List<String> lines = readDataLines("elevation-grid.txt");
        String[] header = lines.get(0).trim().split("\\s+");
        rows = Integer.parseInt(header[0]);
        columns = Integer.parseInt(header[1]);
        spacing = Double.parseDouble(header[2]);
        grid = new double[rows][columns];
        for (int r = 0; r < rows; r++) {
            String[] values = lines.get(r + 1).trim().split("\\s+");
            for (int c = 0; c < columns; c++) {
                grid[r][c] = Double.parseDouble(values[c]);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        runMain(new ElevationServer(), args);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected HttpServer createServer(InetSocketAddress address) throws IOException {
        HttpsServer server = HttpsServer.create(address, 0);
        try (InputStream in = ElevationServer.class.getResourceAsStream("elevation.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the server certificate", e);
        }
        return server;
    }

    @Override
    protected String answer(String path, Map<String, String> params) throws HttpError {
        if (!path.equals("/api/v1/lookup")) {
            throw new HttpError(404, "{\"error\":\"not found\"}");
        }
        String locations = params.get("locations");
        if (locations == null || locations.isEmpty()) {
            throw new HttpError(400, "{\"error\":\"'locations' is required\"}");
        }
        StringBuilder sb = new StringBuilder("{\"results\":[");
        String[] points = locations.split("\\|");
        for (int i = 0; i < points.length; i++) {
            String[] latLng = points[i].split(",");
            if (latLng.length != 2) {
                throw new HttpError(400, "{\"error\":" + quote("invalid location: " + points[i]) + "}");
            }
            double lat = parseNumber(latLng[0], "latitude");
            double lng = parseNumber(latLng[1], "longitude");
            if (i > 0) sb.append(',');
            sb.append("{\"latitude\":").append(lat).append(",\"longitude\":").append(lng)
                    .append(",\"elevation\":").append(elevationAt(lat, lng)).append('}');
        }
        return sb.append("]}").toString();
    }

    /**
     * Bilinear interpolation between the four grid points around the location; the grid repeats
     * in both directions.
     */
    private double elevationAt(double lat, double lng) {
        double y = lat / spacing;
        double x = lng / spacing;
        double fy = y - Math.floor(y);
        double fx = x - Math.floor(x);
        int r0 = Math.floorMod((long) Math.floor(y), rows);
        int c0 = Math.floorMod((long) Math.floor(x), columns);
        int r1 = (r0 + 1) % rows;
        int c1 = (c0 + 1) % columns;
        double south = grid[r0][c0] * (1 - fx) + grid[r0][c1] * fx;
        double north = grid[r1][c0] * (1 - fx) + grid[r1][c1] * fx;
        return south * (1 - fy) + north * fy;
    }
}
