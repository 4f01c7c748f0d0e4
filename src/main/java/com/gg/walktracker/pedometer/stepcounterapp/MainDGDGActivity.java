/*
 * Runs the app's main screen, where a bottom bar and a side drawer switch among fragments kept
 * under fixed tags: step counter first, then stats, altitude, compass, weather, saved locations
 * and history. Each fragment is added on first use and the others are hidden. Fused location fixes
 * arrive every second and their altitude is corrected by a geoid offset. Each fix is then pushed
 * to the added fragments and broadcast, and it is reverse-geocoded when the position moves. Trip
 * recording lives in AltitudeDGHistoryService, whose static fields this activity reads for display
 * and resets on stop, while that service's broadcasts refresh the timer and step views. Billing
 * for ad removal, interstitial gating, CSV export and a guided tour overlay complete the screen,
 * and receivers and listeners registered in onCreate are released in onDestroy.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import GPSDGAltitudeCorrection.CorrectionDGLocation;
import GPSDGAltitudeCorrection.GeoidDG;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AppDGConfig;
import app.AppDGController;
import app.AppOpenManagerGgl;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import db.TinyDGDB;

import fragments.CompassDGFragment;
import fragments.LocationInfoDGFragment;
import fragments.SavedDGLocationsFragment;
import fragments.DatePickerDGDialogFragment;
import fragments.StatsFragment;
import fragments.StepsCounterFragment;
import fragments.WeatherDGFragment;

import helper.FilePathDG;
import helper.FocusDGView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import model.SavedDGLocationModel;

import outlander.showcaseview.ShowcaseViewBuilder;

import room.HistoryDetailActivity;
import room.HistoryWithDetails;
import room.RoomHistoryFragment;

/**
 * One onNavigationItemSelected serves both the drawer and the bottom bar, one onClick serves the
 * header buttons, and dates picked in the date picker dialog are passed on to the stats fragment.
 */
public class MainDGDGActivity extends ParentDGActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, DatePickerDGDialogFragment.OnDateDGSet {
    /**
     * Request code for the location-settings resolution dialog started in startDGLocation;
     * onActivityResult calls startDGLocation again on RESULT_OK, so the update request is made
     * once the settings are fixed.
     */
    private static final int REQUEST_CHECK_SETTINGS = 199;
    /**
     * Used by the weather refresh path and the GPS-provider receiver; its permission result checks
     * location settings and, if they pass, refreshes the altitude and compass listeners, with a
     * settings resolution routed to request code 100.
     */
    private static final int LOCATION_PERMISSION_FOR_REFRESH_REQUEST_CODE = 300;
    /**
     * Used when the record switch starts a trip; its permission result starts
     * AltitudeDGHistoryService and switches the header into recording mode.
     */
    private static final int LOCATION_PERMISSION_FOR_ALTITUDE_HISTORY_REQUEST_CODE = 310;
    /**
     * Camera and storage request for taking or editing a location-stamped picture; the result
     * branch reads isPermissionForEditPhoto to decide which screen to open.
     */
    private static final int MEMORY_AND_CAMERA_PERMISSION_FOR_TAKE_PICTURE = 600;
    /**
     * Storage request behind the export button; the CSV is written only inside the permission
     * result, so the export runs each time this result comes back granted.
     */
    private static final int MEMORY_PERMISSION_FOR_SAVED_LOCATIONS_CSV_REQUEST_CODE = 1008;

    /**
     * Set true in onResume and false in onDestroy but not touched in onPause, so it stays true
     * while the activity exists after its first resume, even in the background.
     */
    public static boolean isMainActivityActive;
    /**
     * Set when the purchase dialog opens before the tour has ever been seen, and cleared by
     * showAppTourDialog; being public and static, it can be read outside this class.
     */
    public static boolean shouldShowAppTourDialogOnPurchaseDialogDismiss = false;

    /**
     * Instances are created once in onCreate and reused; navigation adds each under its tag the
     * first time and only shows or hides it afterwards, so lookups by tag return null until that
     * first selection.
     */
    AltitudeDGFragment altitudeDGFragment;
    StatsFragment statsFragment;
    StepsCounterFragment stepsCounterFragment;
    CompassDGFragment compassFragment;
    WeatherDGFragment weatherFragment;
    SavedDGLocationsFragment savedDGLocationsFragment;
    LocationInfoDGFragment locationInfoFragment;
    RoomHistoryFragment roomHistoryFragment;
    /**
     * Main-thread handler created in onCreate, used to post the purchase dialog so it runs after
     * the current work finishes.
     */
    Handler handler;
    BottomNavigationView bottomDGNavigationView;
    NavigationView navigationDGView;
    private ImageView navibtnDG;
    Menu nav_MenuDG;
    DrawerLayout drawerDG;

    /**
     * Header buttons whose visibility every navigation branch sets explicitly, because all screens
     * share one toolbar.
     */
    ImageButton refreshDGButton, ibDGMyCities, ibMyDGLocationWeather, actionDGExpandMap, actionDGShareLocation, actionDGMapType;
    public ImageButton actionTakePicture;
    public ImageButton actionDeleteAllSavedLocation, ibExport;
    TextView titleDGTextView;
    /**
     * Raises sharedDGPreferenceChanged when a key named altitude, gps, location or barometer
     * changes in the "main" preferences.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener listenerDG;
    /**
     * Consumed in onResume: when set, the altitude fragment reloads its settings and restarts its
     * requests, then the flag is cleared.
     */
    boolean sharedDGPreferenceChanged = false;
    /**
     * Static, yet rebuilt by initExitDGDialog on every onCreate for the newest activity;
     * onBackPressed shows it.
     */
    static Dialog exitDGDialog;
    /**
     * Read by onInterstitialAdClosed to choose between the purchase-dialog path and the
     * pending-navigation path; that method resets it to false on every call.
     */
    private boolean isFirstDGInterstitialAdShown = false;
    /**
     * Last address shown; it starts empty and is compared case-insensitively with each new
     * geocoder result so unchanged addresses cause no updates. It is also copied into location
     * models built for pictures.
     */
    public String addressDGString = "";
    /**
     * Latest fix with geoid-corrected altitude; null until the first callback, which is why taking
     * a picture shows a wait message while it is null.
     */
    public Location locationDG = null;
    boolean isGpsEnabled = false;
    LocationManager locationDGManager;
    FusedLocationProviderClient fusedDGLocationProviderClient;
    /**
     * Carries the single delayed rating check scheduled in onCreate and is cancelled in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Index shared by demoViewsDGIDs, demoDGTitles and demoDGMessages, which must keep the same
     * length and order; 0 is the first tour step and 10 the last.
     */
    int currentDemoScreen = 0;
    LocationRequest locationRequestDG;
    LocationCallback locationCallbackDG;
    View currentDGView;
    Button btnNext, btnFinish, btnPrevious;
    TextView tvTimer, tvSteps;
    ImageView ivTimer, ivExerciseType, switchAutomaticDGRecording;
    boolean isLoadedAlready;
    boolean isPermissionAskedDueToRefreshClick;
    /**
     * Set just before recording permissions are requested so the onResume that follows the
     * permission dialog leaves the record icon alone; the permission result sets that icon itself.
     */
    boolean resumeDueToPermissions;
    boolean isAutoHistoryEnabled = false;
    /**
     * Pending navigation after an interstitial: -1 none, 0 settings, 1 hourly weather, 2 daily
     * weather; the close handlers run it and put it back to -1.
     */
    public int navigationTypeOnFBInterClose = -1;
    ShowcaseViewBuilder showcaseViewBuilder;
    /**
     * Views highlighted by the tour, in step order; drawDGViews groups these indices by where the
     * view sits (top bar, or left or right of the bottom bar) to place the text and pointer.
     */
    Integer[] demoViewsDGIDs = {R.id.altitude_fragment, R.id.switchAutomaticRecording, R.id.compass_fragment, R.id.actionWeatherFragment, R.id.ibMyCities,
            R.id.ibMyLocationWeather, R.id.saved_fragment, R.id.actionTakePicture, R.id.ibExport, R.id.actionHistory, R.id.navibtn};
    /**
     * Tour step titles, one for each entry of demoViewsDGIDs at the same index.
     */
    String[] demoDGTitles = {"Altitude Meter", "Start Tour", "Compass", "Weather Updates", "Add Weather Cities",
            "Current Location Weather", "Saved Locations", "Capture Photos with Location Stamp",
            "Export Saved Locations CSV", "History", "Menu"};

    /**
     * Tour step descriptions, one for each entry of demoViewsDGIDs at the same index.
     */
    String[] demoDGMessages = {"Measure the altitude of an object above a fixed level", "Enable/Disable live Altitude History", "Find accurate directions anywhere with easy compass",
            "Get accurate hourly daily and weekly weather forecasts", "Add your favourite cities for weather forecast",
            "Get weather forecast of your current location", "Save images with current location data and share it with others",
            "Add location stamp pictures to your saved locations list",
            "Export all saved locations data to your storage",
            "View history of all previous trips",
            "Explore more features like altitude date wise history, Offline altitude meter and Capture pictures with location signatures and links to more exciting apps"};

    private BillingClient billingDGClient;
    /**
     * Empty until the SKU query in onCreate succeeds; showPurchaseDialog uses its first element
     * and shows a wait message while it is empty.
     */
    private List<SkuDetails> mySkuDGDetailsList;
    private PurchasesUpdatedListener purchaseUpdateDGListener;
    TextView tvDGTitle;
    TextView tvDGDescription;
    /**
     * Tour overlay view that covers the screen except for a circle set through
     * setTransparentCircleParams.
     */
    FocusDGView fvBG;
    ConstraintLayout clDGTexts, clDGPointer, clDemoDGMain;
    View vDGCircle;
    View vDGLine;

    /**
     * Both bottom sheets are inflated on first use and kept, so later taps only refresh their
     * state and show them again.
     */
    BottomSheetDialog pausePlayDGBottomDialog;
    BottomSheetDialog exerciseTypeDGBottomDialog;
    ImageView ivWalk, ivRunning, ivCycling, ivHiking, ivSave, ivDelete, ivPause;
    TextView tvWalk, tvRunning, tvCycling, tvHiking, tvSave, tvDelete, tvPause;
    /**
     * One of "Walk", "Running", "Cycling" or "Hiking"; restored from the service when a trip is
     * already running, otherwise "Walk", and handed to the service when a trip starts.
     */
    String exerciseType;

