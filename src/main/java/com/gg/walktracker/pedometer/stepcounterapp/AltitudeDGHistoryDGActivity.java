/*
 * Shows the altitude samples stored for one chosen day on a line chart, lets the user step between
 * days or pick a date, exports that day's samples to a CSV file, starts or stops the background
 * altitude recording service, and locks automatic recording behind a purchase or a watched
 * rewarded video. The header text view tvDGMonth holds the selected date as dd-MM-yyyy and is the
 * shared state: refreshDGHistoryData reads it to filter the stored list into
 * currentDateAltitudeHistoryDGModelArrayList, which feeds both the chart and the CSV export.
 * onCreate sets up the chart, the header date and the recording controls, onResume registers
 * receivers and rebuilds the chart, and onPause unregisters them. Export and recording each ask
 * for a permission first and carry on in onRequestPermissionsResult, chosen by request code.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.AppDGConfig;
import app.AppDGController;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import db.TinyDGDB;

import fragments.DatePickerDGDialogFragment;

import helper.CustomAdMobDGRewardedAdHandler;
import helper.FilePathDG;
import helper.NetworkDGUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.AltitudeHistoryDGModel;

/**
 * Serves as the click listener for the day arrows, calendar icon, recording switch and premium
 * sheet buttons, receives the picked date from the date picker fragment, and is registered as the
 * rewarded ad listener.
 */
public class AltitudeDGHistoryDGActivity extends ParentDGActivity implements View.OnClickListener, DatePickerDGDialogFragment.OnDateDGSet, CustomAdMobDGRewardedAdHandler.CustomAdMobDGRewardedAdListener {
    TinyDGDB tinyDGDB;
    ImageView ivPreviousDGMonth, ivNextDGMonth, ivDGCalendar;
    /**
     * Chart x values are minutes of the day, so this is a three-hour window: it caps the visible
     * range in refreshDGHistoryData, and as the maximum X scale it allows zooming in to roughly
     * 1439 / 180, about 8 minutes of the day.
     */
    int maxMinutesDGOnScreen = 3 * 60;
    /**
     * Set by fitToScreen; once true, refreshDGHistoryData keeps the current visible range instead
     * of resetting it to maxMinutesDGOnScreen.
     */
    boolean isZoomClicked;
    /**
     * Format of the header date and of the date stored in each sample; refreshDGHistoryData
     * matches samples to the header by this exact string.
     */
    SimpleDateFormat sdfHeaderDGDate = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Format of the optional "selectedMonth" extra, converted to the header format in onCreate.
     */
    SimpleDateFormat sdfDateDGNDaySource = new SimpleDateFormat("EEEE - MMMM dd, yyyy");
    /**
     * Parses a stored 24-hour time, which sdfTargetDGTime then re-formats for 12-hour CSV output,
     * e.g. "14:05:09" becomes "02:05:09 PM" (AM/PM text in the default locale).
     */
    SimpleDateFormat sdfSourceDGTime = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdfTargetDGTime = new SimpleDateFormat("hh:mm:ss aa");
    LineChart lcDGHistory;
    /**
     * Opened by saveCSVDGToStorage and written and closed in onRequestPermissionsResult; it is
     * replaced on each export.
     */
    OutputStream csvOutStream;
    /**
     * Set in onCreateOptionsMenu; its icon and title swap between play and pause as the recording
     * service is started or stopped.
     */
    MenuItem miPlayPauseDGHistory;
    AdView mAdView;
    /**
     * Set in onCreate when the activity opens on a past date, then consumed once in onResume after
     * the chart has data to fit.
     */
    private boolean shouldFitScreen = false;

