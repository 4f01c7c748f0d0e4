/*
 * Drives the compass tab of the home screen from start to end. A registered orientation sensor
 * feeds headings, positions arrive through the home screen's location callback, and the nested
 * Geocoder shadow supplies the address. LocationInfoJobTest reuses that shadow too, so
 * geocoderAnswers must be called before the position whose address a test expects. Headings ease
 * toward the sensor value over frames on the main looper, so tests advance looper time before they
 * read the heading text.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.DataDGSavingPrefs;

/** Job 10: the compass tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompassJobTest.DeviceGeocoder.class)
public class CompassJobTest {

    /** The device's geocoder: it answers the address set last for any position. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by every test that runs with this shadow. It is an empty list until
         * geocoderAnswers sets it, and it is returned as it is, whatever position or maxResults
         * the caller asks for.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /**
     * Replaces the answer with a single address whose first line is the given text, so any later
     * lookup from any screen returns it.
     */
    static void geocoderAnswers(String line) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        DeviceGeocoder.answer = Collections.singletonList(address);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void compassShowsHeadingCoordinatesAndAddress() {
        // The sensor is registered before the home screen starts, so the compass finds it; the
        // last test skips this step and gets the unsupported-device alert instead.
        SensorManager sensors = (SensorManager) AppTestSupport.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        geocoderAnswers("1 Station Road, Zurich");
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectTab(main, R.id.compass_fragment);
        // The fragment is found by its tag "compass", and its view holds the heading, coordinate
        // and address texts.
        View compass = main.getSupportFragmentManager().findFragmentByTag("compass").getView();
        assertEquals("Compass Meter", text(main.getWindow().getDecorView(), R.id.titleTextView));

        // Three seconds of looper time let the eased heading settle on 135, which shows as whole
        // degrees plus the nearest point, here SE.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{135, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("135° SE", text(compass, R.id.txt_north));

        // The default format shows decimal degrees as given, with all four decimals kept.
        AppTestSupport.deliverFix(main, 47.3769, 8.5417, 400);
        assertEquals("47.3769", text(compass, R.id.tvLat));
        assertEquals("8.5417", text(compass, R.id.tvLng));
        // The address is looked up after the position arrives and lands later, so the test polls
        // the looper instead of asserting at once.
        AppTestSupport.idleUntil(() -> text(compass, R.id.tvAddress).equals("1 Station Road, Zurich"));

        // Format 1 shows degrees, minutes and seconds with a hemisphere letter in place of the
        // sign. For 47.3769, 0.3769 × 60 = 22.614 gives 22 minutes, and 0.614 × 60 = 36.84 is
        // shown as 36 seconds; the minus makes it S. For 8.5417 the steps give 32.502 and 30.12,
        // so 8° 32' 30'' W.
        new DataDGSavingPrefs().setIntPrefValue(main, "gpsCoordFormat", 1);
        AppTestSupport.deliverFix(main, -47.3769, -8.5417, 400);
        assertEquals("47° 22' 36'' S", text(compass, R.id.tvLat));
        assertEquals("8° 32' 30'' W", text(compass, R.id.tvLng));
    }

    /** The heading shown one 20 ms frame into a turn from 135° to 90°. */
    static String firstFrameOfATurn(SensorManager sensors, Sensor orientation, View compass) {
        // Both calls settle at 135 first, so each starts from the same shown heading; then 90 is
        // sent and exactly one 20 ms frame runs, which captures a partly eased value.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{135, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return text(compass, R.id.txt_north);
    }

    @Test
    public void leavingAndReturningKeepsTheHeadingEasingAtOneStepAFrame() {
        SensorManager sensors = (SensorManager) AppTestSupport.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        ActivityController<MainDGDGActivity> home = AppTestSupport.homeController();
        AppTestSupport.selectTab(home.get(), R.id.compass_fragment);
        View compass = home.get().getSupportFragmentManager().findFragmentByTag("compass").getView();
        String oneStep = firstFrameOfATurn(sensors, orientation, compass);
        // Two pause and resume cycles. The assertion holds only if one 20 ms frame still moves the
        // heading by the same amount afterwards; if a resume added another stepping of the
        // animation, the two strings would differ.
        home.pause().resume();
        home.pause().resume();
        assertEquals(oneStep, firstFrameOfATurn(sensors, orientation, compass));
    }

    @Test
    public void withoutSensorOrLocationPermissionTheCompassSaysSo() {
        // No orientation sensor is registered here, so opening the tab shows the
        // unsupported-device alert.
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectTab(main, R.id.compass_fragment);
        assertEquals("Your Device Dosen't Support the compass", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        View compass = main.getSupportFragmentManager().findFragmentByTag("compass").getView();
        // The refresh icon asks for permissions with request code 300. Answering both as denied
        // through the activity's own callback makes the compass show the location toast.
        compass.findViewById(R.id.ivRefresh).performClick();
        AppTestSupport.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(300, request.requestCode);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Plz enable location permissions", ShadowToast.getTextOfLatestToast());
    }
}
