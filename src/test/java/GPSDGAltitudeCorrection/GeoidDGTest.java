package GPSDGAltitudeCorrection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoidDGTest {

    /**
     * Expected values are read from /usr/share/proj/egm96_15.gtx at these 15' grid points; the 1
     * degree grid the app ships is interpolated between whole degrees, within 1 m here.
     */
    @Test
    public void offsetIsTheEgm96GeoidHeight() {
        GeoidDG.init(RuntimeEnvironment.getApplication());
        assertEquals(-32.68, GeoidDG.getOffset(new CorrectionDGLocation(40.75, -74.0)), 1.0);
        assertEquals(46.10, GeoidDG.getOffset(new CorrectionDGLocation(51.5, -0.25)), 1.0);
        assertEquals(17.16, GeoidDG.getOffset(new CorrectionDGLocation(0, 0)), 0.01);
    }
}
