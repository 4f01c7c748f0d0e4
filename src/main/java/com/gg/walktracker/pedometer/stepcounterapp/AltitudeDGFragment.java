package com.gg.walktracker.pedometer.stepcounterapp;

import Web.LoopJRequestDGHandler;
import Web.WebRequestDGHandlerInstance;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppDGConfig;
import app.AppDGController;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.loopj.android.http.RequestParams;

import fragments.ParentDGFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import room.HistoryDetailModal;

/**
 * Altimeter tab (tag "altitude", argument isOnlineMode). It shows the altitude of up to three
 * sources, as the "main" prefs gps, location and barometer choose: the host's latest fix (already
 * geoid-corrected there), the online elevation of that position (request type 4, online mode only)
 * and the barometer. Altitudes are kept in metres and shown in the "main" altitude unit. It also
 * holds the speedometer, the step signal and, while a trip runs, its live altitude chart.
 */
public class AltitudeDGFragment extends ParentDGFragment implements MyDGPressureSensor.PressureDGListener {
    private static final float SPEED_DG_MIN_ANGLE = -120f;
    // Tints of the step and speed signals: a trip running and not paused, or not.
    public static int colorActive = 0xFF43A047, colorInDGActive = 0xFFBDBDBD;

    public ImageView ivSignalStepCounter, ivSignalSpeedometer;
    public TextView tvMoreCharts, tvAltitudeUnitHeader;
    public LineChart lcDGHistory;

    boolean isOnlineMode, isGPSEnabled, isLocationEnabled, isBarometerEnabled, hasNoBaroDGSensor;
    // In metres; null until the source has answered.
    Double apiDGAltitude, baroDGAltitude;
    // The position the online altitude was asked for.
    Location apiDGLocation;
    MyDGPressureSensor myDGPressureSensor;
    ProgressDialog progressDGDialog;
    Animation upgradeButtonDGAnim;
    Timer upgradeAnimateDGTimer = new Timer();

    View llDGGPS, llDGAPI, llDGBaro;
    TextView tvDGAltitude, tvDGGPSAltitude, tvDGGPSLatLng, tvDGAPIAltitude, tvDGAPILatLng, tvDGBaroAltitude, tvDGSpeed, tvDGStepCounter, tvDGUpgrade;
    ImageView ivDGAltitudeNeedle, ivDGSpeedNeedle;

