package GPSDGAltitudeCorrection;

import android.content.Context;

import com.gg.walktracker.pedometer.stepcounterapp.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Geoid heights (EGM96) on a 1 degree grid, read once from res/raw/geoid_grid (made by
 * scripts/derive-geoid-grid.py): 181 rows from latitude -90 to 90, each of 361 big-endian int16
 * centimetres from longitude -180 to 180. GPS altitudes are heights above the WGS84 ellipsoid;
 * subtracting getOffset gives the height above mean sea level.
 */
public class GeoidDG {

    private static final int ROWS_DG = 181;
    private static final int COLUMNS_DG = 361;

    private static short[] gridDG;

    /**
     * Loads the grid the first time; later calls return at once.
     */
    public static synchronized void init(Context context) {
        if (gridDG != null) {
            return;
        }
        short[] grid = new short[ROWS_DG * COLUMNS_DG];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                context.getResources().openRawResource(R.raw.geoid_grid)))) {
            for (int i = 0; i < grid.length; i++) {
                grid[i] = in.readShort();
            }
            gridDG = grid;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The geoid height in metres at the location, bilinearly interpolated between the four
     * surrounding grid points; 0 while the grid is not loaded.
     */
    public static double getOffset(CorrectionDGLocation location) {
        if (gridDG == null) {
            return 0;
        }
        double y = Math.max(-90, Math.min(90, location.latitude)) + 90;
        double x = ((location.longitude + 180) % 360 + 360) % 360;
        int row = Math.min((int) y, ROWS_DG - 2);
        int col = Math.min((int) x, COLUMNS_DG - 2);
        double fy = y - row;
        double fx = x - col;
        double south = gridDG[row * COLUMNS_DG + col] * (1 - fx) + gridDG[row * COLUMNS_DG + col + 1] * fx;
        double north = gridDG[(row + 1) * COLUMNS_DG + col] * (1 - fx) + gridDG[(row + 1) * COLUMNS_DG + col + 1] * fx;
        return (south * (1 - fy) + north * fy) / 100.0;
    }
}
