package GPSDGAltitudeCorrection;

/**
 * A position in decimal degrees (WGS84) whose geoid height GeoidDG looks up.
 */
public class CorrectionDGLocation {
    public final double latitude;
    public final double longitude;

    public CorrectionDGLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
