/*
 * Runs a foreground service that records a walk. Fused location fixes, with their altitude lowered
 * by a geoid offset, feed speed, distance and the current position. A step counter sensor, or an
 * accelerometer-based detector when no step counter exists, feeds a step total that leaves out
 * paused time. A one-second timer counts active time while recording is running, unpaused and has
 * a fix; it adds a track node every 15 seconds and, when enabled, an altitude history reading at a
 * chosen interval. Trip state lives in static fields that other classes read and change through
 * the static getters, setters and getInstance, and saveHistory turns the collected nodes into a
 * stored history record.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import GPSDGAltitudeCorrection.CorrectionDGLocation;
import GPSDGAltitudeCorrection.GeoidDG;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import app.DataDGSavingPrefs;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import db.TinyDGDB;

import helper.SphericalUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import room.HistoryDetailModal;
import model.AltitudeHistoryDGModel;
import room.HistoryModal;
import room.HistoryWithDetails;
import room.ViewModal;

public class AltitudeDGHistoryService extends Service {
    private Handler backgroundHandler;
    SimpleDateFormat sdfDGDate = new SimpleDateFormat("dd-MM-yyyy");
    Date currentDGDateTime = null;

    /**
     * Started in onCreate, it fires on its own thread, separate from the sensor and location
     * callbacks, and is cancelled in onDestroy.
     */
    Timer historyDurationTimer = new Timer();
    /**
     * Latest altitude-corrected fix. The location callback sets it to null when a fix arrives
     * while paused or stopped, so the timer stops counting and the first fix after resuming adds
     * no distance across the gap.
     */
    public static Location currentLocation;
    /**
     * Held by the timer while it checks currentLocation and reads it, and by whoever clears it, so
     * it cannot turn null in between.
     */
    static final Object currentLocationLock = new Object();
    TinyDGDB tinyDGDB;
    private HandlerThread handlerThread;

    /**
     * Trip totals shared as statics: tripDistance is in meters, summed between consecutive fixes;
     * the speeds are taken from Location.getSpeed; maxAltitude comes from the track nodes.
     */
    static double tripDistance, averageSpeed, currentSpeed, maxSpeed, maxAltitude;
    /**
     * steps is the trip count that is shown and saved. stepsFromBoot is the raw sensor total: a
     * count since boot for the step counter, or a running count for the accelerometer detector.
     */
    static int steps, stepsFromBoot;
    /**
     * Step total at the last node, so each node stores only the steps taken since the previous
     * one.
     */
    int previousSteps;
    static String exerciseType = "";
    /**
     * Number of fixes taken into the running average speed.
     */
    static long fixCount;

    static boolean isRunning, isPause;
    /**
     * Milliseconds of active recording, raised by 1000 per timer tick only while running, unpaused
     * and with a fix.
     */
    public static long currentHistoryTime;
    /**
     * Photo paths waiting for the next track node; addNodeToList joins them into that node and
     * empties the list.
     */
    public static ArrayList<String> savedImagesPath;

    /**
     * totalSkipped is the raw count at the first sensor event plus the steps of every finished
     * pause; onPauseSteps is the raw count when the current pause began;
     * skippedStepsDueToCurrentPause grows while paused.
     */
    static int totalSkipped, onPauseSteps, skippedStepsDueToCurrentPause;

    /**
     * Track nodes of the current trip, in the order they were taken; saveHistory reads the first
     * and the last for the trip's start and end.
     */
    public ArrayList<HistoryDetailModal> historyDetailModalArrayList;

    public NumberFormat numberFormat = new DecimalFormat("00");
    DataDGSavingPrefs dataDGSavingPrefs;

    static AltitudeDGHistoryService altitudeDGHistoryService;
    /**
     * Set false, and announced with a broadcast, when neither a step counter nor an accelerometer
     * exists.
     */
    static boolean isStepCounterSensorAvailable = true;

    static Context context;
    NotificationManager notificationDGManager;
    /**
     * Builder of the foreground notification; refreshDGNotification rewrites its text and posts it
     * again.
     */
    Notification.Builder builderDG;

    LocationManager locationDGManager;

    FusedLocationProviderClient fusedLocationDGProviderClient;
    boolean isFusedLocationsActive;
    LocationRequest DGlocationRequest;
    LocationCallback DGlocationCallback;
    Calendar calendarDG;
    long maxCounter = 7 * 24 * 60 * 60 * 1000, diff = 1000;
    /**
     * Smallest change in the y reading between two accelerometer samples that counts as a step.
     */
    private double threshold = 0.8;
    SensorManager sm;
    Sensor stepsSensor;
    /**
     * True until the first sensor event, which fixes the step baseline.
     */
    boolean calledFirstTime = true;
    private int countdown; // accelerometer readings left to skip after a detected step
    private boolean ignore; // true while readings are skipped after a detected step
    private double prevY;
    /**
     * gravity holds the last filtered sample; smoothed receives the filter result before it is
     * copied into gravity.
     */
    private float[] gravity = new float[3], smoothed = new float[3];
    /**
     * Short unit labels for the notification text, filled by updateUnits.
     */
    String distanceUnitShort = "",altitudeUnit,altitudeUnitShort,speedUnitShort;

    @Override
    public void onCreate() {
        this.context = this;
        savedImagesPath = new ArrayList<>();

        altitudeDGHistoryService = this;
        historyDetailModalArrayList = new ArrayList<>();

        notificationDGManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        locationDGManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepsSensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // if step counter is not available, try accelerometer
        if (stepsSensor == null) {
            stepsSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (stepsSensor != null) {
                // In accelerometer mode the count starts at zero. countdown 5 with ignore on makes
                // the first five samples skip the step test; the sixth takes countdown to -1,
                // clears ignore and can count a step.
                stepsFromBoot = 0;
                countdown = 5;
                ignore = true;
            }
        }

        if (stepsSensor == null) {
            isStepCounterSensorAvailable = false;
            Intent i = new Intent("noStepCounterSensorAvailable");
            sendBroadcast(i);
        }
        else {
            isStepCounterSensorAvailable = true;
            // A sampling period of 0 asks for the fastest rate, and a report latency of 0 delivers
            // each event without batching.
            sm.registerListener(stepsSensorEventListener, stepsSensor, 0, 0);
        }

        // Uses id 2000, the same id refreshDGNotification posts to, so its updates replace this
        // notification. From O a channel is required, so getDGNotification is used there. A
        // failure here is caught, so onCreate still starts the timer and registers the receiver.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(2000, getDGNotification(this.context).build());
            } else {
                startForeground(2000, buildRunningDGNotification().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first tick comes after 1000 ms and each later one 1000 ms apart. The tick broadcast
        // goes out even when nothing is recorded, so screens can refresh.
        historyDurationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Intent intentNotifyMain = new Intent("historyTimerUpdatedBR");
                sendBroadcast(intentNotifyMain);
                synchronized (currentLocationLock) {
                    // isRunning is set only after onStartCommand has created dataDGSavingPrefs and
                    // tinyDGDB, so testing it first keeps the reads below from running before they
                    // exist.
                    if (isRunning && !isPause && currentLocation != null) {
                        // The second is counted before the auto-reading test, so the first counted
                        // tick has 1000 ms and (currentHistoryTime - 1000) is 0, which records a
                        // reading. With an interval of 5, the next reading falls at 301000 ms,
                        // exactly 300 s later.
                        currentHistoryTime += 1000;
                        refreshDGNotification();
                        // While automatic recording is on, one altitude reading at the start and
                        // then every "autoHistoryInterval" minutes (1, 5, 15, 30 or 60; unset
                        // means 1) of active time.
                        if (dataDGSavingPrefs.getBooleanPrefValue(context, "isAutoHistoryEnabled")
                                && (currentHistoryTime - 1000) % (60000L * Math.max(1, dataDGSavingPrefs.getIntPrefValue(context, "autoHistoryInterval"))) == 0)
                            addAltitudeHistoryReading();
                        // A node is added on the first counted tick, while the list is empty, and
                        // then whenever active time is a whole multiple of 15 s, e.g. at 15000 and
                        // 30000 ms.
                        if(historyDetailModalArrayList.isEmpty() || (AltitudeDGHistoryService.currentHistoryTime/1000)%15 == 0) {
                            addNodeToList();
                            Intent i = new Intent("historyNodeAdded");
                            sendBroadcast(i);
                        }
                    }
                }
            }
        }, 1000, 1000);

        // Reacts to unit changes so the notification text follows the new units; it is
        // unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(unitsSettingChanged, new IntentFilter("unitsSettingsChanged"), RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(unitsSettingChanged, new IntentFilter("unitsSettingsChanged"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only runs when started, so binding returns no binder.
        return null;
    }

    /**
     * Builds one track node from currentLocation, so callers must have a fix, as the timer and
     * saveHistory check. Values are rounded by formatting with Locale.ENGLISH and parsing back:
     * 123.456 becomes "123.46" and then 123.46. The English locale gives the decimal point that
     * parseDouble expects.
     */
    private void addNodeToList() {
        double alt = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", currentLocation.getAltitude()));

        double lat = currentLocation.getLatitude();
        double lng = currentLocation.getLongitude();

        calendarDG = Calendar.getInstance();
        currentDGDateTime = calendarDG.getTime();
        long timeStamp = calendarDG.getTimeInMillis();

        // On a trip's first node the baseline is zero, so that node holds every step counted so
        // far.
        if(historyDetailModalArrayList.isEmpty())
            previousSteps = 0;

        HistoryDetailModal modal = new HistoryDetailModal(timeStamp, "", "", (steps - previousSteps),
                Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", tripDistance)), Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", currentSpeed)), 0.0,
                exerciseType, "", Double.parseDouble(String.format(Locale.ENGLISH, "%.7f", lat)), Double.parseDouble(String.format(Locale.ENGLISH, "%.7f", lng)), alt);

        previousSteps = steps;

        // The first node of a trip sets the maximum, so an earlier trip or a trip below sea level
        // does not leave it at a value this trip never reached.
        if(historyDetailModalArrayList.isEmpty() || alt > maxAltitude)
            maxAltitude = alt;

        // Photos taken since the last node go into this node as one comma-separated string;
        // clearing the list keeps them from being attached again.
        String photoPathCSV = TextUtils.join(",", savedImagesPath);
        modal.setPhotoPath(photoPathCSV);
        savedImagesPath.clear();

        historyDetailModalArrayList.add(modal);
    }

    /**
     * Appends the current fix to the stored altitude history that the altitude history screens
     * read, dated "dd-MM-yyyy" and placed by its minute of the day.
     */
    private void addAltitudeHistoryReading() {
        // Loads the whole stored list, appends one entry and writes it back under the same key.
        // Both altitude arguments get the same corrected value. The last argument is the minute of
        // the day, e.g. 14:35 gives 14×60+35 = 875.
        calendarDG = Calendar.getInstance();
        currentDGDateTime = calendarDG.getTime();
        float altitude = (float) currentLocation.getAltitude();
        ArrayList<AltitudeHistoryDGModel> altitudeHistoryDGModels = tinyDGDB.getAltitudeDGHistoryModelArrayList("altitudeHistoryModelArrayList", AltitudeHistoryDGModel.class);
        altitudeHistoryDGModels.add(new AltitudeHistoryDGModel(sdfDGDate.format(currentDGDateTime),
                new SimpleDateFormat("HH:mm:ss").format(currentDGDateTime), currentLocation.getLatitude(), currentLocation.getLongitude(),
                "GPS", String.valueOf(currentLocation.getAccuracy()), altitude, altitude, calendarDG.getTimeInMillis(),
                calendarDG.get(Calendar.HOUR_OF_DAY) * 60 + calendarDG.get(Calendar.MINUTE)));
        // This reading is history, so the drawer shows its item from now on.
        dataDGSavingPrefs.setBooleanPrefValue(context, "shouldShowOldHistoryMenu", true);
        tinyDGDB.putAltitudeDGHistoryModelArrayList("altitudeHistoryModelArrayList", altitudeHistoryDGModels);
    }

    /**
     * With the factor 1.0, each element becomes output + 1.0·(input − output) = input, so gravity
     * follows the raw sample. A null output returns the input array itself.
     */
    protected float[] lowPassFilter( float[] input, float[] output ) {
        if( output == null )
            return input;

        for( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + 1.0f * (input[i] - output[i]);
        }
        return output;
    }
    /**
     * Notification used before O, built without a channel. Its Stop action sends
     * actionStopAltitudeHistory to this service, which onStartCommand handles, and tapping it
     * opens MainDGDGActivity with fromNotificationClick. Below M a separate drawable is the small
     * icon.
     */
    private Notification.Builder buildRunningDGNotification() {

        Intent stopIntent = new Intent(this.getApplicationContext(), getClass());
        stopIntent.setAction("actionStopAltitudeHistory");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopPendingIntent = PendingIntent.getService(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getService(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        Notification.Action stopAllAction = new Notification.Action.Builder(R.drawable.icon, "Stop", stopPendingIntent).build();
        Intent resultIntent;
        PendingIntent resultPendingIntent;
        int smallIconRes = R.drawable.icon;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            smallIconRes = R.drawable.ic_notification_altitude_history;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultIntent = new Intent(context, MainDGDGActivity.class).putExtra("fromNotificationClick", true);
            resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_MUTABLE);

        } else {
            resultIntent = new Intent(context, MainDGDGActivity.class).putExtra("fromNotificationClick", true);
            resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        builderDG = new Notification.Builder(this.getApplicationContext());

        builderDG.setContentTitle(getString(R.string.current_altitude));
        builderDG.setContentText("Altitude history is active");
        builderDG.setSmallIcon(smallIconRes);
        builderDG.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
        builderDG.setPriority(Notification.PRIORITY_DEFAULT);
        builderDG.setContentIntent(resultPendingIntent);
        builderDG.addAction(stopAllAction);

        return builderDG;
    }

    /**
     * Returns null below O, which is why onCreate calls it only from O on. The channel's id, name
     * and description are all the app name, with its sound turned off. The channel is registered
     * before the builder that names it.
     */
    public Notification.Builder getDGNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent resultPendingIntent;
            String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(NOTIFICATION_CHANNEL_ID);
            channel.setSound(null, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Intent resultIntent = new Intent(context, MainDGDGActivity.class).putExtra("fromNotificationClick", true);
                resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_MUTABLE);

            } else {
                Intent resultIntent = new Intent(context, MainDGDGActivity.class).putExtra("fromNotificationClick", true);
                resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            }

            Intent stopIntent = new Intent(this.getApplicationContext(), getClass());
            stopIntent.setAction("actionStopAltitudeHistory");
            PendingIntent stopPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                stopPendingIntent = PendingIntent.getService(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                stopPendingIntent = PendingIntent.getService(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            Notification.Action stopAllAction = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.icon), "Stop", stopPendingIntent).build();

            notificationDGManager.createNotificationChannel(channel);

            builderDG = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);

            builderDG.setContentTitle(getString(R.string.current_altitude));
            builderDG.setContentText("Altitude history is active");
            builderDG.setContentIntent(resultPendingIntent);
            builderDG.addAction(stopAllAction);
            builderDG.setSmallIcon(R.drawable.icon);
            builderDG.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));

            return builderDG;
        } else {
            return null;
        }
    }

    /**
     * Asks for high-accuracy fixes once a second, delivered only after a move of at least 1 meter.
     */
    public void buildLocationRequest() {
        DGlocationRequest = new LocationRequest();
        DGlocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        DGlocationRequest.setInterval(1 * 1000);
        DGlocationRequest.setFastestInterval(1 * 1000);
        DGlocationRequest.setSmallestDisplacement(1);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Stop action from the notification stops the service for this start id and broadcasts
        // the same action so screens can react. It returns before any setup, so isRunning is not
        // set.
        if (intent != null && intent.getAction() != null && "actionStopAltitudeHistory".equals(intent.getAction())) {
            stopSelfResult(startId);
            sendBroadcast(new Intent("actionStopAltitudeHistory"));
            return START_STICKY;
        }

        // Created here rather than in onCreate; later start commands reuse the same objects.
        if (tinyDGDB == null)
            tinyDGDB = new TinyDGDB(context);

        if (dataDGSavingPrefs == null)
            dataDGSavingPrefs = new DataDGSavingPrefs();

        updateUnits();

        // The client, request and callback are built once. checkGPSDGPermissions subscribes only
        // while isFusedLocationsActive is false, so repeated starts add no second subscription.
        if (fusedLocationDGProviderClient == null) {

            fusedLocationDGProviderClient = LocationServices.getFusedLocationProviderClient(context);
            buildLocationRequest();

            DGlocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    if (isRunning && !isPause) {
                        Location l = locationResult.getLastLocation();
                        // The altitude is corrected before anything reads the fix, so nodes,
                        // history readings and maxAltitude all hold the corrected value.
                        CorrectionDGLocation cl = new CorrectionDGLocation(l.getLatitude(), l.getLongitude());
                        double offset = GeoidDG.getOffset(cl);
                        l.setAltitude(l.getAltitude() - offset);
                        double speed;

                        fixCount = fixCount + 1;
                        // Running mean over every fix: speeds of 2 then 4 give 2 first, then
                        // (1×2+4)/2 = 3.
                        averageSpeed = ((fixCount - 1) * averageSpeed + l.getSpeed()) / fixCount;
                        speed = l.getSpeed();
                        currentSpeed = speed;

                        if (maxSpeed < currentSpeed) {
                            maxSpeed = currentSpeed;
                        }
                        // Distance is added only between consecutive fixes; with no previous fix
                        // nothing is added.
                        if (currentLocation != null) {
                            double d = getDistance(l, currentLocation);
                            tripDistance += d;//get distance
                        }
                        currentLocation = l;
                        refreshDGNotification();
                    } else {

                        // Taken under the lock so the timer never sees currentLocation go null
                        // between its check and addNodeToList.
                        synchronized (currentLocationLock) {
                            currentLocation = null;
                        }
                    }
                }
            };
        }
        // Subscribes to fixes when location permission is held.
        checkGPSDGPermissions();

        // Set last, after the preferences, database and location client exist, because the timer
        // reads them once this is true.
        isRunning = true;
        return START_STICKY;
    }

    SensorEventListener stepsSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // The step counter reports a cumulative float total, which is cut to an int.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                stepsFromBoot = (int) sensorEvent.values[0];
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                smoothed = lowPassFilter(sensorEvent.values, gravity);
                gravity[0] = smoothed[0];
                gravity[1] = smoothed[1];
                gravity[2] = smoothed[2];
                // After a step, ignore is on and countdown, last held at 22, drops by one per
                // sample. The 23rd sample takes it to -1, clears ignore and may count, so 22
                // samples are skipped after each step.
                if(ignore) {
                    countdown--;
                    if(countdown < 0)
                        ignore = false;
                } else
                    countdown = 22;
                if (Math.abs(prevY - gravity[1]) > threshold
                        && !ignore) {
                    // do step count
                    stepsFromBoot ++;
                    // set to ignore;
                    ignore = true;
                }
                prevY = gravity[1];
            }

            // The first event's raw total becomes the baseline, so the trip count starts at 0
            // whatever the device counted since boot.
            if (calledFirstTime)
                totalSkipped = stepsFromBoot;
            calledFirstTime = false;

            // Steps taken during the pause are measured from the raw total when the pause began
            // and are left out of the trip count.
            if (isPause)
                skippedStepsDueToCurrentPause = stepsFromBoot - onPauseSteps;

            // Example: baseline 1000, pause at 1200 (steps 200), raw 1250 while paused gives
            // 1250−1000−50 = 200; resuming raises totalSkipped to 1050, so raw 1300 gives 250.
            steps = stepsFromBoot - totalSkipped - skippedStepsDueToCurrentPause;

            // The notification is refreshed only once there is a fix.
            if (currentLocation != null)
                refreshDGNotification();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    /**
     * Great-circle distance in meters between the two positions, using latitude and longitude
     * only, not altitude.
     */
    public double getDistance(Location l1, Location l2) {

        LatLng sourcePos = new LatLng(l1.getLatitude(), l1.getLongitude());
        LatLng destPos = new LatLng(l2.getLatitude(), l2.getLongitude());

        double meters = SphericalUtil.computeDistanceBetween(sourcePos, destPos);

        return meters;
    }

    /**
     * "feet" maps to "ft", "mile" to "mi", and anything else to "m". The speed and distance labels
     * are taken from string arrays by their stored index, which must lie within the array.
     */
    private void updateUnits() {
        altitudeUnit = MyDGUtility.getDGAltitudeUnit(context);
        if(altitudeUnit.equals("feet"))
            altitudeUnitShort = "ft";
        else if(altitudeUnit.equals("mile"))
            altitudeUnitShort = "mi";
        else
            altitudeUnitShort = "m";

        speedUnitShort = getResources().getStringArray(R.array.speedUnitsShort)[dataDGSavingPrefs.getIntPrefValue(context, "speedUnit")];

        distanceUnitShort = getResources().getStringArray(R.array.distanceUnitsShort)[dataDGSavingPrefs.getIntPrefValue(this, "distanceUnit")];
    }

    /**
     * Distance is derived from steps at 0.762 m per step, not from GPS: 1000 steps give 762 m,
     * shown as "0.76km". Calories are steps × 0.03, so 1000 steps show 30.00.
     */
    private void refreshDGNotification() {
        double speed = AltitudeDGHistoryService.currentSpeed;

        if (speedUnitShort.equals("km/h")) {
            speed = MyDGUtility.mPerSecondToKmPerHour(speed);

        } else if (speedUnitShort.equals("mile/h")) {
            speed = MyDGUtility.mPerSecondToMilesPerHour(speed);
        }

        double distance = AltitudeDGHistoryService.getSteps() * 0.762;
        if (distanceUnitShort.equals("km")) {
            distance = MyDGUtility.meterDGToKM(distance);
        } else if (distanceUnitShort.equals("mi")) {
            distance = MyDGUtility.meterDGToMile(distance);
        }

        String calories = String.format(Locale.ENGLISH, "%.2f", AltitudeDGHistoryService.getSteps() * 0.03);
        if (builderDG != null && notificationDGManager != null) {

            builderDG.setContentText("Steps " + AltitudeDGHistoryService.getSteps() + " | Calories " + calories + " | Distance " + String.format(Locale.ENGLISH, "%.2f", distance) + distanceUnitShort);

            notificationDGManager.notify(2000, builderDG.build());

        }
    }

    /**
     * While active with a fix, it first adds a last node so the end matches the current state. It
     * needs at least one node, or get(0) throws. The start and end come from the first and last
     * nodes, and the totals are rounded to two decimals. The record is inserted through ViewModal
     * and also returned.
     */
    public HistoryWithDetails saveHistory(String name) {
        if(!isPause && currentLocation != null)
            addNodeToList();

        HistoryDetailModal firstModal = historyDetailModalArrayList.get(0);
        HistoryDetailModal lastModal = historyDetailModalArrayList.get(historyDetailModalArrayList.size() - 1);

        HistoryModal historyModal = new HistoryModal(name, exerciseType, "", 0, "",
                firstModal.getTimeStamp(), lastModal.getTimeStamp(), AltitudeDGHistoryService.steps,
                Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", AltitudeDGHistoryService.getTripDistance())), Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", AltitudeDGHistoryService.getMaxSpeed())),
                Double.parseDouble(String.format(Locale.ENGLISH, "%.2f",  AltitudeDGHistoryService.getAverageSpeed())), 0, firstModal.getCurrentLat(), firstModal.getCurrentLng(),
                lastModal.getCurrentLat(), lastModal.getCurrentLng(), maxAltitude);

        HistoryWithDetails historyWithDetails = new HistoryWithDetails(historyModal, historyDetailModalArrayList);

        ViewModal viewModal = new ViewModal(getApplication());
        viewModal.insert(historyWithDetails);

        return historyWithDetails;
    }

    /**
     * Below M, permission is granted at install, so hasGPS stays true. When permission is missing
     * the flag is cleared, so a later call can subscribe after it is granted.
     */
    public void checkGPSDGPermissions() {
        boolean hasGPS = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasGPS = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        if (hasGPS) {

            if (!isFusedLocationsActive && fusedLocationDGProviderClient != null && DGlocationRequest != null && DGlocationCallback != null) {
                fusedLocationDGProviderClient.requestLocationUpdates(DGlocationRequest, DGlocationCallback, null);
                isFusedLocationsActive = true;
            }
        } else {
            isFusedLocationsActive = false;
        }
    }

    BroadcastReceiver unitsSettingChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("unitsSettingsChanged")) {
                updateUnits();
                if (currentLocation != null)
                    refreshDGNotification();
            }
        }
    };

    /**
     * Releases foreground state, location updates, the receiver, the sensor listener and the
     * timer. It then clears the static flags so isRunning() and isIsPause() report idle.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);
        if (fusedLocationDGProviderClient != null)
            fusedLocationDGProviderClient.removeLocationUpdates(DGlocationCallback);
        isFusedLocationsActive = false;

        if (unitsSettingChanged != null)
            unregisterReceiver(unitsSettingChanged);
        if (stepsSensor != null)
            sm.unregisterListener(stepsSensorEventListener);

        if(historyDurationTimer != null)
            historyDurationTimer.cancel();

        isRunning = false;
        isPause = false;

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public static double getAverageSpeed() {
        return averageSpeed;
    }

    public static long getCurrentHistoryTime() {
        return currentHistoryTime;
    }

    public static double getCurrentSpeed() {
        return currentSpeed;
    }

    public static String getExerciseType() {
        return exerciseType;
    }

    /**
     * Returns the instance set in onCreate; null before any onCreate has run.
     */
    public static AltitudeDGHistoryService getInstance() {
        return altitudeDGHistoryService;
    }

    public static long getFixCount() {
        return fixCount;
    }

    public static double getMaxSpeed() {
        return maxSpeed;
    }

    public static int getSteps() {
        return steps;
    }

    public static double getTripDistance() {
        return tripDistance;
    }

    public static boolean isIsPause() {
        return isPause;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setAverageSpeed(double averageSpeed) {
        AltitudeDGHistoryService.averageSpeed = averageSpeed;
    }

    public static void setCurrentSpeed(double currentSpeed) {
        AltitudeDGHistoryService.currentSpeed = currentSpeed;
    }

    public static void setExerciseType(String exerciseType) {
        AltitudeDGHistoryService.exerciseType = exerciseType;
    }

    /**
     * Pausing records the raw count at which the pause began. Resuming adds that pause's steps to
     * the permanent skip total and resets the per-pause amount, so later pauses start from zero.
     */
    public static void setIsPause(boolean isPause) {
        AltitudeDGHistoryService.isPause = isPause;

        if(isPause) {
            onPauseSteps = stepsFromBoot;
        }
        else {
            totalSkipped += skippedStepsDueToCurrentPause;
            skippedStepsDueToCurrentPause = 0;
        }
    }

    public static void setFixCount(long fixCount) {
        AltitudeDGHistoryService.fixCount = fixCount;
    }

    public static void setMaxSpeed(double maxSpeed) {
        AltitudeDGHistoryService.maxSpeed = maxSpeed;
    }

    /**
     * Overwrites the count, but the next sensor event recomputes it from stepsFromBoot and the
     * skip totals.
     */
    public static void setSteps(int steps) {
        AltitudeDGHistoryService.steps = steps;
    }

    /**
     * Other classes use these setters to reset or restore trip totals; they write the statics
     * directly.
     */
    public static void setTripDistance(double tripDistance) {
        AltitudeDGHistoryService.tripDistance = tripDistance;
    }
}
