/*
 * Base activity behind the app's screens: it holds shared setup, permission requests, toasts,
 * keyboard hiding, spinner adapters and coordinate helpers. onCreate fills the shared fields
 * (context, resources, database helper, preferences, fragment manager) that the other methods
 * read, so those methods work only after it has run. For three screen types it also builds the
 * sound pool that startHistorySound and stopHistorySound play from. The largest path is
 * showAddDGEditLocationDialog: it fills a dialog from a location model, loads groups through
 * prepareDGSpinner, and converts between decimal and degree-minute-second input as the user
 * switches format. On confirm it validates and normalizes the input, then writes the location list
 * to TinyDGDB under the "locations" key. Static helpers format durations, calories, exercise icons
 * and hemisphere-labelled DMS strings.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import GPSDGAltitudeCorrection.GeoidDG;

import adapters.SavedLocationsAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.AppDGConfig;
import app.AppDGController;
import app.DataDGSavingPrefs;

import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.Gson;

import db.SQLiteDBFGHelper;
import db.TinyDGDB;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import model.SavedDGLocationGroupModel;
import model.SavedDGLocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentDGActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; dialogs, adapters, toasts and the network check all build
     * on it, so none of them works before onCreate runs.
     */
    public Context context;
    Gson gsonDG;
    public Bundle extras;
    public Resources resourcesDG;
    public SQLiteDBFGHelper sqLiteDBFGHelper;
    public DataDGSavingPrefs dataDGSavingPrefs;
    /**
     * Filled by prepareDGSpinner and read again by the save button to turn the chosen spinner
     * position into a group ID, so both must see the same load of groups.
     */
    ArrayList<SavedDGLocationGroupModel> savedDGLocationGroupModelArrayList;
    String[] groupNamesDGArray;
    ArrayAdapter<String> groupsDGArrayAdapter;
    /**
     * Points at the group spinner of the most recently opened location dialog; prepareDGSpinner
     * and the save handler both use it.
     */
    Spinner spDGGroups;
    FragmentManager fragmentDGManager;
    /**
     * Pads a whole number to at least two digits, so 5 becomes "05"; static, so every screen
     * shares one instance.
     */
    public static NumberFormat twoDigitDGNF = new DecimalFormat("00");
    public static SimpleDateFormat sdfDateS = new SimpleDateFormat("ss");
    LinearLayoutManager linearDGLayoutManager;
    Toast toast;
    ArrayAdapter<String> nSArrayDGAdapter;
    ArrayAdapter<String> eWestArrayDGAdapter;
    public boolean IS_REQUEST_IN_PROCESS = false;
    /**
     * Sample IDs returned by SoundPool.load in onCreate; they are valid only for the pool that
     * loaded them.
     */
    int startHistorySoundID, stopHistorySoundID;
    /**
     * Created only for the three screen types checked in onCreate and left null elsewhere;
     * onDestroy releases it.
     */
    SoundPool soundPool;

    /**
     * Asks for coarse and fine location together; the answer comes back in the activity's
     * permission result callback with REQUEST_TYPE as the request code, so callers should pick a
     * code they can tell apart there.
     */
    public void requestLocationDGPermission(int REQUEST_TYPE){
        ActivityCompat.requestPermissions(ParentDGActivity.this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_TYPE);
    }

    /**
     * Same as the location request plus ACTIVITY_RECOGNITION, all under one request code.
     */
    public void requestLocationAndStepsDGPermission(int REQUEST_TYPE){
        ActivityCompat.requestPermissions(ParentDGActivity.this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACTIVITY_RECOGNITION }, REQUEST_TYPE);
    }

    public void requestMemoryDGPermission(int REQUEST_TYPE){
        ActivityCompat.requestPermissions(ParentDGActivity.this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TYPE);
    }

    /**
     * Camera and storage are requested together, so the result callback gets both grants under one
     * code.
     */
    public void requestMemoryDGAndCameraPermission(int REQUEST_TYPE) {
        ActivityCompat.requestPermissions(ParentDGActivity.this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TYPE);
    }

    /**
     * Fills the shared fields in an order the rest depends on: context is set before anything
     * reads it, and resourcesDG, sqLiteDBFGHelper and dataDGSavingPrefs exist before any dialog or
     * spinner code can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Google Maps SDK with the application context before any subclass builds
        // map objects.
        MapsInitializer.initialize(getApplicationContext());
        context = this;
        gsonDG = new Gson();
        GeoidDG.init(this);
        extras = getIntent().getExtras();
        sqLiteDBFGHelper = new SQLiteDBFGHelper(this);
        resourcesDG = getResources();
        dataDGSavingPrefs = new DataDGSavingPrefs();
        fragmentDGManager = getSupportFragmentManager();

        // The instanceof checks work because context is this activity; only these three screens
        // get a sound pool, so the sound methods below must be called only from them.
        if (context instanceof MainDGDGActivity || context instanceof AltitudeDGHistoryDGActivity
         || context instanceof AltitudeDGHistoryListingDGActivity) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // At most three streams play at the same time.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(audioAttributes)
                    .build();

            // SoundPool loads asynchronously, so a play call made straight after onCreate can find
            // the sample not yet ready and stay silent.
            startHistorySoundID = soundPool.load(this, R.raw.snd_start_history, 1);
            stopHistorySoundID = soundPool.load(this, R.raw.snd_stop_history, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each screen builds its own pool in onCreate, so it frees it here.
        if (soundPool != null)
            soundPool.release();
    }

    /**
     * Plays the start sample once at 30% volume on both channels, with priority 0, no loop and
     * normal speed.
     */
    public void startHistorySound() {
        soundPool.play(startHistorySoundID, 0.3f, 0.3f, 0, 0, 1);
    }

    /**
     * Same settings as startHistorySound, using the stop sample.
     */
    public void stopHistorySound() {
        soundPool.play(stopHistorySoundID, 0.3f, 0.3f, 0, 0, 1);
    }

    /**
     * Shows the add/edit location dialog. For an edit, locationDGModel must be non-null and
     * is updated in place. For a new location, a non-null model prefills the address and
     * coordinates and receives the entered values; a null one is replaced by an empty model. The
     * list and adapter are needed only for edits.
     */
    public void showAddDGEditLocationDialog(final boolean IS_NEW_LOCATION
            , final SavedDGLocationModel locationDGModel
            , SQLiteDBFGHelper sqLiteDBFGHelper, final int CLICKED_POSITION
            , final SavedLocationsAdapter savedDGLocationsAdapter
            , final ArrayList<SavedDGLocationModel> savedDGLocationModelArrayList) {
        // The helper passed in replaces the field, so prepareDGSpinner and the save handler below
        // read groups through the caller's helper.
        this.sqLiteDBFGHelper = sqLiteDBFGHelper;
        // For a new location without a model an empty one is made here; every later step writes
        // into this single object.
        final SavedDGLocationModel savedDGLocationModel = locationDGModel != null ? locationDGModel : new SavedDGLocationModel();

        final Dialog dialogDG = new Dialog(context , R.style.Theme_Dialog);
        dialogDG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDG.setContentView(R.layout.dialog_add_dg_edit_location);
        // Not cancelable, so back presses and outside touches do nothing; only the two buttons
        // close the dialog.
        dialogDG.setCancelable(false);

        Button btnYes = (Button) dialogDG.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialogDG.findViewById(R.id.btnNo);
        final EditText etTitle = (EditText) dialogDG.findViewById(R.id.etTitle);
        final EditText etAddress = (EditText) dialogDG.findViewById(R.id.etAddress);
        final RadioGroup rgCoordinatesType = (RadioGroup) dialogDG.findViewById(R.id.rgCoordinatesTYpe);
        final EditText etLatitude = (EditText) dialogDG.findViewById(R.id.etLatitude);
        final EditText etLongitude = (EditText) dialogDG.findViewById(R.id.etLongitude);
        final EditText etDGLatDegrees = (EditText) dialogDG.findViewById(R.id.etLatDegrees);
        final EditText etDGLatMinutes = (EditText) dialogDG.findViewById(R.id.etLatMinutes);
        final EditText etDGLatSeconds = (EditText) dialogDG.findViewById(R.id.etLatSeconds);
        final EditText etDGLngDegrees = (EditText) dialogDG.findViewById(R.id.etLngDegrees);
        final EditText etDGLngMinutes = (EditText) dialogDG.findViewById(R.id.etLngMinutes);
        final EditText etDGLngSeconds = (EditText) dialogDG.findViewById(R.id.etLngSeconds);
        final Spinner spNorthSouth = (Spinner) dialogDG.findViewById(R.id.spNorthSouth);
        final Spinner spEastWest = (Spinner) dialogDG.findViewById(R.id.spEastWest);
        final LinearLayout llLatLng = (LinearLayout) dialogDG.findViewById(R.id.llLatLng);
        final LinearLayout llDegrees = (LinearLayout) dialogDG.findViewById(R.id.llDegrees);
        final EditText etAltitude = (EditText) dialogDG.findViewById(R.id.etAltitude);
        final CheckBox cbFavourite = (CheckBox) dialogDG.findViewById(R.id.cbFavourite);
         // Assigned to the field before prepareDGSpinner runs, because that method sets its
         // adapter on spDGGroups.
         spDGGroups = (Spinner) dialogDG.findViewById(R.id.spGroups);

        // Edit mode fills every field from the model and preselects its group; new mode copies
        // only the address, coordinates and altitude from a given model and leaves the title and
        // favourite empty.
        if (!IS_NEW_LOCATION) {
            etTitle.setText(savedDGLocationModel.name);
            etAddress.setText(savedDGLocationModel.address);
            etLatitude.setText(savedDGLocationModel.latitude);
            etLongitude.setText(savedDGLocationModel.longitude);
            etAltitude.setText(savedDGLocationModel.altitude);
            cbFavourite.setChecked(savedDGLocationModel.isFavourite);
            ((TextView) dialogDG.findViewById(R.id.tvTitle)).setText("Edit Location");
            prepareDGSpinner(savedDGLocationModel.getGroupID());
        } else {
            if (locationDGModel != null) {
                etAddress.setText(savedDGLocationModel.address);
                etLatitude.setText(savedDGLocationModel.latitude);
                etLongitude.setText(savedDGLocationModel.longitude);
                etAltitude.setText(savedDGLocationModel.altitude);
            }

            // Unless some group has ID -1, nothing is preselected and the spinner stays at
            // position 0, the no-group entry.
            prepareDGSpinner(-1);
        }

        nSArrayDGAdapter = getDGMultiLineSpinnerArrayAdapter(resourcesDG.getStringArray(R.array.latitudeDirections));

        eWestArrayDGAdapter = getDGMultiLineSpinnerArrayAdapter(resourcesDG.getStringArray(R.array.longitudeDirections));

        eWestArrayDGAdapter.setDropDownViewResource(R.layout.lv_custom_spinner_dg_drop_down);
        nSArrayDGAdapter.setDropDownViewResource(R.layout.lv_custom_spinner_dg_drop_down);

        spDGGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Switching format carries the values across. Choosing decimal converts the DMS fields
        // into latitude and longitude, and choosing DMS splits the decimal fields back into
        // degrees, minutes and seconds; then the matching layout is shown and the focus order is
        // adjusted.
        rgCoordinatesType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbLatLng) {

                    try {
                        String sLongSeconds = etDGLngSeconds.getText().toString().trim();
                        String sLongMinutes = etDGLngMinutes.getText().toString().trim();
                        String sLongDegrees = etDGLngDegrees.getText().toString().trim();

                        String sLatMinutes = etDGLatMinutes.getText().toString().trim();
                        String sLatDegrees = etDGLatDegrees.getText().toString().trim();
                        String sLatSeconds = etDGLatSeconds.getText().toString().trim();

                        // An axis converts only when all three of its fields are filled; a partly
                        // filled axis leaves its decimal field as it was. A parse error jumps to
                        // the catch and skips any axis not yet converted.
                        if (!sLatMinutes.isEmpty() && !sLatDegrees.isEmpty() && !sLatSeconds.isEmpty()) {
                            double dSLatSeconds = Double.parseDouble(sLatSeconds);
                            double dSLatMinutes = Double.parseDouble(sLatMinutes);
                            dSLatMinutes = dSLatMinutes * 60;
                            double dSLatDegrees = Double.parseDouble(sLatDegrees);

                            dSLatMinutes += dSLatSeconds;
                            // For 12° 30' 36'': 30 × 60 = 1800, plus 36 gives 1836 seconds, and
                            // 1836 / 3600 = 0.51, so the result is 12.51; with position 1 of the
                            // hemisphere spinner selected it becomes -12.51.
                            dSLatDegrees += (dSLatMinutes / 3600);

                            // Position 1 of each hemisphere spinner is treated as the negative
                            // side, the same rule the save handler uses.
                            if (spNorthSouth.getSelectedItemPosition() == 1) {
                                dSLatDegrees *= -1;
                            }

                            // String.valueOf keeps full double precision here; rounding to seven
                            // decimals happens only on save.
                            etLatitude.setText(String.valueOf(dSLatDegrees));
                        }

                        if (!sLongSeconds.isEmpty() && !sLongMinutes.isEmpty() && !sLongDegrees.isEmpty()) {
                            double dLongSeconds = Double.parseDouble(sLongSeconds);
                            double dLongMinutes = Double.parseDouble(sLongMinutes);
                            dLongMinutes = dLongMinutes * 60;
                            double dLongDegrees = Double.parseDouble(sLongDegrees);

                            dLongMinutes += dLongSeconds;
                            dLongDegrees += (dLongMinutes / 3600);

                            if (spEastWest.getSelectedItemPosition() == 1) {
                                dLongDegrees *= -1;
                            }

                            etLongitude.setText(String.valueOf(dLongDegrees));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The layout switch runs even after a failed conversion, so the decimal fields
                    // then show whatever they held before.
                    llLatLng.setVisibility(View.VISIBLE);
                    llDegrees.setVisibility(View.GONE);
                    // Moves the keyboard's Next action from the address to the first field of the
                    // layout now visible.
                    etAddress.setNextFocusDownId(R.id.etLatitude);
                } else {
                    // Reverse direction: an empty field is skipped, and unparsable text is caught
                    // per axis, leaving that axis's DMS fields unchanged.
                    String sCoordinatesTypeLatitude = etLatitude.getText().toString();
                    String sCoordinatesTypeLongitude = etLongitude.getText().toString();

                    if (!sCoordinatesTypeLatitude.isEmpty()) {
                        try {
                            double dCoordinatesTypeLat = Double.parseDouble(sCoordinatesTypeLatitude);

                            // Location.convert with FORMAT_SECONDS gives
                            // "degrees:minutes:seconds"; abs keeps the minus sign out of the
                            // degree field because the hemisphere spinner carries it. For 12.5 the
                            // parts are 12, 30 and 0.
                            String[] aLatitude = Location.convert(Math.abs(dCoordinatesTypeLat), Location.FORMAT_SECONDS).split(":");
                            // Location.convert formats the seconds in the default locale, so the
                            // cut below uses that locale's decimal separator; fractional seconds
                            // are dropped and only whole seconds reach the field.
                            char cLatDecimal = DecimalFormatSymbols.getInstance().getDecimalSeparator();

                            // Reset to the positive side first, so a positive value clears an
                            // earlier negative choice.
                            spNorthSouth.setSelection(0);

                            if (dCoordinatesTypeLat < 0) {
                                spNorthSouth.setSelection(1);
                            }

                            etDGLatDegrees.setText(aLatitude[0]);
                            etDGLatMinutes.setText(aLatitude[1]);
                            etDGLatSeconds.setText(aLatitude[2].substring(0,
                                    aLatitude[2].indexOf(cLatDecimal) == -1 ? aLatitude[2].length() : aLatitude[2].indexOf(cLatDecimal)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!sCoordinatesTypeLongitude.isEmpty()) {
                        try {
                            double dCoordinatesTypeLong = Double.parseDouble(sCoordinatesTypeLongitude);

                            String[] aLongitude = Location.convert(Math.abs(dCoordinatesTypeLong), Location.FORMAT_SECONDS).split(":");
                            char cLongDecimal = DecimalFormatSymbols.getInstance().getDecimalSeparator();

                            spEastWest.setSelection(0);

                            if (dCoordinatesTypeLong < 0) {
                                spEastWest.setSelection(1);
                            }

                            etDGLngDegrees.setText(aLongitude[0]);
                            etDGLngMinutes.setText(aLongitude[1]);
                            etDGLngSeconds.setText(aLongitude[2].substring(0,
                                    aLongitude[2].indexOf(cLongDecimal) == -1 ? aLongitude[2].length() : aLongitude[2].indexOf(cLongDecimal)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Shows the DMS layout and points Next from the address to the latitude
                    // degrees.
                    llLatLng.setVisibility(View.GONE);
                    llDegrees.setVisibility(View.VISIBLE);
                    etAddress.setNextFocusDownId(R.id.etLatDegrees);
                }
            }
        });

        // Runs after the listener is attached, so a saved preference of 1 both shows the DMS
        // layout and converts any prefilled decimal coordinates into it; any other value leaves
        // the radio group as the layout sets it.
        if (dataDGSavingPrefs.getIntPrefValue(context, "gpsCoordFormat") == 1)
            rgCoordinatesType.check(R.id.rbDegrees);

        // Checks the fields in screen order and stops at the first problem with a toast, leaving
        // the dialog open; only a full pass writes to storage.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDGKeyboard(ParentDGActivity.this, true, dialogDG);
                String sTitle = etTitle.getText().toString().trim();
                if (sTitle.isEmpty()) {
                    showDGToast("Please enter title", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                String sAddress = etAddress.getText().toString().trim();
                if (sAddress.isEmpty()) {
                    showDGToast("Please enter address", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                String sLongitude = "";
                String sLatitude = "";
                double dLatitude, dLongitude;

                // Decimal mode: both fields must parse and lie within -90..90 and -180..180,
                // bounds included.
                if (rgCoordinatesType.getCheckedRadioButtonId() == R.id.rbLatLng) {
                    sLatitude = etLatitude.getText().toString().trim();
                    if (sLatitude.isEmpty()) {
                        showDGToast("Please enter latitude", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    sLongitude = etLongitude.getText().toString().trim();
                    if (sLongitude.isEmpty()) {
                        showDGToast("Please enter longitude", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    // The fields take a sign and a decimal point, so "-" or "." alone gets here.
                    try {
                        dLatitude = Double.parseDouble(sLatitude);
                    } catch (NumberFormatException e) {
                        showDGToast("Please enter valid latitude", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    try {
                        dLongitude = Double.parseDouble(sLongitude);
                    } catch (NumberFormatException e) {
                        showDGToast("Please enter valid longitude", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    if (dLatitude < -90 || dLatitude > 90) {
                        showDGToast("Please enter valid latitude", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    if (dLongitude < -180 || dLongitude > 180) {
                        showDGToast("Please enter valid longitude", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                } else {
                    // DMS mode uses sLatitude and sLongitude only for the empty checks; both are
                    // overwritten with the formatted result further down.
                    sLatitude = etDGLatDegrees.getText().toString().trim();
                    if (sLatitude.isEmpty()) {
                        showDGToast("Please enter latitude degrees", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    sLatitude = etDGLatMinutes.getText().toString().trim();
                    if (sLatitude.isEmpty()) {
                        showDGToast("Please enter latitude minutes", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    sLatitude = etDGLatSeconds.getText().toString().trim();
                    if (sLatitude.isEmpty()) {
                        showDGToast("Please enter latitude seconds", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    sLongitude = etDGLngDegrees.getText().toString().trim();
                    if (sLongitude.isEmpty()) {
                        showDGToast("Please enter longitude degrees", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    sLongitude = etDGLngMinutes.getText().toString().trim();
                    if (sLongitude.isEmpty()) {
                        showDGToast("Please enter longitude minutes", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    sLongitude = etDGLngSeconds.getText().toString().trim();
                    if (sLongitude.isEmpty()) {
                        showDGToast("Please enter longitude seconds", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    dLatitude = Double.parseDouble(etDGLatDegrees.getText().toString().trim());
                    double dLatMinutes = Double.parseDouble(etDGLatMinutes.getText().toString().trim());
                    double dLatSeconds = Double.parseDouble(etDGLatSeconds.getText().toString().trim());
                    dLongitude = Double.parseDouble(etDGLngDegrees.getText().toString().trim());
                    double dLngMinutes = Double.parseDouble(etDGLngMinutes.getText().toString().trim());
                    double dLngSeconds = Double.parseDouble(etDGLngSeconds.getText().toString().trim());


                    // Degrees above 90 or 180 and minutes or seconds of 60 or more are rejected;
                    // the sign comes only from the hemisphere spinners, applied after conversion.
                    if (dLatitude > 90) {
                        showDGToast("Please enter valid latitude degrees", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (dLatMinutes >= 60) {
                        showDGToast("Please enter valid latitude minutes", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (dLatSeconds >= 60) {
                        showDGToast("Please enter valid latitude seconds", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (dLongitude > 180) {
                        showDGToast("Please enter valid longitude degrees", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (dLngMinutes >= 60) {
                        showDGToast("Please enter valid longitude minutes", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (dLngSeconds >= 60) {
                        showDGToast("Please enter valid longitude seconds", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    //Converting DMS to Degrees
                    dLatMinutes = dLatMinutes * 60;
                    // For 45° 15' 30'': (900 + 30) / 3600 ≈ 0.2583, giving about 45.2583 before
                    // the hemisphere sign is applied.
                    dLatitude += (dLatMinutes + dLatSeconds) / 3600;
                    dLngMinutes = dLngMinutes * 60;
                    dLongitude += (dLngMinutes + dLngSeconds) / 3600;

                    //For South unit
                    if (spNorthSouth.getSelectedItemPosition() == 1)
                        dLatitude *= -1;

                    //For West unit
                    if (spEastWest.getSelectedItemPosition() == 1)
                        dLongitude *= -1;
                }


                // Altitude is required in both modes and is checked before anything is written.
                String altitude = etAltitude.getText().toString().trim();
                if (altitude.isEmpty()) {
                    showDGToast("Please enter altitude",  Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                // Spinner position 0 is the no-group entry and maps to ID 0; position p maps to
                // entry p - 1 of the list loaded by prepareDGSpinner, so position 2 gives the
                // second group's ID.
                long nSelectedGroupID = 0;
                if(spDGGroups.getSelectedItemPosition() > 0){
                    nSelectedGroupID = savedDGLocationGroupModelArrayList.get(spDGGroups.getSelectedItemPosition()-1).getGroupID();}
                try {
                    // Locale.ENGLISH forces a dot as the decimal separator, so the stored text
                    // parses with Double.parseDouble in any locale; "12.5" becomes "12.50".
                    altitude = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(altitude));
                } catch (NumberFormatException e) {
                    showDGToast("Please enter valid altitude", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }
                String imagePath = "";
                // Coordinates are stored with seven decimals, so -12.51 becomes "-12.5100000".
                sLatitude = "" + String.format(Locale.ENGLISH, "%.7f", dLatitude);
                sLongitude = "" + String.format(Locale.ENGLISH, "%.7f", dLongitude);

                // Both date patterns use the default locale; a new location stores both forms of
                // the same instant, while an edit keeps the model's earlier dates.
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdfDate12H = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                Date now = new Date();

                TinyDGDB dbTinyDG = new TinyDGDB(context);

                // This Location only carries the final coordinates into getLatDGLngSexagesimal,
                // which builds the labelled DMS strings stored with the model.
                Location location = new Location("");
                location.setLatitude(dLatitude);
                location.setLongitude(dLongitude);

                String[] locationDMS = getLatDGLngSexagesimal(location);
                String sLatSex = locationDMS[0];
                String sLongSex = locationDMS[1];

                if(IS_NEW_LOCATION){
                    // From the picture screen, the current picture layout is rendered to a bitmap
                    // and saved; if saving throws IOException, the trace is printed and imagePath
                    // stays empty.
                    if(context instanceof TakePictureDGActivity) {
                        TakePictureDGActivity takePictureDGActivity = (TakePictureDGActivity) context;
                        try {
                            Bitmap bitmap = TakePictureDGActivity.loadDGBitmapFromView(takePictureDGActivity.picConstraintDGLayout);
                            imagePath = takePictureDGActivity.saveImageDGToStorage(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        savedDGLocationModel.imagePath = imagePath;

                    }else {
                        savedDGLocationModel.imagePath = "";
                    }
                    savedDGLocationModel.name = sTitle;
                    savedDGLocationModel.address = sAddress;
                    savedDGLocationModel.altitude = altitude;
                    savedDGLocationModel.groupID = nSelectedGroupID;
                    savedDGLocationModel.setSavedDGLocationGroupModel(sqLiteDBFGHelper.getDGGroupByID(nSelectedGroupID));
                    savedDGLocationModel.isFavourite = cbFavourite.isChecked();
                    savedDGLocationModel.latitude = sLatitude;
                    savedDGLocationModel.longitude = sLongitude;
                    savedDGLocationModel.latitudeSexagesimal = sLatSex;
                    savedDGLocationModel.longitudeSexagesimal = sLongSex;
                    savedDGLocationModel.date = sdfDate.format(now);
                    savedDGLocationModel.date12H = sdfDate12H.format(now);

                    // A new location is appended to the whole list stored under "locations"; a
                    // missing list starts a new one, and the full list is written back.
                    ArrayList storedDGLocationModels = dbTinyDG.getListDGObject("locations", SavedDGLocationModel.class);

                    if (storedDGLocationModels == null)
                        storedDGLocationModels = new ArrayList<>();

                    storedDGLocationModels.add(savedDGLocationModel);

                    dbTinyDG.putListDGObject("locations", storedDGLocationModels);

                    Toast.makeText(context, "Location Saved", Toast.LENGTH_SHORT).show();

                    // The image path is added to the history service's list only when an image was
                    // saved and that list exists.
                    if(!savedDGLocationModel.imagePath.isEmpty() && AltitudeDGHistoryService.savedImagesPath != null) {
                        AltitudeDGHistoryService.savedImagesPath.add(savedDGLocationModel.imagePath);
                    }

                    dialogDG.dismiss();

                    // After a save from the picture screen, AppDGController.goToSaved is set and
                    // the picture screen closes.
                    if(context instanceof TakePictureDGActivity){
                        AppDGController.goToSaved = true;
                        finish(); }
                }
                else{
                    // Edit mode changes the model in place; its date and image path are left as
                    // they were.
                    savedDGLocationModel.name = sTitle;
                    savedDGLocationModel.address = sAddress;
                    savedDGLocationModel.altitude = altitude;
                    savedDGLocationModel.groupID = nSelectedGroupID;
                    savedDGLocationModel.setSavedDGLocationGroupModel(sqLiteDBFGHelper.getDGGroupByID(nSelectedGroupID));
                    savedDGLocationModel.isFavourite = cbFavourite.isChecked();
                    savedDGLocationModel.latitude = sLatitude;
                    savedDGLocationModel.longitude = sLongitude;
                    savedDGLocationModel.latitudeSexagesimal = sLatSex;
                    savedDGLocationModel.longitudeSexagesimal = sLongSex;

                    // The stored list is replaced with a copy of the caller's list instead of
                    // being patched by position. Without both the list and the adapter nothing is
                    // written and an error toast shows.
                    if(savedDGLocationsAdapter != null && savedDGLocationModelArrayList != null) {
                        dbTinyDG.putListDGObject("locations", new ArrayList<>(savedDGLocationModelArrayList));
                        Toast.makeText(context, "Location Updated", Toast.LENGTH_SHORT).show();
                        // Only the row at CLICKED_POSITION is redrawn.
                        savedDGLocationsAdapter.notifyItemChanged(CLICKED_POSITION);
                    }
                    else
                        Toast.makeText(context, "Error while updating location entry", Toast.LENGTH_SHORT).show();

                    dialogDG.dismiss();
                }


                // On the main screen, when no adapter was passed, the saved-locations fragment
                // opens after either branch has finished.
                if (context instanceof MainDGDGActivity)
                    if (savedDGLocationsAdapter == null)
                        ((MainDGDGActivity) context).goToSavedFragment();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDG.dismiss();
            }
        });

        dialogDG.show();
    }

    /**
     * Rebuilds the group spinner from the database: entry 0 is the no-group label and entry i + 1
     * is group i, so the array is one longer than the group list.
     */
    public void prepareDGSpinner(long CURRENT_GROUP_ID){
        savedDGLocationGroupModelArrayList = sqLiteDBFGHelper.getDGAllGroups();
        groupNamesDGArray = new String[savedDGLocationGroupModelArrayList.size()+1];
        groupNamesDGArray[0] = getString(R.string.no_group);
        // Stays -1 when no group matches. For a match at list index i, the spinner selects i + 1
        // to step past the no-group entry: with group IDs 4 and 7 and CURRENT_GROUP_ID 7, i = 1
        // and position 2 is selected.
        int nSelectedGroupPosition = -1;
        for(int i=0; i < savedDGLocationGroupModelArrayList.size(); i++){
            groupNamesDGArray[i+1] = savedDGLocationGroupModelArrayList.get(i).getGroupName();

            // If two groups share the ID, the later one wins because the loop keeps overwriting
            // the position.
            if(savedDGLocationGroupModelArrayList.get(i).getGroupID() == CURRENT_GROUP_ID)
                nSelectedGroupPosition = i;
        }

        groupsDGArrayAdapter = getDGMultiLineSpinnerArrayAdapter(groupNamesDGArray);
        groupsDGArrayAdapter.setDropDownViewResource(R.layout.lv_custom_spinner_dg_drop_down);
        spDGGroups.setAdapter(groupsDGArrayAdapter);

        if(nSelectedGroupPosition != -1){
            spDGGroups.setSelection(nSelectedGroupPosition+1);
        }
    }

    /**
     * Formats a millisecond duration as hours and leftover minutes, dropping seconds. For
     * 5,400,000 ms that is 1 hour and 90 - 60 = 30 minutes, giving "01:30"; hours past 99 take
     * more digits.
     */
    public static String formatTimeUnit(long i) throws ParseException {
        return String.format("%02d:%02d"
                , TimeUnit.MILLISECONDS.toHours(i)
                , TimeUnit.MILLISECONDS.toMinutes(i) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(i))
        );
    }

    /**
     * Scales the distance by a per-type factor, with Walking, Running and any unlisted type
     * sharing the default divisor; for 10 km walking the result is 10 / 16.0934 ≈ 0.62. A null
     * type throws NullPointerException at the switch.
     */
    public static double getCaloriesByExerciseType(String EXERCISE_TYPE, double dDistanceInKMs) {
        switch (EXERCISE_TYPE) {
            case "Hiking":
                return dDistanceInKMs * 0.18641182099494202d;
            case "Cycling":
                return dDistanceInKMs * 0.03106863683249034d;
            case "Walking":
            case "Running":
            default:
                return dDistanceInKMs / 16.0934;
        }
    }
    /**
     * Walking and any unlisted type get the walk icon; a null type throws NullPointerException at
     * the switch.
     */
    public static int getExerciseLogoByType(String EXERCISE_TYPE) {
        switch (EXERCISE_TYPE) {
            case "Running":
                return R.drawable.running;
            case "Hiking":
                return R.drawable.hiking;
            case "Cycling":
                return R.drawable.cycling;
            case "Walking":
            default:
                return R.drawable.walk;
        }
    }


    /**
     * Builds hemisphere-labelled DMS strings. The absolute value goes through Location.convert,
     * the seconds are cut at the default locale's decimal separator, and the sign picks the
     * letter, with zero counting as N or E. Latitude -33.5 gives "33° 30' 0'' S".
     */
    public static String[] getLatDGLngSexagesimal(Location dLatLngLocation) {
        String[] aDMSLat = Location.convert(Math.abs(dLatLngLocation.getLatitude()), Location.FORMAT_SECONDS).split(":");
        String[] aDMSLong = Location.convert(Math.abs(dLatLngLocation.getLongitude()), Location.FORMAT_SECONDS).split(":");
        // One separator serves both axes because both strings come from the same convert format.
        char cLatDecimal = DecimalFormatSymbols.getInstance().getDecimalSeparator();

        String sNorthSouth = dLatLngLocation.getLatitude() < 0 ? "S" : "N";
        String sEastWest = dLatLngLocation.getLongitude() < 0 ? "W" : "E";

        String sLatSex = aDMSLat[0] + "° " + aDMSLat[1] + "' "
                + aDMSLat[2].substring(0, aDMSLat[2].indexOf(cLatDecimal) == -1 ? aDMSLat[2].length() : aDMSLat[2].indexOf(cLatDecimal)) + "'' " + sNorthSouth;

        String sLongSex = aDMSLong[0] + "° " + aDMSLong[1] + "' "
                + aDMSLong[2].substring(0, aDMSLong[2].indexOf(cLatDecimal) == -1 ? aDMSLong[2].length() : aDMSLong[2].indexOf(cLatDecimal)) + "'' " + sEastWest;

        return new String[]{sLatSex, sLongSex};
    }

    /**
     * Linear search that returns the first index holding i, or -1: {3, 8, 8} with 8 gives 1, and
     * an empty array gives -1.
     */
    int foundDGIndex(int[] aInt, int i) {
        for (int nCounter = 0; nCounter < aInt.length; nCounter++) {
            if (aInt[nCounter] == i) {
                return nCounter;
            }
        }
        return -1;
    }

    /**
     * Rereads the default display's size on every resume, so the shared AppDGConfig width and
     * height follow rotation or window changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AppDGConfig.DEVICE_HEIGHT = size.y;
        AppDGConfig.DEVICE_WIDTH = size.x;
    }

    /**
     * Reads through resourcesDG, so it works only after onCreate has set that field.
     */
    public int getColorWithId(int nId){
        return resourcesDG.getColor(nId);
    }

    public String getStringWithId(int nId){
        return resourcesDG.getString(nId);
    }

    /**
     * The three overloads do nothing here; a response passed to one is dropped unless the subclass
     * overrides the overload for that response type.
     */
    public void handleServerResponse(int REQUEST_TYPE, JSONObject jsonObject){}

    public void handleServerResponse(int REQUEST_TYPE, JSONArray jsonArray){}

    public void handleServerResponse(int REQUEST_TYPE, String sResponse){}

    /**
     * The action bar's home button closes the screen; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the info is null and the result is false.
     */
    public boolean isDGNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoDGInternetToast() {
        showDGToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public void showSomeDGThingWrongToast() {
        showDGToast(getStringWithId(R.string.something_wrong), Toast.LENGTH_LONG, Gravity.CENTER);
    }

    /**
     * Keeps one toast per activity: the previous toast is cancelled before the new one shows, so
     * quick successive messages replace each other instead of queueing. The offsets are zero, so
     * only the gravity positions it.
     */
    public void showDGToast(String sText, int nDuration, int nGravity) {
        if(toast != null)
            toast.cancel();
        toast = Toast.makeText(context, sText, nDuration);
        toast.setGravity(nGravity,0,0);
        toast.show();
    }

    /**
     * Hides the keyboard for the focused window; isFromDialog chooses the dialog's focus over the
     * activity's, so dialogDG must be non-null in that case.
     */
    public static void hideDGKeyboard(Activity activity, boolean isFromDialog, Dialog dialogDG) {
        // Check if no view has focus:
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(isFromDialog){
            View view = dialogDG.getCurrentFocus();
            // With an attached EditText focused, the keyboard is closed directly; otherwise the
            // window is set to keep the keyboard hidden.
            if (view != null && view.getWindowToken() != null && EditText.class.isAssignableFrom(view.getClass())){
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }else
                dialogDG.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            View view = activity.getCurrentFocus();
            if (view != null && view.getWindowToken() != null && EditText.class.isAssignableFrom(view.getClass())) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    /**
     * Shows the selected item with the lv_custom_spinner_dg_selected layout; callers set
     * lv_custom_spinner_dg_drop_down as the drop-down row, and that row needs a TextView with id
     * tvTitle.
     */
    public ArrayAdapter<String> getDGMultiLineSpinnerArrayAdapter(String[] dataArray) {
        return new ArrayAdapter<String>(context, R.layout.lv_custom_spinner_dg_selected, dataArray) {
            // After the default row is built, the switch away from single-line is posted to run
            // later, so long names wrap in the open list; recycled rows get the same change again.
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                // Inflate the view
                final View v = super.getDropDownView(position, convertView, parent);
                // Get the TextView
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView textView = (TextView) v.findViewById(R.id.tvTitle);
                        // Set the text to be multiline
                        textView.setSingleLine(false);
                    }
                });
                return v;
            }
        };
    }
}
