/*
 * Records trips through AltitudeDGHistoryService and checks the steps dashboard, the trip history
 * list and the detail, photo, chart, map and CSV export screens. setUp clears the database
 * singleton and the service's static trip state, and tearDown destroys any service still held. A
 * trip starts from the steps tab's start button; startTrip grants the requested permissions and
 * builds the service from the intent the activity started. Steps arrive as cumulative counter
 * events through the shadow SensorManager, fixes go straight into the service's location callback,
 * and awaitNode moves the service's trip clock so its timer records a node.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import GPSDGAltitudeCorrection.CorrectionDGLocation;
import GPSDGAltitudeCorrection.GeoidDG;
import app.DataDGSavingPrefs;
import fragments.StepsCounterFragment;
import room.GalleryViewDGPagerActivity;
import room.HistoryDatabase;
import room.HistoryDetailActivity;
import room.HistoryDetailModal;
import room.HistoryListingDAO;
import room.HistoryModal;
import room.HistoryPhotosActivity;
import room.HistoryWithDetails;
import room.ViewModal;

/** Jobs 4-6: recording a trip, the steps dashboard and the trip history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TripJobsTest {

    /**
     * Fetched in setUp; homeWithSensor adds the test's sensor to it.
     */
    private SensorManager sensors;
    /**
     * The step counter looked up after the test's sensor is added; step() sends its events to it.
     */
    private Sensor stepSensor;
    /**
     * Kept so tearDown can destroy a running service; a test that destroys it itself sets it to
     * null so it is not destroyed twice.
     */
    private ServiceController<AltitudeDGHistoryService> service;

    @Before
    public void setUp() throws Exception {
        // The app keeps one database for the process; each test is a fresh install with its own.
        Field database = HistoryDatabase.class.getDeclaredField("historyDGDatabase");
        database.setAccessible(true);
        // A static field, so the receiver passed is null.
        database.set(null, null);
        noTrip();
        sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Play services' maps would install the marker icon factory; the detail screen makes icons.
        BitmapDescriptorFactory.zza((zzk) Proxy.newProxyInstance(zzk.class.getClassLoader(), new Class[]{zzk.class},
                (proxy, method, args) -> ObjectWrapper.wrap(args == null ? method.getName() : args[0])));
    }

    @After
    public void tearDown() {
        // Null when no trip was started or the test already destroyed the service.
        if (service != null)
            service.destroy();
    }

    /** The trip state lives in the service's statics, which outlive a test in this process. */
    private static void noTrip() {
        // Every counter, speed, distance and altitude goes back to zero, both flags to false, the
        // exercise type to empty and the location to null, so each test starts with no trip.
        AltitudeDGHistoryService.steps = AltitudeDGHistoryService.stepsFromBoot = AltitudeDGHistoryService.totalSkipped = 0;
        AltitudeDGHistoryService.onPauseSteps = AltitudeDGHistoryService.skippedStepsDueToCurrentPause = 0;
        AltitudeDGHistoryService.currentHistoryTime = AltitudeDGHistoryService.fixCount = 0;
        AltitudeDGHistoryService.tripDistance = AltitudeDGHistoryService.averageSpeed = AltitudeDGHistoryService.maxAltitude = 0;
        AltitudeDGHistoryService.currentSpeed = AltitudeDGHistoryService.maxSpeed = 0;
        AltitudeDGHistoryService.isRunning = AltitudeDGHistoryService.isPause = false;
        AltitudeDGHistoryService.exerciseType = "";
        AltitudeDGHistoryService.currentLocation = null;
    }

    // ---- job 4: trip recording --------------------------------------------------------------

    @Test
    public void tripRecordedPausedAndSavedOpensItsDetail() {
        MainDGDGActivity main = homeWithSensor(Sensor.TYPE_STEP_COUNTER);
        // The exercise type button opens a sheet; choosing running is what makes the saved type
        // "Running".
        main.findViewById(R.id.ivExerciseType).performClick();
        sheetClick(R.id.ivRunning);
        // Three permissions are asked when a step counter exists.
        AltitudeDGHistoryService svc = startTrip(main, 3);

        // The first counter reading is the baseline, so 5000 then 5020 count 20 steps.
        step(5000);
        step(5020);
        fixTo(svc, 48.8500, 2.3500, 100, 1.0f);
        awaitNode(svc, 1);
        // Once the node exists, the 20 counted steps show through the static getter.
        assertEquals(20, AltitudeDGHistoryService.getSteps());

        // The recording switch opens a sheet with pause, save and delete; ivPause toggles the
        // pause, and the switch shows the resume icon while paused.
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        sheetClick(R.id.ivPause);
        assertTrue(AltitudeDGHistoryService.isIsPause());
        assertEquals(R.drawable.ic_resume_automatic_history, iconOf(main.findViewById(R.id.switchAutomaticRecording)));
        // The 30 steps from 5020 to 5050 fall in the pause and are skipped.
        step(5050); // steps while paused do not count
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        sheetClick(R.id.ivPause);
        assertFalse(AltitudeDGHistoryService.isIsPause());
        step(5060);
        // 5060 - 5000 = 60, minus the 30 skipped while paused, leaves 30.
        assertEquals(30, AltitudeDGHistoryService.getSteps());
        // A second fix 10 m higher, so the trip's maximum is 110 m before correction.
        fixTo(svc, 48.8510, 2.3500, 110, 1.0f);

        main.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        sheetClick(R.id.ivSave);
        // The save dialog is an AppCompat AlertDialog whose only EditText takes the title.
        androidx.appcompat.app.AlertDialog save = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(save.getWindow().getDecorView(), EditText.class).setText("Morning run");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The service is stopped from outside, recording ends and the switch returns to its play
        // icon.
        assertNotNull(shadowOf(app()).getNextStoppedService());
        assertFalse(AltitudeDGHistoryService.isRunning());
        assertEquals(R.drawable.ic_play_automatic_history, iconOf(main.findViewById(R.id.switchAutomaticRecording)));
        HistoryListingDAO dao = HistoryDatabase.getInstance(app()).Dao();
        // The trip row may land after a delay, so the test polls until it appears.
        idleUntil(() -> dao.getRecentHistoryID() > 0);
        HistoryModal saved = dao.getHistoryModelDetail(dao.getRecentHistoryID());
        assertEquals("Morning run", saved.getHistoryTitle());
        assertEquals("Running", saved.getHistoryExerciseType());
        assertEquals(30, saved.getHistoryTotalSteps());
        // The stored maximum is the highest fix altitude minus the geoid offset at its position,
        // within 0.01.
        assertEquals(110 - GeoidDG.getOffset(new CorrectionDGLocation(48.851, 2.35)), saved.getHistoryMaxAltitude(), 0.01);

        // Saving also opens the trip's detail screen, where 30 steps give 0.90 calories at 0.03
        // each.
        HistoryDetailActivity detail = follow(shadowOf(main).getNextStartedActivity());
        assertEquals("Morning run", text(detail, R.id.tvTitle));
        assertEquals("Running", text(detail, R.id.tvExerciseType));
        assertEquals("30", text(detail, R.id.tvSteps));
        assertEquals("0.90", text(detail, R.id.tvCalories));
    }

    @Test
    public void tripEndsByDeleteOrByTheNotificationStop() {
        MainDGDGActivity main = homeWithSensor(Sensor.TYPE_STEP_COUNTER);
        AltitudeDGHistoryService svc = startTrip(main, 3);
        // With no type chosen the trip is a walk.
        assertEquals("Walk", AltitudeDGHistoryService.getExerciseType());

        // Save before the first node: nothing to save yet.
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        sheetClick(R.id.ivSave);
        // Saving before any node is refused with this toast and the trip goes on.
        assertEquals("No history node recorded yet", ShadowToast.getTextOfLatestToast());

        // 100 to 140 is 40 steps, and the fix below gives the trip a first node before the delete.
        step(100);
        step(140);
        fixTo(svc, 48.85, 2.35, 100, 1.0f);
        awaitNode(svc, 1);
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        sheetClick(R.id.ivDelete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A confirmed delete stops the service, zeroes the steps and saves nothing, so no history
        // row exists.
        assertNotNull(shadowOf(app()).getNextStoppedService());
        assertFalse(AltitudeDGHistoryService.isRunning());
        assertEquals(0, AltitudeDGHistoryService.getSteps());
        assertEquals(0, HistoryDatabase.getInstance(app()).Dao().getRecentHistoryID());
        // Destroyed here so the next startTrip can take the field for a new controller.
        service.destroy();
        service = null;

        // A second trip, ended from the notification's Stop action.
        svc = startTrip(main, 3);
        step(300);
        step(325);
        fixTo(svc, 48.85, 2.35, 100, 1.0f);
        awaitNode(svc, 1);
        // Recording posts a notification under id 2000 whose first action is Stop.
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000);
        assertEquals("Stop", notification.actions[0].title.toString());
        // The saved intent of Stop's PendingIntent is delivered to the running service as a second
        // start command, startId 2.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        // The service stops itself on that command rather than being stopped by the activity.
        assertTrue(shadowOf(svc).isStoppedBySelf());
        service.destroy();
        service = null;
        // Idling lets the home screen react to the stop.
        idle();
        assertFalse(AltitudeDGHistoryService.isRunning());
        assertEquals(R.drawable.ic_play_automatic_history, iconOf(main.findViewById(R.id.switchAutomaticRecording)));
        // The stopped trip leaves nothing behind for the next one.
        assertEquals(0, AltitudeDGHistoryService.getSteps());
        // Trip time is reset too, so a following trip starts its timer at zero.
        assertEquals(0, AltitudeDGHistoryService.currentHistoryTime);
        StepsCounterFragment steps = stepsFragment(main);
        // The dashboard drops to 0 steps and shows the start button again.
        assertEquals("0", text(steps.getView(), R.id.tvSteps));
        assertEquals(View.VISIBLE, steps.getView().findViewById(R.id.ivStart).getVisibility());
    }

    @Test
    public void tripBelowSeaLevelSavesItsOwnMaxAltitude() {
        MainDGDGActivity main = homeWithSensor(Sensor.TYPE_STEP_COUNTER);
        AltitudeDGHistoryService svc = startTrip(main, 3);
        // The only fix is 430 m below sea level; a maximum kept from the reset value 0 would save
        // 0, so the assertion requires the fix's own corrected altitude.
        fixTo(svc, 31.50, 35.50, -430, 1.0f); // by the Dead Sea
        awaitNode(svc, 1);
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        sheetClick(R.id.ivSave);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HistoryListingDAO dao = HistoryDatabase.getInstance(app()).Dao();
        idleUntil(() -> dao.getRecentHistoryID() > 0);
        assertEquals(-430 - GeoidDG.getOffset(new CorrectionDGLocation(31.5, 35.5)),
                dao.getHistoryModelDetail(dao.getRecentHistoryID()).getHistoryMaxAltitude(), 0.01);
    }

    @Test
    public void aHomeScreenOpenedBeforeTheFirstNodeShowsStartWhenTheTripIsDeleted() {
        startTrip(homeWithSensor(Sensor.TYPE_STEP_COUNTER), 3);
        // A second home screen created while the trip runs without nodes; its controls must follow
        // the service.
        MainDGDGActivity main = startHome(); // back from the launcher, the trip still without nodes
        main.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        sheetClick(R.id.ivDelete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AltitudeDGHistoryService.isRunning());
        // The start button reappears on this second screen, not only on the one that started the
        // trip.
        assertEquals(View.VISIBLE, stepsFragment(main).getView().findViewById(R.id.ivStart).getVisibility());
    }

    @Test
    public void tripStepsFromTheAccelerometerWhenThereIsNoStepCounter() {
        MainDGDGActivity main = homeWithSensor(Sensor.TYPE_ACCELEROMETER);
        // Without a step counter only two permissions are asked.
        startTrip(main, 2); // location only: no step counter, no activity recognition asked
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 32 vertical readings with gravity on z: indices 0-5 settle, 6 jumps to 2 and counts,
        // 7-29 are the 23 readings skipped after a step, 30 jumps again and counts, 31 is flat;
        // two steps in all.
        float[] ys = new float[6 + 1 + 23 + 2];
        ys[6] = 2f;          // the first jump after the 6 settling readings is a step
        ys[6 + 1 + 23] = 2f; // the jumps inside the 23 readings after a step are skipped
        for (float y : ys)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, y, 9.8f}).setTimestamp(1).build());
        assertEquals(2, AltitudeDGHistoryService.getSteps());
    }

    // ---- job 5: steps dashboard -------------------------------------------------------------

    @Test
    public void stepsDashboardShowsTheTripInTheChosenUnitsAndGrowsItsChart() {
        // Unit 1 for both speed and distance gives the km/h and km checked below.
        new DataDGSavingPrefs().setIntPrefValue(app(), "speedUnit", 1);
        new DataDGSavingPrefs().setIntPrefValue(app(), "distanceUnit", 1);
        MainDGDGActivity main = homeWithSensor(Sensor.TYPE_STEP_COUNTER);
        View dash = stepsFragment(main).getView();
        AltitudeDGHistoryService svc = startTrip(main, 3);
        // 10000 is the baseline, so 11000 makes 1000 steps.
        step(10000);
        step(11000);
        // Two fixes about 11 m apart, at 5 and then 2.5 m/s.
        fixTo(svc, 48.8500, 2.3500, 100, 5f);
        fixTo(svc, 48.8501, 2.3500, 100, 2.5f);
        awaitNode(svc, 1);
        LineChart chart = dash.findViewById(R.id.lcHistory);
        // The chart fills after the node; wait for its first point.
        idleUntil(() -> chart.getData().getDataSetByIndex(0).getEntryCount() == 1);
        assertEquals("1000", text(dash, R.id.tvSteps));
        assertEquals("30.00", text(dash, R.id.tvCalories));
        // Distance follows the steps, not the fixes: 1000 × 0.762 m = 0.76 km.
        assertEquals("0.76 km", text(dash, R.id.tvDistance));
        // Current speed is the last fix, 2.5 m/s × 3.6 = 9.00 km/h; maximum 5 × 3.6 = 18.00;
        // average (5 + 2.5) / 2 × 3.6 = 13.50.
        assertEquals("9.00 km/h", text(dash, R.id.tvSpeed));
        assertEquals("18.00 km/h", text(dash, R.id.tvMaxSpeed));
        assertEquals("13.50 km/h", text(dash, R.id.tvAverageSpeed));

        // 1500 steps from the baseline by the second node.
        step(11500);
        // awaitNode sets trip time to 14000 ms so the timer's next tick reaches 15 s and records
        // node 2.
        awaitNode(svc, 2);
        idleUntil(() -> chart.getData().getDataSetByIndex(0).getEntryCount() == 2);
        DataSet<?> points = chart.getData().getDataSetByIndex(0);
        assertEquals(1000, points.getEntryForIndex(0).getY(), 0);
        // Chart points are cumulative steps at each node: 1000, then 1500.
        assertEquals(1500, points.getEntryForIndex(1).getY(), 0);
        // 15 s of trip time at the second node (the 1 s timer may have ticked once more since)
        assertTrue(text(dash, R.id.tvDuration).matches("00:1[56]"));
    }

    // ---- job 6: trip history ----------------------------------------------------------------

    @Test
    public void tripHistoryListsNewestFirstAndOpensDetailChartsPhotosAndPath() {
        // Unit 2 for speed gives mile/h; distance stays in km.
        new DataDGSavingPrefs().setIntPrefValue(app(), "speedUnit", 2);
        new DataDGSavingPrefs().setIntPrefValue(app(), "distanceUnit", 1);
        seedTrips();
        MainDGDGActivity main = startHome();
        selectTab(main, R.id.actionHistory);
        RecyclerView list = main.findViewById(R.id.rvHistory);
        // Rows load after the tab opens; wait for both, then let a frame lay them out.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        frame();
        // Newest first: the evening run starts an hour after the morning walk.
        assertEquals("Evening run", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Morning walk", text(list.getChildAt(1), R.id.tvTitle));

        // Tapping a row opens that trip's detail screen.
        list.getChildAt(0).performClick();
        HistoryDetailActivity detail = follow(shadowOf(main).getNextStartedActivity());
        frame();
        assertEquals("Evening run", text(detail, R.id.tvTitle));
        // 1000 steps give 0.76 km and 30.00 calories; max speed 2.5 m/s × 2.23694 = 5.59 mile/h,
        // average 2.0 × 2.23694 = 4.47.
        assertEquals("1000", text(detail, R.id.tvSteps));
        assertEquals("0.76 km", text(detail, R.id.tvDistance));
        assertEquals("30.00", text(detail, R.id.tvCalories));
        assertEquals("5.59 mile/h", text(detail, R.id.tvMaxSpeed));
        assertEquals("4.47 mile/h", text(detail, R.id.tvAverageSpeed));
        assertEquals("120.00 m", text(detail, R.id.tvMaxAltitude));
        // Duration runs from the start t + 3600000 to the last node t + 4200000: 600000 ms, 10
        // minutes.
        assertTrue(text(detail, R.id.tvDuration).startsWith("00:10:00"));
        DataSet<?> steps = ((LineChart) detail.findViewById(R.id.lcHistory)).getData().getDataSetByIndex(0);
        // The last chart point is the running total 400 + 600 = 1000.
        assertEquals(1000, steps.getEntryForIndex(steps.getEntryCount() - 1).getY(), 0);

        // Photos taken during the trip: grid, then the gallery at the tapped one.
        RecyclerView photos = detail.findViewById(R.id.rvPhotos);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // Photo paths from both nodes: six in the first comma-separated list plus one in the
        // second make 7.
        assertEquals(7, photos.getAdapter().getItemCount());
        photos.getChildAt(1).performClick();
        Intent galleryIntent = shadowOf(detail).getNextStartedActivity();
        GalleryViewDGPagerActivity gallery = follow(galleryIntent);
        // The gallery opens on the tapped photo, index 1, with all 7 pages.
        assertEquals(1, ((ViewPager2) gallery.findViewById(R.id.vpGallery)).getCurrentItem());
        assertEquals(7, ((ViewPager2) gallery.findViewById(R.id.vpGallery)).getAdapter().getItemCount());
        detail.findViewById(R.id.tvMorePhotos).performClick();
        HistoryPhotosActivity all = follow(shadowOf(detail).getNextStartedActivity());
        assertEquals(7, ((RecyclerView) all.findViewById(R.id.rvPhotos)).getAdapter().getItemCount());

        // Charts screen: altitude, speed and distance of every node.
        byText(detail.getWindow().getDecorView(), "Charts").performClick();
        ChartsActivity charts = follow(shadowOf(detail).getNextStartedActivity());
        // One altitude point per node; the second speed point is 2.5 m/s in mile/h, and the second
        // distance point is the node's 150 m as 0.15 km.
        assertEquals(2, ((LineChart) charts.findViewById(R.id.lcAltitude)).getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(2.5 * 2.23694, ((LineChart) charts.findViewById(R.id.lcSpeed)).getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.001);
        assertEquals(0.15f, ((LineChart) charts.findViewById(R.id.lcDistance)).getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.001);

        // Path on the map (the map itself never renders here).
        detail.findViewById(R.id.ivMap).performClick();
        Intent path = shadowOf(detail).getNextStartedActivity();
        assertEquals(PathOnMapActivity.class.getName(), path.getComponent().getClassName());
        // The path screen opens and stays open although no map renders.
        assertFalse(follow(path).isFinishing());
    }

    @Test
    public void tripHistoryDeletesWithConfirmAndExportsCsv() throws Exception {
        // Registers MediaStoreStandIn as the content provider for the MediaStore authority; the
        // export writes through it, and its static last holds the file it created.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        seedTrips();
        // From the launcher, keeping the home screen's controller to leave and come back later.
        ActivityController<MainDGDGActivity> home = homeController();
        MainDGDGActivity main = home.get();
        selectTab(main, R.id.actionHistory);
        RecyclerView list = main.findViewById(R.id.rvHistory);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        frame();

        // Exports row 0, the evening run.
        tripMenu(list, 0, R.id.actionExport);
        idle();
        File csv = MediaStoreStandIn.last;
        assertNotNull(csv);
        // The file sits under Download/Walk Tracker/CSV with a History_ prefix and a .csv suffix.
        assertTrue(csv.getPath().endsWith(".csv") && csv.getPath().contains("Download/Walk Tracker/CSV/History_"));
        List<String> rows = Files.readAllLines(csv.toPath());
        // Rows: a key/value block with the title first and total steps at row 7, the column row at
        // 11, then one row per node at 12 and 13, each ending in a comma.
        assertEquals("Trip Title,Evening run,", rows.get(0));
        assertEquals("Total Steps,1000,", rows.get(7));
        assertEquals("Date Time,Latitude,Longitude,Altitude (meter),Steps,Calories,Speed (m/s),Distance (m),", rows.get(11));
        assertEquals(14, rows.size());
        // The last node's row: position to 7 decimals, 120.0 m, the cumulative 1000 steps, its 0.0
        // calories, 2.5 m/s and 150.0 m.
        assertTrue(rows.get(13), rows.get(13).endsWith(",48.8510000,2.3500000,120.0,1000,0.0,2.5,150.0,"));

        // Delete asks first: No keeps the newest trip, Yes removes the older one.
        tripMenu(list, 0, R.id.actionDelete);
        // No keeps row 0; Yes on row 1 removes the morning walk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        tripMenu(list, 1, R.id.actionDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        frame();
        assertEquals("Evening run", text(list.getChildAt(0), R.id.tvTitle));
        // Coming back to the screen after deleting the last row.
        home.pause().resume();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private MainDGDGActivity homeWithSensor(int type) {
        // Adds a sensor of the given type before the home screen starts, so it exists from the
        // screen's creation on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        // step() sends to whatever this lookup returns.
        stepSensor = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        return startHome();
    }

    /** Start on the steps tab; the system answers the permission request and starts the service. */
    private AltitudeDGHistoryService startTrip(MainDGDGActivity main, int permissionsAsked) {
        // Taps start, then expects one permission request of the given size.
        stepsFragment(main).getView().findViewById(R.id.ivStart).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(permissionsAsked, request.requestedPermissions.length);
        // Zeros are PERMISSION_GRANTED, so every requested permission is granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[permissionsAsked]);
        idle();
        // Once granted, the switch shows the pause icon.
        assertEquals(R.drawable.ic_pause_automatic_history, iconOf(main.findViewById(R.id.switchAutomaticRecording)));
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(AltitudeDGHistoryService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself; the service is built from the
        // started intent, created and given startId 1, and its controller kept in the field.
        service = Robolectric.buildService(AltitudeDGHistoryService.class, start).create().startCommand(0, 1);
        return service.get();
    }

    private static StepsCounterFragment stepsFragment(MainDGDGActivity main) {
        return (StepsCounterFragment) main.getSupportFragmentManager().findFragmentByTag("stepsCounterFragment");
    }

    /**
     * The value is the counter's total since boot, as TYPE_STEP_COUNTER reports it; the service
     * counts differences from its first reading.
     */
    private void step(int totalSinceBoot) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor)
                .setValues(new float[]{totalSinceBoot}).setTimestamp(1).build());
    }

    /**
     * Builds a fix through AppTestSupport.fix, sets its speed in m/s and hands it straight to the
     * service's location callback.
     */
    private static void fixTo(AltitudeDGHistoryService svc, double lat, double lng, double alt, float speed) {
        Location location = fix(lat, lng, alt);
        location.setSpeed(speed);
        svc.DGlocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    /** The service's 1 s timer adds a node at once, then every 15 s of trip time: jump to 1 s before it. */
    private static void awaitNode(AltitudeDGHistoryService svc, int count) {
        // Count 1 needs no jump since the timer records the first node at once; count 2 sets 14000
        // ms and count 3 29000 ms, each 1 s before the next 15 s mark.
        if (count > 1)
            AltitudeDGHistoryService.currentHistoryTime = 15000L * (count - 1) - 1000;
        // Waits until the service's node list reaches count, then idles once more for posted UI
        // updates.
        idleUntil(() -> svc.historyDetailModalArrayList.size() >= count);
        idle();
    }

    /** Lets a frame pass, so lists lay out their rows. */
    private static void frame() {
        // 100 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void sheetClick(int id) {
        // The newest dialog is the sheet just opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static void tripMenu(RecyclerView list, int row, int item) {
        list.getChildAt(row).findViewById(R.id.ivDots).performClick();
        // The popup's listener is called directly with the chosen item, as a tap on the shown menu
        // would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    private static int iconOf(View imageView) {
        // The resource id the drawable was created from, comparable to R.drawable constants.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first with the root included; returns the first match or null.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View byText(View root, String text) {
        // Returns the first TextView, depth-first, whose text equals text, or null if none does.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Two saved trips, stored through the app's own ViewModal; the second is the newest. */
    private static void seedTrips() {
        // A fixed start in epoch milliseconds, so durations and order do not depend on the clock.
        long t = 1_700_000_000_000L;
        ViewModal viewModal = new ViewModal(app());
        // Inserted through ViewModal; the row may land later, which the wait below covers.
        viewModal.insert(trip("Morning walk", "Walk", t, 200, 1.0, 1.0, 50,
                node(t, 200, 0, 1.0, 48.85, ""), node(t + 60000, 0, 10, 1.0, 48.8501, "")));
        viewModal.insert(trip("Evening run", "Running", t + 3600000, 1000, 2.5, 2.0, 120,
                node(t + 3600000, 400, 0, 2.0, 48.85, "p1.jpg,p2.jpg,p3.jpg,p4.jpg,p5.jpg,p6.jpg"), node(t + 4200000, 600, 150, 2.5, 48.851, "p7.jpg")));
        HistoryListingDAO dao = HistoryDatabase.getInstance(app()).Dao();
        // The database was cleared in setUp, so the second trip gets id 2 and reaching it means
        // both are stored.
        idleUntil(() -> dao.getRecentHistoryID() == 2);
    }

    private static HistoryWithDetails trip(String title, String type, long start, int steps, double maxSpeed,
                                           double averageSpeed, double maxAltitude, HistoryDetailModal... nodes) {
        // The trip's end time is its last node's timestamp.
        long end = nodes[nodes.length - 1].getTimeStamp();
        // Nodes are copied into a mutable ArrayList.
        return new HistoryWithDetails(new HistoryModal(title, type, "", 0, "", start, end, steps, 150, maxSpeed, averageSpeed, 0,
                48.85, 2.35, 48.851, 2.35, maxAltitude), new ArrayList<>(Arrays.asList(nodes)));
    }

    private static HistoryDetailModal node(long time, int steps, double distance, double speed, double lat, String photos) {
        // Altitude is 120 m north of latitude 48.8505 and 100 m otherwise, so the node at 48.851
        // gives the 120 m maximum seen on the detail screen.
        HistoryDetailModal node = new HistoryDetailModal(time, "", "", steps, distance, speed, 0.0, "Walk", "", lat, 2.35, lat > 48.8505 ? 120 : 100);
        node.setPhotoPath(photos);
        return node;
    }

}
