package helper;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class SphericalUtilTest {

    @Test
    public void distanceIsTheGreatCircleDistanceInMetres() {
        // One degree of a meridian is 6371009 * pi / 180 m.
        assertEquals(111195.08, SphericalUtil.computeDistanceBetween(new LatLng(0, 0), new LatLng(1, 0)), 0.01);
        // Paris to London.
        assertEquals(343556.5, SphericalUtil.computeDistanceBetween(new LatLng(48.8566, 2.3522), new LatLng(51.5074, -0.1278)), 0.1);
    }
}
