/*
 * Shows the saved trip history in a list fed by a LiveData from ViewModal, and lets the user open,
 * delete or export a trip as a CSV file. Tapping a row opens HistoryDetailActivity with the trip
 * as JSON. The row menu either deletes through the view model or asks for storage permission, and
 * the export runs only when that permission result comes back, reading the trip at
 * adapter.clickedPosition. The short unit strings from setUnits are used by the adapter, the CSV
 * headers and the CSV value conversions, and a broadcast refreshes them. Without the purchase, a
 * premium panel covers a non-empty list unless a rewarded ad was watched within the unlock window.
 */
package room;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;
import app.AppDGController;

import com.gg.walktracker.pedometer.stepcounterapp.MainDGDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import fragments.ParentDGFragment;

import helper.CustomAdMobDGRewardedAdHandler;
import helper.FilePathDG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the rewarded-ad listener, so a finished ad can record when it was watched and
 * re-evaluate the premium panel.
 */
public class RoomHistoryFragment extends ParentDGFragment implements CustomAdMobDGRewardedAdHandler.CustomAdMobDGRewardedAdListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code that ties the storage permission result back to the CSV export in
     * onRequestPermissionsResult; any other code falls through that switch.
     */
    private static final int MEMORY_PERMISSION_FOR_HISTORY_CSV_REQUEST_CODE = 1009;
    /**
     * Created in onCreateView and also read by setAdsDGVisibility, the receiver, onResume and the
     * export, which all use its clickedPosition to find the trip being acted on.
     */
    HistoryRVAdapter adapter;
    private String mParam1;
    private String mParam2;
    private ViewModal viewmodal;
    private ConstraintLayout clPremium;
    private Button btnBuy, btnWatchAd;
    /**
     * Full altitude unit name, written into the CSV header, and its short form, which picks the
     * altitude conversion; both start empty and are set by setUnits.
     */
    String altitudeDGUnit = "", altitudeDGUnitShort = "";
    String speedUnitShort = "";
    String distanceUnitShort = "";
    private RecyclerView historyRV;
    private TextView tvNotFound;

    public RoomHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores the two strings in the arguments Bundle, so they come back in onCreate
     * even after the system recreates the fragment.
     */
    public static RoomHistoryFragment newInstance(String param1, String param2) {
        RoomHistoryFragment fragment = new RoomHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty: unit changes reach this screen through the unitsSettingChanged broadcast
     * instead.
     */
    @Override
    public void updateUnitsDGAndFormats() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor instead of
        // newInstance; the two params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnViewDG = inflater.inflate(R.layout.fragment_room_history, container, false);

        historyRV = returnViewDG.findViewById(R.id.rvHistory);
        tvNotFound = returnViewDG.findViewById(R.id.tvNotFound);
        clPremium = returnViewDG.findViewById(R.id.clPremium);
        btnBuy = returnViewDG.findViewById(R.id.btnBuy);
        btnWatchAd = returnViewDG.findViewById(R.id.btnWatchAd);

        historyRV.setLayoutManager(new LinearLayoutManager(contextDG));
        historyRV.setHasFixedSize(true);

        // Units must be resolved before the adapter is built, because the adapter takes the short
        // unit strings in its constructor.
        setUnits();
        adapter = new HistoryRVAdapter(contextDG, altitudeDGUnitShort, speedUnitShort, distanceUnitShort);
        historyRV.setAdapter(adapter);

        //get view modal
        viewmodal = ViewModelProviders.of(this).get(ViewModal.class);
        // The observer is bound to this view's lifecycle, so it goes with the view and a recreated
        // view adds only its own. It receives lists while the view is started.
        viewmodal.getAllHistoryModels().observe(getViewLifecycleOwner(), new Observer<List<HistoryWithDetails>>() {
            @Override
            public void onChanged(List<HistoryWithDetails> models) {
                //submit list to adapter
                adapter.submitList(models);
                setAdsDGVisibility();
                // An empty history shows the not-found text, and setAdsDGVisibility, called just
                // above, hides the premium panel when the adapter holds no items.
                if (models.isEmpty()) {
                    tvNotFound.setVisibility(View.VISIBLE);
                } else {
                    tvNotFound.setVisibility(View.GONE);
                }
            }
        });

        adapter.setOnItemClickListener(new HistoryRVAdapter.OnItemClickListener() {
            @Override
            public void onDotsClick(HistoryWithDetails historyWithDetails, View v) {
                PopupMenu menu = new PopupMenu(contextDG, v);
                menu.getMenuInflater().inflate(R.menu.history_menu, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            // Deletion only runs after the user confirms. Because the dialog
                            // cannot be cancelled, the user must press Yes or No.
                            case R.id.actionDelete:
                                new AlertDialog.Builder(contextDG)
                                        .setMessage("Are you sure to delete this trip?")
                                        .setTitle("Delete Trip")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // After deletion, the list refreshes through the
                                                // LiveData observer. The deleted row is no longer
                                                // one onResume can re-read.
                                                viewmodal.delete(historyWithDetails.historyModal);
                                                adapter.clickedPosition = -1;
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        }).show();

                                break;
                            case R.id.actionExport:
                                // The export does not run here. Android answers this request
                                // through onRequestPermissionsResult, even when the permission was
                                // already granted, and the export code lives there.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION_FOR_HISTORY_CSV_REQUEST_CODE);
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }

            @Override
            public void onItemClick(HistoryWithDetails clickedHistoryWithDetails) {
                // The whole trip, with its detail rows, is serialized to JSON under the key
                // clickedHistoryWithDetails, so the detail screen gets it without a database
                // lookup.
                Intent intent = new Intent(getContext(), HistoryDetailActivity.class);
                intent.putExtra("clickedHistoryWithDetails", new Gson().toJson(clickedHistoryWithDetails));
                startActivity(intent);
            }

        });

        // Sets the panel's first state before any list arrives. The observer calls this again once
        // the list has been submitted.
        setAdsDGVisibility();

        // The RECEIVER_NOT_EXPORTED flag is passed from Android O on; older versions use the plain
        // two-argument registration. Either way, only the unitsSettingsChanged action is
        // delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(unitsSettingChanged, new IntentFilter("unitsSettingsChanged"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(unitsSettingChanged, new IntentFilter("unitsSettingsChanged"));
        }

        // In Html.fromHtml the "\n" counts as plain whitespace, so the <br/> is what puts the
        // smaller second line under "Watch Ad".
        btnWatchAd.setText(Html.fromHtml("Watch Ad\n<br/><small>(24 hours access)</small>"));
        btnWatchAd.setOnClickListener(v -> {
            // The handler holds one listener, so this panel takes it for the ad it starts.
            CustomAdMobDGRewardedAdHandler.customAdMobDGRewardedAdListener = this;
            CustomAdMobDGRewardedAdHandler.customAdMobDGRewardedAdHandler.showRewardedDGAd(getActivity());
        });
        btnBuy.setOnClickListener(v -> {
            // The cast requires the host context to be a MainDGDGActivity; any other host throws
            // ClassCastException here.
            MyDGUtility.showPurchaseDGDialog((MainDGDGActivity) contextDG);
        });

        return returnViewDG;
    }

    /**
     * Reads the unit preferences into the shared unit fields. The adapter, the CSV header and the
     * CSV conversions all depend on these values.
     */
    private void setUnits() {
        //set units text
        altitudeDGUnit = MyDGUtility.getDGAltitudeUnit(getContext());
        // Only meter, feet and mile are mapped. Any other name leaves altitudeDGUnitShort at its
        // previous value, which is empty on first use, and the CSV then writes altitude
        // unconverted.
        if (altitudeDGUnit.equals("meter")) {
            altitudeDGUnitShort = "m";
        } else if (altitudeDGUnit.equals("feet")) {
            altitudeDGUnitShort = "ft";
        } else if (altitudeDGUnit.equals("mile")) {
            altitudeDGUnitShort = "mi";
        }

        // The speed and distance preferences hold indexes into the short-unit string arrays, so a
        // stored index must fall inside the array, or this lookup throws.
        speedUnitShort = getResources().getStringArray(R.array.speedUnitsShort)[dataDGSavingPrefs.getIntPrefValue(getActivity(),
                "speedUnit")];
        distanceUnitShort = getResources().getStringArray(R.array.distanceUnitsShort)[dataDGSavingPrefs.getIntPrefValue(getActivity(),
                "distanceUnit")];
    }

    //broadcast receiver to notify about units settings changed
    BroadcastReceiver unitsSettingChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check comes first because a broadcast can arrive with no action set.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("unitsSettingsChanged")) {
                    //reset units text
                    setUnits();
                    // A broadcast can come in before the adapter exists; the fields are still
                    // updated, and the adapter picks them up in its constructor.
                    if (adapter != null) {
                        adapter.setUnits(altitudeDGUnitShort, speedUnitShort, distanceUnitShort);
                        // A unit change affects every row, so all rows are rebound instead of just
                        // one.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered on the activity, so the activity
        // stops delivering unit broadcasts to this fragment.
        if (unitsSettingChanged != null) {
            getActivity().unregisterReceiver(unitsSettingChanged);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a reward earned or a purchase made elsewhere
        // changes the panel without a reload.
        setAdsDGVisibility();

        //reset thumbnail path for notify changes in recyclerview (if got created)
        if (adapter != null && adapter.clickedPosition != -1) {
            // The trip at the clicked row gets its map snapshot path re-read from the database by
            // id, through a fresh ViewModal, and only that row is redrawn to show a newly created
            // thumbnail.
            HistoryModal clickedHistoryModal = adapter.getHistoryModelAt(adapter.clickedPosition);
            clickedHistoryModal.setHistoryMapSnapPath(
                    new ViewModal(AppDGController.getInstance()).getHistoryModelDetail(adapter.getHistoryModelAt(adapter.clickedPosition).getId()).getHistoryMapSnapPath()
            );
            adapter.notifyItemChanged(adapter.clickedPosition);
        }
    }

    @Override
    public void onRewardedAdLoaded() {
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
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
     * The only ad callback with work to do: it stores the watch time that setAdsDGVisibility
     * compares against the unlock window.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        //user watched the ad, so unlock the history for 24 hours
        dataDGSavingPrefs.setLongPrefValue(contextDG, AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_HISTORY, System.currentTimeMillis());
        setAdsDGVisibility();
    }

    /**
     * The panel is hidden whenever the purchase flag is set. Otherwise it is shown only when the
     * unlock window since the last watched ad has run out and the adapter holds at least one trip.
     */
    public void setAdsDGVisibility() {
        if (AppDGController.isIsInAppPurchased()) {
            // clPremium is null until onCreateView runs, so calls made before then change nothing.
            if (clPremium != null) {
                clPremium.setVisibility(View.GONE);
            }
        } else {
            if (clPremium != null) {
                long currentDGTime = System.currentTimeMillis();
                // Rearranged, the test is now >= watchTime + window. For example, with window W
                // and an ad watched at time T, the panel stays hidden until T + W and shows from
                // then on. With no ad ever watched, the stored time is whatever getLongPrefValue
                // returns by default.
                if (currentDGTime - AppDGConfig.SP_UNLOCK_TIME_AFTER_VIDEO_VIEWED >= dataDGSavingPrefs.getLongPrefValue(contextDG, AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_HISTORY)) {
                    if (adapter.getItemCount() > 0) {
                        clPremium.setVisibility(View.VISIBLE);
                    } else {
                        clPremium.setVisibility(View.GONE);
                    }
                } else {
                    clPremium.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Hand-off between createCSVDGToStorage, which opens the stream, and the export code, which
     * writes and closes it.
     */
    OutputStream csvDGOutStream;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MEMORY_PERMISSION_FOR_HISTORY_CSV_REQUEST_CODE:

                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and shows the storage toast.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Both formats use the default locale. The row format keeps only the
                        // 12-hour time of day with an AM/PM marker, because the full start and end
                        // dates already appear in the summary block.
                        SimpleDateFormat format = new SimpleDateFormat("EEEE MMMM dd yyyy hh:mm:ss aa");
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa");

                        // The trip comes from adapter.clickedPosition, not from the item passed to
                        // onDotsClick, so this field must still hold the chosen row's position
                        // when the permission result arrives.
                        HistoryWithDetails historyWithDetails = adapter.getHistoryWithDetailsAt(adapter.clickedPosition);
                        HistoryModal historyModal = historyWithDetails.historyModal;
                        List<HistoryDetailModal> historyDetailModalList = historyWithDetails.historyDetailModalList;

                        // A failure to open the file either throws into the catch below or leaves
                        // the stream null, which the next check reports.
                        createCSVDGToStorage();

                        // Each export gets a new stream from createCSVDGToStorage, and only a null
                        // stream is checked here.
                        if (csvDGOutStream == null) {
                            showDGToast("Error while creating file", Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }

                        // The writer uses the platform default charset, and each summary line
                        // below has the form label, comma, value, comma, newline.
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(csvDGOutStream);

                        //write title
                        outputStreamWriter.append("Trip Title");
                        outputStreamWriter.append(',');
                        // A title holding a comma, quote or line break is quoted, with its
                        // quotes doubled, so it stays one cell.
                        String title = historyModal.getHistoryTitle();
                        // For example, Hill "A", 5k becomes "Hill ""A"", 5k". The (?s) flag lets
                        // the dot cross line breaks, so a title with a newline still matches.
                        if (title.matches("(?s).*[,\"\r\n].*"))
                            title = "\"" + title.replace("\"", "\"\"") + "\"";
                        outputStreamWriter.append(title);
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write type
                        outputStreamWriter.append("Exercise Type");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(historyModal.getHistoryExerciseType() + "");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write start date
                        outputStreamWriter.append("Start Date Time");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(format.format(historyModal.getHistorySTimeStamp()));
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write end date
                        outputStreamWriter.append("End Date Time");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(format.format(historyModal.getHistoryETimeStamp()));
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write max altitude
                        outputStreamWriter.append("Max Altitude");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(historyModal.getHistoryMaxAltitude() + "");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write max speed
                        outputStreamWriter.append("Max Speed");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(historyModal.getHistoryMaxSpeed() + "");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write average speed
                        outputStreamWriter.append("Average Speed");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(historyModal.getHistoryAverageSpeed() + "");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write total steps
                        outputStreamWriter.append("Total Steps");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(historyModal.getHistoryTotalSteps() + "");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write total distance
                        outputStreamWriter.append("Total Distance");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(historyModal.getHistoryTotalDistance() + "");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write total calories
                        outputStreamWriter.append("Total Calories");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append(historyModal.getHistoryTotalCalories() + "");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');
                        // The second newline leaves an empty line between the summary block and
                        // the per-point table.
                        outputStreamWriter.append('\n');

                        //write columns headings
                        outputStreamWriter.append("Date Time");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Latitude");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Longitude");
                        outputStreamWriter.append(',');
                        // Unit labels go into the headers, while the values below are converted to
                        // those same units, so header and data agree.
                        outputStreamWriter.append("Altitude (" + altitudeDGUnit + ")");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Steps");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Calories");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Speed (" + speedUnitShort + ")");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append("Distance (" + distanceUnitShort + ")");
                        outputStreamWriter.append(',');
                        outputStreamWriter.append('\n');

                        //write rows
                        int cumulativeSteps = 0;
                        // One CSV row per recorded point, in list order. Like the summary lines,
                        // each row ends with a comma before its newline.
                        for (int i = 0; i < historyDetailModalList.size(); i++) {
                            HistoryDetailModal currentItem = historyDetailModalList.get(i);
                            //format time and append
                            outputStreamWriter.append(timeFormat.format(currentItem.getTimeStamp()));
                            //append coma
                            outputStreamWriter.append(',');

                            //get lat and lng
                            if (dataDGSavingPrefs.getIntPrefValue(contextDG, "gpsCoordFormat") == AppDGConfig.GPS_COORD_FORMAT_DECIMAL) {

                                //lat
                                outputStreamWriter.append(String.format(Locale.ENGLISH, "%.7f", currentItem.getCurrentLat()));
                                //append coma
                                outputStreamWriter.append(',');
                                //lng
                                outputStreamWriter.append(String.format(Locale.ENGLISH, "%.7f", currentItem.getCurrentLng()));

                            } else {
                                // This branch handles every format setting other than decimal.
                                String latDMS = "", lngDMS = "";
                                // degrees, minutes and whole seconds, e.g. 48° 52' 16'' N, 2° 20' 0'' E
                                try {
                                    // Location.convert with FORMAT_SECONDS gives
                                    // degrees:minutes:seconds. The absolute value is passed in so
                                    // the hemisphere letter carries the sign instead of a minus.
                                    String latInDms = Location.convert(Math.abs(currentItem.getCurrentLat()), Location.FORMAT_SECONDS);
                                    String lngInDms = Location.convert(Math.abs(currentItem.getCurrentLng()), Location.FORMAT_SECONDS);

                                    String[] splitLatInDms = latInDms.split(":");
                                    String[] splitLngInDms = lngInDms.split(":");

                                    // The seconds part is cut at the decimal separator of the
                                    // default locale's number format. The seconds are truncated,
                                    // not rounded: 48.8711 gives 48:52:15.96 and is written as 48°
                                    // 52' 15'' N.
                                    char decimalDGSeparator = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
                                    latDMS = splitLatInDms[0] + "° " + splitLatInDms[1] + "' " + splitLatInDms[2].substring(0, splitLatInDms[2].indexOf(decimalDGSeparator) == -1 ? splitLatInDms[2].length() : splitLatInDms[2].indexOf(decimalDGSeparator));
                                    latDMS += "'' " + (currentItem.getCurrentLat() < 0 ? "S" : "N");

                                    //write lat
                                    outputStreamWriter.append(latDMS);
                                    //append coma
                                    outputStreamWriter.append(',');

                                    lngDMS = splitLngInDms[0] + "° " + splitLngInDms[1] + "' " + splitLngInDms[2].substring(0, splitLngInDms[2].indexOf(decimalDGSeparator) == -1 ? splitLngInDms[2].length() : splitLngInDms[2].indexOf(decimalDGSeparator));
                                    lngDMS += "'' " + (currentItem.getCurrentLng() < 0 ? "W" : "E");

                                    //write lng
                                    outputStreamWriter.append(lngDMS);
                                } catch (Exception e) {
                                    // On a failure the stack trace is logged and the row goes on,
                                    // keeping whatever coordinate text was appended before it.
                                    e.printStackTrace();
                                }

                            }
                            //append coma
                            outputStreamWriter.append(',');

                            //altitude
                            double altitude = currentItem.getCurrentAltitude();
                            // Altitude is converted with meterDGToFeet or meterDGToMile for ft or
                            // mi. Any other short unit writes the stored value as it is.
                            if (altitudeDGUnitShort.equals("ft")) {
                                altitude = MyDGUtility.meterDGToFeet(altitude);
                            } else if (altitudeDGUnitShort.equals("mi")) {
                                altitude = MyDGUtility.meterDGToMile(altitude);
                            }
                            outputStreamWriter.append(altitude + "");
                            //append coma
                            outputStreamWriter.append(',');

                            //steps
                            cumulativeSteps = cumulativeSteps + currentItem.getSteps();
                            outputStreamWriter.append(cumulativeSteps + "");
                            //append coma
                            outputStreamWriter.append(',');

                            //calories
                            outputStreamWriter.append(currentItem.getCalories() + "");
                            //append coma
                            outputStreamWriter.append(',');

                            //speed
                            double speed = currentItem.getCurrentSpeed();
                            // Only km/h and mile/h are converted from the stored speed. Any other
                            // unit string writes the raw value.
                            if (speedUnitShort.equals("km/h")) {
                                speed = MyDGUtility.mPerSecondToKmPerHour(speed);
                            } else if (speedUnitShort.equals("mile/h")) {
                                speed = MyDGUtility.mPerSecondToMilesPerHour(speed);
                            }
                            outputStreamWriter.append(speed + "");
                            //append coma
                            outputStreamWriter.append(',');

                            //distance
                            double distance = currentItem.getDistance();
                            // Only km and mi are converted. Any other distance unit writes the
                            // stored value unchanged.
                            if (distanceUnitShort.equals("km")) {
                                distance = MyDGUtility.meterDGToKM(distance);
                            } else if (distanceUnitShort.equals("mi")) {
                                distance = MyDGUtility.meterDGToMile(distance);
                            }
                            outputStreamWriter.append(distance + "");
                            //append coma
                            outputStreamWriter.append(',');

                            //new line
                            outputStreamWriter.append('\n');
                        }

                        // Closing the writer pushes its buffered characters into the stream;
                        // without it, the tail of the file could be lost.
                        outputStreamWriter.close();

                        csvDGOutStream.close();
                        Snackbar snackbar = Snackbar.make(returnViewDG, "CSV exported!",
                                Snackbar.LENGTH_LONG).setAction("Open", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent target = new Intent(Intent.ACTION_VIEW);
                                try {
                                    // From Android N on, the file is shared through the
                                    // FileProvider authority package name + ".provider", with read
                                    // permission granted to the opening app. Older versions pass a
                                    // file URI.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        Uri contentURI = FileProvider.getUriForFile(contextDG, contextDG.getApplicationContext().getPackageName() + ".provider",
                                                new File(savedDGCSVPath));
                                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        target.setDataAndType(contentURI, "text/csv");
                                    } else {
                                        target.setDataAndType(Uri.fromFile(new File(savedDGCSVPath)), "text/csv");
                                    }
                                } catch (Exception e) {
                                    // If building the URI fails, the intent keeps no data, and the
                                    // resolveActivity check below decides whether anything is
                                    // launched.
                                    e.printStackTrace();
                                }
                                if (target.resolveActivity(contextDG.getPackageManager()) != null) {
                                    startActivity(target);
                                } else {
                                    showDGToast("No app found to open csv file", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                            }
                        })
                                .setActionTextColor(Color.RED);
                        snackbar.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        showDGToast("Error while exporting CSV", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } else {
                    showDGToast("Please enable storage permission", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
        }

    }

    /**
     * Path of the most recent export. The Snackbar's Open action reads it when tapped, so a later
     * export replaces what Open points to.
     */
    String savedDGCSVPath = "";

    /**
     * Opens a new CSV named History_ followed by the current time in milliseconds, so exports do
     * not overwrite each other. It sets both the stream and the display path.
     */
    private void createCSVDGToStorage() throws FileNotFoundException {
        // From Android Q on, the file is inserted through MediaStore into a subfolder of
        // Downloads. The content URI is then mapped back to a path through FilePathDG, for use by
        // the Open action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String csvFileName = "History_" + System.currentTimeMillis() + ".csv";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, csvFileName);
            values.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
            // Sets download folder as destination
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Walk Tracker/CSV");
            // Save
            Uri uri = contextDG.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            csvDGOutStream = contextDG.getContentResolver().openOutputStream(uri);

            savedDGCSVPath = FilePathDG.getDGPath(contextDG, uri);
        } else {
            // Before Q, the file is written directly under the public Downloads directory. mkdirs
            // creates the subfolders on first use and does nothing when they already exist.
            String csvFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File csvFolder = new File(csvFolderPath, "/Walk Tracker/CSV");
            csvFolder.mkdirs();
            File file = new File(csvFolder, "History_" + System.currentTimeMillis() + ".csv");
            csvDGOutStream = new FileOutputStream(file);

            savedDGCSVPath = file.getAbsolutePath();
        }
    }

}
