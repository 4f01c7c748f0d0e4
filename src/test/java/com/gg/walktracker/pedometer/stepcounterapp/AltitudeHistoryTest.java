/*
 * Robolectric tests of the altitude history. Readings are seeded straight into TinyDGDB under one
 * key, and the recording service is built by hand from the intent a screen started, then given a
 * fix. The tests then read the stored list back and check the drawer item, the per-day listing,
 * the per-day chart screen, CSV export and the recording interval. Static fields of the service
 * (current location, active time, fix count) outlast any one service instance, so they are reset
 * before each recording and after each test. Interval checks move the service's active time by
 * pausing its timer, overwriting the time and resuming it.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import GPSDGAltitudeCorrection.CorrectionDGLocation;
import GPSDGAltitudeCorrection.GeoidDG;
import app.DataDGSavingPrefs;
import db.TinyDGDB;
import model.AltitudeHistoryDGModel;

/** Job 9: altitude history, from the drawer's old history menu. */
@RunWith(RobolectricTestRunner.class)
public class AltitudeHistoryTest {

    /**
     * The key the app keeps its altitude history list under; store() and stored() use it to seed
     * and read that list directly.
     */
    private static final String KEY = "altitudeHistoryModelArrayList";
    /**
     * Same day format as the dates in stored readings and in the chart header, so formatted days
     * compare as plain strings.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Set by startRecording; a later recording in the same test replaces it.
     */
    private ServiceController<AltitudeDGHistoryService> service;

    @After
    public void stopService() throws InterruptedException {
        if (service != null)
            service.destroy();
        // The service's timer runs off the main thread; the pause lets a tick already under way
        // finish before the static fields are cleared.
        Thread.sleep(200); // a timer tick under way ends
        // These fields are static, so without this reset the next test would start with this
        // test's fix and active time.
        AltitudeDGHistoryService.currentLocation = null;
        AltitudeDGHistoryService.currentHistoryTime = 0;
        AltitudeDGHistoryService.fixCount = 0;
    }

