/*
 * Tests the air-quality dialog opened from the home screen. AppTestSupport helpers start the home
 * activity, deliver a location fix and run the main looper. The first test goes through the button
 * and a local weather server, then fetches the same answer itself to compare each field. The
 * second feeds made-up answers straight to the steps fragment's handleServerResponse with request
 * type 3, checking band edges, pollutant names and the failure toast. Both tests use assertBand,
 * which derives the expected band from the number the dialog shows.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragments.StepsCounterFragment;

/** Job 16, the air-quality dialog of the steps tab. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityTest {

    /**
     * Reads the text of a TextView in the dialog by its id.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** US AQI bands: highest number, text, face, header colour. */
    static final Object[][] BANDS = {
            {50, "Good", R.drawable.ic_face_good, R.color.colorAQIGood},
            {100, "Moderate", R.drawable.ic_face_moderate, R.color.colorAQIModerate},
            {150, "Unhealthy for Sensitive Groups", R.drawable.ic_face_sensitive, R.color.colorAQISensitive},
            {200, "Unhealthy", R.drawable.ic_face_unhealthy, R.color.colorAQIUnhealthy},
            {300, "Very Unhealthy", R.drawable.ic_face_v_unhealthy, R.color.colorAQIVUnhealthy},
            {Integer.MAX_VALUE, "Hazardous", R.drawable.ic_face_hazardous, R.color.colorAQIHazardous}};

    /** Band text, face and header colour of the dialog are those of the band of its AQI number. */
    static void assertBand(MainDGDGActivity main, Dialog dialog) {
        // Scans from the last band down, so the band kept is the lowest whose upper limit is at
        // least the AQI. For 151, the limits MAX, 300 and 200 match while 150, 100 and 50 do not,
        // leaving Unhealthy.
        int aqi = Integer.parseInt(text(dialog, R.id.tvAQI));
        Object[] band = BANDS[0];
        for (int i = BANDS.length - 1; i >= 0; i--)
            if (aqi <= (int) BANDS[i][0]) band = BANDS[i];
        assertEquals(band[1], text(dialog, R.id.tvCondition));
        // The header background must carry a SRC_IN tint in the band's colour.
        assertEquals(new PorterDuffColorFilter(main.getColor((int) band[3]), PorterDuff.Mode.SRC_IN),
                dialog.findViewById(R.id.clHeader).getBackground().getColorFilter());
        ImageView logo = dialog.findViewById(R.id.ivLogo);
        // Glide keeps its request on the view; the request names the image asked for.
        assertTrue(String.valueOf(logo.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains("model=" + band[2] + ","));
    }

    static Dialog aqiDialog() {
        // Waits until the newest dialog has a tvAQI view; any other dialog does not count.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvAQI) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAqiButtonShowsTheAirAtTheCurrentFix() throws Exception {
        HttpServer server = startWeatherServer();
        try {
            MainDGDGActivity main = startHome();
            main.findViewById(R.id.ivAQI).performClick();
            idle();
            // Before any fix, the button only shows a toast and opens no dialog.
            assertEquals("Current location is not found yet!", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            deliverFix(main, 28.6139, 77.209, 216);
            main.findViewById(R.id.ivAQI).performClick();
            Dialog dialog = aqiDialog();
            JSONObject current;
            // Asks the same server the app used, through the aqi.base.url property, so the
            // expected values come from its answer rather than fixed numbers.
            try (InputStream in = new URL(System.getProperty("aqi.base.url") + "v2/nearest_city?lat=28.6139&lon=77.209&key=k").openStream()) {
                current = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getJSONObject("current");
            }
            JSONObject pollution = current.getJSONObject("pollution"), weather = current.getJSONObject("weather");
            // A difference of one point between the answer and the shown number is accepted.
            assertEquals(pollution.getInt("aqius"), Integer.parseInt(text(dialog, R.id.tvAQI)), 1);
            assertBand(main, dialog);
            // This expectation maps o3 to O₃ and every other code to PM2.5, so it holds only for
            // those two codes.
            assertEquals("Main Pollutant: " + (pollution.getString("mainus").equals("o3") ? "O₃" : "PM2.5"), text(dialog, R.id.tvMainPollutant));
            assertEquals(weather.getInt("tp") + "°C", text(dialog, R.id.tvTemp));
            assertEquals(weather.getInt("hu") + " %", text(dialog, R.id.tvHumidity));
            // The answer's ws times 3.6 is compared with the shown km/h figure, within 0.1.
            assertEquals(weather.getDouble("ws") * 3.6, Double.parseDouble(text(dialog, R.id.tvWindSpeed).replace(" km/h", "")), 0.1);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bandsAtTheirEdgesAndAFailedAnswer() throws Exception {
        MainDGDGActivity main = startHome();
        StepsCounterFragment steps = (StepsCounterFragment) main.getSupportFragmentManager().findFragmentByTag("stepsCounterFragment");
        // org.json accepts single quotes; the two %s slots take the AQI and the pollutant code.
        String answer = "{'status':'success','data':{'current':{'pollution':{'aqius':%s,'mainus':'%s'},"
                + "'weather':{'tp':20,'pr':1010,'hu':50,'ws':5,'wd':90,'ic':'01d'}}}}";
        // Each case lists the AQI, the pollutant code and the expected name. The AQIs sit on both
        // sides of each band edge, and the unknown code xx is expected to show as PM2.5.
        String[][] cases = {{"50", "p1", "PM10"}, {"51", "n2", "NO₂"}, {"150", "o3", "O₃"}, {"151", "s2", "SO₂"},
                {"200", "co", "CO"}, {"201", "p2", "PM2.5"}, {"300", "p2", "PM2.5"}, {"301", "xx", "PM2.5"}};
        for (String[] c : cases) {
            steps.handleServerResponse(3, new JSONObject(String.format(answer, c[0], c[1])));
            Dialog dialog = aqiDialog();
            assertEquals(c[0], text(dialog, R.id.tvAQI));
            assertBand(main, dialog);
            assertEquals("Main Pollutant: " + c[2], text(dialog, R.id.tvMainPollutant));
            // ws is 5 in every case, and 5 × 3.6 = 18, shown with two decimals.
            assertEquals("18.00 km/h", text(dialog, R.id.tvWindSpeed));
            // Closed before the next case opens its own dialog.
            dialog.dismiss();
        }
        // An answer whose status is not success gives only the toast checked below.
        steps.handleServerResponse(3, new JSONObject("{'status':'fail','data':{'message':'city_not_found'}}"));
        assertEquals("Data not found for current location!", ShadowToast.getTextOfLatestToast());
    }
}
