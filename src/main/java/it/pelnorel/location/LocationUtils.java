/*
 * Computes the great-circle distance in metres between two latitude/longitude points, using the
 * haversine formula on a sphere of mean Earth radius.
 */
package it.pelnorel.location;

public class LocationUtils {

    private static final double EARTH_RADIUS_METRES = 6371000;

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees.
     */
    public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // c is the central angle in radians; two equal points give a = 0, and so 0 metres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (EARTH_RADIUS_METRES * c);
    }
}
