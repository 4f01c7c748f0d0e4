/*
 * Shows the live state of a step-counting trip: steps, duration, calories, distance, speeds and a
 * line chart of cumulative steps, all read from static state of AltitudeDGHistoryService.
 * onCreateView binds the views, draws either a single zero point or the running trip, loads the
 * unit choices and starts a timer that pulses the upgrade button. After that, each broadcast with
 * action "historyNodeAdded" drives loadValues and then updateChartData. The host activity passes
 * in the current location through updateDGCurrentLocation, and the map and air-quality buttons
 * read it. The air-quality button sends a request whose reply comes back as type 3 in
 * handleServerResponse and is shown in a full-screen dialog.
 */
package fragments;

import Web.LoopJRequestDGHandler;
import Web.WebRequestDGHandlerInstance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.AppDGConfig;
import app.AppDGController;

import com.bumptech.glide.Glide;
import com.digidemic.unitof.UnitOf;
import com.gg.walktracker.pedometer.stepcounterapp.AltitudeDGHistoryService;
import com.gg.walktracker.pedometer.stepcounterapp.CustomDGMarkerView;
import com.gg.walktracker.pedometer.stepcounterapp.LocationInfoContainerActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MainDGDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.PathOnMapActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.gg.walktracker.pedometer.stepcounterapp.TimeAxisDGValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.gms.ads.AdRequest;
import com.loopj.android.http.RequestParams;

import helper.FlashLightProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import room.HistoryDetailModal;

/**
 * Fragment that also handles clicks for all eight icon buttons through the single onClick switch,
 * and receives web replies through the inherited handleServerResponse callback.
 */
public class StepsCounterFragment extends ParentDGFragment implements View.OnClickListener {
    /**
     * Bundle keys used by newInstance to store the two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Created once per view in onCreateView; its toggle result decides which torch icon ivFlash
     * shows.
     */
    FlashLightProvider flashLightProvider;
    LineChart lcHistory;
    private String mParam1;
    private String mParam2;
    ScrollView svMain;
    boolean isMapReady;
    private ImageView ivInfo, ivMap, ivAQI, ivSOS, ivUpgrade, ivFlash, ivMapRoute, ivStart;
    TextView tvDistance, tvDuration, tvSteps, tvCalories, tvStepsGraph, tvTimeUnitHeader, tvMaxSpeed, tvAverageSpeed, tvSpeed;
    /**
     * Filled from string arrays by updateUnits and empty until then. loadValues compares the short
     * forms against "km", "mi", "km/h" and "mile/h", so any other value leaves distances in metres
     * and speeds unconverted.
     */
    String speedUnit = "", speedUnitShort = "", distanceUnit = "", distanceUnitShort = "";
    /**
     * Last location handed in by the host activity; may be null until one arrives, which the AQI
     * and map clicks check.
     */
    Location currentDGLocation;
    Animation upgradeButtonAnim;
    /**
     * Replaced with a fresh Timer in onCreateView, because a cancelled Timer cannot schedule
     * again.
     */
    Timer upgradeAnimateTimer = new Timer();
    /**
     * Not cancelable, so the user cannot dismiss it while the air-quality request runs; it is
     * handed to the request handler and dismissed here on the failure paths of
     * handleServerResponse.
     */
    ProgressDialog progressDGDialog;

    public StepsCounterFragment() {
    }