    /**
     * Refreshes the timer, step count and signal colours on every "historyTimerUpdatedBR"
     * broadcast; errors are printed and dropped so a failure while updating views cannot end the
     * receiver with an exception.
     */
    BroadcastReceiver historyTimerUpdateBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals("historyTimerUpdatedBR")) {
                //update timer and damping needle of speedometer

                try {
                    updateSpeedAndStepsTextAndSignal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    BroadcastReceiver noStepCounterSensorBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("noStepCounterSensorAvailable")) {

                try {
                    // The no-sensor message is shown here only once the altitude fragment has been
                    // added under its tag.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("altitude");
                    if (fragment instanceof AltitudeDGFragment) {
                        ((AltitudeDGFragment) fragment).setNoStepCounterText();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * When the service reports that recording stopped, the record icon returns to play and the
     * same stop path as a manual stop runs, including the service stop and the reset of its static
     * counters.
     */
    BroadcastReceiver altitudeHistoryServiceStoppedBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals("actionStopAltitudeHistory")) {
                switchAutomaticDGRecording.setImageResource(R.drawable.ic_play_automatic_history);
                stopServiceResetValuesAndMakeSound();

            }
        }
    };

    /**
     * Short altitude and distance unit labels and the full altitude unit name; onResume reloads
     * them from settings, and altitudeDGUnit drives the CSV header and the altitude conversion.
     */
    String altitudeDGUnitShort = "m";
    String distanceUnitShort = "m";
    String altitudeDGUnit = "meter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up ads, the update check, notifications, menus, fragments, billing, receivers and
        // location in one pass; the last step either asks for location permission or starts
        // updates at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_main);
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        // Loads an adaptive banner into the container at the bottom of the layout.
        AppDGController.createAndGetAdaptiveAd(MainDGDGActivity.this, adContainer);

        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);

        // Returns a task that checks for an available update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // An update starts the blocking flow only when it is both available and allowed as
            // IMMEDIATE; flexible updates are not offered.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Request the update.
                try {
                    // The app-open ad flag is cleared before leaving for another screen, the same
                    // step taken before billing, sharing and in the activity and permission
                    // results.
                    AppOpenManagerGgl.isAppOpenAllowed = false;
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainDGDGActivity.this, 222);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    showDGToast("Update error: " + e.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        });

        //cancel all notifications
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app had posted, on each creation of the main screen.
        notificationManager.cancelAll();

        // Subscribes to the topic for pushed alerts; the completion result is not used.
        FirebaseMessaging.getInstance().subscribeToTopic("alerts_step_counter").addOnCompleteListener(task -> {
        });

        locationDGManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // One-shot check 30 seconds after creation, run on the timer's thread. The review flow is
        // requested only when the first-time counter reached its limit and the configured interval
        // has passed since the last view; with the last view at T, the request happens once the
        // current time is at least T plus the interval.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (dataDGSavingPrefs.getIntPrefValue(context, "ratingDialogFirstTimeCounter") >= AppDGConfig.FIRST_TIME_RATINGS_DIALOG_LIMIT) {
                    if (System.currentTimeMillis() - AppDGConfig.SP_RATING_API_DIALOG_INTERVAL >= dataDGSavingPrefs.getLongPrefValue(context, AppDGConfig.SP_LAST_RATING_API_DIALOG_VIEW_TIME)) {
                        // The view time is stored before requesting the flow, so a failed or
                        // silent review request still waits a full interval before the next try.
                        dataDGSavingPrefs.setLongPrefValue(context, AppDGConfig.SP_LAST_RATING_API_DIALOG_VIEW_TIME, System.currentTimeMillis());
                        showRatingDGAPIDialog();
                    }

                }
            }
        }, 30000);

        navigationDGView = findViewById(R.id.nav_view);
        navigationDGView.setNavigationItemSelectedListener(this);
        nav_MenuDG = navigationDGView.getMenu();
        // The older history entry in the drawer shows only once its preference is set; onResume
        // checks it again.
        nav_MenuDG.findItem(R.id.history).setVisible(dataDGSavingPrefs.getBooleanPrefValue(this, "shouldShowOldHistoryMenu"));

        // Resetting the counter here makes the settings interstitial count restart with each
        // creation of this activity.
        dataDGSavingPrefs.setIntPrefValue(context, "interAdForSettingsCounter", 0);

        navibtnDG = findViewById(R.id.navibtn);
        drawerDG = findViewById(R.id.drawerLayout);
        refreshDGButton = (ImageButton) findViewById(R.id.refreshButton);
        ibDGMyCities = (ImageButton) findViewById(R.id.ibMyCities);
        ibMyDGLocationWeather = (ImageButton) findViewById(R.id.ibMyLocationWeather);

        actionDGExpandMap = (ImageButton) findViewById(R.id.actionExpandMap);
        actionDGShareLocation = (ImageButton) findViewById(R.id.actionShareLocation);
        actionDGMapType = (ImageButton) findViewById(R.id.actionMapType);

        titleDGTextView = (TextView) findViewById(R.id.titleTextView);

        tvTimer = findViewById(R.id.tvTimer);
        tvSteps = findViewById(R.id.tvSteps);
        ivTimer = findViewById(R.id.ivTimer);

        actionDeleteAllSavedLocation = (ImageButton) findViewById(R.id.actionDeleteAllSavedLocation);

        ibExport = (ImageButton) findViewById(R.id.ibExport);
        actionTakePicture = (ImageButton) findViewById(R.id.actionTakePicture);
        switchAutomaticDGRecording = findViewById(R.id.switchAutomaticRecording);
        ivExerciseType = findViewById(R.id.ivExerciseType);

        // If a trip is already recording when the activity is created, the timer, steps, exercise
        // type and pause or resume icon are restored from the service's state instead of the idle
        // defaults.
        if (AltitudeDGHistoryService.isRunning()) {

            updateSpeedAndStepsTextAndSignal();
            tvTimer.setVisibility(View.VISIBLE);
            ivTimer.setVisibility(View.VISIBLE);

            exerciseType = AltitudeDGHistoryService.getExerciseType();

            if (AltitudeDGHistoryService.isIsPause()) {
                switchAutomaticDGRecording.setImageResource(R.drawable.ic_resume_automatic_history);
            } else {
                switchAutomaticDGRecording.setImageResource(R.drawable.ic_pause_automatic_history);
            }

        } else {
            exerciseType = "Walk";

            switchAutomaticDGRecording.setImageResource(R.drawable.ic_play_automatic_history);
        }
        switchAutomaticDGRecording.setOnClickListener(this);
        ivExerciseType.setOnClickListener(this);

        actionDeleteAllSavedLocation.setOnClickListener(this);
        ibExport.setOnClickListener(this);
        actionTakePicture.setOnClickListener(this);

        // The altitude fragment receives online mode through its arguments.
        altitudeDGFragment = new AltitudeDGFragment();
        Bundle b = new Bundle();
        b.putBoolean("isOnlineMode", true);
        altitudeDGFragment.setArguments(b);
        statsFragment = new StatsFragment();
        stepsCounterFragment = new StepsCounterFragment();
        compassFragment = new CompassDGFragment();
        weatherFragment = new WeatherDGFragment();
        savedDGLocationsFragment = new SavedDGLocationsFragment();
        locationInfoFragment = new LocationInfoDGFragment();
        roomHistoryFragment = new RoomHistoryFragment();
        // Only the step counter fragment is added at start; the others are added by their
        // navigation branch on first selection.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frameLayout, stepsCounterFragment, "stepsCounterFragment");
        fragmentTransaction.commit();

        bottomDGNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomDGNavigationView.setOnNavigationItemSelectedListener(this);

        handler = new Handler();

        // The altitude fragment's rootClicked(null) runs first, then the drawer toggles between
        // open and closed.
        navibtnDG.setOnClickListener(view -> {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag("altitude");
            if (fragment instanceof AltitudeDGFragment)
                ((AltitudeDGFragment) fragment).rootClicked(null);

            if (!drawerDG.isDrawerOpen(Gravity.START)) {
                drawerDG.openDrawer(Gravity.START);
            } else {
                drawerDG.closeDrawer(Gravity.START);
            }
        });

        mySkuDGDetailsList = new ArrayList<>();

        // Handles purchases as they complete: only a successful result with a non-null list is
        // used, and only items whose first SKU is "remove_ads" go to handleDGPurchase; other
        // response codes are ignored.
        purchaseUpdateDGListener = (billingResult, purchases) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

                for (Purchase purchase : purchases) {
                    String skuItem = purchase.getSkus().get(0);
                    if (purchase.getSkus().get(0) != null && purchase.getSkus().get(0).equals("remove_ads")) {
                        handleDGPurchase(purchase);
                    }
                }
            } else {
                int errorCode = billingResult.getResponseCode();
            }
        };


        // Pending purchases must be enabled for the billing client to build; purchase results
        // reach purchaseUpdateDGListener.
        billingDGClient = BillingClient.newBuilder(this)
                .setListener(purchaseUpdateDGListener)
                .enablePendingPurchases()
                .build();

        // On a successful connection, the details of the single in-app product "remove_ads" are
        // queried and stored for showPurchaseDialog.
        billingDGClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("remove_ads");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingDGClient.querySkuDetailsAsync(params.build(), (result, skuList1) -> {

                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            mySkuDGDetailsList = skuList1;

                        }
                    });
                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // For free users the purchase dialog is posted with no delay, so it runs after onCreate
        // returns, and the unseen tour is flagged for after it. When the "show_purchase"
        // preference (default true) is off, the unseen tour shows instead. Buyers get the upgrade
        // item hidden and go straight to the unseen tour.
        if (!AppDGController.isIsInAppPurchased()) {
            handler.postDelayed(() -> {
                if (getSharedPreferences("main", MODE_PRIVATE).getBoolean("show_purchase", true)) {
                    MyDGUtility.showPurchaseDGDialog(MainDGDGActivity.this);

                    if (!dataDGSavingPrefs.getBooleanPrefValue(context, "isAppTourShown")) {
                        shouldShowAppTourDialogOnPurchaseDialogDismiss = true;
                    }
                } else {

                    if (!dataDGSavingPrefs.getBooleanPrefValue(context, "isAppTourShown")) {
                        currentDemoScreen = 0;
                        showAppTourDialog();
                    }
                }
            }, 0);
        } else {
            nav_MenuDG.findItem(R.id.actionUpgrade).setVisible(false);

            if (!dataDGSavingPrefs.getBooleanPrefValue(context, "isAppTourShown")) {
                currentDemoScreen = 0;
                showAppTourDialog();
            }
        }

        // Changes to other keys leave the flag alone, so only location- and altitude-related
        // settings cause the reload in onResume.
        listenerDG = (prefs, key) -> {

            if (key != null && (key.equalsIgnoreCase("altitude") || key.equalsIgnoreCase("gps") || key.equalsIgnoreCase("location") || key.equalsIgnoreCase("barometer"))) {
                sharedDGPreferenceChanged = true;
            }
        };

        initExitDGDialog(this);

        // Registered on the same "main" preferences that onDestroy unregisters from.
        getSharedPreferences("main", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listenerDG);

        // The client, request and callback must all exist before startDGLocation at the end of
        // onCreate uses them.
        fusedDGLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        buildLocationRequest();
        buildLocationDGCallBack();

        ibDGMyCities.setOnClickListener(this);
        ibMyDGLocationWeather.setOnClickListener(this);
        actionDGExpandMap.setOnClickListener(this);
        actionDGShareLocation.setOnClickListener(this);
        actionDGMapType.setOnClickListener(this);


        // Location-provider changes, such as GPS being switched on or off, reach
        // locationSwitchStateReceiver.
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);

        // The flag-taking registerReceiver overload exists from Oreo, so older releases register
        // without the not-exported flag; all four receivers are released in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            registerReceiver(locationSwitchStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(altitudeHistoryServiceStoppedBCR, new IntentFilter("actionStopAltitudeHistory"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(historyTimerUpdateBCR, new IntentFilter("historyTimerUpdatedBR"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(noStepCounterSensorBCR, new IntentFilter("noStepCounterSensorAvailable"), Context.RECEIVER_NOT_EXPORTED);


        } else {
            registerReceiver(locationSwitchStateReceiver, intentFilter);
            registerReceiver(altitudeHistoryServiceStoppedBCR, new IntentFilter("actionStopAltitudeHistory"));
            registerReceiver(historyTimerUpdateBCR, new IntentFilter("historyTimerUpdatedBR"));
            registerReceiver(noStepCounterSensorBCR, new IntentFilter("noStepCounterSensorAvailable"));

        }

        // Asked only on Android 13 and later, while the notification permission is missing and the
        // first-run prompt flag is still unset; Allow sends the system request, Cancel does
        // nothing.
        if (!dataDGSavingPrefs.getBooleanPrefValue(context, "isFirstRunNotificationsPermissionPromptShown") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MainDGDGActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(MainDGDGActivity.this)
                    .setMessage("Please allow notifications permission for detailed summary of trip in notifications panel.")
                    .setNegativeButton("Cancel", (dialog, which) -> {

                    })
                    .setPositiveButton("Allow", (dialog, which) -> {
                        ActivityCompat.requestPermissions(MainDGDGActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1234);
                    })
                    .show();
        }
        // The flag is set whether or not the dialog showed, so this prompt can appear only during
        // the first creation after install.
        dataDGSavingPrefs.setBooleanPrefValue(MainDGDGActivity.this, "isFirstRunNotificationsPermissionPromptShown", true);


        // With either fine or coarse location missing, the permission is requested and location
        // starts from the permission result; otherwise updates start right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != (PackageManager.PERMISSION_GRANTED) || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != (PackageManager.PERMISSION_GRANTED))) {
            permissionDGcheck();
        } else {
            startDGLocation();
        }
    }

    /**
     * Asks the settings client whether device settings satisfy locationRequestDG. On success it
     * requests updates unless both location permissions are missing. A resolvable failure opens
     * the system dialog, whose result returns under REQUEST_CHECK_SETTINGS, and an unchangeable
     * setting shows a toast; other status codes are ignored.
     */
    @SuppressLint("MissingPermission")
    public void startDGLocation() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequestDG);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(task1 -> {
            try {
                LocationSettingsResponse response = task1.getResult(ApiException.class);

                // Here only the case where both fine and coarse are denied leads back to the
                // permission request; with coarse alone, updates are requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != (PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != (PackageManager.PERMISSION_GRANTED)) {
                    permissionDGcheck();
                } else {
                    // A null looper makes the callback run on the calling thread's looper; the
                    // task listener runs on the main thread, so fixes arrive there.
                    fusedDGLocationProviderClient.requestLocationUpdates(locationRequestDG, locationCallbackDG, null);
                }
            } catch (ApiException apiException) {
                switch (apiException.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) apiException;
                            // Opens the system dialog to change location settings; any failure to
                            // start it falls back to a toast.
                            resolvableApiException.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                        } catch (Exception e) {
                            Toast.makeText(MainDGDGActivity.this, "Enable Location", Toast.LENGTH_SHORT).show();

                        }

                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(MainDGDGActivity.this, "Enable Location", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    /**
     * Reads the service's static fields to fill in the elapsed-time text, the step count and the
     * active or inactive colours of the step and speed signals, then asks the step counter
     * fragment to reload.
     */
    private void updateSpeedAndStepsTextAndSignal() {


        try {
            // The time text joins formatTimeUnit of the elapsed milliseconds and sdfDateS's
            // rendering of the same value with a colon.
            String timerString = formatTimeUnit(AltitudeDGHistoryService.currentHistoryTime) + ":" + sdfDateS.format(AltitudeDGHistoryService.currentHistoryTime);
            // A leading "00:" is cut off, so a text such as "00:05:12" is shown as "05:12".
            if (timerString.startsWith("00:")) {
                timerString = timerString.substring(3);
            }
            tvTimer.setText(timerString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        tvSteps.setText("" + AltitudeDGHistoryService.getSteps());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("altitude");
        if (fragment instanceof AltitudeDGFragment) {
            // The step signal starts inactive and turns active only when the sensor exists and a
            // trip runs unpaused; without a sensor the fragment shows its no-sensor text instead.
            int color = AltitudeDGFragment.colorInDGActive;
            if (AltitudeDGHistoryService.isStepCounterSensorAvailable) {
                if (AltitudeDGHistoryService.isRunning() && !AltitudeDGHistoryService.isIsPause()) {
                    ((AltitudeDGFragment) fragment).setStepCounter(AltitudeDGHistoryService.getSteps());
                    color = AltitudeDGFragment.colorActive;
                }
            } else {
                ((AltitudeDGFragment) fragment).setNoStepCounterText();
            }

            ((AltitudeDGFragment) fragment).ivSignalStepCounter.setColorFilter(color);
            ((AltitudeDGFragment) fragment).setSpeedometer();
            // The speed signal ignores the sensor and depends only on the trip running unpaused.
            color = AltitudeDGFragment.colorInDGActive;
            if (AltitudeDGHistoryService.isRunning() && !AltitudeDGHistoryService.isIsPause()) {

                color = AltitudeDGFragment.colorActive;
            }
            ((AltitudeDGFragment) fragment).ivSignalSpeedometer.setColorFilter(color);
        }

        // The step counter fragment reloads its values on every call and shows the no-sensor text
        // when the sensor is missing.
        fragment = getSupportFragmentManager().findFragmentByTag("stepsCounterFragment");
        if (fragment instanceof StepsCounterFragment) {
            ((StepsCounterFragment) fragment).loadValues();
            if (!AltitudeDGHistoryService.isStepCounterSensorAvailable) {
                ((StepsCounterFragment) fragment).setNoStepCounterText();
            }
        }

    }

    /**
     * Builds the exit dialog for the given activity: Exit finishes every activity in the task
     * through finishAffinity, Cancel closes the dialog, and Rate opens the store page. A large
     * banner is loaded into the dialog when it is built.
     */
    public void initExitDGDialog(Activity activity) {

        exitDGDialog = new Dialog(activity);
        exitDGDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.exit_dg_dialog, null);
        TextView tvExit = (TextView) view.findViewById(R.id.tvExit);
        TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

        FrameLayout avQuitChecklistBanner = (FrameLayout) view.findViewById(R.id.avQCExitDialog);
        AppDGController.loadBigBanner(avQuitChecklistBanner);

        tvExit.setOnClickListener(v -> finishAffinity());
        tvCancel.setOnClickListener(v -> exitDGDialog.dismiss());
        tvRate.setOnClickListener(v -> {

            try {
                // The market scheme needs a store app; when none handles it, startActivity throws
                // and the web page is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });
        exitDGDialog.setContentView(view);
        exitDGDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));

    }

    /**
     * Starts the purchase flow for the first SKU from the query in onCreate; until that query has
     * filled the list, only a wait message is shown.
     */
    @SuppressLint("WrongConstant")
    public void showPurchaseDialog() {


        AppOpenManagerGgl.isAppOpenAllowed = false;

        if (mySkuDGDetailsList != null && !mySkuDGDetailsList.isEmpty() && mySkuDGDetailsList.get(0) != null) {

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mySkuDGDetailsList.get(0))
                    .build();
            billingDGClient.launchBillingFlow(this, billingFlowParams);
        } else {
            showDGToast("Packages under Process", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Simulates a tap on the record switch so callers go through the same notification and
     * permission checks as a real tap; it does nothing while the view is null.
     */
    public void clickStartButton() {

        if (switchAutomaticDGRecording != null) {
            switchAutomaticDGRecording.performClick();
        }

    }

    /**
     * High accuracy with a one-second interval and fastest interval; the one-meter smallest
     * displacement means a fix is delivered only after moving at least one meter.
     */
    public void buildLocationRequest() {
        locationRequestDG = new LocationRequest();
        locationRequestDG.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequestDG.setInterval(1000);
        locationRequestDG.setFastestInterval(1000);
        locationRequestDG.setSmallestDisplacement(1);

    }

    /**
     * Each result's last location is corrected, stored as locationDG, pushed to the fragments and,
     * when the position changed, reverse-geocoded.
     */
    private void buildLocationDGCallBack() {
        locationCallbackDG = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Location location = locationResult.getLastLocation();
                double altitude = location.getAltitude();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The altitude is lowered by the offset GeoidDG gives for that latitude and
                // longitude; for example 120.0 m with an offset of 30.0 m is stored as 90.0 m. The
                // Location object itself is changed.
                double offset = GeoidDG.getOffset(new CorrectionDGLocation(latitude, longitude));
                location.setAltitude(altitude - offset);

                // The previous fix is kept so its coordinates can be compared after locationDG is
                // replaced.
                Location previousLocation = MainDGDGActivity.this.locationDG;
                MainDGDGActivity.this.locationDG = location;
                updateCurrentDGLocationParam(MainDGDGActivity.this.locationDG);

                //get address here
                if (previousLocation == null || previousLocation.getLatitude() != locationDG.getLatitude() ||
                        previousLocation.getLongitude() != locationDG.getLongitude()) {
                    // Geocoding runs on the first fix and whenever latitude or longitude differs
                    // in any digit; altitude-only changes don't trigger it. The task reads
                    // locationDG when its background step runs, which may be a later fix than the
                    // one that started it.
                    new GeoCoderAsyncTask().execute("");
                }

            }
        };
    }

    /**
     * Stores the fix and pushes it to each added fragment that shows location (compass, weather,
     * map info, step counter), then sends a "locationUpdatedBCR" broadcast. The lat, lng and
     * altitude extras are added only when the location is non-null.
     */
    public void updateCurrentDGLocationParam(Location location) {
        MainDGDGActivity.this.locationDG = location;
        // Each tag must belong to the type it is cast to; this class adds "compass", "weather" and
        // "stepsCounterFragment" only with those types.
        CompassDGFragment fragment = (CompassDGFragment) getSupportFragmentManager().findFragmentByTag("compass");
        if (fragment != null) {
            fragment.setLatLngDGTexts();
        }

        WeatherDGFragment weatherDGFragment = (WeatherDGFragment) getSupportFragmentManager().findFragmentByTag("weather");
        if (weatherDGFragment != null) {
            weatherDGFragment.updateCurrentLocationParam(location);
        }

        LocationInfoDGFragment locationDGFragment = (LocationInfoDGFragment) getSupportFragmentManager().findFragmentByTag("mapInfo");
        if (locationDGFragment != null) {
            locationDGFragment.updateDGCurrentLocationParam(locationDG);
        }
        StepsCounterFragment stepsCounterDGFragment = (StepsCounterFragment) getSupportFragmentManager().findFragmentByTag("stepsCounterFragment");
        if (stepsCounterDGFragment != null) {
            stepsCounterDGFragment.updateDGCurrentLocation(locationDG);
        }

        Intent intent = new Intent("locationUpdatedBCR");
        if (locationDG != null) {
            intent.putExtra("lat", locationDG.getLatitude());
            intent.putExtra("lng", locationDG.getLongitude());
            intent.putExtra("altitude", locationDG.getAltitude());
        }
        sendBroadcast(intent);
    }

    /**
     * Stores the address, updates the compass and map info fragments when they are added, and
     * broadcasts it as "addressUpdatedBCR" with the text in "addressString".
     */
    public void updateCurrentDGAddress(String address) {

        addressDGString = address;

        CompassDGFragment fragment = (CompassDGFragment) getSupportFragmentManager().findFragmentByTag("compass");
        if (fragment != null) {
            fragment.setAddressDGText();
        }

        LocationInfoDGFragment locationDGFragment = (LocationInfoDGFragment) getSupportFragmentManager().findFragmentByTag("mapInfo");
        if (locationDGFragment != null) {
            locationDGFragment.tvDGAddress.setText(address);
        }

        Intent intent = new Intent("addressUpdatedBCR");
        intent.putExtra("addressString", address);
        sendBroadcast(intent);
    }

    /**
     * Reverse-geocodes locationDG off the main thread and hands the first address line, or a
     * placeholder, back on the main thread through updateCurrentDGAddress.
     */
    private class GeoCoderAsyncTask extends AsyncTask<String, String, List<Address>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            List<Address> addresses = new ArrayList<>();

            try {
                // Asks for at most one result in English; any failure leaves the empty list, which
                // leads to the placeholder.
                addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(locationDG.getLatitude(), locationDG.getLongitude(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return addresses;

        }

        @Override
        protected void onPostExecute(List<Address> addressList) {
            super.onPostExecute(addressList);

            try {
                // A null list throws inside the try and ends in the catch, so a null or empty
                // list, a missing first line and any error all show the same placeholder.
                if (!addressList.isEmpty()) {
                    if (addressList.get(0).getAddressLine(0) != null) {
                        //has address
                        String address = addressList.get(0).getAddressLine(0);
                        // Skips the update when the new line equals the current one ignoring case,
                        // avoiding repeated fragment updates and broadcasts while standing still.
                        if (!addressDGString.equalsIgnoreCase(address)) {
                            updateCurrentDGAddress(address);
                        }
                    } else {
                        updateCurrentDGAddress("Searching for Address...");
                    }
                } else {
                    updateCurrentDGAddress("Searching for Address...");
                }
            } catch (Exception e) {
                updateCurrentDGAddress("Searching for Address...");
            }
        }

    }


    /**
     * Reloads unit settings and trip state on every return to the screen, then asks each added
     * fragment to refresh its units and texts.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String distanceUnitsShort[] = getResources().getStringArray(R.array.distanceUnitsShort);
        int distanceUnitPosition = dataDGSavingPrefs.getIntPrefValue(this, "distanceUnit");
        // The stored unit index selects from the distanceUnitsShort array, so it must stay within
        // that array's length.
        distanceUnitShort = distanceUnitsShort[distanceUnitPosition];

        if (!AltitudeDGHistoryService.isRunning()) {
            // Shows zero steps when no trip is recording.
            tvSteps.setText("0");
        }

        // Maps the altitude unit to its short label, for example "feet" to "ft"; an unrecognised
        // unit keeps the previous label.
        altitudeDGUnit = MyDGUtility.getDGAltitudeUnit(context);
        if (altitudeDGUnit.equals("meter")) {
            altitudeDGUnitShort = "m";
        } else if (altitudeDGUnit.equals("feet")) {
            altitudeDGUnitShort = "ft";
        } else if (altitudeDGUnit.equals("mile")) {
            altitudeDGUnitShort = "mi";
        }

        isMainActivityActive = true;
        dataDGSavingPrefs.setBooleanPrefValue(context, "isAppClosed", false);
        // The service sets this once it has stored altitude history.
        nav_MenuDG.findItem(R.id.history).setVisible(dataDGSavingPrefs.getBooleanPrefValue(this, "shouldShowOldHistoryMenu"));

        // A request to open the saved list is cleared before it is acted on, so it runs once.
        if (AppDGController.goToSaved) {
            AppDGController.goToSaved = false;
            goToSavedFragment();
        }

        // Skipped once right after a permission request, because the permission result decides the
        // record icon; otherwise the icon follows the service's running and paused state.
        if (!resumeDueToPermissions) {

            if (AltitudeDGHistoryService.isRunning()) {
                if (AltitudeDGHistoryService.isIsPause()) {
                    switchAutomaticDGRecording.setImageResource(R.drawable.ic_resume_automatic_history);
                } else {
                    switchAutomaticDGRecording.setImageResource(R.drawable.ic_pause_automatic_history);
                }
            } else {
                switchAutomaticDGRecording.setImageResource(R.drawable.ic_play_automatic_history);

            }
        }
        // Cleared on every resume, so only the first resume after a permission request is
        // affected.
        resumeDueToPermissions = false;

        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentByTag("altitude");
        if (fragment instanceof AltitudeDGFragment) {

            ((AltitudeDGFragment) fragment).setAltimeterDGFace();
            ((AltitudeDGFragment) fragment).setGPSLatLngTexts();
            ((AltitudeDGFragment) fragment).setGPSUnits();
            ((AltitudeDGFragment) fragment).setAPILatLngTexts();
            ((AltitudeDGFragment) fragment).setAPIUnits();
            ((AltitudeDGFragment) fragment).setBaroUnits();

            ((AltitudeDGFragment) fragment).rootClicked(null);


            // The settings reload and request restart happen only when a location-related
            // preference changed while away.
            if (sharedDGPreferenceChanged) {
                ((AltitudeDGFragment) fragment).getSettingsFromSP();
                sharedDGPreferenceChanged = false;

                ((AltitudeDGFragment) fragment).refreshDGRequestListener();
            }
        }

        fragment = fragmentManager.findFragmentByTag("compass");
        if (fragment instanceof CompassDGFragment) {
            ((CompassDGFragment) fragment).setLatLngDGTexts();
        }

        fragment = fragmentManager.findFragmentByTag("mapInfo");
        if (fragment instanceof LocationInfoDGFragment) {
            ((LocationInfoDGFragment) fragment).setDGLatLngTexts();
        }

        fragment = fragmentManager.findFragmentByTag("saved");
        if (fragment instanceof SavedDGLocationsFragment) {
            ((SavedDGLocationsFragment) fragment).updateUnitsDGAndFormats();
        }

        fragment = fragmentManager.findFragmentByTag("history");
        if (fragment instanceof RoomHistoryFragment) {
            ((RoomHistoryFragment) fragment).updateUnitsDGAndFormats();
        }

        fragment = fragmentManager.findFragmentByTag("stepsCounterFragment");
        if (fragment instanceof StepsCounterFragment) {
            ((StepsCounterFragment) fragment).updateUnits();
        }

        fragment = fragmentManager.findFragmentByTag("statsFragment");
        if (fragment instanceof StatsFragment) {
            ((StatsFragment) fragment).updateUnits();
        }
    }

    /**
     * Changing the bottom bar selection calls onNavigationItemSelected, which shows the saved
     * fragment.
     */
    public void goToSavedFragment() {
        bottomDGNavigationView.setSelectedItemId(R.id.saved_fragment);
    }

    /**
     * After the purchase state changes, each added fragment updates its ads, and the upgrade item
     * in the drawer shows only to free users.
     */
    public void setAdsDGVisibility() {
        Fragment fragment = fragmentDGManager.findFragmentByTag("altitude");
        if (fragment instanceof AltitudeDGFragment) {
            ((AltitudeDGFragment) fragment).setAdsVisibility();
        }

        fragment = fragmentDGManager.findFragmentByTag("statsFragment");
        if (fragment instanceof StatsFragment) {
            ((StatsFragment) fragment).setAdsDGVisibility();
        }
        fragment = fragmentDGManager.findFragmentByTag("stepsCounterFragment");
        if (fragment instanceof StepsCounterFragment) {
            ((StepsCounterFragment) fragment).setAdsDGVisibility();
        }
        fragment = fragmentDGManager.findFragmentByTag("compass");
        if (fragment instanceof CompassDGFragment) {
            ((CompassDGFragment) fragment).setDGAdsVisibility();
        }
        fragment = fragmentDGManager.findFragmentByTag("saved");
        if (fragment instanceof SavedDGLocationsFragment) {
            ((SavedDGLocationsFragment) fragment).setAdsDGVisibility();
        }
        fragment = fragmentDGManager.findFragmentByTag("weather");
        if (fragment instanceof WeatherDGFragment) {
            ((WeatherDGFragment) fragment).setAdsDGVisibility();
        }
        fragment = fragmentDGManager.findFragmentByTag("history");
        if (fragment instanceof RoomHistoryFragment) {
            ((RoomHistoryFragment) fragment).setAdsDGVisibility();
        }
        nav_MenuDG.findItem(R.id.actionUpgrade).setVisible(!AppDGController.isIsInAppPurchased());
    }

    /**
     * A completed purchase sets the ad-free flag both in preferences and in AppDGController and
     * updates ads at once; an unacknowledged one is then acknowledged, and ads are refreshed again
     * when that returns. Any other state, such as pending, clears both flags.
     */
    void handleDGPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            dataDGSavingPrefs.setBooleanPrefValue(context, AppDGController.IS_ADS_FREE_VERSION, true);
            AppDGController.setIsInAppPurchased(true);
            setAdsDGVisibility();

            // Play Billing requires in-app purchases to be acknowledged; already acknowledged ones
            // skip the call.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult1) {

                        setAdsDGVisibility();

                    }
                };
                billingDGClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);
            }
        } else {
            dataDGSavingPrefs.setBooleanPrefValue(context, AppDGController.IS_ADS_FREE_VERSION, false);
            AppDGController.setIsInAppPurchased(false);
        }
    }


    /**
     * Requests fine location with request code 1 when it is missing; the result branch for code 1
     * starts location or shows a toast. Before Marshmallow nothing is requested.
     */
    public void permissionDGcheck() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (!hasPermissions(this, permissions)) {
            if (!hasPermissions(this, permissions)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, 1);

                }
            }
        }
    }

    /**
     * Returns true only if every listed permission is granted; a null context, a null array or an
     * empty list also return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Settings resolution results: REQUEST_CHECK_SETTINGS runs startDGLocation again on success,
     * and code 100, from the refresh permission path, refreshes the altitude and compass
     * listeners. Cancelling either shows a toast; other request codes only go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppOpenManagerGgl.isAppOpenAllowed = false;
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startDGLocation();
                        break;
                    case RESULT_CANCELED:
                        Toast.makeText(MainDGDGActivity.this, "Enable Location", Toast.LENGTH_SHORT).show();
                        break;

                }
                break;
            case 100:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        refreshDGLocations();
                        break;
                    case RESULT_CANCELED:
                        showDGToast("Plz enable GPS.", Toast.LENGTH_LONG, Gravity.CENTER);
                        break;
                    default:
                        break;
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts the location listeners of the altitude and compass fragments when they are added.
     */
    private void refreshDGLocations() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("altitude");
        if (fragment instanceof AltitudeDGFragment) {
            ((AltitudeDGFragment) fragment).refreshDGRequestListener();
        }
        fragment = getSupportFragmentManager().findFragmentByTag("compass");
        if (fragment instanceof CompassDGFragment) {
            ((CompassDGFragment) fragment).refreshDGRequestListener();
        }
    }


    /**
     * The mode flag has to be stored before the request because the permission result only gets
     * the request code; that result resets the flag.
     */
    public void takePermissionsDGForPicture(boolean isPermissionForEditPhoto) {
        this.isPermissionForEditPhoto = isPermissionForEditPhoto;
        requestMemoryDGAndCameraPermission(MEMORY_AND_CAMERA_PERMISSION_FOR_TAKE_PICTURE);
    }


    /**
     * Each screen branch follows the same steps: maybe show an interstitial, advance the shared ad
     * counter, set header buttons and title, then show or add its fragment and hide the others.
     * Drawer branches open activities, share, rate, contact or upgrade. It returns true for every
     * item, which marks it selected.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        int itemId = item.getItemId();
        if (itemId == R.id.altitude_fragment) {

            // For free users an interstitial is shown when the shared counter is positive and a
            // multiple of adShowInterval; with an interval of 3 it shows at counts 3, 6, 9 and so
            // on. The fragment switch below goes ahead at once while the ad loads.
            if (!AppDGController.isIsInAppPurchased()) {
                if (AppDGController.adsClickCounter > 0 && (AppDGController.adsClickCounter % AppDGController.adShowInterval == 0)) {
                    AppDGController.showInterstitialAdWithLoader(MainDGDGActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }
                    });
                }
            } else {

                // Buyers skip the ad but still go through onInterstitialAdClosed, so any pending
                // navigation runs.
                onInterstitialAdClosed();
            }

            // Incremented after the check, so the selection that shows an ad is counted too.
            AppDGController.adsClickCounter++;


            ibDGMyCities.setVisibility(View.INVISIBLE);
            ibMyDGLocationWeather.setVisibility(View.INVISIBLE);
            actionDGExpandMap.setVisibility(View.INVISIBLE);
            actionDeleteAllSavedLocation.setVisibility(View.GONE);
            ibExport.setVisibility(View.GONE);
            actionTakePicture.setVisibility(View.GONE);
            actionDGShareLocation.setVisibility(View.INVISIBLE);
            actionDGMapType.setVisibility(View.INVISIBLE);
            refreshDGButton.setVisibility(View.INVISIBLE);
            // Recording controls stay visible on the altitude, stats and step counter screens.
            switchAutomaticDGRecording.setVisibility(View.VISIBLE);
            ivExerciseType.setVisibility(View.VISIBLE);
            tvSteps.setVisibility(View.VISIBLE);
            titleDGTextView.setText("Altitude Meter");
            if (AltitudeDGHistoryService.isRunning()) {
                tvTimer.setVisibility(View.VISIBLE);
                ivTimer.setVisibility(View.VISIBLE);
            }
            // An already added altitude fragment is shown, with its needles re-animated, popups
            // closed and upgrade button animated; the first selection adds it instead.
            if (fragmentManager.findFragmentByTag("altitude") != null) {
                fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("altitude")).commit();
                ((AltitudeDGFragment) fragmentManager.findFragmentByTag("altitude")).reAnimateNeedles();
                ((AltitudeDGFragment) fragmentManager.findFragmentByTag("altitude")).rootClicked(null);
                ((AltitudeDGFragment) fragmentManager.findFragmentByTag("altitude")).animateUpgradeButton();
            } else
                fragmentManager.beginTransaction().add(R.id.frameLayout, altitudeDGFragment, "altitude").commit();

            // Each show or hide is its own committed transaction; hiding keeps the other
            // fragments' views and state for the next selection.
            if (fragmentManager.findFragmentByTag("compass") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("compass")).commit();
            if (fragmentManager.findFragmentByTag("weather") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("weather")).commit();
            if (fragmentManager.findFragmentByTag("mapInfo") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("mapInfo")).commit();
            if (fragmentManager.findFragmentByTag("saved") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("saved")).commit();
            if (fragmentManager.findFragmentByTag("history") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("history")).commit();
            if (fragmentManager.findFragmentByTag("statsFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("statsFragment")).commit();
            if (fragmentManager.findFragmentByTag("stepsCounterFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("stepsCounterFragment")).commit();


        } else if (itemId == R.id.stats_fragment) {

            // Stats screen: same ad gate and counter, recording controls visible, and the stats
            // fragment shown or added while the others are hidden.
            if (!AppDGController.isIsInAppPurchased()) {
                if (AppDGController.adsClickCounter > 0 && (AppDGController.adsClickCounter % AppDGController.adShowInterval == 0)) {
                    AppDGController.showInterstitialAdWithLoader(MainDGDGActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }
                    });
                }
            } else {

                onInterstitialAdClosed();
            }
            AppDGController.adsClickCounter++;

            ibDGMyCities.setVisibility(View.INVISIBLE);
            ibMyDGLocationWeather.setVisibility(View.INVISIBLE);
            actionDGExpandMap.setVisibility(View.INVISIBLE);
            actionDeleteAllSavedLocation.setVisibility(View.GONE);
            ibExport.setVisibility(View.GONE);
            actionTakePicture.setVisibility(View.GONE);
            actionDGShareLocation.setVisibility(View.INVISIBLE);
            actionDGMapType.setVisibility(View.INVISIBLE);
            refreshDGButton.setVisibility(View.INVISIBLE);
            switchAutomaticDGRecording.setVisibility(View.VISIBLE);
            ivExerciseType.setVisibility(View.VISIBLE);
            tvSteps.setVisibility(View.VISIBLE);


            titleDGTextView.setText("Stats");
            if (AltitudeDGHistoryService.isRunning()) {
                tvTimer.setVisibility(View.VISIBLE);
                ivTimer.setVisibility(View.VISIBLE);

            }
            if (fragmentManager.findFragmentByTag("statsFragment") != null)
                fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("statsFragment")).commit();
            else
                fragmentManager.beginTransaction().add(R.id.frameLayout, statsFragment, "statsFragment").commit();
            if (fragmentManager.findFragmentByTag("compass") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("compass")).commit();
            if (fragmentManager.findFragmentByTag("weather") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("weather")).commit();
            if (fragmentManager.findFragmentByTag("mapInfo") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("mapInfo")).commit();
            if (fragmentManager.findFragmentByTag("saved") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("saved")).commit();
            if (fragmentManager.findFragmentByTag("history") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("history")).commit();

            if (fragmentManager.findFragmentByTag("altitude") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("altitude")).commit();
            if (fragmentManager.findFragmentByTag("stepsCounterFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("stepsCounterFragment")).commit();


        } else if (itemId == R.id.step_counter_fragment) {

            // Step counter screen: same ad gate and counter, recording controls visible, and the
            // step counter fragment shown or added while the others are hidden.
            if (!AppDGController.isIsInAppPurchased()) {
                if (AppDGController.adsClickCounter > 0 && (AppDGController.adsClickCounter % AppDGController.adShowInterval == 0)) {
                    AppDGController.showInterstitialAdWithLoader(MainDGDGActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }
                    });
                }
            } else {

                onInterstitialAdClosed();
            }
            AppDGController.adsClickCounter++;

            ibDGMyCities.setVisibility(View.INVISIBLE);
            ibMyDGLocationWeather.setVisibility(View.INVISIBLE);
            actionDGExpandMap.setVisibility(View.INVISIBLE);
            actionDeleteAllSavedLocation.setVisibility(View.GONE);
            ibExport.setVisibility(View.GONE);
            actionTakePicture.setVisibility(View.GONE);
            actionDGShareLocation.setVisibility(View.INVISIBLE);
            actionDGMapType.setVisibility(View.INVISIBLE);
            refreshDGButton.setVisibility(View.INVISIBLE);
            switchAutomaticDGRecording.setVisibility(View.VISIBLE);
            ivExerciseType.setVisibility(View.VISIBLE);
            tvSteps.setVisibility(View.VISIBLE);


            titleDGTextView.setText("Step Counter");
            if (AltitudeDGHistoryService.isRunning()) {
                tvTimer.setVisibility(View.VISIBLE);
                ivTimer.setVisibility(View.VISIBLE);
            }
            if (fragmentManager.findFragmentByTag("stepsCounterFragment") != null)
                fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("stepsCounterFragment")).commit();
            else
                fragmentManager.beginTransaction().add(R.id.frameLayout, stepsCounterFragment, "stepsCounterFragment").commit();
            if (fragmentManager.findFragmentByTag("compass") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("compass")).commit();
            if (fragmentManager.findFragmentByTag("weather") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("weather")).commit();
            if (fragmentManager.findFragmentByTag("mapInfo") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("mapInfo")).commit();
            if (fragmentManager.findFragmentByTag("saved") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("saved")).commit();
            if (fragmentManager.findFragmentByTag("history") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("history")).commit();

            if (fragmentManager.findFragmentByTag("altitude") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("altitude")).commit();
            if (fragmentManager.findFragmentByTag("statsFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("statsFragment")).commit();


        } else if (itemId == R.id.actionHistory) {
            // History screen: same ad gate and counter; map, saved-location and refresh buttons
            // are hidden before the history fragment is shown or added.
            if (!AppDGController.isIsInAppPurchased()) {
                if (AppDGController.adsClickCounter > 0 && (AppDGController.adsClickCounter % AppDGController.adShowInterval == 0)) {
                    AppDGController.showInterstitialAdWithLoader(MainDGDGActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }
                    });
                }
            } else {

                onInterstitialAdClosed();
            }
            AppDGController.adsClickCounter++;
            refreshDGButton.setVisibility(View.GONE);

            ibDGMyCities.setVisibility(View.INVISIBLE);
            ibMyDGLocationWeather.setVisibility(View.INVISIBLE);
            actionDGExpandMap.setVisibility(View.INVISIBLE);
            actionDeleteAllSavedLocation.setVisibility(View.GONE);
            ibExport.setVisibility(View.GONE);
            actionTakePicture.setVisibility(View.GONE);
            actionDGShareLocation.setVisibility(View.GONE);
            actionDGMapType.setVisibility(View.GONE);

            titleDGTextView.setText("History");
            if (fragmentManager.findFragmentByTag("history") != null)
                fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("history")).commit();
            else
                fragmentManager.beginTransaction().add(R.id.frameLayout, roomHistoryFragment, "history").commit();
            if (fragmentManager.findFragmentByTag("altitude") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("altitude")).commit();
            if (fragmentManager.findFragmentByTag("compass") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("compass")).commit();
            if (fragmentManager.findFragmentByTag("weather") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("weather")).commit();
            if (fragmentManager.findFragmentByTag("saved") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("saved")).commit();
            if (fragmentManager.findFragmentByTag("mapInfo") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("mapInfo")).commit();
            if (fragmentManager.findFragmentByTag("statsFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("statsFragment")).commit();
            if (fragmentManager.findFragmentByTag("stepsCounterFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("stepsCounterFragment")).commit();


        } else if (itemId == R.id.compass_fragment) {

            // Compass screen: same ad gate and counter; an already added compass fragment also
            // animates its upgrade button.
            if (!AppDGController.isIsInAppPurchased()) {
                if (AppDGController.adsClickCounter > 0 && (AppDGController.adsClickCounter % AppDGController.adShowInterval == 0)) {
                    AppDGController.showInterstitialAdWithLoader(MainDGDGActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }
                    });
                }
            } else {

                onInterstitialAdClosed();
            }
            AppDGController.adsClickCounter++;


            ibDGMyCities.setVisibility(View.INVISIBLE);
            ibMyDGLocationWeather.setVisibility(View.INVISIBLE);
            actionDGExpandMap.setVisibility(View.INVISIBLE);
            actionDGShareLocation.setVisibility(View.INVISIBLE);
            actionDGMapType.setVisibility(View.INVISIBLE);
            actionDeleteAllSavedLocation.setVisibility(View.GONE);
            ibExport.setVisibility(View.GONE);
            actionTakePicture.setVisibility(View.GONE);
            refreshDGButton.setVisibility(View.INVISIBLE);
            titleDGTextView.setText("Compass Meter");
            if (fragmentManager.findFragmentByTag("compass") != null) {
                fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("compass")).commit();
                ((CompassDGFragment) fragmentManager.findFragmentByTag("compass")).animateUpgradeButton();
            } else
                fragmentManager.beginTransaction().add(R.id.frameLayout, compassFragment, "compass").commit();
            if (fragmentManager.findFragmentByTag("statsFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("statsFragment")).commit();
            if (fragmentManager.findFragmentByTag("altitude") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("altitude")).commit();
            if (fragmentManager.findFragmentByTag("weather") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("weather")).commit();
            if (fragmentManager.findFragmentByTag("mapInfo") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("mapInfo")).commit();
            if (fragmentManager.findFragmentByTag("saved") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("saved")).commit();
            if (fragmentManager.findFragmentByTag("history") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("history")).commit();
            if (fragmentManager.findFragmentByTag("stepsCounterFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("stepsCounterFragment")).commit();


        } else if (itemId == R.id.saved_fragment) {
            // Saved locations screen: the delete-all, export and picture buttons show only here.
            if (!AppDGController.isIsInAppPurchased()) {
                if (AppDGController.adsClickCounter > 0 && (AppDGController.adsClickCounter % AppDGController.adShowInterval == 0)) {
                    AppDGController.showInterstitialAdWithLoader(MainDGDGActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }
                    });
                }
            } else {

                onInterstitialAdClosed();
            }
            AppDGController.adsClickCounter++;


            ibDGMyCities.setVisibility(View.GONE);
            ibMyDGLocationWeather.setVisibility(View.GONE);
            actionDGExpandMap.setVisibility(View.GONE);
            actionDGShareLocation.setVisibility(View.GONE);
            actionDeleteAllSavedLocation.setVisibility(View.VISIBLE);
            ibExport.setVisibility(View.VISIBLE);
            actionTakePicture.setVisibility(View.VISIBLE);
            refreshDGButton.setVisibility(View.GONE);
            actionDGMapType.setVisibility(View.GONE);

            titleDGTextView.setText("Saved Locations");
            if (fragmentManager.findFragmentByTag("saved") != null) {
                fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("saved")).commit();
                // An already added fragment reloads its list and sets the delete-all button from
                // whether that list is empty; the null check covers a list that has not been built
                // yet.
                savedDGLocationsFragment.refreshDG();
                if(savedDGLocationsFragment.savedDGLocationModels!=null)
                savedDGLocationsFragment.updateDeleteDGAllButtonVisibility(savedDGLocationsFragment.savedDGLocationModels.isEmpty());

            } else
                fragmentManager.beginTransaction().add(R.id.frameLayout, savedDGLocationsFragment, "saved").commit();
            if (fragmentManager.findFragmentByTag("altitude") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("altitude")).commit();
            if (fragmentManager.findFragmentByTag("gps") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("gps")).commit();
            if (fragmentManager.findFragmentByTag("compass") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("compass")).commit();
            if (fragmentManager.findFragmentByTag("weather") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("weather")).commit();
            if (fragmentManager.findFragmentByTag("mapInfo") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("mapInfo")).commit();
            if (fragmentManager.findFragmentByTag("nearby") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("nearby")).commit();
            if (fragmentManager.findFragmentByTag("history") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("history")).commit();
            if (fragmentManager.findFragmentByTag("statsFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("statsFragment")).commit();
            if (fragmentManager.findFragmentByTag("stepsCounterFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("stepsCounterFragment")).commit();

        } else if (itemId == R.id.actionWeatherFragment) {
            // Weather screen: the city and current-location weather buttons and the refresh button
            // show only here.
            if (!AppDGController.isIsInAppPurchased()) {
                if (AppDGController.adsClickCounter > 0 && (AppDGController.adsClickCounter % AppDGController.adShowInterval == 0)) {
                    AppDGController.showInterstitialAdWithLoader(MainDGDGActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            AppDGController.isIsShowingInterstitialAd = false;
                            onInterstitialAdClosed();
                        }
                    });
                }
            } else {

                onInterstitialAdClosed();
            }
            AppDGController.adsClickCounter++;


            actionDGExpandMap.setVisibility(View.INVISIBLE);
            actionDGShareLocation.setVisibility(View.INVISIBLE);
            actionDGMapType.setVisibility(View.INVISIBLE);
            ibDGMyCities.setVisibility(View.VISIBLE);
            ibMyDGLocationWeather.setVisibility(View.VISIBLE);
            actionDeleteAllSavedLocation.setVisibility(View.GONE);
            ibExport.setVisibility(View.GONE);
            actionTakePicture.setVisibility(View.GONE);

            refreshDGButton.setVisibility(View.VISIBLE);
            titleDGTextView.setText("Weather");


            if (fragmentManager.findFragmentByTag("weather") != null)
                fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag("weather")).commit();
            else
                fragmentManager.beginTransaction().add(R.id.frameLayout, weatherFragment, "weather").commit();
            if (fragmentManager.findFragmentByTag("altitude") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("altitude")).commit();
            if (fragmentManager.findFragmentByTag("compass") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("compass")).commit();

            if (fragmentManager.findFragmentByTag("mapInfo") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("mapInfo")).commit();
            if (fragmentManager.findFragmentByTag("saved") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("saved")).commit();
            if (fragmentManager.findFragmentByTag("history") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("history")).commit();
            if (fragmentManager.findFragmentByTag("statsFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("statsFragment")).commit();
            if (fragmentManager.findFragmentByTag("stepsCounterFragment") != null)
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag("stepsCounterFragment")).commit();


        } else if (itemId == R.id.history) {
            // Opening another activity from the drawer still advances the ad counter, moving the
            // next bottom-bar interstitial closer.
            AppDGController.adsClickCounter++;

            startActivity(new Intent(MainDGDGActivity.this, AltitudeDGHistoryListingDGActivity.class));
            drawerDG.closeDrawer(Gravity.START);

        } else if (itemId == R.id.offlineAltitude) {
            AppDGController.adsClickCounter++;

            startActivity(new Intent(MainDGDGActivity.this, OfflineDGAltitudeDGActivity.class));
            drawerDG.closeDrawer(Gravity.START);

        } else if (itemId == R.id.action_app_tour) {
            // Starting the tour first selects the altitude screen through this same method and
            // marks its item checked, since a direct call doesn't move the bottom bar selection,
            // then shows step 0.
            drawerDG.closeDrawer(Gravity.START);
            currentDemoScreen = 0;
            MenuItem menuItem = bottomDGNavigationView.getMenu().findItem(R.id.altitude_fragment);
            onNavigationItemSelected(menuItem);
            menuItem.setChecked(true);
            showAppTourDialog();

        } else if (itemId == R.id.nav_settings) {
            drawerDG.closeDrawer(Gravity.START);
            // Settings opens directly while the stored counter is below the limit, adding one each
            // time. At the limit a free user gets an interstitial instead, the counter returns to
            // 0, and settings opens from onFBInterstitialAdClosed; with a limit of 3 the fourth
            // tap shows the ad.
            int settingsCounter = dataDGSavingPrefs.getIntPrefValue(context, "interAdForSettingsCounter");

            if (!AppDGController.isIsInAppPurchased() && settingsCounter >= AppDGConfig.INTERSTITIAL_AD_FOR_SETTINGS_LIMIT) {
                dataDGSavingPrefs.setIntPrefValue(context, "interAdForSettingsCounter", 0);

                navigationTypeOnFBInterClose = 0;
                showFBInterstitialDG();
            } else {
                navigationTypeOnFBInterClose = -1;
                startActivity(new Intent(MainDGDGActivity.this, SettingsDGActivity.class));
                dataDGSavingPrefs.setIntPrefValue(context, "interAdForSettingsCounter", settingsCounter + 1);
            }

        } else if (itemId == R.id.nav_groups) {
            drawerDG.closeDrawer(Gravity.START);

            startActivity(new Intent(MainDGDGActivity.this, SavedLocationsGroupsDGActivity.class));

        } else if (itemId == R.id.nav_favourites) {
            drawerDG.closeDrawer(Gravity.START);

            startActivity(new Intent(MainDGDGActivity.this, FavouritesDGLocationsDGActivity.class));

        } else if (itemId == R.id.nav_share) {
            AppOpenManagerGgl.isAppOpenAllowed = false;

            try {
                // Shares the app name and store link as plain text through a chooser, or shows a
                // toast when no app can take it; errors are dropped.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");
                String shareBody = getResources().getString(R.string.app_name) + "\n\n";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + getPackageName());

                // Check to see if there are any apps that will respond.
                if (sharingIntent.resolveActivity(getPackageManager()) != null)
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                else
                    showDGToast("No app found to start share process", Toast.LENGTH_LONG, Gravity.CENTER);
            } catch (Exception e) {

            }
            drawerDG.closeDrawer(Gravity.START);

        } else if (itemId == R.id.rating) {
            try {
                // Opens the store page through the market scheme, falling back to the web page
                // when no store app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
                else
                    showDGToast("No app found to open play store", Toast.LENGTH_LONG, Gravity.CENTER);
            }
            drawerDG.closeDrawer(Gravity.START);

        } else if (itemId == R.id.actionContactUs) {

            // The mailto selector limits the chooser to email apps, while the send intent carries
            // the recipient and subject.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@apps.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Walk Tracker Team");
            emailIntent.setSelector(selectorIntent);

            startActivity(Intent.createChooser(emailIntent, "Contact Us..."));

        } else if (itemId == R.id.more_app) {

            AppOpenManagerGgl.isAppOpenAllowed = false;
            try {
                // Opens the publisher's app listing in the store, falling back to the web listing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));

            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));

                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
                else
                    showDGToast("No app found to open play store", Toast.LENGTH_LONG, Gravity.CENTER);
            }

            drawerDG.closeDrawer(Gravity.START);

        } else if (itemId == R.id.actionUpgrade) {
            MyDGUtility.showPurchaseDGDialog(MainDGDGActivity.this);
            drawerDG.closeDrawer(Gravity.START);
        }

        return true;
    }


    /**
     * With the weather screen showing, the weather fragment refreshes; from any other screen the
     * location permission request for refresh is sent, and its result refreshes the altitude and
     * compass listeners.
     */
    public void refreshDGListener(View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("weather");
        if (fragment instanceof WeatherDGFragment && fragment.isVisible()) {
            ((WeatherDGFragment) fragment).refreshDGRequestListener(true);
        } else {
            isPermissionAskedDueToRefreshClick = true;
            requestLocationDGPermission(LOCATION_PERMISSION_FOR_REFRESH_REQUEST_CODE);
        }
    }


    /**
     * Opens a new CSV output named "Saved_" plus the current milliseconds in a CSV subfolder of
     * Downloads, keeping the stream and file path in fields. From Android 10 the file is inserted
     * through MediaStore Downloads; earlier releases create the folder and write to the file
     * directly.
     */
    private void saveCSVDGToStorage() throws FileNotFoundException {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, "Saved_" + System.currentTimeMillis() + ".csv");
            values.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Walk Tracker/CSV");

            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            csvDGOutStream = resolver.openOutputStream(uri);
            // The path is resolved from the MediaStore URI so the snackbar's Open action can build
            // a file-based URI later.
            savedDGCSVPath = FilePathDG.getDGPath(this, uri);
        } else {

            String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File folder = new File(rootPath, "/Walk Tracker/CSV");
            // mkdirs returns false when the folder already exists, which is fine; the file is
            // still created in it.
            folder.mkdirs();
            File file = new File(folder, "Saved_" + System.currentTimeMillis() + ".csv");
            csvDGOutStream = new FileOutputStream(file);
            savedDGCSVPath = file.getAbsolutePath();
        }
    }

    /**
     * Set by saveCSVDGToStorage and used by the export in the permission result; the path also
     * serves the snackbar's Open action.
     */
    OutputStream csvDGOutStream;
    String savedDGCSVPath = "";

    /**
     * Sorts permission results by request code: CSV export, location refresh, trip start, picture,
     * notification permission for the record switch, and the plain fine-location request from
     * permissionDGcheck.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AppOpenManagerGgl.isAppOpenAllowed = false;
        if (requestCode == MEMORY_PERMISSION_FOR_SAVED_LOCATIONS_CSV_REQUEST_CODE) {

            // Only the first result is checked for the storage request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    //set savedDGLocationModels
                    List<SavedDGLocationModel> savedDGLocationModels = new ArrayList<>();
                    TinyDGDB tinyKeyStoreSave = new TinyDGDB(context);
                    // Saved locations come from the "locations" list in TinyDGDB; an empty list
                    // ends in a toast without creating a file.
                    ArrayList list = tinyKeyStoreSave.getListDGObject("locations", SavedDGLocationModel.class);
                    if (list.isEmpty()) {

                        showDGToast("No location saved yet", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            savedDGLocationModels.add(((SavedDGLocationModel) list.get(i)));
                        }

                        //set savedDGLocationModels finished

                        saveCSVDGToStorage();

                        // A missing stream stops the export with a toast before anything is
                        // written.
                        if (csvDGOutStream == null) {

                            showDGToast("Error while creating file", Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(csvDGOutStream);

                        // Header row with seven columns: title, date and time, address, latitude,
                        // longitude, altitude with its unit name, and group.
                        outputStreamWriter.append("Title");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Date Time");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Address");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Latitude");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Longitude");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Altitude (" + altitudeDGUnit + ")");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Group");
                        outputStreamWriter.append('\n');

                        for (int i = 0; i < savedDGLocationModels.size(); i++) {
                            // Commas in titles and addresses become spaces, since fields are not
                            // quoted and a comma would split the column.
                            SavedDGLocationModel locationModel = savedDGLocationModels.get(i);

                            //Title
                            outputStreamWriter.append(locationModel.name.replace(",", " "));
                            outputStreamWriter.append(',');

                            //Date Time
                            if (dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == 1) {
                                // Time format 1 writes the 24-hour date text and any other value
                                // the 12-hour one; both were stored when the location was saved.
                                outputStreamWriter.append((locationModel.date));
                            } else {
                                outputStreamWriter.append((locationModel.date12H));
                            }
                            outputStreamWriter.append(',');

                            //Address
                            outputStreamWriter.append(locationModel.address.replace(",", " "));
                            outputStreamWriter.append(',');

                            //Lat Lng
                            if (dataDGSavingPrefs.getIntPrefValue(context, "gpsCoordFormat") == 0) {
                                // Format 0 writes decimal degrees with seven places in English
                                // locale, so the decimal mark is a dot and never a comma; other
                                // formats write degrees, minutes and whole seconds with a
                                // hemisphere letter.
                                outputStreamWriter.append(String.format(Locale.ENGLISH, "%.7f", Double.parseDouble(locationModel.latitude)));
                                outputStreamWriter.append(',');

                                outputStreamWriter.append(String.format(Locale.ENGLISH, "%.7f", Double.parseDouble(locationModel.longitude)));
                            } else {
                                try {
                                    // Location.convert with FORMAT_SECONDS returns
                                    // "degrees:minutes:seconds" for the absolute value, and the
                                    // sign only picks the N/S or E/W suffix. For example -12.5125
                                    // becomes "12:30:45" and is written as 12° 30' 45'' S.
                                    String decimalLat = Location.convert(Math.abs(Double.parseDouble(locationModel.latitude)), Location.FORMAT_SECONDS);
                                    String decimalLng = Location.convert(Math.abs(Double.parseDouble(locationModel.longitude)), Location.FORMAT_SECONDS);


                                    String latItems[] = decimalLat.split(":");
                                    String lngItems[] = decimalLng.split(":");

                                    // Seconds may carry a fraction written with the default
                                    // locale's decimal separator, so that separator is looked up
                                    // here and the seconds are cut at it to keep whole seconds.
                                    char separator = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();

                                    String latSuffix = "N";

                                    String lngSuffix = "E";

                                    if (Double.parseDouble(locationModel.latitude) < 0) {
                                        latSuffix = "S";
                                    }
                                    if (Double.parseDouble(locationModel.longitude) < 0) {
                                        lngSuffix = "W";
                                    }

                                    //Lat
                                    outputStreamWriter.append(String.format("%s° %s' %s'' %s", latItems[0], latItems[1], latItems[2].substring(0, (latItems[2].indexOf(separator) == -1) ? latItems[2].length() : latItems[2].indexOf(separator)), latSuffix));
                                    outputStreamWriter.append(',');

                                    //Lng
                                    outputStreamWriter.append(String.format("%s° %s' %s'' %s", lngItems[0], lngItems[1], lngItems[2].substring(0, (lngItems[2].indexOf(separator) == -1) ? lngItems[2].length() : lngItems[2].indexOf(separator)), lngSuffix));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            outputStreamWriter.append(',');

                            //Altitude
                            if (altitudeDGUnit.equalsIgnoreCase("feet")) {
                                // Altitude is stored in meters as text and converted to the chosen
                                // unit, written with two decimals in English locale.
                                outputStreamWriter.append(String.format(Locale.ENGLISH, "%.2f", MyDGUtility.meterDGToFeet(Double.parseDouble(locationModel.altitude))));
                            } else if (altitudeDGUnit.equalsIgnoreCase("mile")) {
                                outputStreamWriter.append(String.format(Locale.ENGLISH, "%.2f", MyDGUtility.meterDGToMile(Double.parseDouble(locationModel.altitude))));
                            } else {
                                outputStreamWriter.append(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(locationModel.altitude)));
                            }

                            //Group
                            outputStreamWriter.append(',');
                            try {
                                // A group ID below 1 means no group and writes the "no group"
                                // text; otherwise the group name is read by ID, and a failed
                                // lookup leaves the cell empty.
                                if (locationModel.groupID < 1) {
                                    outputStreamWriter.append(getStringWithId(R.string.no_group));
                                } else {
                                    outputStreamWriter.append(sqLiteDBFGHelper.getDGGroupByID(locationModel.groupID).getGroupName());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //end row
                            outputStreamWriter.append('\n');

                        }
                        // Closing the writer flushes its buffered text into the stream before the
                        // stream itself is closed.
                        outputStreamWriter.close();
                        csvDGOutStream.close();

                        Snackbar snackbar = Snackbar.make(navibtnDG, "CSV exported!", Snackbar.LENGTH_LONG)
                                .setAction("Open", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        try {
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                                Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(savedDGCSVPath));
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.setDataAndType(fileUri, "text/csv");
                                            } else {
                                                Uri fileUri = Uri.fromFile(new File(savedDGCSVPath));
                                                intent.setDataAndType(fileUri, "text/csv");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (intent.resolveActivity(getPackageManager()) != null)
                                            startActivity(intent);
                                        else
                                            showDGToast("No app found to open csv file", Toast.LENGTH_LONG, Gravity.CENTER);
                                    }
                                });
                        snackbar.setActionTextColor(Color.RED);
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                showDGToast("Please enable storage permission", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else if (requestCode == LOCATION_PERMISSION_FOR_REFRESH_REQUEST_CODE) {
            if (grantResults.length > 0) {
                // Two granted results are required here, after which the device settings are
                // checked for high-accuracy location.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    com.google.android.gms.location.LocationRequest locationRequest = com.google.android.gms.location.LocationRequest.create();
                    locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    SettingsClient client = LocationServices.getSettingsClient(context);
                    Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

                    task.addOnCompleteListener(task1 -> {
                        try {
                            LocationSettingsResponse response = task1.getResult(ApiException.class);

                            refreshDGLocations();

                        } catch (ApiException apiException) {
                            switch (apiException.getStatusCode()) {

                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                    try {
                                        ResolvableApiException resolvableApiException = (ResolvableApiException) apiException;
                                        // A resolvable settings failure opens the system dialog;
                                        // its result returns under request code 100 and refreshes
                                        // the listeners in onActivityResult.
                                        resolvableApiException.startResolutionForResult(this, 100);
                                    } catch (IntentSender.SendIntentException | ClassCastException e) {
                                        Toast.makeText(MainDGDGActivity.this, "Enable Location", Toast.LENGTH_SHORT).show();

                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    Toast.makeText(context, "Enable Location", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                } else {
                    showDGToast("Plz enable location permissions", Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        } else if (requestCode == LOCATION_PERMISSION_FOR_ALTITUDE_HISTORY_REQUEST_CODE) {

            // Whether a step counter sensor exists decides how many permissions were requested:
            // location only, read as two results, or location plus the step permission, read as
            // three, matching the request made in triggerStartButtonAfterPermissions.
            SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            Sensor mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (grantResults.length > 0) {
                if (mStepCounter == null) {
                    if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                        //permissions are granted

                        Intent intent = new Intent(context, AltitudeDGHistoryService.class);
                        // From Oreo, background starts are restricted, so the service is started
                        // as a foreground service.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            startService(intent);
                        } else {
                            startForegroundService(intent);
                        }
                        Fragment fragment = fragmentDGManager.findFragmentByTag("altitude");
                        if (fragment instanceof AltitudeDGFragment) {
                            ((AltitudeDGFragment) fragment).tvMoreCharts.setVisibility(View.VISIBLE);
                            ((AltitudeDGFragment) fragment).lcDGHistory.setVisibility(View.VISIBLE);
                            ((AltitudeDGFragment) fragment).tvAltitudeUnitHeader.setVisibility(View.VISIBLE);
                        }
                        fragment = fragmentDGManager.findFragmentByTag("stepsCounterFragment");
                        if (fragment instanceof StepsCounterFragment) {
                            ((StepsCounterFragment) fragment).toggleVisibilityOfStartButton(View.VISIBLE);
                        }

                        // "Wait..." shows until a "historyTimerUpdatedBR" broadcast replaces it
                        // with the elapsed time.
                        tvTimer.setText("Wait...");
                        tvTimer.setVisibility(View.VISIBLE);
                        ivTimer.setVisibility(View.VISIBLE);
                        // Set after the start call, yet the service's callbacks run later on this
                        // same main thread, so the service sees the chosen type.
                        AltitudeDGHistoryService.exerciseType = exerciseType;


                        startHistorySound();

                        // Set true here and back to false by stopServiceResetValuesAndMakeSound;
                        // onDestroy reads it.
                        dataDGSavingPrefs.setBooleanPrefValue(context, "isAutoHistoryEnabled", true);

                        switchAutomaticDGRecording.setImageResource(R.drawable.ic_pause_automatic_history);
                    } else {
                        // A refused permission leaves the record icon at play.
                        switchAutomaticDGRecording.setImageResource(R.drawable.ic_play_automatic_history);
                        showDGToast("Plz enable location permissions", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } else {
                    if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {

                        //permissions are granted
                        Intent intent = new Intent(context, AltitudeDGHistoryService.class);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            startService(intent);
                        } else {
                            startForegroundService(intent);
                        }
                        Fragment fragment = fragmentDGManager.findFragmentByTag("altitude");
                        if (fragment instanceof AltitudeDGFragment) {
                            ((AltitudeDGFragment) fragment).tvMoreCharts.setVisibility(View.VISIBLE);
                            ((AltitudeDGFragment) fragment).lcDGHistory.setVisibility(View.VISIBLE);
                            ((AltitudeDGFragment) fragment).tvAltitudeUnitHeader.setVisibility(View.VISIBLE);
                        }
                        fragment = fragmentDGManager.findFragmentByTag("stepsCounterFragment");
                        if (fragment instanceof StepsCounterFragment) {
                            ((StepsCounterFragment) fragment).toggleVisibilityOfStartButton(View.VISIBLE);
                        }
                        tvTimer.setText("Wait...");
                        tvTimer.setVisibility(View.VISIBLE);
                        ivTimer.setVisibility(View.VISIBLE);
                        AltitudeDGHistoryService.exerciseType = exerciseType;


                        startHistorySound();

                        dataDGSavingPrefs.setBooleanPrefValue(context, "isAutoHistoryEnabled", true);

                        switchAutomaticDGRecording.setImageResource(R.drawable.ic_pause_automatic_history);
                    } else {
                        switchAutomaticDGRecording.setImageResource(R.drawable.ic_play_automatic_history);
                        showDGToast("Plz enable location and steps counter permissions", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }
            }

        } else if (requestCode == MEMORY_AND_CAMERA_PERMISSION_FOR_TAKE_PICTURE) {
            if (grantResults.length > 0) {

                // From Q the picture is saved through MediaStore, and from Android 13 the storage
                // permission is never granted, so only the camera is needed there.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // The picture needs the current fix; without one, a wait message shows.
                    if (locationDG != null) {
                        if (savedDGLocationsFragment != null) {
                            if (isPermissionForEditPhoto)
                                savedDGLocationsFragment.goToTakeDGEditPictureActivity();
                            else
                                goToTakeNewPictureActivity();
                        }
                    } else {
                        Toast.makeText(context, "Please Wait, Searching for location", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    showDGToast("Please enable storage and camera permissions", Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
            // Reset whatever the outcome, so the next request counts as a new picture unless the
            // flag is set again.
            isPermissionForEditPhoto = false;
        } else if (requestCode == 2222) {
            // Only a granted notification permission continues into the start path; if refused,
            // the user taps again, and the alert doesn't return because its preference was cleared
            // when it showed.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

                triggerStartButtonAfterPermissions(false);
            }
        } else if (requestCode == 1) {
            // Result of permissionDGcheck; with fine location granted, startDGLocation checks
            // settings and starts updates.
            if (!hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            } else {
                startDGLocation();
            }
        }
    }

    boolean isPermissionForEditPhoto;

    /**
     * Opens the picture screen with a location model built from the current fix, which must be
     * non-null; the permission result checks it first.
     */
    public void goToTakeNewPictureActivity() {
        Intent intent = new Intent(context, TakePictureDGActivity.class);
        intent.putExtra("location", getLocationModel(locationDG));
        startActivity(intent);
    }


    /**
     * Builds an unsaved location model from a fix: altitude with two decimals and coordinates with
     * seven in English locale, for example 51.5 as "51.5000000". It adds the sexagesimal forms,
     * the current address and the current date in 24- and 12-hour forms; title and group name
     * start empty.
     */
    public SavedDGLocationModel getLocationModel(Location location) {
        SavedDGLocationModel locationDGModel;
        String latitude;
        String longitude;

        String altitude = String.format(Locale.ENGLISH, "%.2f", location.getAltitude());
        latitude = "" + String.format(Locale.ENGLISH, "%.7f", location.getLatitude());
        longitude = "" + String.format(Locale.ENGLISH, "%.7f", location.getLongitude());

        String address = addressDGString;

        String[] latLngSexagesimal = getLatDGLngSexagesimal(location);
        String latSexagesimal = latLngSexagesimal[0];
        String lngSexagesimal = latLngSexagesimal[1];

        // These date formats use the default locale; only the numbers above are pinned to English.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat sdf12H = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");

        Date now = new Date();
        String currentDateTime = sdf.format(now);
        String currentDateTime12H = sdf12H.format(now);

        String groupName = "";

        locationDGModel = new SavedDGLocationModel("", latitude, latSexagesimal, longitude, lngSexagesimal, altitude,
                currentDateTime, currentDateTime12H, address, groupName, true, 0);

        return locationDGModel;
    }

    /**
     * Releases what onCreate set up: the four receivers, location updates, the preference listener
     * and the rating timer. The altitude and compass fragments are removed with state loss
     * allowed, since the state may already be saved at this point, and "isAppClosed" is stored as
     * true.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        isMainActivityActive = false;

        // Unregistering a receiver that is not registered throws, so this list must match the
        // registrations in onCreate.
        unregisterReceiver(locationSwitchStateReceiver);

        if (historyTimerUpdateBCR != null) {
            unregisterReceiver(historyTimerUpdateBCR);
        }
        if (noStepCounterSensorBCR != null) {
            unregisterReceiver(noStepCounterSensorBCR);
        }
        if (altitudeHistoryServiceStoppedBCR != null) {
            unregisterReceiver(altitudeHistoryServiceStoppedBCR);
        }

        if (fusedDGLocationProviderClient != null)
            fusedDGLocationProviderClient.removeLocationUpdates(locationCallbackDG);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.findFragmentByTag("altitude") != null)
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("altitude")).commitAllowingStateLoss();
        if (fragmentManager.findFragmentByTag("compass") != null)
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("compass")).commitAllowingStateLoss();

        SharedPreferences sharedPreferencesXML = getSharedPreferences("main", MODE_PRIVATE);
        sharedPreferencesXML.unregisterOnSharedPreferenceChangeListener(listenerDG);

        if (timer != null) {
            timer.cancel();
        }
        isAutoHistoryEnabled = dataDGSavingPrefs.getBooleanPrefValue(context, "isAutoHistoryEnabled");

        dataDGSavingPrefs.setBooleanPrefValue(context, "isAppClosed", true);
    }

    /**
     * Back shows the exit dialog instead of finishing; super is not called, so leaving goes
     * through the dialog's Exit.
     */
    @Override
    public void onBackPressed() {

        if (exitDGDialog != null && !exitDGDialog.isShowing())
            exitDGDialog.show();

    }

    /**
     * Routes header and sheet buttons by view ID; buttons owned by a fragment act only when that
     * fragment is added and visible.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibMyCities) {
            WeatherDGFragment weatherDGFragment = (WeatherDGFragment) getSupportFragmentManager().findFragmentByTag("weather");
            if (weatherDGFragment != null && weatherDGFragment.isVisible()) {
                weatherDGFragment.showAddedDGCitiesDialog();
            }

        } else if (id == R.id.ibMyLocationWeather) {
            WeatherDGFragment weatherDGFragment = (WeatherDGFragment) getSupportFragmentManager().findFragmentByTag("weather");
            if (weatherDGFragment != null && weatherDGFragment.isVisible()) {
                weatherDGFragment.selectedWeatherDGCityModel = null;
                weatherDGFragment.getMyLocationDGWeather();
            }

        } else if (id == R.id.actionExpandMap || id == R.id.actionShareLocation || id == R.id.actionMapType) {

            LocationInfoDGFragment locationDGFragment = (LocationInfoDGFragment) getSupportFragmentManager().findFragmentByTag("mapInfo");
            if (locationDGFragment != null && locationDGFragment.isVisible()) {
                locationDGFragment.onClick(v);
            }

        } else if (id == R.id.actionDeleteAllSavedLocation) {

            if (savedDGLocationsFragment != null && savedDGLocationsFragment.isVisible()) {
                savedDGLocationsFragment.deleteDGAllListener();

            }

        } else if (id == R.id.ibExport) {
            // The keyboard is hidden first; the export itself runs in the storage permission
            // result.
            hideDGKeyboard(this, false, null);

            requestMemoryDGPermission(MEMORY_PERMISSION_FOR_SAVED_LOCATIONS_CSV_REQUEST_CODE);

        } else if (id == R.id.actionTakePicture) {

            hideDGKeyboard(this, false, null);

            // Free users may take pictures while the saved list has at most two entries or is not
            // loaded; with three or more, the purchase dialog opens instead. Buyers are never
            // limited here.
            if (AppDGController.isIsInAppPurchased() || savedDGLocationsFragment == null || savedDGLocationsFragment.savedDGLocationModels == null || savedDGLocationsFragment.savedDGLocationModels.size() <= 2)
                takePermissionsDGForPicture(false);
            else MyDGUtility.showPurchaseDGDialog(this);

        } else if (id == R.id.switchAutomaticRecording) {


            boolean isAltitudeHistoryRunning = AltitudeDGHistoryService.isRunning();

            // Before the first start on Android 13 and later without notification permission, a
            // one-time alert explains it: Cancel continues into the start path, and Allow requests
            // the permission under code 2222. The preference is cleared when the alert shows, so
            // it appears once.
            if (dataDGSavingPrefs.getBooleanPrefValue(MainDGDGActivity.this, "shouldShowNotificationsPermissionAlert") && !isAltitudeHistoryRunning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MainDGDGActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(MainDGDGActivity.this)
                        .setMessage("Please allow notifications permission for detailed summary of trip in notifications panel. You can toggle permissions in app settings section of your phone.")
                        .setCancelable(false)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                triggerStartButtonAfterPermissions(false);
                            }
                        })
                        .setPositiveButton("Allow", (dialog, which) -> {
                            ActivityCompat.requestPermissions(MainDGDGActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2222);
                        })
                        .show();
                dataDGSavingPrefs.setBooleanPrefValue(MainDGDGActivity.this, "shouldShowNotificationsPermissionAlert", false);
                return;
            }

            // The running state read before any dialog decides whether the tap starts a trip or
            // opens the pause, save and delete sheet.
            triggerStartButtonAfterPermissions(isAltitudeHistoryRunning);


        } else if (id == R.id.ivExerciseType) {
            // The exercise sheet is built once; label taps forward to their icons, and each choice
            // sets the field and the service's type, closes the sheet and updates the header icon.
            if (exerciseTypeDGBottomDialog == null) {
                View exerciseTypeBottomSheet = getLayoutInflater().inflate(R.layout.bs_excercise_type, null);
                exerciseTypeDGBottomDialog = new BottomSheetDialog(context);
                exerciseTypeDGBottomDialog.setContentView(exerciseTypeBottomSheet);

                ivWalk = exerciseTypeDGBottomDialog.findViewById(R.id.ivWalk);
                ivRunning = exerciseTypeDGBottomDialog.findViewById(R.id.ivRunning);
                ivCycling = exerciseTypeDGBottomDialog.findViewById(R.id.ivCycling);
                ivHiking = exerciseTypeDGBottomDialog.findViewById(R.id.ivHiking);
                tvWalk = exerciseTypeDGBottomDialog.findViewById(R.id.tvWalk);
                tvRunning = exerciseTypeDGBottomDialog.findViewById(R.id.tvRunning);
                tvCycling = exerciseTypeDGBottomDialog.findViewById(R.id.tvCycling);
                tvHiking = exerciseTypeDGBottomDialog.findViewById(R.id.tvHiking);

                tvWalk.setOnClickListener(v1 -> ivWalk.performClick());
                tvRunning.setOnClickListener(v1 -> ivRunning.performClick());
                tvCycling.setOnClickListener(v1 -> ivCycling.performClick());
                tvHiking.setOnClickListener(v1 -> ivHiking.performClick());
                ivWalk.setOnClickListener(v1 -> {
                    exerciseType = "Walk";
                    AltitudeDGHistoryService.setExerciseType(exerciseType);
                    exerciseTypeDGBottomDialog.dismiss();
                    ivExerciseType.setImageResource(R.drawable.walk);
                });
                ivRunning.setOnClickListener(v1 -> {

                    exerciseType = "Running";
                    AltitudeDGHistoryService.setExerciseType(exerciseType);
                    exerciseTypeDGBottomDialog.dismiss();
                    ivExerciseType.setImageResource(R.drawable.running);
                });
                ivCycling.setOnClickListener(v1 -> {

                    exerciseType = "Cycling";
                    AltitudeDGHistoryService.setExerciseType(exerciseType);
                    exerciseTypeDGBottomDialog.dismiss();
                    ivExerciseType.setImageResource(R.drawable.cycling);
                });
                ivHiking.setOnClickListener(v1 -> {

                    exerciseType = "Hiking";
                    AltitudeDGHistoryService.setExerciseType(exerciseType);
                    exerciseTypeDGBottomDialog.dismiss();
                    ivExerciseType.setImageResource(R.drawable.hiking);
                });

            }
            exerciseTypeDGBottomDialog.show();

        }


    }

    /**
     * Starting a trip can take up to three taps: missing location permission is requested first,
     * then switched-off GPS goes to the location settings check, and only then are the recording
     * permissions requested. While a trip runs, the tap opens the pause, save and delete sheet
     * instead.
     */
    private void triggerStartButtonAfterPermissions(boolean isAltitudeHistoryRunning) {

        if (!isAltitudeHistoryRunning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != (PackageManager.PERMISSION_GRANTED) || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != (PackageManager.PERMISSION_GRANTED))) {
            permissionDGcheck();
        } else if (!isAltitudeHistoryRunning && !locationDGManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // startDGLocation opens the system prompt to turn location on; the trip does not start
            // from this tap.
            startDGLocation();

        } else {

            if (isAltitudeHistoryRunning) {


                // The sheet and its listeners are created on first use; label taps forward to
                // their icons.
                if (pausePlayDGBottomDialog == null) {
                    View pausePlayBottomSheet = getLayoutInflater().inflate(R.layout.bs_history_play_pause, null);
                    pausePlayDGBottomDialog = new BottomSheetDialog(context);
                    pausePlayDGBottomDialog.setContentView(pausePlayBottomSheet);

                    ivPause = pausePlayDGBottomDialog.findViewById(R.id.ivPause);
                    ivSave = pausePlayDGBottomDialog.findViewById(R.id.ivSave);
                    ivDelete = pausePlayDGBottomDialog.findViewById(R.id.ivDelete);
                    tvPause = pausePlayDGBottomDialog.findViewById(R.id.tvPause);
                    tvSave = pausePlayDGBottomDialog.findViewById(R.id.tvSave);
                    tvDelete = pausePlayDGBottomDialog.findViewById(R.id.tvDelete);

                    tvPause.setOnClickListener(v1 -> ivPause.performClick());
                    tvSave.setOnClickListener(v1 -> ivSave.performClick());
                    tvDelete.setOnClickListener(v1 -> ivDelete.performClick());
                    ivPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles pause in the service; the icon then shows resume while
                            // paused and pause while running, and the display updates at once.
                            AltitudeDGHistoryService.setIsPause(!AltitudeDGHistoryService.isIsPause());

                            if (AltitudeDGHistoryService.isIsPause()) {
                                switchAutomaticDGRecording.setImageResource(R.drawable.ic_resume_automatic_history);
                            } else {
                                switchAutomaticDGRecording.setImageResource(R.drawable.ic_pause_automatic_history);
                            }
                            pausePlayDGBottomDialog.dismiss();
                            updateSpeedAndStepsTextAndSignal();
                        }
                    });
                    ivSave.setOnClickListener(v1 -> {
                        // Saving needs at least one recorded history node; otherwise a toast
                        // explains and nothing opens.
                        if (AltitudeDGHistoryService.getInstance().historyDetailModalArrayList.isEmpty()) {
                            showDGToast("No history node recorded yet", Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }


                        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);

                        alert.setTitle("Save Trip");
                        alert.setMessage("Enter trip title");

                        // Set an EditText view to get user input
                        final EditText input = new EditText(context);
                        input.setSingleLine();

                        FrameLayout container = new FrameLayout(context);
                        // The text field sits in a frame so it can take side margins inside the
                        // alert, with half of that margin as padding.
                        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT );
                        int margin = getResources().getDimensionPixelSize(R.dimen.dp20);
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        input.setLayoutParams(params);

                        input.setPadding(margin/2, margin/2, margin/2, margin/2);
                        input.setBackground(getDrawable(R.drawable.draw_bg_med_grey_border_white_filled));
                        container.addView(input);
                        alert.setView(container);

                        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String tripTitle = input.getText().toString();
                                // saveHistory runs before the reset below, which zeroes the
                                // service's static counters. The saved record is passed as JSON to
                                // the detail screen and marked as a new trip.
                                HistoryWithDetails historyWithDetails = AltitudeDGHistoryService.getInstance().saveHistory(tripTitle);

                                Intent intent = new Intent(MainDGDGActivity.this, HistoryDetailActivity.class);
                                intent.putExtra("clickedHistoryWithDetails", new Gson().toJson(historyWithDetails));
                                intent.putExtra("isNewTrip", true);
                                startActivity(intent);
                                switchAutomaticDGRecording.setImageResource(R.drawable.ic_play_automatic_history);
                                stopServiceResetValuesAndMakeSound();

                                // The stats fragment, when added, is told the trip ended.
                                Fragment fragment = fragmentDGManager.findFragmentByTag("statsFragment");
                                if (fragment instanceof StatsFragment) {
                                    ((StatsFragment) fragment).triggerHistoryStopped();
                                }

                            }
                        });

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                                dialog.cancel();
                            }
                        });

                        alert.show();
                        pausePlayDGBottomDialog.dismiss();
                    });
                    // Deleting asks for confirmation, then stops and resets the same way as a
                    // save, without storing anything.
                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);

                            alert.setTitle("Delete Trip!");
                            alert.setMessage("Do you want to delete current trip?");

                            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    switchAutomaticDGRecording.setImageResource(R.drawable.ic_play_automatic_history);
                                    stopServiceResetValuesAndMakeSound();

                                }
                            });

                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                    dialog.cancel();
                                }
                            });

                            alert.show();
                            pausePlayDGBottomDialog.dismiss();

                        }
                    });

                }
                // The reused sheet refreshes its pause label and icon on every show, since the
                // state may have changed after it was built.
                if (AltitudeDGHistoryService.isIsPause()) {
                    tvPause.setText("Resume");
                    ivPause.setImageResource(R.drawable.ic_resume_automatic_history);
                } else {
                    tvPause.setText("Pause");
                    ivPause.setImageResource(R.drawable.ic_pause_automatic_history);
                }

                pausePlayDGBottomDialog.show();


            } else {
                // Set before the permission dialog so the resume it causes leaves the record icon
                // alone.
                resumeDueToPermissions = true;
                SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

                Sensor mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                // Without a step counter sensor only location is requested; with one, the step
                // permission is requested too, and the result branch reads two or three results to
                // match.
                if (mStepCounter == null) {
                    requestLocationDGPermission(LOCATION_PERMISSION_FOR_ALTITUDE_HISTORY_REQUEST_CODE);

                } else {
                    requestLocationAndStepsDGPermission(LOCATION_PERMISSION_FOR_ALTITUDE_HISTORY_REQUEST_CODE);
                }

            }
        }

    }

    /**
     * Ends a trip from the activity side: stops the service, hides the charts, timer and step
     * counter start button, and zeroes the service's static counters, speeds, distance and
     * altitude. The display refresh comes after the reset so it draws zeros and inactive colours,
     * and the stop sound plays last.
     */
    private void stopServiceResetValuesAndMakeSound() {
        stopService(new Intent(context, AltitudeDGHistoryService.class));

        Fragment fragment = fragmentDGManager.findFragmentByTag("altitude");
        if (fragment instanceof AltitudeDGFragment) {
            ((AltitudeDGFragment) fragment).tvMoreCharts.setVisibility(View.GONE);
            ((AltitudeDGFragment) fragment).lcDGHistory.setVisibility(View.GONE);
            ((AltitudeDGFragment) fragment).tvAltitudeUnitHeader.setVisibility(View.GONE);
            if (AltitudeDGHistoryService.isStepCounterSensorAvailable) {
                ((AltitudeDGFragment) fragment).setStepCounter(0);
            }
        }

        fragment = fragmentDGManager.findFragmentByTag("stepsCounterFragment");
        if (fragment instanceof StepsCounterFragment) {
            ((StepsCounterFragment) fragment).toggleVisibilityOfStartButton(View.INVISIBLE);

        }

        tvTimer.setVisibility(View.GONE);
        ivTimer.setVisibility(View.GONE);
        tvSteps.setText("0");

        // currentLocation is cleared while holding the lock object the service exposes for that
        // field.
        synchronized (AltitudeDGHistoryService.currentLocationLock) {
            AltitudeDGHistoryService.currentLocation = null;
        }
        AltitudeDGHistoryService.isPause = false;
        AltitudeDGHistoryService.isRunning = false;
        AltitudeDGHistoryService.totalSkipped = 0;
        AltitudeDGHistoryService.skippedStepsDueToCurrentPause = 0;
        AltitudeDGHistoryService.onPauseSteps = 0;
        AltitudeDGHistoryService.steps = 0;
        AltitudeDGHistoryService.stepsFromBoot = 0;

        AltitudeDGHistoryService.currentHistoryTime = 0;
        AltitudeDGHistoryService.fixCount = 0;

        AltitudeDGHistoryService.averageSpeed = 0;
        AltitudeDGHistoryService.maxSpeed = 0;
        AltitudeDGHistoryService.currentSpeed = 0;

        AltitudeDGHistoryService.tripDistance = 0;
        AltitudeDGHistoryService.maxAltitude = 0;
        dataDGSavingPrefs.setBooleanPrefValue(context, "isAutoHistoryEnabled", false);

        updateSpeedAndStepsTextAndSignal();

        stopHistorySound();
    }


    /**
     * Opens the tour as a full-screen translucent dialog and highlights the view for
     * currentDemoScreen; Next and Previous move the step and switch the bottom tab when the target
     * sits on another screen. The first tour can't be cancelled and must end with Finish; later
     * tours can, and the tour is marked as seen when it shows.
     */
    public void showAppTourDialog() {
        Dialog dialogDemo = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialogDemo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDemo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogDemo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogDemo.setContentView(R.layout.dialog_dg_demo);
        clDemoDGMain = (ConstraintLayout) dialogDemo.findViewById(R.id.clDemoMain);
        clDGTexts = (ConstraintLayout) dialogDemo.findViewById(R.id.clTexts);
        clDGPointer = (ConstraintLayout) dialogDemo.findViewById(R.id.clPointer);
        fvBG = (FocusDGView) dialogDemo.findViewById(R.id.fvBG);
        vDGLine = dialogDemo.findViewById(R.id.vLine);
        vDGCircle = dialogDemo.findViewById(R.id.vCircle);
        btnNext = dialogDemo.findViewById(R.id.btnNext);
        btnFinish = dialogDemo.findViewById(R.id.btnFinish);
        btnPrevious = dialogDemo.findViewById(R.id.btnPrevious);

        tvDGTitle = (TextView) dialogDemo.findViewById(R.id.tvTitle);
        tvDGDescription = (TextView) dialogDemo.findViewById(R.id.tvDescription);

        // Target views are found in the activity's layout, not the dialog's.
        currentDGView = findViewById(demoViewsDGIDs[currentDemoScreen]);

        applyAnimation();

        btnNext.setOnClickListener(v -> {

            // Next is hidden on the last step and Previous on the first, which keeps the index
            // within the arrays.
            currentDemoScreen += 1;
            currentDGView = findViewById(demoViewsDGIDs[currentDemoScreen]);
            applyAnimation();

            MenuItem menuItem = null;
            // Moving forward into step 2, 3, 6 or 9 selects the compass, weather, saved or history
            // screen, after placing the highlight has already been started.
            switch (currentDemoScreen) {

                case 6:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.saved_fragment);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;

                case 3:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.actionWeatherFragment);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;

                case 2:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.compass_fragment);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;
                case 9:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.actionHistory);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;

            }
        });

        btnPrevious.setOnClickListener(v -> {
            currentDemoScreen -= 1;
            currentDGView = findViewById(demoViewsDGIDs[currentDemoScreen]);
            MenuItem menuItem = null;
            // Moving back into step 8, 5, 2 or 1 selects the saved, weather, compass or altitude
            // screen before the highlight is placed.
            switch (currentDemoScreen) {
                case 8:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.saved_fragment);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;
                case 5:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.actionWeatherFragment);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;
                case 2:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.compass_fragment);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;
                case 1:

                    menuItem = bottomDGNavigationView.getMenu().findItem(R.id.altitude_fragment);
                    onNavigationItemSelected(menuItem);
                    menuItem.setChecked(true);
                    break;

            }
            applyAnimation();

        });

        // Finish returns to the altitude screen and closes the tour.
        btnFinish.setOnClickListener(v -> {

            MenuItem menuItem = bottomDGNavigationView.getMenu().findItem(R.id.altitude_fragment);
            onNavigationItemSelected(menuItem);
            menuItem.setChecked(true);
            dialogDemo.dismiss();

        });

        // Read before the seen flag is set, so only the first tour is non-cancelable.
        dialogDemo.setCancelable(dataDGSavingPrefs.getBooleanPrefValue(context, "isAppTourShown"));
        dataDGSavingPrefs.setBooleanPrefValue(context, "isAppTourShown", true);
        shouldShowAppTourDialogOnPurchaseDialogDismiss = false;
        dialogDemo.show();

    }

    /**
     * Fills in the title and text of the current step and limits both to half the device width. It
     * places the highlight now, or, when the target has no width yet, after its next layout pass.
     */
    private void applyAnimation() {

        tvDGTitle.setText(demoDGTitles[currentDemoScreen]);
        tvDGDescription.setText(demoDGMessages[currentDemoScreen]);

        tvDGTitle.setMaxWidth(AppDGConfig.DEVICE_WIDTH / 2);
        tvDGDescription.setMaxWidth(AppDGConfig.DEVICE_WIDTH / 2);


        if (currentDGView.getWidth() == 0) {
            currentDGView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the drawing runs once per step.
                    currentDGView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    drawDGViews();
                }
            });
        } else {
            drawDGViews();
        }
    }

    /**
     * Places the text block, the pointer and the transparent circle around the target. Steps 1, 4,
     * 5, 7, 8 and 10 target the top bar, so the text goes below with the pointer above it. Steps 0
     * and 2 (left) and 3, 6 and 9 (right) target the bottom bar, so the text goes above with the
     * pointer below it.
     */
    private void drawDGViews() {

        // Measured without limits to learn the text block's size before placing it.
        clDGTexts.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int textWidth = clDGTexts.getMeasuredWidth();
        int textHeight = clDGTexts.getMeasuredHeight();

        int width = currentDGView.getWidth();
        int height = currentDGView.getHeight();
        int[] xy = new int[2];
        currentDGView.getLocationOnScreen(xy);
        // x is taken from the screen position, while y is the target's top within its parent view.
        int x = xy[0];
        int y = currentDGView.getTop();

        ConstraintLayout.LayoutParams paramsInflateText = (ConstraintLayout.LayoutParams) clDGTexts.getLayoutParams();
        ConstraintLayout.LayoutParams paramsInflatePointer = (ConstraintLayout.LayoutParams) clDGPointer.getLayoutParams();
        ConstraintSet set = new ConstraintSet();
        switch (currentDemoScreen) {
            case 1:
            case 4:
            case 5:
            case 7:
            case 8:

            case 10:

                set.clone(clDemoDGMain);
                set.setVerticalBias(R.id.clDemoNested, 1f);
                set.clear(R.id.clPointer, ConstraintSet.BOTTOM);
                set.clear(R.id.clPointer, ConstraintSet.START);
                set.clear(R.id.clPointer, ConstraintSet.TOP);
                set.clear(R.id.clPointer, ConstraintSet.END);
                if (currentDemoScreen == 10) {

                    set.connect(R.id.clPointer, ConstraintSet.START, R.id.clTexts, ConstraintSet.START);
                    set.connect(R.id.clPointer, ConstraintSet.BOTTOM, R.id.clTexts, ConstraintSet.TOP);
                } else {

                    set.connect(R.id.clPointer, ConstraintSet.END, R.id.clTexts, ConstraintSet.END);
                    set.connect(R.id.clPointer, ConstraintSet.BOTTOM, R.id.clTexts, ConstraintSet.TOP);
                }
                set.applyTo(clDemoDGMain);

                set.clone(clDGPointer);
                set.clear(R.id.vLine, ConstraintSet.TOP);
                set.clear(R.id.vLine, ConstraintSet.BOTTOM);
                set.clear(R.id.vCircle, ConstraintSet.TOP);
                set.clear(R.id.vCircle, ConstraintSet.BOTTOM);
                set.connect(R.id.vLine, ConstraintSet.BOTTOM, R.id.clPointer, ConstraintSet.BOTTOM);
                set.connect(R.id.vCircle, ConstraintSet.BOTTOM, R.id.vLine, ConstraintSet.TOP);
                set.applyTo(clDGPointer);

                int radius;

                if (currentDemoScreen == 10) {
                    // The menu button at step 10 gets a radius of two thirds of its larger side
                    // and left-aligned text; other top-bar targets get a radius of their larger
                    // side. For example, a 48 by 48 view with top 10 on a step other than 10 puts
                    // the text at 10 + 48 + 48 + 80 = 186.
                    radius = Math.max(2 * width / 3, 2 * height / 3);
                    paramsInflateText.setMargins(0, y + height + radius + 80, 0, 0);
                    paramsInflateText.setMarginStart(x);
                    paramsInflatePointer.setMarginStart(width / 2 - (int) (resourcesDG.getDimension(R.dimen.dp5)));

                } else {

                    radius = Math.max(width, height);
                    paramsInflateText.setMargins(0, y + height + radius + 80, 0, 0);
                    // The text's right edge lines up with the target's right edge, and the
                    // pointer's end sits at the target's centre plus the dp5 dimension.
                    paramsInflateText.setMarginStart(x + width - textWidth);
                    paramsInflatePointer.setMarginEnd(width / 2 - (int) (resourcesDG.getDimension(R.dimen.dp5)));
                }
                fvBG.setTransparentCircleParams(x + width / 2, y + height / 2, radius);
                break;
            case 2:
            case 0:

                set.clone(clDemoDGMain);
                set.setVerticalBias(R.id.clDemoNested, 0.2f);
                set.clear(R.id.clPointer, ConstraintSet.BOTTOM);
                set.clear(R.id.clPointer, ConstraintSet.START);
                set.clear(R.id.clPointer, ConstraintSet.TOP);
                set.clear(R.id.clPointer, ConstraintSet.END);
                set.connect(R.id.clPointer, ConstraintSet.START, R.id.clTexts, ConstraintSet.START);
                set.connect(R.id.clPointer, ConstraintSet.TOP, R.id.clTexts, ConstraintSet.BOTTOM);
                set.applyTo(clDemoDGMain);

                set.clone(clDGPointer);
                set.clear(R.id.vLine, ConstraintSet.TOP);
                set.clear(R.id.vLine, ConstraintSet.BOTTOM);
                set.clear(R.id.vCircle, ConstraintSet.TOP);
                set.clear(R.id.vCircle, ConstraintSet.BOTTOM);
                set.connect(R.id.vLine, ConstraintSet.TOP, R.id.clPointer, ConstraintSet.TOP);
                set.connect(R.id.vCircle, ConstraintSet.TOP, R.id.vLine, ConstraintSet.BOTTOM);
                set.applyTo(clDGPointer);

                // The circle radius is two thirds of the bottom bar's height, and the text ends 80
                // pixels plus half the radius above the bar. For example, a bar of height 168 at
                // top 2000 with text height 200 gives a radius of 112 and a top margin of 2000 -
                // 200 - 56 - 80 = 1664.
                radius = bottomDGNavigationView.getMeasuredHeight() * 2 / 3;
                paramsInflateText.setMargins(0, bottomDGNavigationView.getTop() - textHeight - radius / 2 - 80, 0, 0);
                // Left-side tabs start the text a quarter of the item width in, so the pointer
                // starts at the item's centre minus the dp5 dimension.
                paramsInflateText.setMarginStart(x + width / 4);
                paramsInflatePointer.setMarginStart(width / 4 - (int) (resourcesDG.getDimension(R.dimen.dp5)));
                fvBG.setTransparentCircleParams(x + width / 2, bottomDGNavigationView.getTop() + height / 2, radius);
                break;

            case 3:
            case 6:
            case 9:
                set.clone(clDemoDGMain);
                set.setVerticalBias(R.id.clDemoNested, 0.2f);
                set.clear(R.id.clPointer, ConstraintSet.BOTTOM);
                set.clear(R.id.clPointer, ConstraintSet.START);
                set.clear(R.id.clPointer, ConstraintSet.TOP);
                set.clear(R.id.clPointer, ConstraintSet.END);
                set.connect(R.id.clPointer, ConstraintSet.END, R.id.clTexts, ConstraintSet.END);
                set.connect(R.id.clPointer, ConstraintSet.TOP, R.id.clTexts, ConstraintSet.BOTTOM);
                set.applyTo(clDemoDGMain);

                set.clone(clDGPointer);
                set.clear(R.id.vLine, ConstraintSet.TOP);
                set.clear(R.id.vLine, ConstraintSet.BOTTOM);
                set.clear(R.id.vCircle, ConstraintSet.TOP);
                set.clear(R.id.vCircle, ConstraintSet.BOTTOM);
                set.connect(R.id.vLine, ConstraintSet.TOP, R.id.clPointer, ConstraintSet.TOP);
                set.connect(R.id.vCircle, ConstraintSet.TOP, R.id.vLine, ConstraintSet.BOTTOM);
                set.applyTo(clDGPointer);

                radius = bottomDGNavigationView.getMeasuredHeight() * 2 / 3;
                paramsInflateText.setMargins(0, bottomDGNavigationView.getTop() - textHeight - radius / 2 - 80, 0, 0);
                // Right-side tabs end the text at three quarters of the item width, so the pointer
                // ends at the item's centre plus the dp5 dimension.
                paramsInflateText.setMarginStart(x - textWidth + width * 3 / 4);
                paramsInflatePointer.setMarginEnd(width / 4 - (int) (resourcesDG.getDimension(R.dimen.dp5)));
                fvBG.setTransparentCircleParams(x + width / 2, bottomDGNavigationView.getTop() + height / 2, radius);
                break;
        }
        clDGTexts.setLayoutParams(paramsInflateText);
        clDGPointer.setLayoutParams(paramsInflatePointer);

        clDGTexts.requestLayout();
        clDGPointer.requestLayout();


        // Previous shows from step 1 on; on the last step, Finish takes the place of Next.
        btnPrevious.setVisibility(View.INVISIBLE);
        if (currentDemoScreen > 0)
            btnPrevious.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnFinish.setVisibility(View.INVISIBLE);
        if (currentDemoScreen == demoViewsDGIDs.length - 1) {
            btnNext.setVisibility(View.INVISIBLE);
            btnFinish.setVisibility(View.VISIBLE);
        }
        // The pointer line grows from 1 to 80 pixels high over 400 ms.
        ValueAnimator lineAnimator = ValueAnimator.ofFloat(1, 80);
        lineAnimator.setDuration(400);
        lineAnimator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = vDGLine.getLayoutParams();
            layoutParams.height = ((Float) animation.getAnimatedValue()).intValue();
            vDGLine.setLayoutParams(layoutParams);
            vDGLine.requestLayout();

        });
        lineAnimator.start();
    }

    /**
     * Runs after a bottom-bar interstitial closes or fails to show, and directly for buyers. For
     * free users with the first-ad flag set, it shows the purchase dialog or, when that preference
     * is off, the unseen tour; otherwise it runs the pending navigation. The flag and the pending
     * navigation are reset at the end.
     */
    public void onInterstitialAdClosed() {
        if (!AppDGController.isIsInAppPurchased() && isFirstDGInterstitialAdShown) {
            if (getSharedPreferences("main", MODE_PRIVATE).getBoolean("show_purchase", true)) {
                handler.postDelayed(() -> {
                    // The post may run after the activity is gone, so a destroyed activity gets no
                    // dialog.
                    if (!isDestroyed()) {
                        MyDGUtility.showPurchaseDGDialog(MainDGDGActivity.this);

                        if (!dataDGSavingPrefs.getBooleanPrefValue(context, "isAppTourShown")) {
                            shouldShowAppTourDialogOnPurchaseDialogDismiss = true;
                        }
                    }
                }, 0);
            } else if (!dataDGSavingPrefs.getBooleanPrefValue(context, "isAppTourShown")) {
                currentDemoScreen = 0;
                showAppTourDialog();
            }
        } else {
            // 0 = settings, 1 = hourly weather, 2 = daily weather
            switch (navigationTypeOnFBInterClose) {
                case 0:
                    startActivity(new Intent(MainDGDGActivity.this, SettingsDGActivity.class));
                    drawerDG.closeDrawer(Gravity.START);
                    break;
                case 1:
                    if (weatherFragment != null && weatherFragment.isVisible()) {
                        weatherFragment.ivDGHourly.performClick();
                    }
                    break;
                case 2:
                    if (weatherFragment != null && weatherFragment.isVisible()) {
                        weatherFragment.ivDGDaily.performClick();
                    }
                    break;
            }
        }
        isFirstDGInterstitialAdShown = false;
        navigationTypeOnFBInterClose = -1;
    }

    /**
     * Shows an interstitial before the navigation recorded in navigationTypeOnFBInterClose; that
     * navigation runs when the ad closes or fails to load.
     */
    public void showFBInterstitialDG() {
        AppDGController.showInterstitialAdWithLoader(this, new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onFBInterstitialAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onFBInterstitialAdClosed();
            }
        });
    }

    /**
     * Runs the navigation stored before the settings interstitial once the ad closes or fails to
     * show, then clears it.
     */
    public void onFBInterstitialAdClosed() {
        switch (navigationTypeOnFBInterClose) {
            case 0:
                startActivity(new Intent(MainDGDGActivity.this, SettingsDGActivity.class));
                drawerDG.closeDrawer(Gravity.START);
                break;
            case 1:
                if (weatherFragment != null && weatherFragment.isVisible()) {
                    weatherFragment.ivDGHourly.performClick();
                }
                break;
            case 2:
                if (weatherFragment != null && weatherFragment.isVisible()) {
                    weatherFragment.ivDGDaily.performClick();
                }
                break;
        }
        navigationTypeOnFBInterClose = -1;
    }

    /**
     * Asks Play for review info and launches the in-app review with it; the outcome is ignored,
     * and Play decides whether anything shows.
     */
    public void showRatingDGAPIDialog() {
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewManager.launchReviewFlow(MainDGDGActivity.this, task.getResult()).addOnCompleteListener(task1 -> {
                });
            }
        });
    }

    /**
     * Picked dates go to the stats fragment instance created in onCreate, the one added under
     * "statsFragment".
     */
    @Override
    public void updateDateView(int year, int month, int day) {
        statsFragment.updateDateView(year, month, day);
    }

    public void consumeDGPurchase(View view) {

    }

    public void goToMapDetailActivity() {
    }

    /**
     * On a provider change it reads whether GPS is on and, when it is, sends the location request
     * for refresh, whose result checks settings again and refreshes the altitude and compass
     * listeners.
     */
    private BroadcastReceiver locationSwitchStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Only the providers-changed action is handled; the other action the filter matches is
            // ignored here.
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {

                isGpsEnabled = locationDGManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationDGManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isGpsEnabled) {

                    requestLocationDGPermission(LOCATION_PERMISSION_FOR_REFRESH_REQUEST_CODE);
                }
            }
        }
    };

}
