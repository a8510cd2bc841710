/*
 * Stand-in for the Mapbox Map Matching API v5 (https://api.mapbox.com/matching/v5/...) that
 * com.lorriro.sketchatrack.mapmatching.MapMatchingManager calls through mapbox-sdk-services'
 * MapboxMapMatching: a local HTTP server answering GET /matching/v5/{user}/{profile}/{lng,lat;...}
 * (and the form POST the client uses for long URLs) with a matching JSON. There is no road network
 * here: every coordinate is matched to itself, the geometry follows the given coordinates, the legs
 * run between the requested waypoints, and each leg is split into steps wherever the direction
 * changes by TURN_ANGLE degrees or more. Distances come from the great-circle length of the
 * geometry, durations from a fixed speed per profile, and each step's maneuver (type, modifier,
 * bearings, English instruction) and banner instructions (describing the next maneuver) from the
 * angle between the bearings before and after the turn. Roads have no names; driving side is right.
 */
package localservers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapMatchingServer extends LocalServer {

    private static final double EARTH_RADIUS = 6371008.8;
    private static final double TURN_ANGLE = 30;
    private static final int MAX_COORDINATES = 100;
    private static final String[] CARDINALS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    public static void main(String[] args) throws IOException {
        runMain(new MapMatchingServer(), args);
    }

    @Override
    protected String answer(String path, Map<String, String> params) throws HttpError {
        String[] parts = path.split("/");
        if (parts.length < 5 || !parts[1].equals("matching") || !parts[2].equals("v5")) {
            throw new HttpError(404, "{\"message\":\"Not Found\"}");
        }
        if (params.getOrDefault("access_token", "").isEmpty()) {
            throw new HttpError(401, "{\"message\":\"Not Authorized - No Token\"}");
        }
        String profile = parts[4];
        double speed = profile.startsWith("driving") ? 13.9 : profile.equals("cycling") ? 4.2 : profile.equals("walking") ? 1.4 : 0;
        if (speed == 0) throw invalid("Profile not found: " + profile);

        String coordinates = parts.length > 5 ? parts[5] : params.getOrDefault("coordinates", "");
        List<double[]> points = new ArrayList<>();
        for (String lngLat : coordinates.split(";")) {
            String[] xy = lngLat.split(",");
            if (xy.length != 2) throw invalid("Coordinate is invalid: " + lngLat);
            points.add(new double[]{parseNumber(xy[0], "longitude"), parseNumber(xy[1], "latitude")});
        }
        if (points.size() < 2) throw invalid("At least two coordinates are required");
        if (points.size() > MAX_COORDINATES) throw invalid("Too many coordinates; maximum number of coordinates is " + MAX_COORDINATES);
        if (params.containsKey("radiuses") && params.get("radiuses").split(";", -1).length != points.size()) {
            throw invalid("Number of radiuses does not match number of coordinates");
        }
        String geometries = params.getOrDefault("geometries", "polyline");
        if (!geometries.equals("polyline") && !geometries.equals("polyline6")) throw invalid("Unsupported geometries: " + geometries);
        int precision = geometries.equals("polyline6") ? 6 : 5;
        boolean steps = "true".equals(params.get("steps"));
        boolean banners = "true".equals(params.get("banner_instructions"));
        String mode = profile.startsWith("driving") ? "driving" : profile;

        List<Integer> waypoints = new ArrayList<>();
        if (params.containsKey("waypoints")) {
            for (String w : params.get("waypoints").split(";")) waypoints.add((int) parseNumber(w, "waypoint"));
        } else {
            for (int i = 0; i < points.size(); i++) waypoints.add(i);
        }
        if (waypoints.size() < 2 || waypoints.get(0) != 0 || waypoints.get(waypoints.size() - 1) != points.size() - 1) {
            throw invalid("First and last coordinates must be specified as waypoints");
        }

        StringBuilder legs = new StringBuilder();
        double distance = 0;
        for (int w = 0; w + 1 < waypoints.size(); w++) {
            int from = waypoints.get(w);
            int to = waypoints.get(w + 1);
            if (to <= from) throw invalid("Waypoints must be in increasing order");
            double legDistance = length(points, from, to);
            distance += legDistance;
            if (w > 0) legs.append(',');
            legs.append("{\"distance\":").append(round(legDistance))
                    .append(",\"duration\":").append(round(legDistance / speed))
                    .append(",\"weight\":").append(round(legDistance / speed))
                    .append(",\"summary\":\"\",\"steps\":[");
            if (steps) appendSteps(legs, points, from, to, speed, mode, precision, banners);
            legs.append("]}");
        }

        StringBuilder sb = new StringBuilder("{\"code\":\"Ok\",\"matchings\":[{\"confidence\":1.0")
                .append(",\"geometry\":").append(quote(encode(points, 0, points.size() - 1, precision)))
                .append(",\"legs\":[").append(legs).append(']')
                .append(",\"distance\":").append(round(distance))
                .append(",\"duration\":").append(round(distance / speed))
                .append(",\"weight\":").append(round(distance / speed))
                .append(",\"weight_name\":\"routability\"}],\"tracepoints\":[");
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"matchings_index\":0,\"alternatives_count\":0,");
            if (waypoints.contains(i)) sb.append("\"waypoint_index\":").append(waypoints.indexOf(i)).append(',');
            sb.append("\"name\":\"\",\"location\":").append(location(points.get(i))).append('}');
        }
        return sb.append("]}").toString();
    }

    /**
     * Steps of the leg from..to: a depart step, a turn step at each vertex where the direction
     * changes by TURN_ANGLE or more, and an arrive step. Each step's banner announces the next
     * maneuver over the whole length of the step.
     */
    private void appendSteps(StringBuilder sb, List<double[]> points, int from, int to, double speed, String mode, int precision, boolean banners) {
        List<Integer> maneuvers = new ArrayList<>();
        maneuvers.add(from);
        for (int i = from + 1; i < to; i++) {
            double in = bearingInto(points, from, i);
            double out = bearingOutOf(points, i, to);
            if (length(points, i - 1, i) > 0 && !Double.isNaN(in) && !Double.isNaN(out) && Math.abs(turnAngle(in, out)) >= TURN_ANGLE) {
                maneuvers.add(i);
            }
        }
        maneuvers.add(to);

        for (int k = 0; k < maneuvers.size(); k++) {
            int at = maneuvers.get(k);
            int end = k + 1 < maneuvers.size() ? maneuvers.get(k + 1) : at;
            double stepDistance = length(points, at, end);
            if (k > 0) sb.append(',');
            sb.append("{\"distance\":").append(round(stepDistance))
                    .append(",\"duration\":").append(round(stepDistance / speed))
                    .append(",\"weight\":").append(round(stepDistance / speed))
                    .append(",\"geometry\":").append(quote(end > at ? encode(points, at, end, precision) : encode(List.of(points.get(at), points.get(at)), 0, 1, precision)))
                    .append(",\"name\":\"\",\"mode\":").append(quote(mode))
                    .append(",\"driving_side\":\"right\",\"maneuver\":").append(maneuver(points, maneuvers, k, from, to))
                    .append(",\"bannerInstructions\":[");
            if (banners && k + 1 < maneuvers.size()) {
                String[] next = describe(points, maneuvers, k + 1, from, to);
                sb.append("{\"distanceAlongGeometry\":").append(round(stepDistance))
                        .append(",\"primary\":{\"text\":").append(quote(next[2]))
                        .append(",\"components\":[{\"text\":").append(quote(next[2])).append(",\"type\":\"text\"}]")
                        .append(",\"type\":").append(quote(next[0]));
                if (next[1] != null) sb.append(",\"modifier\":").append(quote(next[1]));
                sb.append("},\"secondary\":null,\"sub\":null}");
            }
            sb.append("]}");
        }
    }

    private String maneuver(List<double[]> points, List<Integer> maneuvers, int k, int from, int to) {
        int at = maneuvers.get(k);
        String[] d = describe(points, maneuvers, k, from, to);
        double before = k == 0 ? 0 : bearingInto(points, from, at);
        double after = k + 1 == maneuvers.size() ? 0 : bearingOutOf(points, at, to);
        StringBuilder sb = new StringBuilder("{\"location\":").append(location(points.get(at)))
                .append(",\"bearing_before\":").append(Math.round(Double.isNaN(before) ? 0 : before))
                .append(",\"bearing_after\":").append(Math.round(Double.isNaN(after) ? 0 : after))
                .append(",\"type\":").append(quote(d[0]));
        if (d[1] != null) sb.append(",\"modifier\":").append(quote(d[1]));
        return sb.append(",\"instruction\":").append(quote(d[2])).append('}').toString();
    }

    /**
     * Type, modifier (or null) and instruction of maneuver k.
     */
    private String[] describe(List<double[]> points, List<Integer> maneuvers, int k, int from, int to) {
        int at = maneuvers.get(k);
        if (k + 1 == maneuvers.size()) {
            return new String[]{"arrive", null, "You have arrived at your destination"};
        }
        double out = bearingOutOf(points, at, to);
        if (k == 0) {
            String heading = Double.isNaN(out) ? "" : " " + CARDINALS[(int) Math.round(out / 45) % 8];
            return new String[]{"depart", null, "Head" + heading};
        }
        double angle = turnAngle(bearingInto(points, from, at), out);
        String side = angle > 0 ? "right" : "left";
        double a = Math.abs(angle);
        if (a < 60) return new String[]{"turn", "slight " + side, "Bear " + side};
        if (a < 120) return new String[]{"turn", side, "Turn " + side};
        if (a < 165) return new String[]{"turn", "sharp " + side, "Turn sharp " + side};
        return new String[]{"turn", "uturn", "Make a U-turn"};
    }

    private static InvalidInput invalid(String message) {
        return new InvalidInput(message);
    }

    private static class InvalidInput extends HttpError {
        InvalidInput(String message) {
            super(422, "{\"code\":\"InvalidInput\",\"message\":" + quote(message) + "}");
        }
    }

    /**
     * Bearing of the last segment of non-zero length that ends at or before index i (not before
     * from); NaN if none.
     */
    private static double bearingInto(List<double[]> points, int from, int i) {
        for (int j = i; j > from; j--) {
            if (length(points, j - 1, j) > 0) return bearing(points.get(j - 1), points.get(j));
        }
        return Double.NaN;
    }

    /**
     * Bearing of the first segment of non-zero length that starts at or after index i (not after
     * to); NaN if none.
     */
    private static double bearingOutOf(List<double[]> points, int i, int to) {
        for (int j = i; j < to; j++) {
            if (length(points, j, j + 1) > 0) return bearing(points.get(j), points.get(j + 1));
        }
        return Double.NaN;
    }

    /**
     * Change of direction from bearing in to bearing out, in (-180, 180]; positive is to the right.
     */
    private static double turnAngle(double in, double out) {
        double angle = (out - in) % 360;
        if (angle > 180) angle -= 360;
        if (angle <= -180) angle += 360;
        return angle;
    }

    private static double bearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double dLng = Math.toRadians(b[0] - a[0]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * Great-circle length in meters of the line through points from..to.
     */
    private static double length(List<double[]> points, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            double[] a = points.get(i);
            double[] b = points.get(i + 1);
            double dLat = Math.toRadians(b[1] - a[1]);
            double dLng = Math.toRadians(b[0] - a[0]);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            sum += 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
        }
        return sum;
    }

    private static String location(double[] p) {
        return "[" + p[0] + "," + p[1] + "]";
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * Encoded polyline (Google's algorithm) of points from..to with the given precision.
     */
    private static String encode(List<double[]> points, int from, int to, int precision) {
        double factor = Math.pow(10, precision);
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = from; i <= to; i++) {
            long lat = Math.round(points.get(i)[1] * factor);
            long lng = Math.round(points.get(i)[0] * factor);
            encodeValue(sb, lat - lastLat);
            encodeValue(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long value) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            sb.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        sb.append((char) (value + 63));
    }
}
