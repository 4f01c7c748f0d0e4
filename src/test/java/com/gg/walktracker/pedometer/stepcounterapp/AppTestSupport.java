package com.gg.walktracker.pedometer.stepcounterapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.DataDGSavingPrefs;
import standin.WeatherStandInServer;

/**
 * Starts the app the way its users do and plays the parts of the device and of Play services:
 * location fixes through the app's own LocationCallback, the weather service through the stand-in.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting on the main looper");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** A returning user who has seen the tour and turned the purchase offer off, location granted. */
    public static void returningUser() {
        new DataDGSavingPrefs().setBooleanPrefValue(app(), "prefIsFirstRun", false);
        new DataDGSavingPrefs().setBooleanPrefValue(app(), "isAppTourShown", true);
        app().getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("show_purchase", false).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Creates the manifest's content providers (e.g. Picasso's), as the platform does at start; Robolectric does not. */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers)
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the launcher activity and follows it to the screen it forwards to, as the system does. */
    public static Activity launch() {
        installProviders();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && forwarded != null)
            activity = Robolectric.buildActivity(activityClass(forwarded), forwarded).setup().get();
        idle();
        return activity;
    }

    /** The home screen of a returning user. */
    public static MainDGDGActivity startHome() {
        returningUser();
        return (MainDGDGActivity) launch();
    }

    /** The home screen of a returning user, from the launcher, with its controller kept to leave it and come back. */
    public static ActivityController<MainDGDGActivity> homeController() {
        returningUser();
        Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity launcher = Robolectric.buildActivity(activityClass(start), start).setup().get();
        return Robolectric.buildActivity(MainDGDGActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** Starts the screen an intent that the app sent asks for. */
    public static <T extends Activity> T follow(Intent intent) {
        T activity = (T) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> Class<T> activityClass(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Location fix(double lat, double lng, double altitude) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A fix delivered to the home screen as Play services would, through its LocationCallback. */
    public static void deliverFix(MainDGDGActivity main, double lat, double lng, double altitude) {
        main.locationCallbackDG.onLocationResult(LocationResult.create(Collections.singletonList(fix(lat, lng, altitude))));
        idle();
    }

    public static void selectTab(MainDGDGActivity main, int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        idle();
    }

    public static void selectDrawerItem(MainDGDGActivity main, int itemId) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        idle();
    }

    /** The weather and air-quality stand-in on this machine, with the app pointed at it. */
    public static HttpServer startWeatherServer() throws IOException {
        HttpServer server = WeatherStandInServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("weather.base.url", base);
        System.setProperty("aqi.base.url", base);
        return server;
    }

    /** The device's media store: rows are files under external storage, as the real one keeps them. */
    public static class MediaStoreStandIn extends ContentProvider {
        final Map<Uri, File> files = new HashMap<>();
        /** The file of the row inserted last. */
        static File last;

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            Uri row = Uri.withAppendedPath(uri, String.valueOf(files.size() + 1));
            files.put(row, file);
            last = file;
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return row;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (files.containsKey(uri)) cursor.addRow(new Object[]{files.get(uri).getAbsolutePath()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
