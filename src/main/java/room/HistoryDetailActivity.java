/*
 * Shows one stored walking session. It decodes the session and its ordered track nodes from a JSON
 * intent extra and fills the summary text views with unit-converted figures. One pass of
 * updateChartData over the nodes builds both a cumulative step chart and the shared photo path
 * list that the grid adapter reads. For a trip just recorded, the static map image is replaced by
 * a live map: onMapReady draws the route, and two seconds after the map loads, saveMapSnapshot
 * writes a bitmap of it to app storage and stores the path back through ViewModal. For older
 * trips, onResume reloads the stored snapshot path instead.
 */
package room;

import adapters.HistoryDetailPhotosAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;
import app.AppDGController;

import com.bumptech.glide.Glide;
import com.gg.walktracker.pedometer.stepcounterapp.ChartsActivity;
import com.gg.walktracker.pedometer.stepcounterapp.CustomDGMarkerView;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.PathOnMapActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.gg.walktracker.pedometer.stepcounterapp.TimeAxisDGValueFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryDetailActivity extends ParentDGActivity implements OnMapReadyCallback {
    /**
     * Filled by updateChartData and handed by reference to the photo adapter and to
     * HistoryPhotosActivity, so it is cleared and refilled in place rather than replaced.
     */
    ArrayList<String> photosPathList;
    /**
     * The same list object as historyWithDetails.historyDetailModalList; onMapReady reads node
     * coordinates from it in order.
     */
    List<HistoryDetailModal> historyDetailModalArrayList;
    HistoryModal historyModal;

    TextView tvTitle, tvMaxAltitude, tvTimeStamp, tvExerciseType, tvDistance,
            tvDuration, tvCalories, tvAltitudeUnitHeader, tvMaxSpeed,
            tvAverageSpeed, tvSteps, tvNoPhotos, tvMorePhotos;
    ImageView ivMap, ivExerciseType;
    LineChart lcHistory;

    /**
     * Both formatters are replaced in onCreate by 12-hour patterns when the time format preference
     * asks for them.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy HH:mm:ss", Locale.US);
    SimpleDateFormat durationFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Full unit names come from preferences; the convert-and-format code in onCreate compares
     * against the short forms.
     */
    String altitudeDGUnit = "", altitudeDGUnitShort = "";
    String speedUnit = "", speedUnitShort = "";
    String distanceUnit = "", distanceUnitShort = "";

    RecyclerView rvPhotos;
    HistoryDetailPhotosAdapter historyDetailPhotosAdapter;
    HistoryWithDetails historyWithDetails;
    /**
     * True when the intent marks the trip as just recorded; it decides between a live map with a
     * saved snapshot and the stored map image.
     */
    boolean isNewTrip;
    /**
     * Start and end marker icons for the live map, rendered once in onCreate.
     */
    BitmapDescriptor currentPositionIcon = null;

    BitmapDescriptor startPositionIcon;

    private GoogleMap mDGMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        AppDGController.createAndGetAdaptiveAd(HistoryDetailActivity.this,
                (FrameLayout) findViewById(R.id.ad_view_container));

        // An interstitial shows only on a nonzero multiple of the interval; with an interval of 3,
        // counters 3 and 6 show it and 4 does not.
        if (AppDGController.adsClickCounter > 0 && AppDGController.adsClickCounter % AppDGController.adShowInterval == 0) {
            AppDGController.showInterstitialAdWithLoader(this, null);
        }

        // Each marker icon is a square one twentieth of the device width, e.g. 54 px on a 1080 px
        // wide screen, with the drawable stretched to fill it.
        Drawable image = ContextCompat.getDrawable(HistoryDetailActivity.this, R.drawable.walk);
        Canvas canvas = new Canvas();
        int canvasWidth = AppDGConfig.DEVICE_WIDTH / 20;
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        image.setBounds(0, 0, canvasWidth, canvasWidth);
        image.draw(canvas);
        currentPositionIcon = BitmapDescriptorFactory.fromBitmap(bitmap);

        image = ContextCompat.getDrawable(HistoryDetailActivity.this, R.drawable.draw_circle_color_picker);
        canvas = new Canvas();
        canvasWidth = AppDGConfig.DEVICE_WIDTH / 20;
        bitmap = Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        image.setBounds(0, 0, canvasWidth, canvasWidth);
        image.draw(canvas);
        startPositionIcon = BitmapDescriptorFactory.fromBitmap(bitmap);

        lcHistory = ((LineChart) findViewById(R.id.lcHistory));
        tvTimeStamp = (TextView) findViewById(R.id.tvTimeStamp);
        ivMap = (ImageView) findViewById(R.id.ivMap);
        tvExerciseType = (TextView) findViewById(R.id.tvExerciseType);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivExerciseType = (ImageView) findViewById(R.id.ivExerciseType);
        tvMaxAltitude = (TextView) findViewById(R.id.tvMaxAltitude);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvCalories = (TextView) findViewById(R.id.tvCalories);
        tvAltitudeUnitHeader = (TextView) findViewById(R.id.tvAltitudeUnitHeader);
        tvMaxSpeed = (TextView) findViewById(R.id.tvMaxSpeed);
        tvAverageSpeed = (TextView) findViewById(R.id.tvAverageSpeed);
        tvSteps = (TextView) findViewById(R.id.tvSteps);
        tvNoPhotos = (TextView) findViewById(R.id.tvNoPhotos);
        tvMorePhotos = (TextView) findViewById(R.id.tvMorePhotos);
        rvPhotos = (RecyclerView) findViewById(R.id.rvPhotos);

        photosPathList = new ArrayList<>();

        altitudeDGUnit = MyDGUtility.getDGAltitudeUnit(HistoryDetailActivity.this);

        // Any other unit name leaves the short form empty, so the altitude below is shown
        // unconverted with no suffix.
        if (altitudeDGUnit.equals("meter"))
            altitudeDGUnitShort = "m";
        else if (altitudeDGUnit.equals("feet"))
            altitudeDGUnitShort = "ft";
        else if (altitudeDGUnit.equals("mile"))
            altitudeDGUnitShort = "mi";

        // The stored preference integer indexes both the long and short arrays, so those arrays
        // must list units in the same order.
        speedUnit = getResources().getStringArray(R.array.speedUnits)[dataDGSavingPrefs.getIntPrefValue(HistoryDetailActivity.this, "speedUnit")];
        speedUnitShort = getResources().getStringArray(R.array.speedUnitsShort)[dataDGSavingPrefs.getIntPrefValue(HistoryDetailActivity.this, "speedUnit")];

        distanceUnit = getResources().getStringArray(R.array.distanceUnits)[dataDGSavingPrefs.getIntPrefValue(HistoryDetailActivity.this, "distanceUnit")];
        distanceUnitShort = getResources().getStringArray(R.array.distanceUnitsShort)[dataDGSavingPrefs.getIntPrefValue(HistoryDetailActivity.this, "distanceUnit")];

        tvAltitudeUnitHeader.setText("Steps");
        if (dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == AppDGConfig.TIME_FORMAT_12_HOURS) {
            dateFormatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss aa");
            durationFormatter = new SimpleDateFormat("hh:mm:ss aa");
        }
        // The TypeToken gives Gson the target type for the JSON extra; the extra must be present,
        // since the result is dereferenced right after.
        Gson gson = new Gson();
        Type type = new TypeToken<HistoryWithDetails>() {
        }.getType();
        historyWithDetails = gson.fromJson(getIntent().getStringExtra("clickedHistoryWithDetails"), type);
        isNewTrip = getIntent().getBooleanExtra("isNewTrip", false);
        historyModal = historyWithDetails.historyModal;
        historyDetailModalArrayList = historyWithDetails.historyDetailModalList;
        tvTitle.setText(historyModal.getHistoryTitle());
        tvTimeStamp.setText(dateFormatter.format(historyModal.getHistorySTimeStamp()));
        tvExerciseType.setText(historyModal.getHistoryExerciseType());
        try {
            // Duration is end minus start in milliseconds; the hour part comes from formatTimeUnit
            // and the rest from sdfDateS, and the second line shows the start and end clock times.
            // Any exception leaves the duration view unchanged.
            long hTotalDuration = historyModal.getHistoryETimeStamp() - historyModal.getHistorySTimeStamp();
            String durationTimeString = formatTimeUnit(hTotalDuration) + ":" + sdfDateS.format(hTotalDuration);

            tvDuration.setText(durationTimeString + "\n" + durationFormatter.format(historyModal.getHistorySTimeStamp()) + " - " + durationFormatter.format
                    (historyModal.getHistoryETimeStamp()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        double historyMaxAltitude = historyModal.getHistoryMaxAltitude();
        if (altitudeDGUnitShort.equals("ft")) {
            historyMaxAltitude = MyDGUtility.meterDGToFeet(historyMaxAltitude);
        } else if (altitudeDGUnitShort.equals("mi")) {
            historyMaxAltitude = MyDGUtility.meterDGToMile(historyMaxAltitude);
        }
        tvMaxAltitude.setText(String.format(Locale.ENGLISH, "%.2f", historyMaxAltitude) + " " + altitudeDGUnitShort);
        // Distance is derived from steps, not from the stored distance: 1000 steps give 762.0
        // before conversion, which is applied only when the short unit is km or mi.
        double distanceNew = historyModal.getHistoryTotalSteps() * 0.762;
        if (distanceUnitShort.equals("km")) {
            distanceNew = MyDGUtility.meterDGToKM(distanceNew);
        } else if (distanceUnitShort.equals("mi")) {
            distanceNew = MyDGUtility.meterDGToMile(distanceNew);
        }
        tvDistance.setText(String.format(Locale.ENGLISH, "%.2f", distanceNew) + " " + distanceUnitShort);
        double maxSpeed = historyModal.getHistoryMaxSpeed();
        double avgSpeed = historyModal.getHistoryAverageSpeed();

        // Speeds are converted only for km/h and mile/h; any other short unit shows the stored
        // values as they are.
        if (speedUnitShort.equals("km/h")) {
            maxSpeed = MyDGUtility.mPerSecondToKmPerHour(maxSpeed);
            avgSpeed = MyDGUtility.mPerSecondToKmPerHour(avgSpeed);

        } else if (speedUnitShort.equals("mile/h")) {
            maxSpeed = MyDGUtility.mPerSecondToMilesPerHour(maxSpeed);
            avgSpeed = MyDGUtility.mPerSecondToMilesPerHour(avgSpeed);
        }
        tvMaxSpeed.setText(String.format(Locale.ENGLISH, "%.2f", maxSpeed) + " " + speedUnitShort);
        tvAverageSpeed.setText(String.format(Locale.ENGLISH, "%.2f", avgSpeed) + " " + speedUnitShort);


        tvSteps.setText(historyModal.getHistoryTotalSteps() + "");
        // Calories are likewise derived from steps: 1000 steps give 30.00.
        double caloriesNew = historyModal.getHistoryTotalSteps() * 0.03;

        tvCalories.setText(String.format(Locale.ENGLISH,"%.2f",caloriesNew));

        Glide.with(context).load(getExerciseLogoByType(historyModal.getHistoryExerciseType())).into(ivExerciseType);

        // A missing or unreadable snapshot path falls back to the no-map image.
        Glide.with(context).load(historyModal.getHistoryMapSnapPath()).placeholder(R.drawable.img_no_map).centerCrop().error(R
                .drawable.img_no_map).into(ivMap);

        // The route screen gets the whole session re-serialized under the same extra key this
        // activity reads.
        ivMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                Intent intent = new Intent(context, PathOnMapActivity.class);
                intent.putExtra("clickedHistoryWithDetails", gson.toJson(historyWithDetails));
                context.startActivity(intent);
            }
        });

        // The chart claims the touch stream from the enclosing ScrollView on press, so drags over
        // it reach the chart instead of scrolling the page, and gives it back on release or
        // cancel. Returning false still lets the chart handle the event itself.
        lcHistory.setOnTouchListener((v, event) -> {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow ScrollView to intercept touch events.
                    ((ScrollView) findViewById(R.id.svMain)).requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ((ScrollView) findViewById(R.id.svMain)).requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        });


        // Order matters: the chart is styled before data is set. updateChartData fills
        // photosPathList before the adapter below exists, so its notify step is skipped on this
        // call and the new adapter starts with the filled list.
        prepareLineChartData(lcHistory);
        updateChartData(historyWithDetails.historyDetailModalList);

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
        historyDetailPhotosAdapter = new HistoryDetailPhotosAdapter(context, photosPathList);
        rvPhotos.setAdapter(historyDetailPhotosAdapter);
        rvPhotos.setLayoutManager(mLayoutManager);
        rvPhotos.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // For a new trip the static image is hidden and the map fragment is loaded; onMapReady
        // continues from there.
        if (isNewTrip) {
            ivMap.setVisibility(View.INVISIBLE);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(HistoryDetailActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Older trips re-read the snapshot path from the database by id on every resume, so a path
        // stored while another screen was on top shows on return. This also runs right after
        // onCreate.
        if (!isNewTrip && historyWithDetails != null && historyModal != null && ivMap != null) {
            historyModal.setHistoryMapSnapPath(new ViewModal(getApplication()).getHistoryModelDetail(historyModal.getId()).getHistoryMapSnapPath());
            Glide.with(context).load(historyModal.getHistoryMapSnapPath()).placeholder(R.drawable.img_no_map).centerCrop().error(R
                    .drawable.img_no_map).into(ivMap);
        }
    }

    /**
     * Sets chart styling only; refreshCharts attaches the data later. The left axis shows
     * whole-step labels by truncating values to int, and both axes are forced to exactly five
     * labels.
     */
    public void prepareLineChartData(LineChart lineChart) {
        lineChart.setDrawMarkers(true);
        lineChart.setMarker(new CustomDGMarkerView(context, R.layout.dialog_history_dg_entry_clicked));
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(getColorWithId(R.color.colorBlack));
        lineChart.getAxisLeft().setTextColor(getColorWithId(R.color.colorBlack));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new TimeAxisDGValueFormatter());
        lineChart.getAxisLeft().setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getXAxis().setLabelCount(5, true);
        lineChart.getAxisLeft().setLabelCount(5, true);
    }

    /**
     * The x axis ends at the last entry's x value, so the list must be non-empty and its last
     * entry must be the latest. Line width scales with screen width, e.g. 1080 / 1500 = 0.72, and
     * the value text is transparent so point values are not drawn.
     */
    public void refreshCharts(LineChart lineChart, List<Entry> tempStepsHistoryForChart) {

        lineChart.getXAxis().setAxisMaximum(tempStepsHistoryForChart.get(tempStepsHistoryForChart.size() - 1).getX());
        LineDataSet dataSet = new LineDataSet(tempStepsHistoryForChart, "");
        LineData lineData = new LineData();
        dataSet.setLineWidth(AppDGConfig.DEVICE_WIDTH / 1500f);
        dataSet.setCircleColor(getColorWithId(R.color.colorTransparent));
        lineData.addDataSet(dataSet);
        dataSet.setValueTextColor(getColorWithId(R.color.colorTransparent));
        dataSet.setCircleHoleColor(getColorWithId(R.color.colorBNBSelected));
        dataSet.setCircleColor(getColorWithId(R.color.colorBNBSelected));
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Builds one chart point per node: x is the offset from the first node's timestamp, y is the
     * running step total. Nodes with 10, 15 and 5 steps at offsets 0, 60000 and 120000 give points
     * (0,10), (60000,25) and (120000,30). The first node is read before the loop, so the list must
     * hold at least one node.
     */
    public void updateChartData(List<HistoryDetailModal> historyDetailModals) {
        List<Entry> tempStepsHistoryForChart = new ArrayList<>();
        HistoryDetailModal firstItem = historyDetailModals.get(0);
        photosPathList.clear();
        int stepsValue = 0;
        for (int i = 0; i < historyDetailModals.size(); i++) {
            // A node that throws is left out of the chart, but steps it already added stay in the
            // running total.
            try {
                HistoryDetailModal tempItem = historyDetailModals.get(i);
                stepsValue = (stepsValue + tempItem.getSteps());
                // Each node keeps the photos taken since the previous one as comma-joined paths.
                if (tempItem.getPhotoPath() != null && !tempItem.getPhotoPath().isEmpty())
                    photosPathList.addAll(Arrays.asList(tempItem.getPhotoPath().split(",")));
                tempStepsHistoryForChart.add(new Entry(
                        tempItem.getTimeStamp() - firstItem.getTimeStamp()
                        , (stepsValue), true));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The grid is only ever switched to visible here; an empty list leaves the no-photos text
        // in place. More than six paths reveal the more-photos label.
        if(historyDetailPhotosAdapter!=null)
            historyDetailPhotosAdapter.notifyDataSetChanged();
        if (!photosPathList.isEmpty()) {
            rvPhotos.setVisibility(View.VISIBLE);
            tvNoPhotos.setVisibility(View.GONE);

        }
        if (photosPathList.size() > 6) {
            tvMorePhotos.setVisibility(View.VISIBLE);
        }
        refreshCharts(lcHistory, tempStepsHistoryForChart);
    }

    public void finishActivity(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Passes the session to the charts screen under a different extra key than the route screen,
     * with isCurrentHistory false.
     */
    public void moveToChartActivity(View view) {
        Intent intent = new Intent(this, ChartsActivity.class);
        intent.putExtra("isCurrentHistory", false);
        Gson gson = new Gson();
        intent.putExtra("historyWithDetails", gson.toJson(historyWithDetails));
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mDGMap = googleMap;
        googleMap.setMapType(dataDGSavingPrefs.getIntPrefValue(context, "mapType"));
        googleMap.setOnMapLoadedCallback(() -> {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Wait...");
            progressDialog.show();
            try {
                List<LatLng> masterPath = new ArrayList<>();


                LatLngBounds.Builder builder = LatLngBounds.builder();

                // Every node becomes a path point and widens the bounds; the first and last points
                // get the start and end markers.
                for (int i = 0; i < historyDetailModalArrayList.size(); i++) {
                    final LatLng latLng = new LatLng(historyDetailModalArrayList.get(i).getCurrentLat(), historyDetailModalArrayList.get(i).getCurrentLng());
                    masterPath.add(latLng);
                    builder.include(latLng);
                }
                PolylineOptions polylineOptions = new PolylineOptions().addAll(masterPath).width(5).color(Color.GREEN);
                Polyline polyline = mDGMap.addPolyline(polylineOptions);
                polyline.setJointType(JointType.ROUND);
                polyline.setEndCap(new RoundCap());
                mDGMap.setPadding(30, 30, 30, 30);
                mDGMap.addMarker(new MarkerOptions().position(masterPath.get(0)).anchor(0.5f, 0.5f).icon(startPositionIcon));
                mDGMap.addMarker(new MarkerOptions().position(masterPath.get(masterPath.size() - 1)).anchor(0.5f, 0.5f)
                        .icon(currentPositionIcon));

                // Fits the whole route with 10 px of padding. With no nodes, get(0) above throws,
                // the catch skips the markers and camera, and the snapshot timer below still runs.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The Timer fires on a background thread 2000 ms after the map reports it has loaded,
            // and its thread ends after this one task. The dialog is dismissed once the snapshot
            // is requested, not when the file has been written.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // The map may only be touched from the main thread.
                    runOnUiThread(() -> {
                        saveMapSnapshot();
                        progressDialog.dismiss();
                    });
                }
            }, 2000);

        });


    }

    private void saveMapSnapshot() {
        // When the exercise type is non-empty, the file at the current snapshot path is deleted
        // before a new snapshot is taken.
        if (!historyModal.getHistoryExerciseType().isEmpty()) {
            try {
                File f = new File(historyModal.getHistoryMapSnapPath());
                f.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The snapshot arrives asynchronously. The file is named by the current time in
        // milliseconds under files/Temp/Maps, which is created on first use.
        mDGMap.snapshot(bitmap -> {
            File mapFilesTempDir = new File(HistoryDetailActivity.this.getFilesDir() + "/Temp/Maps");
            if (mapFilesTempDir.exists() || mapFilesTempDir.mkdirs()) {
                String fileName = "Map_" + (System.currentTimeMillis()) + ".jpg";
                File file = new File(mapFilesTempDir.getPath() + File.separator + fileName);

                FileOutputStream fout;
                try {
                    fout = new FileOutputStream(file);
                    // On success the modal gets the new absolute path and the id ViewModal reports
                    // for the recent history, then the whole session is written back. An
                    // IOException skips the update and the toast.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
                    fout.close();
                    historyModal.setHistoryMapSnapPath(file.getAbsolutePath());
                    historyModal.setId(new ViewModal(getApplication()).getRecentHistoryID());
                    new ViewModal(getApplication()).update(historyWithDetails);
                    showDGToast("Map updated", Toast.LENGTH_LONG, Gravity.CENTER);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands the shared path list to the photos screen.
     */
    public void moveToPhotosActivity(View view) {
        Intent intent = new Intent(HistoryDetailActivity.this, HistoryPhotosActivity.class);
        intent.putStringArrayListExtra("photosPathList", photosPathList);
        startActivity(intent);
    }
}
