/*
 * Robolectric tests of the altitude screen. They start the home activity against a local weather
 * server and feed it location fixes, barometer readings and step-counter events through shadowed
 * sensors, then check the text, colours and charts the altitude fragment shows. GPS values are
 * expected as the fix altitude minus the geoid offset at that position, and barometer values as
 * the standard-atmosphere altitude for the pressure. One test runs the recording service by hand
 * from the intent the screen started. Another switches sources and the unit in the settings
 * screen, then brings the home screen back to the front to see them applied.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.location.LocationResult;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import GPSDGAltitudeCorrection.CorrectionDGLocation;
import GPSDGAltitudeCorrection.GeoidDG;

/** Job 8: the altimeter tab and the offline altimeter. */
@RunWith(RobolectricTestRunner.class)
public class AltimeterJobTest {
    HttpServer server;

    /**
     * Set only by the test that runs a trip, so stop() must null-check it.
     */
    ServiceController<AltitudeDGHistoryService> trip;

    /**
     * Stops the service and the server after every test, so no listener, timer or bound port leaks
     * into the next test; stop(0) closes the server without waiting for open exchanges.
     */
    @After
    public void stop() {
        if (trip != null)
            trip.destroy();
        if (server != null)
            server.stop(0);
    }

    static SensorManager sensors() {
        return (SensorManager) AppTestSupport.app().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Registering a shadow pressure sensor is what makes the app find a barometer; tests that skip
     * this see the "N/A" row instead.
     */
    static Sensor addBarometer() {
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors()).addSensor(barometer);
        return barometer;
    }