    @Test
    public void aTripRecordsHistoryThatTheDrawerThenOffersAndThePlayMenuRecordsMore() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar today = Calendar.getInstance();
        // Two readings from yesterday, yet the drawer offers history only once the app itself stores some.
        store(reading(day.format(yesterday.getTime()), 600, 1200), reading(day.format(yesterday.getTime()), 660, 1500));
        ActivityController<MainDGDGActivity> home = homeController();
        MainDGDGActivity main = home.get();
        MenuItem history = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.history);
        assertFalse(history.isVisible());

        // A trip from the steps tab records the altitude; back on the home screen the drawer offers it.
        main.findViewById(R.id.ivStart).performClick();
        idle();
        answerPermissions(main, true);
        startRecording(shadowOf(app()).getNextStartedService(), 46.5, 7.9, 1700);
        // The two seeded readings plus the one the new trip records make three, and the new one is
        // appended last.
        idleUntil(() -> stored().size() == 3);
        float altitude = (float) (1700 - GeoidDG.getOffset(new CorrectionDGLocation(46.5, 7.9)));
        AltitudeHistoryDGModel reading = stored().get(2);
        assertEquals(day.format(today.getTime()), reading.getDate());
        assertEquals(altitude, reading.getAltitude(), 0.01);
        Calendar now = Calendar.getInstance();
        // minuteOfDay is hours × 60 + minutes; the one-minute tolerance covers a minute boundary
        // passing between recording and the check.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), reading.getMinuteOfDay(), 1);
        // The drawer item's visibility is worked out again on resume, not the moment a reading is
        // stored.
        home.pause().resume();
        assertTrue(history.isVisible());

        AltitudeDGHistoryListingDGActivity listing = openListing(main);
        assertEquals(2, rows(listing).getChildCount());
        String value = String.format(java.util.Locale.ENGLISH, "%.2f", altitude);
        // Days are listed newest first; today has a single reading, so its max and min are equal.
        assertRow(rows(listing).getChildAt(0), today, value + " m", value + " m");
        assertRow(rows(listing).getChildAt(1), yesterday, "1500.00 m", "1200.00 m");

        // Opens the chart screen for yesterday's row, holding both seeded readings.
        rows(listing).getChildAt(1).performClick();
        AltitudeDGHistoryDGActivity chart = follow(shadowOf(listing).getNextStartedActivity());
        TextView header = chart.findViewById(R.id.tvMonth);
        assertEquals(day.format(yesterday.getTime()), header.getText().toString());
        assertEquals(2, chart.currentDateAltitudeHistoryDGModelArrayList.size());
        chart.findViewById(R.id.ivNextMonth).performClick();
        idle();
        assertEquals(day.format(today.getTime()), header.getText().toString());
        assertEquals(1, chart.currentDateAltitudeHistoryDGModelArrayList.size());
        assertEquals(altitude, chart.currentDateAltitudeHistoryDGModelArrayList.get(0).getAltitude(), 0.01);
        // The next arrow does not move past today.
        chart.findViewById(R.id.ivNextMonth).performClick(); // no days after today
        assertEquals(day.format(today.getTime()), header.getText().toString());

        // The play menu stops the recording, and starts it again after the location permission.
        Toolbar toolbar = chart.findViewById(R.id.toolbar);
        // While recording, the play menu item stops the service, clears the auto-history
        // preference and flips its title.
        toolbar.getMenu().performIdentifierAction(R.id.action_play_pause_history, 0);
        idle();
        assertEquals(AltitudeDGHistoryService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(new DataDGSavingPrefs().getBooleanPrefValue(app(), "isAutoHistoryEnabled"));
        assertEquals("Start History", toolbar.getMenu().findItem(R.id.action_play_pause_history).getTitle().toString());
        // Robolectric only records stopService, so the service is destroyed by hand before a new
        // one starts.
        service.destroy(); // as the system does on stopService
        // Starting again asks for the location permission first; the title and preference change
        // only once it is granted.
        toolbar.getMenu().performIdentifierAction(R.id.action_play_pause_history, 0);
        answerPermissions(chart, true);
        assertEquals("Stop History", toolbar.getMenu().findItem(R.id.action_play_pause_history).getTitle().toString());
        assertTrue(new DataDGSavingPrefs().getBooleanPrefValue(app(), "isAutoHistoryEnabled"));
        startRecording(shadowOf(app()).getNextStartedService(), 46.5, 7.9, 1750);
        idleUntil(() -> stored().size() == 4);
        // Stepping back a day and forward again reloads today's list, picking up the reading just
        // stored.
        chart.findViewById(R.id.ivPreviousMonth).performClick();
        chart.findViewById(R.id.ivNextMonth).performClick();
        idle();
        assertEquals(2, chart.currentDateAltitudeHistoryDGModelArrayList.size());
        // Same position, so same geoid offset: a fix 50 m higher is stored exactly 50 m higher.
        assertEquals(altitude + 50, chart.currentDateAltitudeHistoryDGModelArrayList.get(1).getAltitude(), 0.01);
    }

    @Test
    public void exportsThePickedDayAsCsv() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The 2020 reading falls on another day and must not appear in yesterday's export.
        store(reading(day.format(yesterday.getTime()), 600, 1200), reading("01-01-2020", 700, 50), reading(day.format(yesterday.getTime()), 845, 1500));
        returningUser();
        AltitudeDGHistoryDGActivity chart = follow(new Intent(app(), AltitudeDGHistoryDGActivity.class));
        Toolbar toolbar = chart.findViewById(R.id.toolbar);
        // Today has no readings: nothing to export.
        toolbar.getMenu().performIdentifierAction(R.id.action_export_csv, 0);
        answerPermissions(chart, true);
        assertEquals("No history for selected date", ShadowToast.getTextOfLatestToast());

        chart.findViewById(R.id.ivCalendar).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day.format(yesterday.getTime()), ((TextView) chart.findViewById(R.id.tvMonth)).getText().toString());
        assertEquals(2, chart.currentDateAltitudeHistoryDGModelArrayList.size());

        toolbar.getMenu().performIdentifierAction(R.id.action_export_csv, 0);
        // A denied storage permission ends in a toast and no file.
        answerPermissions(chart, false);
        assertEquals("Plz enable storage permission", ShadowToast.getTextOfLatestToast());
        toolbar.getMenu().performIdentifierAction(R.id.action_export_csv, 0);
        answerPermissions(chart, true);
        assertTrue(chart.historyCSVPath, chart.historyCSVPath.contains("Walk Tracker/History/History_"));
        // The success message is searched for anywhere in the window's view tree instead of
        // through a toast.
        assertTrue(shows(chart.getWindow().getDecorView(), "History exported!"));
        List<String> lines = java.nio.file.Files.readAllLines(new java.io.File(chart.historyCSVPath).toPath());
        assertEquals("Date,Time,Altitude (meter),Latitude,Longitude,", lines.get(0));
        // A header plus one line per reading of the chosen day: the 2020 reading is left out.
        assertEquals(3, lines.size());
        // 600 minutes becomes 10:00:00 followed by one more token, and values use two decimals for
        // altitude and seven for coordinates.
        assertTrue(lines.get(1), lines.get(1).matches(day.format(yesterday.getTime()) + ",10:00:00 \\S+,1200\\.00,46\\.5000000,7\\.9000000"));
        // The reading stored as 14:05:00 (845 minutes) is written as 02:05:00, so the export uses
        // a 12-hour clock.
        assertTrue(lines.get(2), lines.get(2).startsWith(day.format(yesterday.getTime()) + ",02:05:00 "));
    }

    @Test
    public void readingsFollowTheChosenInterval() throws Exception {
        returningUser();
        AltitudeDGHistoryDGActivity chart = follow(new Intent(app(), AltitudeDGHistoryDGActivity.class));
        Spinner interval = chart.findViewById(R.id.spAutomaticRec);
        // The second interval entry maps to a stored interval of 5.
        interval.setSelection(1);
        idle();
        assertEquals(5, new DataDGSavingPrefs().getIntPrefValue(app(), "autoHistoryInterval"));
        ((Toolbar) chart.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_play_pause_history, 0);
        answerPermissions(chart, true);
        startRecording(shadowOf(app()).getNextStartedService(), 46.5, 7.9, 900);
        // The first active second gives a reading.
        idleUntil(() -> stored().size() == 1);
        // One minute of active time later: none; five minutes: the next one.
        jumpTo(60000);
        // Waits for the timer to tick past one minute; no reading is due there with a five-minute
        // interval.
        idleUntil(() -> AltitudeDGHistoryService.currentHistoryTime > 60000);
        jumpTo(300000);
        // Checked right after the jump to five minutes, before the timer has ticked on it.
        assertEquals(1, stored().size());
        idleUntil(() -> stored().size() == 2);

        // Automatic recording switched off: the service goes on, but stores no more readings.
        chart = follow(new Intent(app(), AltitudeDGHistoryDGActivity.class));
        SwitchCompat automatic = chart.findViewById(R.id.switchAutomaticRecording);
        assertTrue(automatic.isChecked());
        automatic.performClick();
        idle();
        assertFalse(new DataDGSavingPrefs().getBooleanPrefValue(app(), "isAutoHistoryEnabled"));
        jumpTo(600000);
        // Waits until the timer has ticked past ten minutes, a reading time, to show that with
        // auto history off nothing more is stored.
        idleUntil(() -> AltitudeDGHistoryService.currentHistoryTime > 601000);
        assertEquals(2, stored().size());
    }

    @Test
    public void listingSummarisesEachDayInTheChosenUnit() {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, -3);
        Calendar second = Calendar.getInstance();
        second.add(Calendar.DATE, -2);
        store(reading(day.format(first.getTime()), 60, 12), reading(day.format(first.getTime()), 120, 30), reading(day.format(first.getTime()), 180, 8),
                reading(day.format(second.getTime()), 60, 100), reading(day.format(second.getTime()), 120, 50));
        returningUser();
        MyDGUtility.setAltitudeDGUnit(app(), "feet");
        AltitudeDGHistoryListingDGActivity listing = follow(new Intent(app(), AltitudeDGHistoryListingDGActivity.class));
        assertEquals(View.GONE, listing.findViewById(R.id.tvNotFound).getVisibility());
        assertEquals(2, rows(listing).getChildCount());
        assertRow(rows(listing).getChildAt(0), second, "328.08 ft", "164.04 ft");
        assertRow(rows(listing).getChildAt(1), first, "98.43 ft", "26.25 ft");
    }

    /** Sets the active time the service's 1 s timer counts on from, while it stands still. */
    private static void jumpTo(long activeTime) throws InterruptedException {
        AltitudeDGHistoryService.setIsPause(true);
        // Longer than one 1 s tick, so a tick already under way finishes before the time is
        // overwritten.
        Thread.sleep(1500);
        AltitudeDGHistoryService.currentHistoryTime = activeTime;
        AltitudeDGHistoryService.setIsPause(false);
    }

    private AltitudeDGHistoryListingDGActivity openListing(MainDGDGActivity main) {
        selectDrawerItem(main, R.id.history);
        return follow(shadowOf(main).getNextStartedActivity());
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        // Depth-first over child views; returns at the first match.
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static RecyclerView rows(Activity listing) {
        RecyclerView rv = listing.findViewById(R.id.rvHistory);
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // at a fixed 1080×1920 before its children are counted.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static void assertRow(View row, Calendar date, String max, String min) {
        // The row's date heading uses the long "weekday - month day, year" form in the default
        // locale.
        assertEquals(new SimpleDateFormat("EEEE - MMMM dd, yyyy").format(date.getTime()), ((TextView) row.findViewById(R.id.tvDateDay)).getText().toString());
        assertEquals("Max: " + max, ((TextView) row.findViewById(R.id.tvMaxAltitude)).getText().toString());
        assertEquals("Min: " + min, ((TextView) row.findViewById(R.id.tvMinAltitude)).getText().toString());
    }

    /** The system's answer to the screen's last permission request. */
    static void answerPermissions(Activity activity, boolean granted) {
        // Answers the most recent request only, so it must follow the action that asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Runs the service the screen started, and gives it a fix as Play services would. */
    private AltitudeDGHistoryService startRecording(Intent started, double lat, double lng, double alt) {
        assertEquals(AltitudeDGHistoryService.class.getName(), started.getComponent().getClassName());
        // Clears static state left by an earlier service, so the new one starts from no fix and
        // zero active time.
        AltitudeDGHistoryService.currentLocation = null;
        AltitudeDGHistoryService.currentHistoryTime = 0;
        service = Robolectric.buildService(AltitudeDGHistoryService.class, started).create().startCommand(0, 1);
        service.get().DGlocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(lat, lng, alt))));
        return service.get();
    }

    private static AltitudeHistoryDGModel reading(String date, int minuteOfDay, float altitude) {
        // The time string comes from minuteOfDay, e.g. 845 gives "14:05:00"; the position is
        // always 46.5, 7.9, and the one altitude fills both altitude fields.
        return new AltitudeHistoryDGModel(date, String.format("%02d:%02d:00", minuteOfDay / 60, minuteOfDay % 60), 46.5, 7.9, "GPS", "5",
                altitude, altitude, 0, minuteOfDay);
    }

    private static void store(AltitudeHistoryDGModel... readings) {
        ArrayList<AltitudeHistoryDGModel> list = new ArrayList<>();
        Collections.addAll(list, readings);
        // Replaces the whole stored list with the given readings.
        new TinyDGDB(app()).putAltitudeDGHistoryModelArrayList(KEY, list);
    }

    private static List<AltitudeHistoryDGModel> stored() {
        // Reads the list anew on each call, so polling loops see what the service has written
        // since.
        return new TinyDGDB(app()).getAltitudeDGHistoryModelArrayList(KEY, AltitudeHistoryDGModel.class);
    }
}