    public AltitudeDGFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnlineMode = getArguments().getBoolean("isOnlineMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnViewDG = inflater.inflate(R.layout.fragment_dg_altitude, container, false);
        llDGGPS = returnViewDG.findViewById(R.id.llGPS);
        llDGAPI = returnViewDG.findViewById(R.id.llAPI);
        llDGBaro = returnViewDG.findViewById(R.id.llBaro);
        tvDGAltitude = returnViewDG.findViewById(R.id.tvAltitude);
        tvDGGPSAltitude = returnViewDG.findViewById(R.id.tvGPSAltitude);
        tvDGGPSLatLng = returnViewDG.findViewById(R.id.tvGPSLatLng);
        tvDGAPIAltitude = returnViewDG.findViewById(R.id.tvAPIAltitude);
        tvDGAPILatLng = returnViewDG.findViewById(R.id.tvAPILatLng);
        tvDGBaroAltitude = returnViewDG.findViewById(R.id.tvBaroAltitude);
        tvDGSpeed = returnViewDG.findViewById(R.id.tvSpeed);
        tvDGStepCounter = returnViewDG.findViewById(R.id.tvStepCounter);
        tvDGUpgrade = returnViewDG.findViewById(R.id.tvUpgrade);
        ivDGAltitudeNeedle = returnViewDG.findViewById(R.id.ivAltitudeNeedle);
        ivDGSpeedNeedle = returnViewDG.findViewById(R.id.ivSpeedNeedle);
        ivSignalStepCounter = returnViewDG.findViewById(R.id.ivSignalStepCounter);
        ivSignalSpeedometer = returnViewDG.findViewById(R.id.ivSignalSpeedometer);
        tvMoreCharts = returnViewDG.findViewById(R.id.tvMoreCharts);
        tvAltitudeUnitHeader = returnViewDG.findViewById(R.id.tvAltitudeUnitHeader);
        lcDGHistory = returnViewDG.findViewById(R.id.lcHistory);

        returnViewDG.findViewById(R.id.llAltitudeRoot).setOnClickListener(this::rootClicked);
        tvDGUpgrade.setOnClickListener(view -> MyDGUtility.showPurchaseDGDialog(getActivity()));
        // The live mode of the charts screen: it follows the running trip.
        tvMoreCharts.setOnClickListener(view -> startActivity(new Intent(contextDG, ChartsActivity.class).putExtra("isCurrentHistory", true)));

        progressDGDialog = new ProgressDialog(contextDG);
        progressDGDialog.setCancelable(false);
        myDGPressureSensor = new MyDGPressureSensor(contextDG);
        myDGPressureSensor.setListener(this);

        ivSignalStepCounter.setColorFilter(colorInDGActive);
        ivSignalSpeedometer.setColorFilter(colorInDGActive);
        ivDGSpeedNeedle.setRotation(SPEED_DG_MIN_ANGLE);
        int chartVisibility = AltitudeDGHistoryService.isRunning() ? View.VISIBLE : View.GONE;
        tvMoreCharts.setVisibility(chartVisibility);
        lcDGHistory.setVisibility(chartVisibility);
        tvAltitudeUnitHeader.setVisibility(chartVisibility);
        lcDGHistory.getDescription().setEnabled(false);
        lcDGHistory.getLegend().setEnabled(false);
        lcDGHistory.getAxisRight().setEnabled(false);
        lcDGHistory.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lcDGHistory.getXAxis().setValueFormatter(new TimeAxisDGValueFormatter());

        getSettingsFromSP();
        setAPIUnits();
        setBaroUnits();
        updateDGLocation();
        if (AltitudeDGHistoryService.isStepCounterSensorAvailable)
            setStepCounter(AltitudeDGHistoryService.getSteps());
        else
            setNoStepCounterText();
        updateDGChartData();
        setAdsVisibility();

        upgradeButtonDGAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.upgrade_button_animation);
        upgradeAnimateDGTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                animateUpgradeButton();
            }
        }, 2000, 10000);

        // MainDGDGActivity broadcasts each new fix; the offline host calls updateDGLocation itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().registerReceiver(locationUpdatedBCR, new IntentFilter("locationUpdatedBCR"), Context.RECEIVER_NOT_EXPORTED);
            requireActivity().registerReceiver(historyNodeAddedBCR, new IntentFilter("historyNodeAdded"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(locationUpdatedBCR, new IntentFilter("locationUpdatedBCR"));
            requireActivity().registerReceiver(historyNodeAddedBCR, new IntentFilter("historyNodeAdded"));
        }
        return returnViewDG;
    }

    BroadcastReceiver locationUpdatedBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDGLocation();
        }
    };

    BroadcastReceiver historyNodeAddedBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDGChartData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (isBarometerEnabled)
            myDGPressureSensor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        myDGPressureSensor.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireActivity().unregisterReceiver(locationUpdatedBCR);
        requireActivity().unregisterReceiver(historyNodeAddedBCR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        upgradeAnimateDGTimer.cancel();
    }

    /**
     * The latest fix of the host: MainDGDGActivity's, or the offline altimeter's own.
     */
    Location getHostDGLocation() {
        if (getActivity() instanceof MainDGDGActivity)
            return ((MainDGDGActivity) getActivity()).locationDG;
        if (getActivity() instanceof OfflineDGAltitudeDGActivity)
            return ((OfflineDGAltitudeDGActivity) getActivity()).locationDG;
        return null;
    }

    /**
     * A new fix of the host: GPS texts, the face and, without a running trip, the speed. The first
     * fix also asks for the online altitude.
     */
    void updateDGLocation() {
        setGPSLatLngTexts();
        setGPSUnits();
        setAltimeterDGFace();
        if (!AltitudeDGHistoryService.isRunning())
            setSpeedometer();
        if (apiDGLocation == null)
            requestDGOnlineAltitude();
    }

    void requestDGOnlineAltitude() {
        Location location = getHostDGLocation();
        if (isOnlineMode && isLocationEnabled && location != null && isDGNetworkAvailable() && !IS_REQUEST_IN_PROCESS) {
            apiDGLocation = location;
            RequestParams params = new RequestParams();
            params.put("apikey", getString(R.string.ACCU_WEATHER_API_TOKEN));
            params.put("q", location.getLatitude() + "," + location.getLongitude());
            WebRequestDGHandlerInstance.get("locations/v1/cities/geoposition/search", params,
                    new LoopJRequestDGHandler(contextDG, 4, this, parentDGActivity, getString(R.string.wait), true, progressDGDialog));
        }
    }

    @Override
    public void handleServerResponse(int REQUEST_TYPE, JSONObject jsonObject) {
        if (REQUEST_TYPE == 4) {
            try {
                apiDGAltitude = jsonObject.getJSONObject("GeoPosition").getJSONObject("Elevation").getJSONObject("Metric").getDouble("Value");
            } catch (Exception e) {
                e.printStackTrace();
                parentDGActivity.showSomeDGThingWrongToast();
            }
            setAPILatLngTexts();
            setAPIUnits();
            setAltimeterDGFace();
        }
    }

    @Override
    public void noSensorDGAlert() {
        hasNoBaroDGSensor = true;
        setBaroUnits();
    }

    @Override
    public void onNewDGPressure(float value) {
        baroDGAltitude = (double) SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, value);
        setBaroUnits();
        setAltimeterDGFace();
    }

    /**
     * Reads the "main" prefs that choose the sources (all on by default).
     */
    public void getSettingsFromSP() {
        SharedPreferences sharedPreferences = contextDG.getSharedPreferences("main", Context.MODE_PRIVATE);
        isGPSEnabled = sharedPreferences.getBoolean("gps", true);
        isLocationEnabled = sharedPreferences.getBoolean("location", true);
        isBarometerEnabled = sharedPreferences.getBoolean("barometer", true);
        llDGGPS.setVisibility(isGPSEnabled ? View.VISIBLE : View.GONE);
        llDGAPI.setVisibility(isOnlineMode && isLocationEnabled ? View.VISIBLE : View.GONE);
        llDGBaro.setVisibility(isBarometerEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The source settings may have changed: shows the host's fix again and asks for the online
     * altitude again.
     */
    public void refreshDGRequestListener() {
        updateDGLocation();
        requestDGOnlineAltitude();
    }

    /**
     * A tap on the screen, and the host on showing it: redraws the faces from the latest values.
     */
    public void rootClicked(View view) {
        setAltimeterDGFace();
        setSpeedometer();
    }

    /**
     * The big face shows the first source that has a value: GPS, online, barometer. Its needle
     * turns once per 1000 units, like the long hand of an altimeter.
     */
    public void setAltimeterDGFace() {
        Location location = getHostDGLocation();
        Double altitude = null;
        if (isGPSEnabled && location != null)
            altitude = location.getAltitude();
        else if (isOnlineMode && isLocationEnabled && apiDGAltitude != null)
            altitude = apiDGAltitude;
        else if (isBarometerEnabled && baroDGAltitude != null)
            altitude = baroDGAltitude;
        tvDGAltitude.setText(getDGAltitudeText(altitude));
        if (altitude != null)
            ivDGAltitudeNeedle.animate().rotation((float) (toDGAltitudeUnit(altitude) % 1000 / 1000 * 360)).setDuration(500);
        tvAltitudeUnitHeader.setText("Altitude (" + MyDGUtility.getDGAltitudeUnit(contextDG) + ")");
    }

    public void setGPSLatLngTexts() {
        tvDGGPSLatLng.setText(getDGLatLngText(getHostDGLocation()));
    }

    public void setGPSUnits() {
        Location location = getHostDGLocation();
        tvDGGPSAltitude.setText(getDGAltitudeText(location == null ? null : location.getAltitude()));
    }

    public void setAPILatLngTexts() {
        tvDGAPILatLng.setText(getDGLatLngText(apiDGLocation));
    }

    public void setAPIUnits() {
        tvDGAPIAltitude.setText(getDGAltitudeText(apiDGAltitude));
    }

    public void setBaroUnits() {
        tvDGBaroAltitude.setText(hasNoBaroDGSensor ? "N/A" : getDGAltitudeText(baroDGAltitude));
    }

    /**
     * The current speed of the running trip, else of the latest fix, in the speedUnit pref. The
     * needle spans 240 degrees for 0 to 200 km/h.
     */
    public void setSpeedometer() {
        double speed = 0;
        if (AltitudeDGHistoryService.isRunning()) {
            speed = AltitudeDGHistoryService.getCurrentSpeed();
        } else if (getHostDGLocation() != null) {
            speed = getHostDGLocation().getSpeed();
        }
        String speedUnitShort = getResources().getStringArray(R.array.speedUnitsShort)[dataDGSavingPrefs.getIntPrefValue(contextDG, "speedUnit")];
        double shownSpeed = speed;
        if (speedUnitShort.equals("km/h")) {
            shownSpeed = MyDGUtility.mPerSecondToKmPerHour(speed);
        } else if (speedUnitShort.equals("mile/h")) {
            shownSpeed = MyDGUtility.mPerSecondToMilesPerHour(speed);
        }
        tvDGSpeed.setText(String.format(Locale.ENGLISH, "%.1f %s", shownSpeed, speedUnitShort));
        ivDGSpeedNeedle.animate().rotation(SPEED_DG_MIN_ANGLE + (float) Math.min(speed * 3.6 / 200, 1) * 240).setDuration(500);
    }

    public void setStepCounter(int steps) {
        tvDGStepCounter.setText(String.valueOf(steps));
    }

    public void setNoStepCounterText() {
        tvDGStepCounter.setText("N/A");
    }

    /**
     * Swings both needles up from their rest position again, when the tab is shown again.
     */
    public void reAnimateNeedles() {
        ivDGAltitudeNeedle.setRotation(0);
        ivDGSpeedNeedle.setRotation(SPEED_DG_MIN_ANGLE);
        setAltimeterDGFace();
        setSpeedometer();
    }

    /**
     * Runs on the Timer thread too, so the animation is posted to the UI thread.
     */
    public void animateUpgradeButton() {
        if (!AppDGController.isIsInAppPurchased()) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                getActivity().runOnUiThread(() -> tvDGUpgrade.startAnimation(upgradeButtonDGAnim));
            }
        } else {
            upgradeAnimateDGTimer.cancel();
        }
    }

    public void setAdsVisibility() {
        tvDGUpgrade.setVisibility(AppDGController.isIsInAppPurchased() ? View.GONE : View.VISIBLE);
    }

    /**
     * The running trip's altitude per node; x is the time since its first node.
     */
    void updateDGChartData() {
        if (!AltitudeDGHistoryService.isRunning() || AltitudeDGHistoryService.getInstance().historyDetailModalArrayList.isEmpty())
            return;
        List<HistoryDetailModal> nodes = AltitudeDGHistoryService.getInstance().historyDetailModalArrayList;
        List<Entry> entries = new ArrayList<>();
        for (HistoryDetailModal node : nodes) {
            entries.add(new Entry(node.getTimeStamp() - nodes.get(0).getTimeStamp(), (float) toDGAltitudeUnit(node.getCurrentAltitude())));
        }
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setColor(colorActive);
        lineDataSet.setCircleColor(colorActive);
        LineData lineData = new LineData();
        lineData.addDataSet(lineDataSet);
        lcDGHistory.setData(lineData);
        lcDGHistory.invalidate();
    }

    double toDGAltitudeUnit(double meters) {
        String unit = MyDGUtility.getDGAltitudeUnit(contextDG);
        if (unit.equals("feet"))
            return MyDGUtility.meterDGToFeet(meters);
        if (unit.equals("mile"))
            return MyDGUtility.meterDGToMile(meters);
        return meters;
    }

    /**
     * For example "123.4 m", "404.9 ft" or "0.077 mi"; "--" while the source has no value.
     */
    String getDGAltitudeText(Double meters) {
        if (meters == null)
            return "--";
        String unit = MyDGUtility.getDGAltitudeUnit(contextDG);
        if (unit.equals("feet"))
            return String.format(Locale.ENGLISH, "%.1f ft", toDGAltitudeUnit(meters));
        if (unit.equals("mile"))
            return String.format(Locale.ENGLISH, "%.3f mi", toDGAltitudeUnit(meters));
        return String.format(Locale.ENGLISH, "%.1f m", meters);
    }

    /**
     * Decimal degrees, or degrees, minutes and seconds when the gpsCoordFormat pref is not 0.
     */
    String getDGLatLngText(Location location) {
        if (location == null)
            return "--";
        if (dataDGSavingPrefs.getIntPrefValue(contextDG, "gpsCoordFormat") == AppDGConfig.GPS_COORD_FORMAT_DECIMAL)
            return String.format(Locale.ENGLISH, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
        String[] latLng = ParentDGActivity.getLatDGLngSexagesimal(location);
        return latLng[0] + ", " + latLng[1];
    }
}