    /**
     * Delivers the same reading eleven times and only then runs queued main-looper work, so the
     * assertions read the value shown after a run of identical readings rather than after one.
     */
    static void pressure(Sensor barometer, float hPa) {
        for (int i = 0; i < 11; i++)
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[]{hPa}).build());
        AppTestSupport.idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the weather service itself answers for a position. */
    double serviceElevation(double lat, double lng) throws Exception {
        // Builds the same geoposition query the app sends, with the app's own API token, so the
        // expected elevation comes from the server rather than a hard-coded number.
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/locations/v1/cities/geoposition/search?apikey="
                + AppTestSupport.app().getString(R.string.ACCU_WEATHER_API_TOKEN) + "&q=" + lat + "," + lng);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("GeoPosition").getJSONObject("Elevation").getJSONObject("Metric").getDouble("Value");
        }
    }

    @Test
    public void altimeterShowsGpsOnlineAndBarometerAltitudes() throws Exception {
        server = AppTestSupport.startWeatherServer();
        Sensor barometer = addBarometer();
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectTab(main, R.id.altitude_fragment);
        View altitude = main.getSupportFragmentManager().findFragmentByTag("altitude").getView();
        assertEquals("Altitude Meter", text(main.getWindow().getDecorView(), R.id.titleTextView));

        AppTestSupport.deliverFix(main, 46.5, 8.0, 1500);
        double geoid = GeoidDG.getOffset(new CorrectionDGLocation(46.5, 8.0));
        // Guards the GPS checks below: with a zero offset, a screen that skipped the geoid
        // correction would still pass.
        assertNotEquals(0, geoid, 0.1);
        String gps = String.format(Locale.ENGLISH, "%.1f m", 1500 - geoid);
        assertEquals(gps, text(altitude, R.id.tvGPSAltitude));
        // With the GPS source on, the main reading matches the GPS row, even after the online
        // value arrives.
        assertEquals(gps, text(altitude, R.id.tvAltitude));
        assertEquals("46.500000, 8.000000", text(altitude, R.id.tvGPSLatLng));

        // The online source: the elevation the weather service gives for that position.
        AppTestSupport.idleUntil(() -> text(altitude, R.id.tvAPIAltitude).endsWith(" m"));
        assertEquals(String.format(Locale.ENGLISH, "%.1f m", serviceElevation(46.5, 8.0)), text(altitude, R.id.tvAPIAltitude));
        assertEquals("46.500000, 8.000000", text(altitude, R.id.tvAPILatLng));

        pressure(barometer, 900f);
        // 900 hPa against the standard 1013.25 hPa gives 44330 × (1 − (900/1013.25)^(1/5.255)) ≈
        // 988.6 m.
        assertEquals("988.6 m", text(altitude, R.id.tvBaroAltitude));
        // The fix carried no speed, so the speed row reads zero.
        assertEquals("0.0 m/s", text(altitude, R.id.tvSpeed));

    }

    @Test
    public void aRunningTripLightsTheSignalsAndFillsTheLiveCharts() throws Exception {
        server = AppTestSupport.startWeatherServer();
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors()).addSensor(stepCounter);
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectTab(main, R.id.altitude_fragment);
        View altitude = main.getSupportFragmentManager().findFragmentByTag("altitude").getView();
        AppTestSupport.deliverFix(main, 46.5, 8.0, 1500);
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        AppTestSupport.idle();
        // Switching on recording asks for permissions first; the trip starts only from the
        // permission callback.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
        // permission is answered as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppTestSupport.idle();
        Intent start = shadowOf(AppTestSupport.app()).getNextStartedService();
        // Robolectric records started services but does not run them, so the service is built from
        // the very intent the activity sent.
        trip = Robolectric.buildService(AltitudeDGHistoryService.class, start).create().startCommand(0, 1);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5000}).build());
        // The second count is 42 above the first, so the shown step count is the difference from
        // the first reading at trip start, not the raw counter.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5042}).build());
        Location moving = AppTestSupport.fix(46.5, 8.0, 1500);
        moving.setSpeed(5);
        // The fix goes straight to the service's own location callback, as Play services would
        // deliver it; its speed of 5 m/s should reach the speed row.
        trip.get().DGlocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(moving)));
        AppTestSupport.idleUntil(() -> text(altitude, R.id.tvStepCounter).equals("42"));
        LineChart chart = altitude.findViewById(R.id.lcHistory);
        AppTestSupport.idleUntil(() -> chart.getData() != null);
        // The first history entry is the geoid-corrected fix altitude, the same value the GPS row
        // shows.
        assertEquals(1500 - GeoidDG.getOffset(new CorrectionDGLocation(46.5, 8.0)), chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.01);
        assertEquals("5.0 m/s", text(altitude, R.id.tvSpeed));
        PorterDuffColorFilter active = new PorterDuffColorFilter(AltitudeDGFragment.colorActive, PorterDuff.Mode.SRC_ATOP);
        assertEquals(active, ((ImageView) altitude.findViewById(R.id.ivSignalStepCounter)).getColorFilter());
        assertEquals(active, ((ImageView) altitude.findViewById(R.id.ivSignalSpeedometer)).getColorFilter());
        assertEquals(View.VISIBLE, altitude.findViewById(R.id.tvMoreCharts).getVisibility());
        altitude.findViewById(R.id.tvMoreCharts).performClick();
        Intent charts = shadowOf(main).getNextStartedActivity();
        // The extra makes the charts screen plot the running trip; one fix so far means one entry.
        assertTrue(charts.getBooleanExtra("isCurrentHistory", false));
        ChartsActivity chartsActivity = AppTestSupport.follow(charts);
        assertEquals(1, ((LineChart) chartsActivity.findViewById(R.id.lcAltitude)).getData().getEntryCount());
        // The trip's own Delete ends it, as the user would.
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        AppTestSupport.idle();
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.ivDelete)).performClick();
        AppTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(AltitudeDGHistoryService.isRunning());
        // The more-charts link shows only while a trip is running.
        assertEquals(View.GONE, altitude.findViewById(R.id.tvMoreCharts).getVisibility());
    }

    /** The user comes back to the screen from one started on top of it. */
    static void resume(Activity activity) {
        // Pausing and resuming through the instrumentation runs the real lifecycle callbacks, so
        // the fragment re-reads settings that changed while another activity was on top.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        AppTestSupport.idle();
    }

    @Test
    public void settingsChooseTheSourcesAndTheUnit() throws Exception {
        server = AppTestSupport.startWeatherServer();
        Sensor barometer = addBarometer();
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectTab(main, R.id.altitude_fragment);
        View altitude = main.getSupportFragmentManager().findFragmentByTag("altitude").getView();
        AppTestSupport.deliverFix(main, 46.5, 8.0, 1500);
        AppTestSupport.idleUntil(() -> text(altitude, R.id.tvAPIAltitude).endsWith(" m"));
        pressure(barometer, 900f);
        String online = text(altitude, R.id.tvAPIAltitude);

        AppTestSupport.selectDrawerItem(main, R.id.nav_settings);
        SettingsDGActivity settings = AppTestSupport.follow(shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.gpsSwitch).performClick();
        resume(main);
        // With GPS off, its row hides and the main reading falls back to the online value.
        assertEquals(View.GONE, altitude.findViewById(R.id.llGPS).getVisibility());
        assertEquals(online, text(altitude, R.id.tvAltitude));

        settings.findViewById(R.id.locationSwitch).performClick();
        resume(main);
        // With the online source off as well, the barometer gives the main reading.
        assertEquals(View.GONE, altitude.findViewById(R.id.llAPI).getVisibility());
        assertEquals("988.6 m", text(altitude, R.id.tvAltitude));

        settings.findViewById(R.id.clAltitudeUnit).performClick();
        AppTestSupport.idle();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second entry of the unit list; the next assertions show it is feet.
        units.getListView().performItemClick(null, 1, 1);
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        resume(main);
        double baro = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 900f);
        // The same 988.6 m barometer altitude × 3.28084 gives about 3243.4 ft, and the barometer
        // row uses the unit too.
        assertEquals(String.format(Locale.ENGLISH, "%.1f ft", baro * 3.28084), text(altitude, R.id.tvAltitude));
        assertEquals(text(altitude, R.id.tvAltitude), text(altitude, R.id.tvBaroAltitude));

        settings.findViewById(R.id.barometerSwitch).performClick();
        resume(main);
        // With every source off, the main reading shows the "--" placeholder.
        assertEquals("--", text(altitude, R.id.tvAltitude));
    }

    @Test
    public void offlineAltimeterUsesItsOwnFixesWithoutTheOnlineSource() {
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectDrawerItem(main, R.id.offlineAltitude);
        OfflineDGAltitudeDGActivity offline = AppTestSupport.follow(shadowOf(main).getNextStartedActivity());
        View altitude = offline.getSupportFragmentManager().findFragmentByTag("altitude").getView();
        // The offline screen hides the online row from the start, before any fix arrives.
        assertEquals(View.GONE, altitude.findViewById(R.id.llAPI).getVisibility());
        // The fix goes to the offline activity's own callback, not the home screen's, and still
        // goes through the geoid correction.
        offline.locationCallbackDG.onLocationResult(LocationResult.create(Collections.singletonList(AppTestSupport.fix(-33.9, 18.4, 300))));
        AppTestSupport.idle();
        String gps = String.format(Locale.ENGLISH, "%.1f m", 300 - GeoidDG.getOffset(new CorrectionDGLocation(-33.9, 18.4)));
        assertEquals(gps, text(altitude, R.id.tvAltitude));
        assertEquals(gps, text(altitude, R.id.tvGPSAltitude));
    }

    @Test
    public void withoutBarometerOrNetworkTheirRowsSaySo() {
        // A null active network makes the device look offline, and no barometer was registered in
        // this test.
        shadowOf((ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectTab(main, R.id.altitude_fragment);
        View altitude = main.getSupportFragmentManager().findFragmentByTag("altitude").getView();
        AppTestSupport.deliverFix(main, 46.5, 8.0, 1500);
        assertEquals("N/A", text(altitude, R.id.tvBaroAltitude));
        assertEquals("--", text(altitude, R.id.tvAPIAltitude));
        // With neither barometer nor network, GPS is the only source left for the main reading.
        assertEquals(text(altitude, R.id.tvGPSAltitude), text(altitude, R.id.tvAltitude));
    }
}