    /**
     * Puts both strings into the arguments Bundle so they survive fragment re-creation; onCreate
     * copies them back into mParam1 and mParam2.
     */
    public static StepsCounterFragment newInstance(String param1, String param2) {
        StepsCounterFragment fragment = new StepsCounterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the public no-argument constructor is used directly, so both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "ResourceType"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnViewDG = inflater.inflate(R.layout.fragment_steps_counter, container, false);

        flashLightProvider = new FlashLightProvider(getActivity());

        progressDGDialog = new ProgressDialog(contextDG);
        progressDGDialog.setCancelable(false);

        lcHistory = returnViewDG.findViewById(R.id.lcHistory);

        tvDistance = returnViewDG.findViewById(R.id.tvDistance);
        tvDuration = returnViewDG.findViewById(R.id.tvDuration);
        tvCalories = returnViewDG.findViewById(R.id.tvCalories);


        ivMap = returnViewDG.findViewById(R.id.ivMap);
        ivAQI = returnViewDG.findViewById(R.id.ivAQI);
        ivSOS = returnViewDG.findViewById(R.id.ivSOS);
        ivUpgrade = returnViewDG.findViewById(R.id.ivUpgrade);
        ivFlash = returnViewDG.findViewById(R.id.ivFlash);
        ivMapRoute = returnViewDG.findViewById(R.id.ivMapRoute);
        ivInfo = returnViewDG.findViewById(R.id.ivInfo);
        ivStart = returnViewDG.findViewById(R.id.ivStart);
        tvStepsGraph = returnViewDG.findViewById(R.id.tvStepsGraph);
        tvTimeUnitHeader = returnViewDG.findViewById(R.id.tvTimeUnitHeader);
        tvMaxSpeed = returnViewDG.findViewById(R.id.tvMaxSpeed);
        tvAverageSpeed = returnViewDG.findViewById(R.id.tvAverageSpeed);
        tvSpeed = returnViewDG.findViewById(R.id.tvSpeed);
        tvSteps = returnViewDG.findViewById(R.id.tvSteps);
        svMain = returnViewDG.findViewById(R.id.svMain);


        // While a trip runs, the start button is hidden and the chart is filled later by
        // updateChartData. Otherwise the chart gets one point at (0,0), because refreshCharts
        // needs at least one entry to set the x-axis maximum.
        if (AltitudeDGHistoryService.isRunning())
            ivStart.setVisibility(View.GONE);
        else {
            List<Entry> historyDateDGEntryList = new ArrayList<Entry>();
            historyDateDGEntryList.add(new Entry(0, 0));
            if (lcHistory != null)
                refreshCharts(lcHistory, historyDateDGEntryList);
        }


        ivMap.setOnClickListener(this);
        ivAQI.setOnClickListener(this);
        ivSOS.setOnClickListener(this);
        ivFlash.setOnClickListener(this);
        ivMapRoute.setOnClickListener(this);
        ivInfo.setOnClickListener(this);
        ivUpgrade.setOnClickListener(this);
        ivStart.setOnClickListener(this);

        ((TextView) returnViewDG.findViewById(R.id.tvStepsTitle)).setTextSize(AppDGConfig.DEVICE_WIDTH / 100);
        tvSteps.setTextSize(AppDGConfig.DEVICE_WIDTH / 35);
        ((View) tvSteps.getParent()).setPadding(AppDGConfig.DEVICE_WIDTH / 40, AppDGConfig.DEVICE_WIDTH / 40, AppDGConfig.DEVICE_WIDTH / 40, AppDGConfig.DEVICE_WIDTH / 40);

        returnViewDG.findViewById(R.id.ivSteps).setPadding(AppDGConfig.DEVICE_WIDTH / 30, AppDGConfig.DEVICE_WIDTH / 30, AppDGConfig.DEVICE_WIDTH / 30, AppDGConfig.DEVICE_WIDTH / 30);


        // prepareLineChart sets the axes and formatters, and updateUnits must run before
        // updateChartData, since updateUnits fills the unit strings and calls loadValues, which
        // reads them.
        prepareLineChart(lcHistory);
        updateUnits();

        new AdRequest.Builder().build();

        // Shows or hides the upgrade button according to the purchase state.
        setAdsDGVisibility();

        updateChartData();
        upgradeButtonAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.upgrade_button_animation);
        // The first run is 2000 ms after creation, then every 10000 ms. The task runs on the
        // Timer's own thread, so animateUpgradeButton() posts the view work to the UI thread. A
        // cancelled Timer takes no new task, so each new view schedules on a new one.
        upgradeAnimateTimer.cancel();
        upgradeAnimateTimer = new Timer();
        upgradeAnimateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                animateUpgradeButton();
            }
        }, 2000, 10000);

        // The receiver is registered only on API 26 and above, and onDestroy unregisters under the
        // same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity() != null) {
            getActivity().registerReceiver(historyNodeAddedBCR, new IntentFilter("historyNodeAdded"), Context.RECEIVER_NOT_EXPORTED);
        }

        return returnViewDG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the host activity's last known location into this fragment each time it resumes,
        // so the AQI and map buttons use a fresh fix.
        if (getActivity() instanceof MainDGDGActivity && !getActivity().isDestroyed()) {

            MainDGDGActivity mainDGDGActivity = ((MainDGDGActivity) parentDGActivity);
            updateDGCurrentLocation(mainDGDGActivity.locationDG);
        }
    }

    /**
     * Configures the chart once per view: a marker popup on touched points, no description or
     * legend, an x-axis at the bottom starting at 0 with five evenly spaced labels, a left y-axis
     * starting at 0, and no right axis.
     */
    public void prepareLineChart(LineChart lineChart) {
        lineChart.setDrawMarkers(true);

        lineChart.setMarker(new CustomDGMarkerView(parentDGActivity, R.layout.dialog_history_dg_entry_clicked));
        lineChart.getDescription().setEnabled(false);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(parentDGActivity.getColorWithId(R.color.medBlack));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(parentDGActivity.getColorWithId(R.color.colorLineChartBGLine));
        xAxis.setGridColor(parentDGActivity.getColorWithId(R.color.colorTransparent));
        xAxis.setAxisLineWidth(1);
        xAxis.setLabelCount(5, true);
        xAxis.setAxisMinimum(0);
        // X values are time offsets from the first trip node, formatted by formatTimeUnit plus the
        // seconds pattern sdfDateS; -1 is shown as "00:00:00", and a formatting error falls back
        // to "00:00".
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                if (value == -1)
                    return "00:00:00";

                String dateStr = "00:00";
                try {
                    dateStr = ParentDGActivity.formatTimeUnit((long) value) + ":" + ParentDGActivity.sdfDateS.format((long) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return dateStr;
            }
        });


        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(parentDGActivity.getColorWithId(R.color.medBlack)); // left y-axis
        leftAxis.setGridColor(parentDGActivity.getColorWithId(R.color.colorLineChartBGLine));
        leftAxis.setGridLineWidth(1);
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisLineColor(parentDGActivity.getColorWithId(R.color.colorLineChartBGLine));
        leftAxis.setValueFormatter(new TimeAxisDGValueFormatter());
        leftAxis.setAxisLineWidth(1);
        leftAxis.setLabelCount(5, true);
        // This formatter replaces the one set a few lines above, so the left axis labels are whole
        // step counts; the cast truncates, so 12.7 is shown as "12".
        leftAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });


        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false); // no right axis
    }

    /**
     * Rebuilds the chart from the service's node list only while a trip runs and has at least one
     * node; otherwise the chart is left as it is. Each entry's x is the node time minus the first
     * node's time, and y is the running total of steps. For nodes with times 100, 115 and 130 and
     * steps 10, 15 and 5, the entries are (0,10), (15,25) and (30,35). A node that throws is
     * logged and skipped.
     */
    public void updateChartData() {
        if (AltitudeDGHistoryService.isRunning() && AltitudeDGHistoryService.getInstance().historyDetailModalArrayList != null && !AltitudeDGHistoryService.getInstance().historyDetailModalArrayList.isEmpty()) {
            List<Entry> historyDateDGEntryList = new ArrayList<>();
            HistoryDetailModal startDisplayDG = AltitudeDGHistoryService.getInstance().historyDetailModalArrayList.get(0);
            int sum = 0;
            for (int t = 0; t < AltitudeDGHistoryService.getInstance().historyDetailModalArrayList.size(); t++) {
                try {
                    HistoryDetailModal historyDetailModal = AltitudeDGHistoryService.getInstance().historyDetailModalArrayList.get(t);
                    sum += historyDetailModal.getSteps();
                    historyDateDGEntryList.add(new Entry(historyDetailModal.getTimeStamp() - startDisplayDG.getTimeStamp(), sum, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (lcHistory != null)
                refreshCharts(lcHistory, historyDateDGEntryList);
        }
    }

    /**
     * Precondition: the list must not be empty, and its last entry must have the largest x,
     * because that x becomes the x-axis maximum. A new data set replaces any previous chart data
     * each call. Line and circle sizes scale with screen width: for 1080 the line is 1.8, the
     * circle radius 3.6 and the hole 1.8. Value labels are drawn in a transparent colour, so they
     * stay hidden.
     */
    public void refreshCharts(LineChart lineChart, List<Entry> historyDynamicDGEntryArrayList) {
        lineChart.getXAxis().setAxisMaximum(historyDynamicDGEntryArrayList.get(historyDynamicDGEntryArrayList.size() - 1).getX());
        LineDataSet lineDataSet = new LineDataSet(historyDynamicDGEntryArrayList, "");
        LineData data = new LineData();
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(parentDGActivity, R.drawable.draw_bg_gradient_line_chart));
        float lineWidth = AppDGConfig.DEVICE_WIDTH / 600f;
        lineDataSet.setLineWidth(lineWidth);
        lineDataSet.setCircleRadius(lineWidth * 2);
        lineDataSet.setCircleHoleRadius(lineWidth);
        lineDataSet.setCircleColor(parentDGActivity.getColorWithId(R.color.materialcolorpicker__red));
        lineDataSet.setCircleHoleColor(parentDGActivity.getColorWithId(R.color.white));
        lineDataSet.setValueTextColor(parentDGActivity.getColorWithId(R.color.colorTransparent));
        lineDataSet.setColor(parentDGActivity.getColorWithId(R.color.colorLineChartLine));
        data.addDataSet(lineDataSet);
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Reacts only to the "historyNodeAdded" action: refreshes the text values first and then
     * redraws the chart with the new node.
     */
    BroadcastReceiver historyNodeAddedBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().compareTo("historyNodeAdded") == 0) {
                    loadValues();
                    updateChartData();
                }
            }
        }
    };

    /**
     * Undoes what onCreateView set up: unregisters the receiver under the same version check and
     * stops the upgrade-button timer, so no further tasks run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as the registration in onCreateView.
        if (historyNodeAddedBCR != null && getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getActivity().unregisterReceiver(historyNodeAddedBCR);

        if (upgradeAnimateTimer != null) {
            upgradeAnimateTimer.cancel();
        }
    }

    /**
     * Refreshes every stat text from the service's static values; each view is null-checked
     * because this can run from the receiver or updateUnits before views are bound.
     */
    public void loadValues() {
        if (tvDuration != null) {
            try {
                // Duration is formatTimeUnit of the elapsed time joined with its seconds part; a
                // leading "00:" is then dropped, so for example "00:05:30" is shown as "05:30".
                String dateStr = ParentDGActivity.formatTimeUnit(AltitudeDGHistoryService.currentHistoryTime) + ":" + ParentDGActivity.sdfDateS.format(AltitudeDGHistoryService.currentHistoryTime);
                if (dateStr.startsWith("00:"))
                    dateStr = dateStr.substring(3);
                tvDuration.setText(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tvSteps != null)
            tvSteps.setText(AltitudeDGHistoryService.getSteps() + "");

        if (tvCalories != null)
            tvCalories.setText(String.format(Locale.ENGLISH, "%.2f", AltitudeDGHistoryService.getSteps() * 0.03));

        if (tvDistance != null) {
            // Distance is estimated at 0.762 metres per step, so 1000 steps give 762 metres before
            // any unit conversion; with a short unit other than "km" or "mi" the metre value is
            // shown as it is.
            double distance = AltitudeDGHistoryService.getSteps() * 0.762;
            if (distanceUnitShort.equals("km")) {
                distance = MyDGUtility.meterDGToKM(distance);
            } else if (distanceUnitShort.equals("mi")) {
                distance = MyDGUtility.meterDGToMile(distance);
            }
            tvDistance.setText(String.format(Locale.ENGLISH, "%.2f", distance) + " " + distanceUnitShort);
        }

        // All three speeds go through the same conversion branch so they always share one unit
        // with the label appended below.
        double currentSpeed = AltitudeDGHistoryService.getCurrentSpeed();
        double maxSpeed = AltitudeDGHistoryService.getMaxSpeed();
        double averageSpeed = AltitudeDGHistoryService.getAverageSpeed();
        if (speedUnitShort.equals("km/h")) {
            currentSpeed = MyDGUtility.mPerSecondToKmPerHour(currentSpeed);
            maxSpeed = MyDGUtility.mPerSecondToKmPerHour(maxSpeed);
            averageSpeed = MyDGUtility.mPerSecondToKmPerHour(averageSpeed);
        } else if (speedUnitShort.equals("mile/h")) {
            currentSpeed = MyDGUtility.mPerSecondToMilesPerHour(currentSpeed);
            maxSpeed = MyDGUtility.mPerSecondToMilesPerHour(maxSpeed);
            averageSpeed = MyDGUtility.mPerSecondToMilesPerHour(averageSpeed);
        }

        if (tvSpeed != null) {
            tvSpeed.setText(String.format(Locale.ENGLISH, "%.2f", currentSpeed) + " " + speedUnitShort);
        }

        if (tvMaxSpeed != null) {
            tvMaxSpeed.setText(String.format(Locale.ENGLISH, "%.2f", maxSpeed) + " " + speedUnitShort);
        }

        if (tvAverageSpeed != null) {
            tvAverageSpeed.setText(String.format(Locale.ENGLISH, "%.2f", averageSpeed) + " " + speedUnitShort);
        }

    }

    /**
     * Reads the saved integer indexes for speed and distance units and uses them to pick the long
     * and short names from string arrays; each saved index must be within the bounds of its array.
     * Nothing happens until both the preferences and the parent activity are available. It ends
     * with loadValues so the texts use the new units at once.
     */
    public void updateUnits() {
        if (dataDGSavingPrefs != null && parentDGActivity != null) {
            speedUnit = getResources().getStringArray(R.array.speedUnits)[dataDGSavingPrefs.
                    getIntPrefValue(parentDGActivity, "speedUnit")];
            speedUnitShort = getResources().
                    getStringArray(R.array.speedUnitsShort)[dataDGSavingPrefs.
                    getIntPrefValue(parentDGActivity, "speedUnit")];
            distanceUnit = getResources().getStringArray(R.array.distanceUnits)
                    [dataDGSavingPrefs.getIntPrefValue(parentDGActivity, "distanceUnit")];
            distanceUnitShort = getResources().getStringArray(R.array.distanceUnitsShort)
                    [dataDGSavingPrefs.getIntPrefValue(parentDGActivity, "distanceUnit")];
            loadValues();
        }
    }

    /**
     * Called from the Timer thread every 10 seconds. Without a purchase it posts the pulse
     * animation to the UI thread, but only while the activity exists and is not destroyed; after a
     * purchase it cancels the timer, so the calls stop.
     */
    public void animateUpgradeButton() {
        if (!AppDGController.isIsInAppPurchased()) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivUpgrade.startAnimation(upgradeButtonAnim);
                    }
                });
            }
        } else {
            // stop animate
            if (upgradeAnimateTimer != null) {
                upgradeAnimateTimer.cancel();
            }
        }
    }

    /**
     * The upgrade button is shown only while no in-app purchase is recorded.
     */
    public void setAdsDGVisibility() {
        if (AppDGController.isIsInAppPurchased()) {
            if (ivUpgrade != null)
                ivUpgrade.setVisibility(View.GONE);
        } else {
            if (ivUpgrade != null)
                ivUpgrade.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces steps and calories with "N/A"; distance and speeds keep their last values.
     */
    public void setNoStepCounterText() {
        if (tvSteps != null)
            tvSteps.setText("N/A");

        if (tvCalories != null)
            tvCalories.setText("N/A");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAQI:
                // Air quality needs a network connection and a known location. A latitude or
                // longitude of exactly 0 is treated as no fix. A request that is still in process
                // blocks a second one.
                if (!isDGNetworkAvailable()) {
                    showDGToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
                } else if (currentDGLocation == null || currentDGLocation.getLatitude() == 0 || currentDGLocation.getLongitude() == 0) {
                    showDGToast("Current location is not found yet!", Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    if (!IS_REQUEST_IN_PROCESS) {
                        RequestParams requestParams = new RequestParams();
                        // The base address can be overridden with the "aqi.base.url" system
                        // property. Request type 3 and this fragment as the callback route the
                        // reply to handleServerResponse, with the progress dialog shown while
                        // waiting.
                        WebRequestDGHandlerInstance.get(System.getProperty("aqi.base.url", "https://api.airvisual.com/") + "v2/nearest_city?lat=" + currentDGLocation.getLatitude() + "&lon=" + currentDGLocation.getLongitude() + "&key=YOUR_AIRVISUAL_API_KEY", requestParams, new LoopJRequestDGHandler(contextDG, 3, this, parentDGActivity, getString(R.string.wait), true, progressDGDialog), false);
                    }
                }
                break;
            case R.id.ivFlash:
                // toggleFlashLight returns the new torch state, and the icon follows it so the
                // button always matches the light.
                if (flashLightProvider.toggleFlashLight())
                    ivFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_torch_on_main));
                else
                    ivFlash.setImageDrawable(getResources().getDrawable(R.drawable.ic_torch_off_main));
                break;
            case R.id.ivInfo:
                new AlertDialog.Builder(contextDG)
                        .setTitle("Step Counter")
                        .setMessage("Start trip from top right corner \"Play\" button. Graph will be updated every 15 seconds. And every node will be added to trip with 15 seconds interval.")
                        .setCancelable(true)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
                break;
            case R.id.ivMap:
                // Location extras are added only when a location is known; the address is read
                // from the host cast to MainDGDGActivity, so this branch expects that host.
                Intent intent = new Intent(getActivity(), LocationInfoContainerActivity.class);
                if (currentDGLocation != null) {
                    intent.putExtra("lat", currentDGLocation.getLatitude());
                    intent.putExtra("lng", currentDGLocation.getLongitude());
                    intent.putExtra("altitude", currentDGLocation.getAltitude());
                    intent.putExtra("addressString", ((MainDGDGActivity) getActivity()).addressDGString);
                }
                startActivity(intent);
                break;
            case R.id.ivMapRoute:
                // The route map shows the current trip, so it opens only while the trip service is
                // running.
                if (AltitudeDGHistoryService.isRunning()) {
                    Intent pathIntent = new Intent(contextDG, PathOnMapActivity.class);
                    pathIntent.putExtra("isCurrentTrip", true);
                    startActivity(pathIntent);
                } else {
                    showDGToast("No trip is started", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case R.id.ivSOS:
                // Opens an SMS composer addressed to the saved SOS number with the saved message
                // as body; both default to empty strings when not set.
                Uri uri = Uri.parse("smsto:" + dataDGSavingPrefs.getStringPrefValue(getActivity(), "sosNumber", ""));
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", dataDGSavingPrefs.getStringPrefValue(getActivity(), "sosMessage", ""));
                startActivity(smsIntent);
                break;
            case R.id.ivStart:

                // Starting a trip is delegated to the host activity, and only when it is a live
                // MainDGDGActivity.
                if (contextDG instanceof MainDGDGActivity && !((MainDGDGActivity) contextDG).isDestroyed()) {
                    ((MainDGDGActivity) contextDG).clickStartButton();
                }

                break;


            case R.id.ivUpgrade:
                MyDGUtility.showPurchaseDGDialog(getActivity());

                break;
        }
    }

    @Override
    public void handleServerResponse(int REQUEST_TYPE, JSONObject jsonObject) {
        if (REQUEST_TYPE == 3) {
            try {
                if (jsonObject.getString("status").equals("success")) {
                    jsonObject = jsonObject.getJSONObject("data").getJSONObject("current");
                    //pollution
                    JSONObject dataObject = jsonObject.getJSONObject("pollution");
                    String aqi = dataObject.getString("aqius");
                    String mainUs = dataObject.getString("mainus");

                    //weather
                    dataObject = jsonObject.getJSONObject("weather");
                    String temp = dataObject.getString("tp");
                    String pressure = dataObject.getString("pr");
                    String humidity = dataObject.getString("hu");
                    String windSpeed = dataObject.getString("ws");
                    String windDirection = dataObject.getString("wd");
                    String icon = dataObject.getString("ic");

                    Dialog dialog = new Dialog(contextDG, R.style.Theme_Dialog_FullScreen);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_aqi);
                    ConstraintLayout clHeader = dialog.findViewById(R.id.clHeader);
                    ImageView ivLogo = dialog.findViewById(R.id.ivLogo);
                    TextView tvAQI = dialog.findViewById(R.id.tvAQI);
                    TextView tvCondition = dialog.findViewById(R.id.tvCondition);
                    TextView tvMainPollutant = dialog.findViewById(R.id.tvMainPollutant);
                    TextView tvTemp = dialog.findViewById(R.id.tvTemp);
                    TextView tvWindSpeed = dialog.findViewById(R.id.tvWindSpeed);
                    TextView tvHumidity = dialog.findViewById(R.id.tvHumidity);
                    ImageView ivWeather = dialog.findViewById(R.id.ivWeather);
                    ImageView ivWind = dialog.findViewById(R.id.ivWind);
                    tvAQI.setText(aqi);
                    int iAQI = Integer.parseInt(aqi);
                    int id = 0;
                    String text = "";
                    int color = 0;
                    // Maps the US AQI value into six bands, each with a label, face icon and
                    // header colour; for example 120 falls in the 101 to 150 band, "Unhealthy for
                    // Sensitive Groups", and anything from 301 up is "Hazardous".
                    if (iAQI < 51) {
                        text = "Good";
                        id = R.drawable.ic_face_good;
                        color = R.color.colorAQIGood;
                    } else if (iAQI < 101) {
                        text = "Moderate";
                        id = R.drawable.ic_face_moderate;
                        color = R.color.colorAQIModerate;
                    } else if (iAQI < 151) {
                        text = "Unhealthy for Sensitive Groups";
                        id = R.drawable.ic_face_sensitive;
                        color = R.color.colorAQISensitive;
                    } else if (iAQI < 201) {
                        text = "Unhealthy";
                        id = R.drawable.ic_face_unhealthy;
                        color = R.color.colorAQIUnhealthy;
                    } else if (iAQI < 301) {
                        text = "Very Unhealthy";
                        id = R.drawable.ic_face_v_unhealthy;
                        color = R.color.colorAQIVUnhealthy;
                    } else {
                        text = "Hazardous";
                        id = R.drawable.ic_face_hazardous;
                        color = R.color.colorAQIHazardous;
                    }
                    tvCondition.setText(text);
                    Glide.with(contextDG).load(id).into(ivLogo);
                    // Tints the header background with the band colour, replacing its own colour.
                    clHeader.getBackground().setColorFilter(parentDGActivity.getColorWithId(color), PorterDuff.Mode.SRC_IN);

                    String pollutant = "PM2.5"; //Particulate Matter
                    // Codes other than those listed, including the one for fine particles, keep
                    // the "PM2.5" default.
                    switch (mainUs) {
                        case "p1":
                            pollutant = "PM10"; //Particulate Matter
                            break;
                        case "o3":
                            pollutant = "O₃"; //Ozone (O₃)
                            break;
                        case "n2":
                            pollutant = "NO₂"; //Nitrogen Dioxide (NO₂)
                            break;
                        case "s2":
                            pollutant = "SO₂"; //Sulphur Dioxide (SO₂)
                            break;
                        case "co":
                            pollutant = "CO"; //Carbon Monoxide (CO)
                            break;
                    }
                    tvMainPollutant.setText("Main Pollutant: " + pollutant);
                    double windSpeedDouble = 0;
                    String speedUnit = "";
                    int tempUnit = dataDGSavingPrefs.getIntPrefValue(contextDG, "tempUnit");
                    // The reported temperature is in Celsius and is converted per the saved unit,
                    // truncated to a whole number: 20 gives 68°F or 293K. An index matching none
                    // of the three cases leaves tvTemp unchanged.
                    switch (tempUnit) {
                        case AppDGConfig.TEMP_UNIT_CELSIUS: // C
                            tvTemp.setText(temp + "°C");
                            break;
                        case AppDGConfig.TEMP_UNIT_FAHRENHEIT: // fahrenheit
                            temp = (int) (new UnitOf.Temperature().fromCelsius(Integer.parseInt(temp)).toFahrenheit()) + "°F";
                            tvTemp.setText(temp);
                            break;
                        case AppDGConfig.TEMP_UNIT_KELVIN: // kelvin
                            temp = (int) (new UnitOf.Temperature().fromCelsius(Integer.parseInt(temp)).toKelvin()) + "K";
                            tvTemp.setText(temp);
                            break;
                    }

                    // Wind speed is first converted from m/s to km/h, and the mph and ft/s cases
                    // convert from that km/h value, while m/s re-reads the raw value; for example
                    // 5 m/s becomes 18.00 km/h. An unknown unit index shows 0 with no suffix.
                    windSpeedDouble = new UnitOf.Speed().fromMetersPerSecond(Double.parseDouble(windSpeed)).toKilometersPerHour();
                    int speedUnitPreferenceIndex = dataDGSavingPrefs.getIntPrefValue(getActivity(), "windSpeedUnit");
                    switch (speedUnitPreferenceIndex) {
                        case AppDGConfig.WIND_SPEED_UNIT_KMPH: // km/h
                            speedUnit = " km/h";
                            break;
                        case AppDGConfig.WIND_SPEED_UNIT_MPH: // mi/h
                            speedUnit = " mi/h";
                            windSpeedDouble = new UnitOf.Speed().fromKilometersPerHour(windSpeedDouble).toMilesPerHour();
                            break;
                        case AppDGConfig.WIND_SPEED_UNIT_MPS: // m/s
                            speedUnit = " m/s";
                            windSpeedDouble = Double.parseDouble(windSpeed);
                            break;
                        case AppDGConfig.WIND_SPEED_UNIT_FPS: // ft/s
                            speedUnit = " ft/s";
                            windSpeedDouble = new UnitOf.Speed().fromKilometersPerHour(windSpeedDouble).toFeetPerSecond();
                            break;
                        default:
                            windSpeedDouble = 0;
                            break;
                    }
                    tvWindSpeed.setText(String.format(Locale.ENGLISH, "%.2f", (windSpeedDouble)) + speedUnit);

                    // Wind direction is applied directly as the rotation in degrees of the arrow
                    // icon.
                    ivWind.setRotation(Float.parseFloat(windDirection));

                    tvHumidity.setText(humidity + " %");

                    // Loads the weather icon image named by the reply's icon code into ivWeather.
                    Glide.with(contextDG).load("https://www.airvisual.com/images/" + icon + ".png")
                            .into(ivWeather);

                    dialog.show();

                } else {
                    showDGToast("Data not found for current location!", Toast.LENGTH_LONG, Gravity.CENTER);
                    progressDGDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDGDialog.dismiss();
                parentDGActivity.showSomeDGThingWrongToast();
            }
        }
    }

    /**
     * The argument is the visibility wanted for the running-trip state, so VISIBLE hides the start
     * button. Any other value resets the chart to one point at (0,0), as when no trip runs, and
     * shows the start button again. Returns early if the view is not bound yet.
     */
    public void toggleVisibilityOfStartButton(int visibility) {
        if (lcHistory == null || ivStart == null)
            return;

        if (visibility == View.VISIBLE) {
            ivStart.setVisibility(View.GONE);
        } else {
            // A chart made while a trip had no node yet has no data to clear.
            LineData data = lcHistory.getLineData();
            if (data != null)
                data.clearValues();
            List<Entry> historyDateDGEntryList = new ArrayList<Entry>();
            historyDateDGEntryList.add(new Entry(0, 0));
            if (lcHistory != null)
                refreshCharts(lcHistory, historyDateDGEntryList);
            ivStart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the reference as given, null included; the AQI and map buttons read it when clicked.
     */
    public void updateDGCurrentLocation(Location location) {
        currentDGLocation = location;
    }

}
