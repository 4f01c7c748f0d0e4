/*
 * Robolectric tests that start the app from its launcher, open Settings from the drawer, and work
 * its dialogs. They check the stored preferences, what Settings shows on a later visit, and how
 * the units look on the weather and steps screens, along with the torch icon and the SOS text
 * message. home() and openSettings() follow the intents the app itself fires, choose() and type()
 * fill in dialogs, and find() reaches views inside dialogs that have no known id. Settings must be
 * finished, and home paused and resumed, before the unit checks on home are read.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import app.DataDGSavingPrefs;
import fragments.WeatherDGFragment;

/** Job 17, Settings and its units on other screens; job 18, SOS and the torch on the steps tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The home screen from the launcher, as AppTestSupport.launch() reaches it, with its lifecycle at hand. */
    static ActivityController<MainDGDGActivity> home() {
        returningUser();
        Activity launcher = follow(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // The main activity is built from the intent the launcher activity started, so it gets the
        // same extras, and setup() takes it through create, start and resume. The controller is
        // returned rather than the activity so a test can later pause and resume it.
        ActivityController<MainDGDGActivity> home = Robolectric.buildActivity(MainDGDGActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        idle();
        return home;
    }

    static SettingsDGActivity openSettings(MainDGDGActivity main) {
        selectDrawerItem(main, R.id.nav_settings);
        idle();
        // Settings is reached through the intent the drawer click fires, and its target is
        // asserted before follow(), so a wrong target fails here with a clear message.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsDGActivity.class.getName(), intent.getComponent().getClassName());
        return follow(intent);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, counting the starting
     * view itself, or null if the subtree holds none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps a settings row, picks an entry of its single-choice dialog and presses OK (or CANCEL). */
    static void choose(Activity settings, int row, int which, boolean ok) {
        settings.findViewById(row).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position which with id which and a null view, selecting the zero-based entry in
        // the dialog's single-choice list.
        dialog.getListView().performItemClick(null, which, which);
        // With ok false the dialog is cancelled, so the row's stored value and label must stay as
        // they were.
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Taps an SOS row, types the text and saves it. */
    static void type(Activity settings, int row, String value) {
        settings.findViewById(row).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String stepsText(MainDGDGActivity main, int id) {
        // The steps fragment is looked up by its tag, so the value is read even when another tab
        // is showing.
        return ((TextView) main.getSupportFragmentManager().findFragmentByTag("stepsCounterFragment").getView().findViewById(id)).getText().toString();
    }

    @Test
    public void unitsChangedInSettingsShowOnTheWeatherTabAndTheStepsDashboard() throws Exception {
        // Weather comes from a local server, which is stopped in finally so it is released even
        // when an assert fails.
        HttpServer server = startWeatherServer();
        try {
            WeatherTest.storeCities("Paris", "48.8566,2.3522");
            ActivityController<MainDGDGActivity> home = home();
            MainDGDGActivity main = home.get();
            assertEquals("0.00 m/s", stepsText(main, R.id.tvSpeed));
            assertEquals("0.00 m", stepsText(main, R.id.tvDistance));
            WeatherDGFragment weather = WeatherTest.weatherTab(main);
            WeatherTest.shows(weather, "Paris, ZZ");
            // The expected labels come from the fragment's own value, not a fixed one; the int
            // cast truncates, so 20.5 shows "20°C" and later 20.5*9/5+32 = 68.9 shows "68°F".
            double celsius = Double.parseDouble(weather.currentDGTemperature);
            assertEquals((int) celsius + "°C", weather.tvDGTemperature.getText().toString());

            SettingsDGActivity settings = openSettings(main);
            // Entry 1 of each list; per the asserts below it gives °F, km/h and km.
            choose(settings, R.id.clTempUnit, 1, true);
            choose(settings, R.id.clSpeedUnit, 1, true);
            choose(settings, R.id.clDistanceUnit, 1, true);
            assertEquals("Fahrenheit (°F)", text(settings, R.id.tvTempUnit));
            settings.finish();
            // Home goes through pause and resume, as when coming back from Settings, before any of
            // the new unit labels are checked.
            home.pause().resume();
            idle();
            assertEquals((int) (celsius * 9 / 5 + 32) + "°F", weather.tvDGTemperature.getText().toString());
            selectDrawerItem(main, R.id.step_counter_fragment);
            assertEquals("0.00 km/h", stepsText(main, R.id.tvSpeed));
            assertEquals("0.00 km", stepsText(main, R.id.tvDistance));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void everyRowSwitchSosEntryAndLabelColourIsSavedAndShownOnTheNextVisit() {
        MainDGDGActivity main = startHome();
        SettingsDGActivity settings = openSettings(main);
        assertEquals("Not set yet", text(settings, R.id.tvSOSNumber));
        // Entry 3 is picked but cancelled, so the label stays "mb" and the stored index stays 0.
        choose(settings, R.id.clPressureUnit, 3, false);
        assertEquals("mb", text(settings, R.id.tvPressureUnit));
        assertEquals(0, new DataDGSavingPrefs().getIntPrefValue(app(), "pressureUnit"));

        // Each row is {tappable row, label view, entry index to pick, entries array}; on the next
        // visit the label must equal entries[index].
        int[][] rows = {{R.id.clAltitudeUnit, R.id.tvAltitudeUnit, 2, R.array.altitudeUnits}, {R.id.clSpeedUnit, R.id.tvSpeedUnit, 2, R.array.speedUnits},
                {R.id.clDistanceUnit, R.id.tvDistanceUnit, 2, R.array.distanceUnits}, {R.id.clTempUnit, R.id.tvTempUnit, 2, R.array.tempUnits},
                {R.id.clPressureUnit, R.id.tvPressureUnit, 3, R.array.pressureUnits}, {R.id.clWindUnit, R.id.tvWindUnit, 3, R.array.windSpeedUnits},
                {R.id.clVisibilityUnit, R.id.tvVisibilityUnit, 3, R.array.visibilityUnits}, {R.id.clGPSCoordFormat, R.id.tvGPSCoordFormat, 1, R.array.gpsCoordinateFormats},
                {R.id.clTimeFormat, R.id.tvTimeFormat, 1, R.array.timeFormats}, {R.id.clLabelSize, R.id.tvLabelSize, 2, R.array.photoLabelSize}};
        // Keys line up with rows by index; altitude is kept as a string in the "main" file, not as
        // an int, so its slot is null and the check loop starts at 1. For example rows[4] picks 3,
        // so "pressureUnit" must hold 3.
        String[] keys = {null, "speedUnit", "distanceUnit", "tempUnit", "pressureUnit", "windSpeedUnit", "visibilityUnit", "gpsCoordFormat", "timeFormat", "photoLabelSize"};
        for (int[] row : rows)
            choose(settings, row[0], row[2], true);
        // Each switch is clicked once, so each should end up off.
        int[] switches = {R.id.gpsSwitch, R.id.locationSwitch, R.id.barometerSwitch};
        for (int id : switches)
            settings.findViewById(id).performClick();
        type(settings, R.id.clSOSNumber, "112");
        type(settings, R.id.clSOSMessage, "At the trail head");
        settings.findViewById(R.id.clLabelColor).performClick();
        idle();
        // Clicks the third swatch of the colour grid, which should store index 2 and paint the
        // label with photoLabelColors[2].
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridLayout.class).getChildAt(2).performClick();
        idle();

        SharedPreferences mainPrefs = app().getSharedPreferences("main", Context.MODE_PRIVATE);
        // Entry 2 of the altitude list is stored as "mile".
        assertEquals("mile", mainPrefs.getString("altitude", ""));
        for (int i = 1; i < keys.length; i++)
            assertEquals(keys[i], rows[i][2], new DataDGSavingPrefs().getIntPrefValue(app(), keys[i]));
        // A default of true means a key that was never written also fails this check.
        assertFalse(mainPrefs.getBoolean("gps", true) || mainPrefs.getBoolean("location", true) || mainPrefs.getBoolean("barometer", true));
        assertEquals(2, new DataDGSavingPrefs().getIntPrefValue(app(), "photoLabelColor"));

        // The next visit (for a free user it comes through an interstitial, which never fills here).
        settings.finish();
        // Settings is opened fresh, so the asserts below check what it reads back from storage,
        // not what the earlier screen still held.
        settings = openSettings(main);
        for (int[] row : rows)
            assertEquals(app().getResources().getStringArray(row[3])[row[2]], text(settings, row[1]));
        for (int id : switches)
            assertFalse(((CompoundButton) settings.findViewById(id)).isChecked());
        assertEquals("112", text(settings, R.id.tvSOSNumber));
        assertEquals("At the trail head", text(settings, R.id.tvSOSMessage));
        // The colour is checked on the label's GradientDrawable background, against the same index
        // taken from the colours array.
        assertEquals(app().getResources().getIntArray(R.array.photoLabelColors)[2],
                ((GradientDrawable) settings.findViewById(R.id.tvLabelColor).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void sosTextsTheSavedNumberAndTheTorchIconFollowsTheTorch() {
        MainDGDGActivity main = startHome();
        ImageView torch = main.findViewById(R.id.ivFlash);
        // No camera is registered yet, so this click leaves the icon showing off.
        torch.performClick();
        assertEquals(R.drawable.ic_torch_off_main, shadowOf(torch.getDrawable()).getCreatedFromResId());

        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" with a flash, so from here on each click toggles its torch mode and
        // switches the icon.
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", withFlash);
        torch.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_torch_on_main, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_torch_off_main, shadowOf(torch.getDrawable()).getCreatedFromResId());

        SettingsDGActivity settings = openSettings(main);
        type(settings, R.id.clSOSNumber, "+44 7700 900123");
        type(settings, R.id.clSOSMessage, "Need help");
        settings.finish();
        // The SOS button sends an SMS intent built from the saved entries: the number goes into
        // the smsto URI unchanged, with its plus sign and spaces, and the message goes in the
        // sms_body extra.
        main.findViewById(R.id.ivSOS).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+44 7700 900123", sms.getData().toString());
        assertEquals("Need help", sms.getStringExtra("sms_body"));
    }
}
