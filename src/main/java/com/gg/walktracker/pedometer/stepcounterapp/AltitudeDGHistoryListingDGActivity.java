/*
 * Shows stored altitude readings as one row per day, with that day's highest and lowest value.
 * prepareDateDGWiseHistoryList reads the list from TinyDGDB and walks it once. Each time the date
 * changes it closes the day: the max and min are converted from meters to the chosen unit and the
 * date is reformatted. Pull-to-refresh reruns the same method. Rows go in at the front, so the day
 * stored last shows first, and an empty result shows the not-found text.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import adapters.AltitudeDGHistoryListingAdapter;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import db.TinyDGDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.AltitudeHistoryDGModel;

public class AltitudeDGHistoryListingDGActivity extends ParentDGActivity {
    ArrayList<AltitudeHistoryDGModel> altitudeHistoryDGModelArrayList;
    ArrayList<AltitudeHistoryDGModel> dateWiseAltitudeHistoryDGModelArrayList;
    TinyDGDB tinyDGDB;

    RecyclerView rvDGHistory;
    SwipeRefreshLayout srlDGHistory;
    TextView tvNotDGFound;
    AltitudeDGHistoryListingAdapter altitudeDGHistoryListingAdapter;


    /**
     * Parses stored day-month-year text; sdfDGTarget renders it as weekday, month name, day and
     * year. Neither has a locale given, so names follow the device default.
     */
    SimpleDateFormat sdfDGSource = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat sdfDGTarget = new SimpleDateFormat("EEEE - MMMM dd, yyyy");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altitude_dg_history_listing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvDGHistory = findViewById(R.id.rvHistory);
        srlDGHistory = findViewById(R.id.srlHistory);
        tvNotDGFound = findViewById(R.id.tvNotFound);

        tinyDGDB = new TinyDGDB(context);

        dateWiseAltitudeHistoryDGModelArrayList = new ArrayList<>();
        linearDGLayoutManager = new LinearLayoutManager(context);
        // The adapter holds the same list object that prepareDateDGWiseHistoryList clears and
        // refills, so notifyDataSetChanged is enough to update it.
        altitudeDGHistoryListingAdapter = new AltitudeDGHistoryListingAdapter(context, dateWiseAltitudeHistoryDGModelArrayList);
        rvDGHistory.setAdapter(altitudeDGHistoryListingAdapter);
        rvDGHistory.setLayoutManager(linearDGLayoutManager);
            rvDGHistory.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        prepareDateDGWiseHistoryList();

        srlDGHistory.setOnRefreshListener(() -> {
            // The spinner stops at once because the reload runs synchronously on the main thread.
            srlDGHistory.setRefreshing(false);
            AltitudeDGHistoryListingDGActivity.this.prepareDateDGWiseHistoryList();
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void prepareDateDGWiseHistoryList() {
        // Re-read on every call, so a refresh picks up readings saved since the last one.
        altitudeHistoryDGModelArrayList = tinyDGDB.getAltitudeDGHistoryModelArrayList("altitudeHistoryModelArrayList", AltitudeHistoryDGModel.class);
        dateWiseAltitudeHistoryDGModelArrayList.clear();

        // Only neighboring readings with the same date are merged, so a day's readings must be
        // stored together; a day split across the list yields two rows.
        String previousDate = "";
        String currentDate = "";
        float max = 0;
        float min = 0;

        for (int i = 0; i < altitudeHistoryDGModelArrayList.size(); i++) {
            AltitudeHistoryDGModel mAltitudeHistoryDGModel = altitudeHistoryDGModelArrayList.get(i);
            currentDate = mAltitudeHistoryDGModel.getDate();

            // Trace: readings (A,10), (A,30), (B,5). i=0 seeds 10/10; i=1 raises max to 30; i=2
            // changes date, emits A with max 30 and min 10, and seeds 5/5; the block after the
            // loop emits B.
            if (i > 0) {
                if (!currentDate.equalsIgnoreCase(previousDate)) {
                    AltitudeHistoryDGModel dayWiseAltitudeHistoryModel = new AltitudeHistoryDGModel();
                    // The unit is read for every day: "feet" or "mile" (any case) converts, and
                    // any other value keeps meters.
                    if (MyDGUtility.getDGAltitudeUnit(context).equalsIgnoreCase("feet")) {
                        dayWiseAltitudeHistoryModel.setAltitude((float) MyDGUtility.meterDGToFeet(max));
                        dayWiseAltitudeHistoryModel.setMin((float) MyDGUtility.meterDGToFeet(min));
                    } else if (MyDGUtility.getDGAltitudeUnit(context).equalsIgnoreCase("mile")) {
                        dayWiseAltitudeHistoryModel.setAltitude((float) MyDGUtility.meterDGToMile(max));
                        dayWiseAltitudeHistoryModel.setMin((float) MyDGUtility.meterDGToMile(min));
                    } else {
                        dayWiseAltitudeHistoryModel.setAltitude(max);
                        dayWiseAltitudeHistoryModel.setMin(min);
                    }

                    try {
                        // If parsing fails, the row keeps an unset date and is still added.
                        dayWiseAltitudeHistoryModel.setDate(sdfDGTarget.format(sdfDGSource.parse(previousDate)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Inserting at index 0 reverses the stored order.
                    dateWiseAltitudeHistoryDGModelArrayList.add(0, dayWiseAltitudeHistoryModel);
                    // The reading that starts the new day seeds both max and min.
                    max = mAltitudeHistoryDGModel.getAltitude();
                    min = max;
                } else {
                    if (mAltitudeHistoryDGModel.getAltitude() > max)
                        max = mAltitudeHistoryDGModel.getAltitude();

                    // Zero is a reading like any other: 0, 12, 8 on one day give min 0.
                    if (mAltitudeHistoryDGModel.getAltitude() < min) {
                        min = mAltitudeHistoryDGModel.getAltitude();
                    }
                }
            } else {
                // The first reading seeds both max and min, so a day below sea level keeps its max.
                max = mAltitudeHistoryDGModel.getAltitude();
                min = mAltitudeHistoryDGModel.getAltitude();
            }

            previousDate = currentDate;
        }

        // The loop emits a day only when the next one begins, so the last day is emitted here;
        // currentDate still holds the last reading's date.
        if (!altitudeHistoryDGModelArrayList.isEmpty()) {
            AltitudeHistoryDGModel dayWiseAltitudeHistoryModel = new AltitudeHistoryDGModel();

            if (MyDGUtility.getDGAltitudeUnit(context).equalsIgnoreCase("feet")) {
                dayWiseAltitudeHistoryModel.setAltitude((float) MyDGUtility.meterDGToFeet(max));
                dayWiseAltitudeHistoryModel.setMin((float) MyDGUtility.meterDGToFeet(min));
            } else if (MyDGUtility.getDGAltitudeUnit(context).equalsIgnoreCase("mile")) {
                dayWiseAltitudeHistoryModel.setAltitude((float) MyDGUtility.meterDGToMile(max));
                dayWiseAltitudeHistoryModel.setMin((float) MyDGUtility.meterDGToMile(min));
            } else {
                dayWiseAltitudeHistoryModel.setAltitude(max);
                dayWiseAltitudeHistoryModel.setMin(min);
            }

            try {
                dayWiseAltitudeHistoryModel.setDate(sdfDGTarget.format(sdfDGSource.parse(currentDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateWiseAltitudeHistoryDGModelArrayList.add(0, dayWiseAltitudeHistoryModel);
        }

        altitudeDGHistoryListingAdapter.notifyDataSetChanged();

        // Shows the not-found text only when no rows were built.
        if (dateWiseAltitudeHistoryDGModelArrayList.isEmpty()) {
            tvNotDGFound.setVisibility(View.VISIBLE);
        } else {
            tvNotDGFound.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
