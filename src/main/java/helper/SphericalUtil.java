package helper;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle distances on a sphere of the earth's mean radius.
 */
public class SphericalUtil {

    private static final double EARTH_DG_RADIUS = 6371009;

    /**
     * The distance in metres between the two points, by the haversine formula.
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinHalfLat * sinHalfLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfLng * sinHalfLng;
        return 2 * EARTH_DG_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
