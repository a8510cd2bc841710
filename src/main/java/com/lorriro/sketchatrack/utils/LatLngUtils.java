package com.lorriro.sketchatrack.utils;

import com.mapbox.geojson.BoundingBox;

public class LatLngUtils {

    /**
     * Calculates the longitude compatible to another longitude, just adds or subs 360
     * @param longitude the longitude to adjust
     * @param adjustTo the longitude to adjust to
     * @return the adjusted longitude
     */
    public static double getAntiMeridianCrossingAdjustedLongitude(double longitude, double adjustTo) {
        // Shifts by whole turns until the value is within 180 of adjustTo. Example: longitude -170
        // with adjustTo 170 gives 190. A difference of exactly 180 is left as is.
        if (adjustTo > longitude) {
            while (Math.abs(adjustTo - longitude) > 180) {
                longitude += 360;
            }
        } else {
            while (Math.abs(longitude - adjustTo) > 180) {
                longitude -= 360;
            }
        }
        return longitude;
    }

    public static boolean doBBoxOverlap(BoundingBox boxA, BoundingBox boxB)
    {
        // Touching edges count as overlap, because the comparisons use >=.
        return boxA.east() >= boxB.west() && boxB.east() >= boxA.west() && boxA.north() >= boxB.south() && boxB.north() >= boxA.south();
    }

    /**
     *
     * @param boxA: BoundingBox
     * @param westB west edge of boxB
     * @param southB south edge of boxB
     * @param eastB east edge of boxB
     * @param northB north edge of boxB
     * @return true if boxA overlapping with boxB
     */
    public static boolean doBBoxOverlap(BoundingBox boxA, double westB, double southB, double eastB, double northB)
    {
        return boxA.east() >= westB && eastB >= boxA.west() && boxA.north() >= southB && northB >= boxA.south();
    }

    /**
     * Example: 190 gives -170, and -540 gives -180. Exactly -180 and 180 are kept.
     */
    public static double toOneEightyRange(double longitude){
        if(longitude < -180){
            while(longitude < -180){
                longitude += 360;
            }
        }else if(longitude > 180){
            while(longitude > 180){
                longitude -= 360;
            }
        }
        return longitude;
    }
}