    TextView tvDGMonth, tvAltitudeDGUnitHeader, tvTimeDGUnitHeader;
    /**
     * Read from MyDGUtility in onCreate; the values "feet" and "mile" select conversions in the
     * axis formatter and the CSV export, any other value leaves meters unchanged.
     */
    String altitudeDGUnit = "";
    /**
     * Read by NetworkChangeReceiver to skip the broadcast delivered right on registration, since
     * CONNECTIVITY_ACTION is sticky and reports the current state rather than a change; it is
     * never set back to true, so only the first registration is skipped.
     */
    boolean isFirstResume = true;
    /**
     * Path of the most recent export, used by the snackbar's "Open" action.
     */
    String historyCSVPath = "";
    /**
     * Request codes that route onRequestPermissionsResult to the CSV export or to starting the
     * recording service.
     */
    private static final int MEMORY_PERMISSION_FOR_CSV_REQUEST_CODE = 100;
    private static final int LOCATION_PERMISSION_FOR_ALTITUDE_HISTORY_REQUEST_CODE = 340;
    /**
     * Only written in onDestroy; onClick works with a local variable of the same name instead.
     */
    boolean isAutoHistoryEnabled = false;
    SwitchCompat switchDGAutomaticRecording;
    Spinner spAutomaticDGRec;
    /**
     * Stays false until the spinner's first onItemSelected, which fires for the initial
     * setSelection in onCreate, so that call does not rewrite the stored interval.
     */
    boolean isSpinnerDGSet;
    Button ivBuyDGPremium;
    /**
     * Built on first use in showAutomaticHistoryDGPremiumBottomDialog and reused afterwards,
     * together with its two buttons.
     */
    BottomSheetDialog premiumDGBottomDialog;
    Button ivDGWatchAd;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives connectivity changes
     * while the activity is in the foreground.
     */
    NetworkChangeReceiver networkDGChangeReceiver = new NetworkChangeReceiver();
    /**
     * On connectivity changes, asks the shared rewarded ad handler to load a new ad whenever a
     * connection exists, then refreshes the watch-ad button state.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The first broadcast after the first registration is skipped
            if(isFirstResume){
                isFirstResume = false;
                return;
            }
            String status = NetworkDGUtil.getConnectivityStatusString(context);

            // Only the exact string returned for no connection skips the reload; any other status
            // string counts as connected.
            if (!status.equals("Not connected to Internet")) {
                /***
                 * Automatic reload rewarded ad when internet connection returns
                 */
                CustomAdMobDGRewardedAdHandler.customAdMobDGRewardedAdHandler.createAndLoadRewardedAd();
            }
            // Runs after every broadcast past the first, whether or not a connection exists.
            applyWatchVideoDGButtonVisibilityChanges();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altitude_dg_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // add back arrow to toolbar
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The listener is a static field, so ad callbacks go to the most recently created instance
        // of this activity.
        CustomAdMobDGRewardedAdHandler.customAdMobDGRewardedAdListener = this;
        // Must exist before the first refreshDGHistoryData, which clears and refills it; the CSV
        // export also reads it.
        currentDateAltitudeHistoryDGModelArrayList = new ArrayList<>();
        lcDGHistory = (LineChart) findViewById(R.id.lcHistory);
        ivPreviousDGMonth = (ImageView) findViewById(R.id.ivPreviousMonth);
        ivNextDGMonth = (ImageView) findViewById(R.id.ivNextMonth);
        ivDGCalendar = (ImageView) findViewById(R.id.ivCalendar);
        tvDGMonth = findViewById(R.id.tvMonth);

        tvAltitudeDGUnitHeader = findViewById(R.id.tvAltitudeUnitHeader);
        tvTimeDGUnitHeader = findViewById(R.id.tvTimeUnitHeader);
        //init switch and spinner
        switchDGAutomaticRecording = (SwitchCompat) findViewById(R.id.switchAutomaticRecording);
        spAutomaticDGRec = (Spinner) findViewById(R.id.spAutomaticRec);

        // Read once per creation; a unit changed elsewhere shows here only after the activity is
        // created again.
        altitudeDGUnit = MyDGUtility.getDGAltitudeUnit(this);
        // set units to header
        tvAltitudeDGUnitHeader.setText("Altitude (" + altitudeDGUnit + ")");
        mAdView = findViewById(R.id.adView);

        // The banner is loaded only for users without the in-app purchase; purchasers never send
        // an ad request.
        if (!AppDGController.isIsInAppPurchased()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // Applies the same purchase check again to the banner visibility.
        setAdsVisibility();
        tinyDGDB = new TinyDGDB(context);
        // The marker inflates the entry dialog layout and is drawn over a tapped point of the
        // chart.
        lcDGHistory.setDrawMarkers(true);
        CustomDGMarkerView mv = new CustomDGMarkerView(context, R.layout.dialog_history_dg_entry_clicked);
        lcDGHistory.setMarker(mv); // Set the marker to the chart
        lcDGHistory.getDescription().setEnabled(false);
        lcDGHistory.getLegend().setEnabled(false);
        XAxis xAxis = lcDGHistory.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X values are minute-of-day numbers, turned into clock labels by
        // TimeAxisDGValueFormatter.
        xAxis.setValueFormatter(new TimeAxisDGValueFormatter());

        //use custom x-axis renderer for two label single entry
        if (dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == AppDGConfig.TIME_FORMAT_12_HOURS) {
            // In 12-hour mode the labels are "h:mm" plus a second line with am or pm; this
            // renderer draws both lines, and the 14 dp extra bottom offset leaves room for the
            // second one.
            lcDGHistory.setXAxisRenderer(new CustomDGXAxisRenderer(lcDGHistory.getViewPortHandler(),
                    lcDGHistory.getXAxis(), lcDGHistory.getTransformer(YAxis.AxisDependency.LEFT)));
            lcDGHistory.setExtraBottomOffset(14); //in dp
        }
        lcDGHistory.getAxisLeft().setValueFormatter(new AltitudeAxisDGValueFormatter());
        lcDGHistory.getViewPortHandler().setMaximumScaleX(maxMinutesDGOnScreen);

        // An "selectedMonth" extra in the long day-and-month format opens that day; an empty value
        // or no extras opens today.
        if (extras != null) {
            String selectedHistoryDate = extras.getString("selectedMonth", "");
            Calendar calendar = Calendar.getInstance();
            if (selectedHistoryDate.isEmpty()) {
                tvDGMonth.setText(sdfHeaderDGDate.format(calendar.getTime()));
            } else {
                try {
                    Date date = sdfDateDGNDaySource.parse(selectedHistoryDate);
                    String formattedDate = sdfHeaderDGDate.format(date);
                    tvDGMonth.setText(formattedDate);
                    // The header has just been set, so this compares the opened day with today;
                    // any past day gets the whole day fitted on first resume instead of the
                    // three-hour window around the current time.
                    if (!isCurrentDGDateSelected()) {
                        shouldFitScreen = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            tvDGMonth.setText(sdfHeaderDGDate.format(calendar.getTime()));
        }

        Calendar calendar = Calendar.getInstance();
        long currentMinuteOfDay = getCurrentDGMinuteOfDay(calendar);
        // moveViewTo puts the left edge at the given x, so subtracting half the window centres the
        // current time, e.g. at 14:30 the minute is 870, the left edge is 870 - 90 = 780 (13:00)
        // and the view runs to 16:00.
        setChartDGVisiblePosition(currentMinuteOfDay - maxMinutesDGOnScreen / 2, 0);

        ivDGCalendar.setOnClickListener(this);
        ivPreviousDGMonth.setOnClickListener(this);
        ivNextDGMonth.setOnClickListener(this);
        ///set initial switch state in ui
        switchDGAutomaticRecording.setChecked(dataDGSavingPrefs.getBooleanPrefValue(context, "isAutoHistoryEnabled"));
        switchDGAutomaticRecording.setOnClickListener(this);

        //set spinner
        int previousInterval = dataDGSavingPrefs.getIntPrefValue(context, "autoHistoryInterval");
        //default position of array item is 0 so use it as default
        int selectedSpinnerPosition = 0;
        // Stored intervals 5, 15, 30 and 60 map to spinner positions 1 to 4; any other stored
        // value, including 1, shows position 0.
        if (previousInterval == 5) {
            //get index  from array
            selectedSpinnerPosition = 1;
        } else if (previousInterval == 15) {
            //get index  from array
            selectedSpinnerPosition = 2;
        } else if (previousInterval == 30) {
            //get index  from array
            selectedSpinnerPosition = 3;
        } else if (previousInterval == 60) {
            //get index  from array
            selectedSpinnerPosition = 4;
        }
        spAutomaticDGRec.setSelection(selectedSpinnerPosition);
        spAutomaticDGRec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Swallows the first callback, which comes from the programmatic setSelection
                // above rather than from the user.
                if (!isSpinnerDGSet) {
                    isSpinnerDGSet = true;
                    return;
                }
                // Position 0, and any unexpected position, stores 1.
                int selectedInterval = 1;
                if (position == 1) {
                    //get index  from array
                    selectedInterval = 5;
                } else if (position == 2) {
                    //get index  from array
                    selectedInterval = 15;
                } else if (position == 3) {
                    //get index  from array
                    selectedInterval = 30;
                } else if (position == 4) {
                    //get index  from array
                    selectedInterval = 60;
                }
                // Each real user change is saved at once; no other state in this activity depends
                // on it.
                dataDGSavingPrefs.setIntPrefValue(context, "autoHistoryInterval", selectedInterval);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    /**
     * Offers the two ways to unlock automatic recording; both buttons are routed to this
     * activity's onClick by their ids.
     */
    public void showAutomaticHistoryDGPremiumBottomDialog() {
        if (premiumDGBottomDialog == null) {
            View sheetView = getLayoutInflater().inflate(R.layout.altitude_history_premium_bottom_popup, null);
            premiumDGBottomDialog = new BottomSheetDialog(context);
            premiumDGBottomDialog.setContentView(sheetView);
            ivBuyDGPremium = premiumDGBottomDialog.findViewById(R.id.ivBuyPremium);
            ivDGWatchAd = premiumDGBottomDialog.findViewById(R.id.ivWatchAd);
            ivDGWatchAd.setOnClickListener(this);
            ivBuyDGPremium.setOnClickListener(this);
        }
        premiumDGBottomDialog.show();
        // Re-checks the watch-ad button each time the sheet is shown, since ad availability may
        // have changed since the last time.
        applyWatchVideoDGButtonVisibilityChanges();
    }

    private void applyWatchVideoDGButtonVisibilityChanges(){
        // The watch button exists only after the premium sheet has been built, so calls from ad
        // and network callbacks before then do nothing.
        if (ivDGWatchAd != null) {
            RewardedAd requiredDGRewardedAd = CustomAdMobDGRewardedAdHandler.rewardedAd;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_detail_dg_menu, menu);
        miPlayPauseDGHistory = menu.findItem(R.id.action_play_pause_history);
        // The menu layout's default icon is used when the service is not running; only the running
        // case swaps to pause.
        if (AltitudeDGHistoryService.isRunning()) {
            miPlayPauseDGHistory.setIcon(R.drawable.ic_action_pause);
            miPlayPauseDGHistory.setTitle("Stop History");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Export only requests storage permission here; the file is written in
        // onRequestPermissionsResult once the grant comes back.
        if (id == R.id.action_export_csv) {
            hideDGKeyboard(this, false, null);
            requestMemoryDGPermission(MEMORY_PERMISSION_FOR_CSV_REQUEST_CODE);
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.action_refresh) {
            // The refresh action resets the zoom to the whole day and sets isZoomClicked, so later
            // date changes keep that range.
            fitToScreen();
            return true;
        } else if (id == R.id.action_play_pause_history) {
            // The same item toggles: when the service runs it is stopped, the automatic flag is
            // cleared and the icon returns to play.
            if (AltitudeDGHistoryService.isRunning()) {
                Intent intent = new Intent(context, AltitudeDGHistoryService.class);
                stopService(intent);
                //update the preferences for continuous history record
                dataDGSavingPrefs.setBooleanPrefValue(context, "isAutoHistoryEnabled", false);
                miPlayPauseDGHistory.setIcon(R.drawable.ic_action_play);
                miPlayPauseDGHistory.setTitle("Start History");
                //in case app is  opened broadcast for closing history record
                sendBroadcast(new Intent("actionStopAltitudeHistory"));
                //stop history sound
                stopHistorySound();
            } else {
                //start the service after the location permission is granted
                requestLocationDGPermission(LOCATION_PERMISSION_FOR_ALTITUDE_HISTORY_REQUEST_CODE);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets csvOutStream and historyCSVPath for the export code that follows. The file name carries
     * the current time in milliseconds, so repeated exports never overwrite each other. From
     * Android 10 the file goes through MediaStore Downloads instead of a direct path.
     */
    private void saveCSVDGToStorage() throws FileNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            // The millisecond timestamp gives each export its own name within the Walk
            // Tracker/History folder of Downloads.
            values.put(MediaStore.Downloads.DISPLAY_NAME, "History_" + System.currentTimeMillis() + ".csv");
            values.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Walk Tracker/History");

            ContentResolver contentResolver = getContentResolver();
            //insert downloadable file
            Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            // outstream for writting data
            csvOutStream = contentResolver.openOutputStream(uri);
            // The MediaStore URI is turned into a file path so the snackbar can later build a
            // FileProvider URI from it.
            historyCSVPath = FilePathDG.getDGPath(this, uri);
        } else {
            String csvPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            // mkdirs creates the Walk Tracker/History folders if needed; its result is not
            // checked, and creating the output stream then throws if the folder is missing.
            File csvFolder = new File(csvPath, "/Walk Tracker/History");
            csvFolder.mkdirs();
            File csvFile = new File(csvFolder, "History_" + System.currentTimeMillis() + ".csv");
            // outstream for writting data
            csvOutStream = new FileOutputStream(csvFile);
            historyCSVPath = csvFile.getAbsolutePath();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage grant: writes the selected day's samples as CSV; a denial only shows a toast.
        if (requestCode == MEMORY_PERMISSION_FOR_CSV_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    //memory permission granted
                    if (currentDateAltitudeHistoryDGModelArrayList.isEmpty()) {
                        showDGToast("No history for selected date", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        // Sets csvOutStream and historyCSVPath before anything is written.
                        saveCSVDGToStorage();
                        //write to csv file
                        if (csvOutStream == null) {
                            //in case file could not be created
                            showDGToast("Error while creating file", Toast.LENGTH_LONG, Gravity.CENTER);

                        } else {
                            // The writer uses the platform default charset and is the only thing
                            // writing to csvOutStream.
                            OutputStreamWriter osw = new OutputStreamWriter(csvOutStream);
                            //Header
                            osw.append("Date");
                            osw.append(',');
                            // The time column header names the 24-hour format only when that
                            // preference is set; each row checks the same preference.
                            if (dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == AppDGConfig.TIME_FORMAT_24_HOURS) {
                                osw.append("Time (24h)");
                            } else {
                                osw.append("Time");
                            }
                            osw.append(',');
                            osw.append("Altitude (" + altitudeDGUnit + ")");
                            osw.append(',');
                            osw.append("Latitude");
                            osw.append(',');
                            osw.append("Longitude");
                            osw.append(',');
                            osw.append('\n');
                            for (int i = 0; i < currentDateAltitudeHistoryDGModelArrayList.size(); i++) {
                                AltitudeHistoryDGModel altitudeHistoryDGModel = currentDateAltitudeHistoryDGModelArrayList.get(i);
                                // Each row is date, time, altitude, latitude, longitude, in the
                                // same order as the header.
                                osw.append(altitudeHistoryDGModel.getDate());
                                osw.append(',');
                                // 24-hour mode writes the stored time unchanged; 12-hour mode
                                // parses and re-formats it, and on a parse failure the field stays
                                // empty but the comma that follows still keeps the columns
                                // aligned.
                                if (dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == AppDGConfig.TIME_FORMAT_24_HOURS) {
                                    osw.append(altitudeHistoryDGModel.getTime());
                                } else {
                                    try {
                                        osw.append(sdfTargetDGTime.format(sdfSourceDGTime.parse(altitudeHistoryDGModel.getTime())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                osw.append(',');
                                // Stored altitudes are meters; the English locale keeps the
                                // decimal point a dot, so a locale comma can never split the
                                // number into two CSV fields.
                                if (altitudeDGUnit.equalsIgnoreCase("feet")) {
                                    osw.append(String.format(Locale.ENGLISH, "%.2f",
                                            MyDGUtility.meterDGToFeet(altitudeHistoryDGModel.getAltitude())));
                                } else if(altitudeDGUnit.equalsIgnoreCase("mile")) {
                                    osw.append(String.format(Locale.ENGLISH, "%.2f",MyDGUtility.meterDGToMile(altitudeHistoryDGModel.getAltitude())));
                                }else{
                                    osw.append(String.format(Locale.ENGLISH, "%.2f",altitudeHistoryDGModel.getAltitude()));
                                }
                                osw.append(',');
                                // Decimal mode writes both coordinates with seven decimals, again
                                // with a dot as the separator.
                                if (dataDGSavingPrefs.getIntPrefValue(context, "gpsCoordFormat") == AppDGConfig.GPS_COORD_FORMAT_DECIMAL) {
                                    ///lat
                                    osw.append(String.format(Locale.ENGLISH, "%.7f", altitudeHistoryDGModel.getLat()));
                                    osw.append(',');
                                    ///lng
                                    osw.append(String.format(Locale.ENGLISH, "%.7f", altitudeHistoryDGModel.getLng()));
                                } else {
                                    try {
                                        // Location.convert with FORMAT_SECONDS gives
                                        // "degrees:minutes:seconds" text; the absolute value is
                                        // passed because the hemisphere is written as a letter
                                        // instead of a sign.
                                        String latitude = Location.convert(Math.abs(altitudeHistoryDGModel.getLat()), Location.FORMAT_SECONDS);
                                        String longitude = Location.convert(Math.abs(altitudeHistoryDGModel.getLng()), Location.FORMAT_SECONDS);
                                        String latitudeArr[] = latitude.split(":");
                                        String longitudeArr[] = longitude.split(":");
                                        DecimalFormat sysFormat = (DecimalFormat) DecimalFormat.getInstance();
                                        DecimalFormatSymbols symbols = sysFormat.getDecimalFormatSymbols();
                                        // Location.convert formats the seconds with the default
                                        // locale, so the default decimal separator is used to cut
                                        // the seconds to whole seconds.
                                        char separatorChar = symbols.getDecimalSeparator();
                                        String direction = "N";
                                        if (altitudeHistoryDGModel.getLat() < 0) {
                                            direction = "S";
                                        }
                                        // E.g. a latitude of -33.5 becomes "33:30:0", written as
                                        // 33° 30' 0'' S; when the seconds have no separator the
                                        // whole part is kept.
                                        osw.append(latitudeArr[0] + "\u00b0 " + latitudeArr[1] + "' "
                                                + latitudeArr[2].substring(0, latitudeArr[2].indexOf(separatorChar) == -1 ? latitudeArr[2].length() : latitudeArr[2].indexOf(separatorChar)) + "'' " + direction);

                                        direction = "E";
                                        if (altitudeHistoryDGModel.getLng() < 0) {
                                            direction = "W";
                                        }
                                        // Longitude follows the same steps, with E for values of
                                        // zero and above and W below zero.
                                        osw.append(',');
                                        osw.append(longitudeArr[0] + "\u00b0 " + longitudeArr[1] + "' "
                                                + longitudeArr[2].substring(0, longitudeArr[2].indexOf(separatorChar) == -1 ? longitudeArr[2].length() : longitudeArr[2].indexOf(separatorChar)) + "'' " + direction);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                osw.append('\n');

                            }
                            // Closing the writer flushes its buffered characters into the stream
                            // before the stream itself is closed.
                            osw.close();
                            csvOutStream.close();
                            // The snackbar is anchored to the chart and its "Open" action tries to
                            // hand the exported file to a viewer app.
                            Snackbar snackbar = Snackbar.make(lcDGHistory, "History exported!", Snackbar.LENGTH_LONG)
                                    .setAction("Open", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            try {
                                                if (android.os.Build.VERSION.SDK_INT > 23) {
                                                    Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext()
                                                            .getPackageName() + ".provider", new File(historyCSVPath));
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.setDataAndType(photoURI, "text/csv");
                                                } else {
                                                    intent.setDataAndType(Uri.fromFile(new File(historyCSVPath)), "text/csv");
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // Checking for a handler first shows a toast instead
                                            // of failing when no installed app opens text/csv.
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            } else {
                                                showDGToast("No app found to open csv file", Toast.LENGTH_LONG, Gravity.CENTER);
                                            }
                                        }
                                    });
                            snackbar.setActionTextColor(Color.RED);
                            snackbar.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSomeDGThingWrongToast();
                }
            } else {
                showDGToast("Plz enable storage permission", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else if (requestCode == LOCATION_PERMISSION_FOR_ALTITUDE_HISTORY_REQUEST_CODE && grantResults.length > 0) {
            // The first two requested results must both be granted before the recording service
            // starts.
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                Intent intent = new Intent(context, AltitudeDGHistoryService.class);
                // From Android O a background start must go through startForegroundService, which
                // obliges the service to call startForeground shortly after it starts.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    startService(intent);
                } else {
                    startForegroundService(intent);
                }
                //start history sound
                startHistorySound();
                //update the preferences for continuous history record
                dataDGSavingPrefs.setBooleanPrefValue(context, "isAutoHistoryEnabled", true);
                miPlayPauseDGHistory.setIcon(R.drawable.ic_action_pause);
                miPlayPauseDGHistory.setTitle("Stop History");
            } else {
                // permission denied
                showDGToast("Plz enable location permissions", Toast.LENGTH_LONG, Gravity.CENTER);
            }
            return;
        }
    }

    /**
     * True when the header shows today's date in the header format; it decides whether the
     * next-day arrow works and whether the first resume fits the whole day.
     */
    private boolean isCurrentDGDateSelected() {
        Calendar calendar = Calendar.getInstance();
        String currentDate = sdfHeaderDGDate.format(calendar.getTime());
        String displayedDate = tvDGMonth.getText().toString();
        return (displayedDate.equalsIgnoreCase(currentDate));
    }

    /**
     * Moves the left edge of the view to the given minute and centres on the given altitude; any
     * exception is only logged.
     */
    private void setChartDGVisiblePosition(long minuteOfDay, float altitude) {
        try {
            lcDGHistory.moveViewTo(minuteOfDay, altitude, YAxis.AxisDependency.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivInfo) {
            showInfoDGDialog("Automatic Recording", "By enabling Automatic Recording altitude is periodically sampled even when you do not open the App. Use proper interval according to your needs so that battery consumption can be minimized.");
        } else if (viewId == R.id.ivPreviousMonth) {
            // The header is changed first because refreshDGHistoryData reads the date from it; the
            // view is then fitted to the whole day.
            tvDGMonth.setText(getUpDGDownMonth(false));
            refreshDGHistoryData();
            fitToScreen();
        } else if (viewId == R.id.ivNextMonth) {
            tvDGMonth.setText(getUpDGDownMonth(true));
            refreshDGHistoryData();
            fitToScreen();
        } else if (viewId == R.id.ivCalendar) {
            DatePickerDGDialogFragment dcf = new DatePickerDGDialogFragment();
            Bundle bundle = new Bundle();
            // Today's date is sent as the picker's upper limit, while the initial selection is the
            // date shown in the header.
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            int currentMonth = now.get(Calendar.MONTH);
            int currentDay = now.get(Calendar.DAY_OF_MONTH);
            //get currently set date
            String currDate = tvDGMonth.getText().toString();
            // If the header cannot be parsed, the picker opens on today.
            try {
                now.setTime(sdfHeaderDGDate.parse(currDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            bundle.putInt("maxLimitYear", currentYear);
            bundle.putInt("maxLimitMonth", currentMonth);
            bundle.putInt("maxLimitDay", currentDay);
            bundle.putBoolean("isMaxLimitEnabled", true);
            bundle.putInt("year", now.get(Calendar.YEAR));
            bundle.putInt("month", now.get(Calendar.MONTH) + 1);// in java months are stored in 0-11 format, android pickers use 1-12 format so we manually added 1
            bundle.putInt("day", now.get(Calendar.DAY_OF_MONTH));
            dcf.setArguments(bundle);
            dcf.show(getSupportFragmentManager(), "datePickerDialogFragment");
        } else if (viewId == R.id.switchAutomaticRecording) {
            boolean isAutoHistoryEnabled = switchDGAutomaticRecording.isChecked();
            //check for premium user
            boolean isLockedAutoRecording = !(AppDGController.isIsInAppPurchased() ||
                    System.currentTimeMillis() - AppDGConfig.SP_UNLOCK_TIME_AFTER_VIDEO_VIEWED < dataDGSavingPrefs.getLongPrefValue(context, AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_AUTOMATIC_ALTITUDE_HISTORY));
            // if switch state is trying to set to enabled and altitude is at paid state show premium lock Dialog
            if (isAutoHistoryEnabled && isLockedAutoRecording) {
                switchDGAutomaticRecording.setChecked(false);
                showAutomaticHistoryDGPremiumBottomDialog();
            } else {
                dataDGSavingPrefs.setBooleanPrefValue(context, "isAutoHistoryEnabled", isAutoHistoryEnabled);
            }
        } else if (viewId == R.id.ivBuyPremium) {
            // The sheet is closed before the purchase dialog opens so the two do not stack.
            if (premiumDGBottomDialog != null && premiumDGBottomDialog.isShowing()) {
                premiumDGBottomDialog.dismiss();
            }
            MyDGUtility.showPurchaseDGDialog(this);
        } else if (viewId == R.id.ivWatchAd) {
            if (premiumDGBottomDialog != null && premiumDGBottomDialog.isShowing()) {
                premiumDGBottomDialog.dismiss();
            }
            // The reward, if earned, arrives through onUserEarnedReward, which turns recording on.
            CustomAdMobDGRewardedAdHandler.customAdMobDGRewardedAdHandler.showRewardedDGAd(this);
        }
    }

    /**
     * Moves the header date by one day; Calendar.add rolls across month and year ends, so day 01
     * minus one day gives the last day of the previous month. If parsing fails the result is today
     * plus or minus one day.
     */
    private String getUpDGDownMonth(boolean isUp) {
        String currDate = tvDGMonth.getText().toString();
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdfHeaderDGDate.parse(currDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (isUp) {
            calendar.add(Calendar.DATE, 1);
        } else {
            calendar.add(Calendar.DATE, -1);
        }
        return sdfHeaderDGDate.format(calendar.getTime());
    }

    /**
     * fitScreen shows the whole x range, minutes 0 to 1439 because of the hidden per-minute data
     * set; the flag makes later refreshes keep that range.
     */
    public void fitToScreen() {
        lcDGHistory.fitScreen();
        isZoomClicked = true;
    }

    @Override
    public void updateDateView(int year, int month, int day) {
        // Callback from the date picker fragment with the date the user confirmed.
        String oldDate = tvDGMonth.getText().toString();

        // month is expected as 1 to 12, matching the +1 applied when the picker was opened. Day
        // and month are zero-padded to match the header format.
        tvDGMonth.setText((new StringBuilder().append(twoDigitDGNF.format(day)).append("-")
                .append(twoDigitDGNF.format(month)).append("-").append(year)));
        //check if new date is selected then only refresh new content and animate chart else no need to affect anything
        if (!oldDate.equalsIgnoreCase(tvDGMonth.getText().toString())) {
            refreshDGHistoryData();
            fitToScreen();
        }

    }

    /**
     * Chart points for the header date: x is the sample's minute of day, y its altitude in meters.
     */
    List<Entry> altitudeDGEntries;
    /**
     * The whole stored history, reloaded from TinyDGDB on every refresh.
     */
    ArrayList<AltitudeHistoryDGModel> altitudeHistoryDGModelArrayList;
    /**
     * The subset of the stored history whose date matches the header; it is shared with the CSV
     * export.
     */
    ArrayList<AltitudeHistoryDGModel> currentDateAltitudeHistoryDGModelArrayList;

    /**
     * Rebuilds the chart for the date in the header and updates the next-day arrow; it runs on
     * every resume and after each date change.
     */
    private void refreshDGHistoryData() {
        // On today the next arrow is greyed and loses its listener so no future date can be
        // reached with it; on earlier days both are restored.
        if (isCurrentDGDateSelected()) {
            ivNextDGMonth.setColorFilter(context.getResources().getColor(
                    R.color.colorMedGrey), android.graphics.PorterDuff.Mode.SRC_IN);
            ivNextDGMonth.setOnClickListener(null);
        } else {
            ivNextDGMonth.setColorFilter(context.getResources().getColor(
                    R.color.medBlack), android.graphics.PorterDuff.Mode.SRC_IN);
            ivNextDGMonth.setOnClickListener(this);
        }
        // Everything is read again on each call, so samples recorded while the activity was away
        // appear on the next resume.
        altitudeHistoryDGModelArrayList = tinyDGDB.getAltitudeDGHistoryModelArrayList("altitudeHistoryModelArrayList", AltitudeHistoryDGModel.class);

        List<Entry> lineEntries = new ArrayList<>();
        altitudeDGEntries = new ArrayList<>();
        //set the chart to some default line entries, one per minute of the day
        for (int i = 0; i < 1440; i++) {
            lineEntries.add(new Entry(i, 0, false));
        }

        String headerDate = tvDGMonth.getText().toString();
        AltitudeHistoryDGModel altitudeHistoryDGModel;
        currentDateAltitudeHistoryDGModelArrayList.clear();
        for (int i = 0; i < altitudeHistoryDGModelArrayList.size(); i++) {
            altitudeHistoryDGModel = altitudeHistoryDGModelArrayList.get(i);

            //add items to arrayList related to current date only
            try {
                // A sample belongs to the day only when its stored date string equals the header
                // text; a sample whose fields throw is logged and skipped.
                if (altitudeHistoryDGModel.getDate().equalsIgnoreCase(headerDate)) {
                    currentDateAltitudeHistoryDGModelArrayList.add(altitudeHistoryDGModel);
                    Entry dateEntry = new Entry(altitudeHistoryDGModel.getMinuteOfDay(), altitudeHistoryDGModel.getAltitude(), true);
                    altitudeDGEntries.add(dateEntry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setVisible(false);

        // Entry Set
        LineDataSet altitudeDataSet = new LineDataSet(altitudeDGEntries, "");
        LineData lineData = new LineData();

        // styling code
        altitudeDataSet.setColor(getColorWithId(R.color.colorBlack));
        altitudeDataSet.setCircleHoleColor(getColorWithId(R.color.colorBlack));
        altitudeDataSet.setCircleColor(getColorWithId(R.color.colorBlack));
        // Line width grows with the device width, e.g. a width of 1080 gives 0.72 and circles of
        // radius 1.44.
        float lineWidth = AppDGConfig.DEVICE_WIDTH / 1500f;
        altitudeDataSet.setLineWidth(lineWidth);
        altitudeDataSet.setCircleRadius(lineWidth * 2);

        // The hidden data set is added first and the altitude data set second.
        lineData.addDataSet(lineDataSet);
        lineData.addDataSet(altitudeDataSet);

        // The left axis always starts at 0 and the right axis is hidden, so the chart has a single
        // altitude scale.
        lcDGHistory.getAxisLeft().setAxisMinimum(0);
        lcDGHistory.getAxisRight().setEnabled(false);
        lcDGHistory.setData(lineData);
        lcDGHistory.invalidate();

        // After a fit, the current visible range becomes the maximum so the zoom carries over to
        // other days; otherwise the window is capped at 180 minutes.
        if (isZoomClicked) {
            float range = lcDGHistory.getVisibleXRange();
            lcDGHistory.setVisibleXRangeMaximum(range);
        } else {
            lcDGHistory.setVisibleXRangeMaximum(maxMinutesDGOnScreen);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume; both receivers are unregistered each time the
        // activity leaves the foreground.
        if (trialExpiredDGBCR != null) {
            this.unregisterReceiver(trialExpiredDGBCR);
        }
        context.unregisterReceiver(networkDGChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the main activity is not active is the app marked as closed in preferences;
        // onResume marks it open again.
        if (!MainDGDGActivity.isMainActivityActive) {
            isAutoHistoryEnabled = dataDGSavingPrefs.getBooleanPrefValue(context, "isAutoHistoryEnabled");
            dataDGSavingPrefs.setBooleanPrefValue(context, "isAppClosed", true);

            if (!isAutoHistoryEnabled) {
                AltitudeDGHistoryService.isRunning();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening through a new intent resets the header to today; the chart is then rebuilt in
        // onResume, which follows onNewIntent.
        if (tvDGMonth != null) {
            Calendar calendar = Calendar.getInstance();
            tvDGMonth.setText(sdfHeaderDGDate.format(calendar.getTime()));
        }
    }

    /**
     * On the "historyTrialExpired" broadcast it unchecks the recording switch; the stored flag is
     * not changed here.
     */
    BroadcastReceiver trialExpiredDGBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("historyTrialExpired")) {
                //uncheck the recording switch
                switchDGAutomaticRecording.setChecked(false);

            }
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onResume() {
        super.onResume();
        // register NetworkChangeReceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and higher
            context.registerReceiver(networkDGChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            // API 25 and under
            context.registerReceiver(networkDGChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // The app counts as open while this activity is in the foreground; onDestroy sets the flag
        // back to closed.
        dataDGSavingPrefs.setBooleanPrefValue(context, "isAppClosed", false);
        refreshDGHistoryData();
        // A fit requested in onCreate is applied only now, after refreshDGHistoryData has given
        // the chart its data, and only once.
        if (shouldFitScreen) {
            fitToScreen();
            shouldFitScreen = false;
        }
        if (trialExpiredDGBCR != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(trialExpiredDGBCR, new IntentFilter("historyTrialExpired"), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(trialExpiredDGBCR, new IntentFilter("historyTrialExpired"));
            }
        }
    }

    /******
     * Shows or hides the banner ad depending on the premium purchase
     */
    public void setAdsVisibility() {
        // Banner shown without purchase, hidden with it; a missing ad view is ignored.
        if (AppDGController.isIsInAppPurchased()) {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        } else {
            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gives the chart x value for a time, e.g. 14:30 gives 14 * 60 + 30 = 870.
     */
    private long getCurrentDGMinuteOfDay(Calendar calendar) {
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return hourOfDay * 60 + minute;
    }

    private void showInfoDGDialog(String title, String message) {
        // The dialog cannot be cancelled by back or outside touches; the OK button closes it.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();

    }

    /**
     * Turns a minute-of-day x value into a clock label, truncating fractions to whole minutes and
     * reading the time format preference for each label.
     */
    class TimeAxisDGValueFormatter extends IndexAxisValueFormatter {
        TimeAxisDGValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            int minuteOfDay = (int) value;
            int hours = minuteOfDay / 60;
            int minute = minuteOfDay % 60;

            if (dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == AppDGConfig.TIME_FORMAT_24_HOURS) {
                // 24-hour labels, e.g. 870 becomes "14:30".
                return String.format("%d:%02d", hours, minute);
            } else {
                String format;

                // 12-hour labels, e.g. 870 gives 14 hours, which becomes 2 with "pm", so "2:30"
                // and "pm" on a second line; minute 0 becomes 12 am and minute 720 becomes 12 pm.
                if (hours >= 12) {
                    hours = hours - 12;
                    format = "pm";
                } else {
                    format = "am";
                }
                hours = hours == 0 ? 12 : hours;
                return String.format("%d:%02d", hours, minute) + "\n" + format;
            }
        }
    }

    /****
     * 12 hr time Axis Renderer, draws each label on two lines
     */
    public class CustomDGXAxisRenderer extends XAxisRenderer {

        public CustomDGXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis,
                                     Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel,
                                 float x, float y, MPPointF anchor, float angleDegrees) {
            String[] arr = formattedLabel.split("\n");
            Utils.drawXAxisValue(c, arr[0], x, y, mAxisLabelPaint, anchor, angleDegrees);
            if (arr.length > 1)
                Utils.drawXAxisValue(c, arr[1], x, y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angleDegrees);
        }
    }

    /**
     * Formats the left axis labels; chart values are always meters.
     */
    class AltitudeAxisDGValueFormatter extends IndexAxisValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            // Values are meters, converted for "feet" and "mile" (two decimals, as tenths of a mile
            // would repeat) as the CSV export does; any other unit prints them with one decimal.
            if (altitudeDGUnit.equals("feet")) {
                return String.format(Locale.ENGLISH, "%.1f", MyDGUtility.meterDGToFeet(value));
            } else if (altitudeDGUnit.equals("mile")) {
                return String.format(Locale.ENGLISH, "%.2f", MyDGUtility.meterDGToMile(value));
            } else {
                return String.format(Locale.ENGLISH, "%.1f", value);
            }
        }
    }

    @Override
    public void onRewardedAdLoaded() {
        // A newly loaded ad may make the watch-ad button usable.
        applyWatchVideoDGButtonVisibilityChanges();
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load may leave no ad to show, so the button state is refreshed.
        applyWatchVideoDGButtonVisibilityChanges();
    }

    @Override
    public void onRewardedAdFailedToShow(AdError adError) {
    }

    @Override
    public void onRewardedAdOpened() {
    }

    @Override
    public void onRewardedAdClosed() {
    }

    /**
     * Turns recording on and stores the current time, which the lock check in onClick compares
     * against the unlock window.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        //user watched the ad, so unlock automatic recording
        switchDGAutomaticRecording.setChecked(true);
        dataDGSavingPrefs.setBooleanPrefValue(context, "isAutoHistoryEnabled", true);
        dataDGSavingPrefs.setLongPrefValue(context, AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_AUTOMATIC_ALTITUDE_HISTORY, System.currentTimeMillis());
    }
}
