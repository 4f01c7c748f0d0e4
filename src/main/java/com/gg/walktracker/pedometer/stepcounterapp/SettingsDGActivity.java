/*
 * Settings screen that loads each stored preference into its row label when created, then lets the
 * user change it. The on/off toggles live in the "main" SharedPreferences file and are written the
 * moment a switch flips. Unit, format and label choices go through dataDGSavingPrefs as integers
 * that serve as positions in resource string arrays, so one number both picks the label text and
 * preselects the dialog item. One click handler, unitListener, switches on the tapped row's id to
 * open the matching dialog, and only its OK or Save button writes the new value and refreshes the
 * label; altitude, speed and distance changes also send an "unitsSettingsChanged" broadcast.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.AppDGConfig;
import app.AppDGController;

import com.thebluealliance.spectrum.SpectrumDialog;

/**
 * context and dataDGSavingPrefs are used throughout but not declared in this class, so they come
 * from ParentDGActivity; every dialog builder and preference read here depends on them being ready
 * by the time onCreate runs.
 */
public class SettingsDGActivity extends ParentDGActivity {
    /**
     * Row labels that each show the current choice; onCreate fills them from storage and the OK
     * handlers in unitListener rewrite them after a change.
     */
    private TextView tvAltitudeDGUnit, tvPressureDGUnit, tvSpeedUnit, tvDistanceUnit, tvTempDG, tvWindDGUnit, tvVisibilityDGUnit,
            tvGPSDGCoordFormat, tvTimeDGFormat, tvLabelDGSize, tvDGLabelColor;
    /**
     * Label color palette, loaded once in onCreate; the color dialog both shows these values and
     * maps the picked color back to its position, which is the number stored under
     * "photoLabelColor".
     */
    int[] colorsDG;
    /**
     * Toggles backed directly by the "main" preferences file rather than dataDGSavingPrefs.
     */
    private Switch gpsDGSwitch, locationDGSwitch, barometerDGSwitch;
    /**
     * SOS rows; they show the placeholder "Not set yet" whenever the stored text is empty.
     */
    private TextView tvSOSNumber, tvSOSMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_settings);
        // The banner ad is placed in the layout's ad_view_container frame, so that frame must
        // exist in activity_dg_settings.
        AppDGController.createAndGetAdaptiveAd(SettingsDGActivity.this, (FrameLayout) findViewById(R.id.ad_view_container));
        // The interstitial appears only on nonzero multiples of the interval; with an interval of
        // 3, counters 3 and 6 show it, 4 does not, and the > 0 guard keeps a counter of 0 (where 0
        // % n is also 0) from showing one.
        if (AppDGController.adsClickCounter > 0 && AppDGController.adsClickCounter % AppDGController.adShowInterval == 0) {
            AppDGController.showInterstitialAdWithLoader(SettingsDGActivity.this, null);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is blanked so the toolbar shows only the up arrow and whatever the layout
        // itself draws.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow sends android.R.id.home to onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvSOSNumber = findViewById(R.id.tvSOSNumber);
        tvSOSMessage = findViewById(R.id.tvSOSMessage);
        gpsDGSwitch = findViewById(R.id.gpsSwitch);
        locationDGSwitch = findViewById(R.id.locationSwitch);
        barometerDGSwitch = findViewById(R.id.barometerSwitch);
        tvAltitudeDGUnit = findViewById(R.id.tvAltitudeUnit);
        tvPressureDGUnit = findViewById(R.id.tvPressureUnit);
        tvSpeedUnit = findViewById(R.id.tvSpeedUnit);
        tvDistanceUnit = findViewById(R.id.tvDistanceUnit);
        tvTempDG = findViewById(R.id.tvTempUnit);
        tvGPSDGCoordFormat = findViewById(R.id.tvGPSCoordFormat);
        tvTimeDGFormat = findViewById(R.id.tvTimeFormat);
        tvLabelDGSize = findViewById(R.id.tvLabelSize);
        tvVisibilityDGUnit = findViewById(R.id.tvVisibilityUnit);
        tvWindDGUnit = findViewById(R.id.tvWindUnit);
        tvDGLabelColor = findViewById(R.id.tvLabelColor);
        // A missing key reads as true, so all three toggles start switched on until the user turns
        // one off.
        boolean gpsEnable = SettingsDGActivity.this.getSharedPreferences("main", MODE_PRIVATE).getBoolean("gps", true);
        boolean locationEnable = SettingsDGActivity.this.getSharedPreferences("main", MODE_PRIVATE).getBoolean("location", true);
        boolean barometerEnable = SettingsDGActivity.this.getSharedPreferences("main", MODE_PRIVATE).getBoolean("barometer", true);
        // The checked states are restored before any listener is attached, so setting them here
        // writes nothing back to preferences.
        gpsDGSwitch.setChecked(gpsEnable);
        locationDGSwitch.setChecked(locationEnable);
        barometerDGSwitch.setChecked(barometerEnable);

        // Only "feet" and "mile" (in any letter case) replace the text; any other stored value,
        // including "meter", leaves whatever text the layout starts with.
        String altitudeUnitDG = MyDGUtility.getDGAltitudeUnit(SettingsDGActivity.this);
        if (altitudeUnitDG.equalsIgnoreCase("feet")) {
            tvAltitudeDGUnit.setText("Feet");
        } else if (altitudeUnitDG.equalsIgnoreCase("mile")) {
            tvAltitudeDGUnit.setText("Mile");
        }
        int pressureUnit = dataDGSavingPrefs.getIntPrefValue(context, "pressureUnit");

        // Only the three listed constants set a label; any other stored value hits the empty
        // default and leaves the layout's text unchanged.
        switch (pressureUnit) {
            case AppDGConfig.PRESSURE_UNIT_ATM:
                tvPressureDGUnit.setText("atm");
                break;
            case AppDGConfig.PRESSURE_UNIT_PSI:
                tvPressureDGUnit.setText("psi");
                break;
            case AppDGConfig.PRESSURE_UNIT_INHG:
                tvPressureDGUnit.setText("inHg");
                break;

            default:
        }
        // Each stored integer indexes its string array directly, so every saved value must stay
        // between 0 and the array length minus one, or this line throws
        // ArrayIndexOutOfBoundsException while the screen is being built.
        tvLabelDGSize.setText(getResources().getStringArray(R.array.photoLabelSize)[dataDGSavingPrefs.getIntPrefValue(context, "photoLabelSize")]);
        tvTempDG.setText(getResources().getStringArray(R.array.tempUnits)[dataDGSavingPrefs.getIntPrefValue(context, "tempUnit")]);
        tvWindDGUnit.setText(getResources().getStringArray(R.array.windSpeedUnits)[dataDGSavingPrefs.getIntPrefValue(context, "windSpeedUnit")]);
        tvVisibilityDGUnit.setText(getResources().getStringArray(R.array.visibilityUnits)[dataDGSavingPrefs.getIntPrefValue(context, "visibilityUnit")]);
        tvSpeedUnit.setText(getResources().getStringArray(R.array.speedUnits)[dataDGSavingPrefs.getIntPrefValue(context, "speedUnit")]);
        tvDistanceUnit.setText(getResources().getStringArray(R.array.distanceUnits)[dataDGSavingPrefs.getIntPrefValue(context, "distanceUnit")]);
        // Cached here for reuse by the color dialog and its preselection in unitListener.
        colorsDG = getResources().getIntArray(R.array.photoLabelColors);
        // The cast needs the swatch's background to be a GradientDrawable; setColor then recolors
        // that drawable in place to the stored palette entry.
        GradientDrawable bgShapeDG = (GradientDrawable) tvDGLabelColor.getBackground();
        bgShapeDG.setColor(getResources().getIntArray(R.array.photoLabelColors)[dataDGSavingPrefs.getIntPrefValue(context, "photoLabelColor")]);
        tvSOSNumber.setText(dataDGSavingPrefs.getStringPrefValue(context, "sosNumber"));
        tvSOSMessage.setText(dataDGSavingPrefs.getStringPrefValue(context, "sosMessage"));
        // An empty stored number is shown as the placeholder text instead of a blank row.
        if (tvSOSNumber.getText().toString().isEmpty()) {
            tvSOSNumber.setText("Not set yet");
        }
        if (tvSOSMessage.getText().toString().isEmpty()) {
            tvSOSMessage.setText("Not set yet");
        }
        // The first format label is the starting value, and it is replaced by the second only when
        // the stored format equals the sexagesimal constant.
        tvGPSDGCoordFormat.setText(getResources().getStringArray(R.array.gpsCoordinateFormats)[0]);
        if (dataDGSavingPrefs.getIntPrefValue(context, "gpsCoordFormat") == AppDGConfig.GPS_COORD_FORMAT_SEXAGESIMAL) {
            tvGPSDGCoordFormat.setText(getResources().getStringArray(R.array.gpsCoordinateFormats)[1]);
        }
        // Only the 24-hour case changes the label; any other stored value keeps the layout's own
        // text.
        if (dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == AppDGConfig.TIME_FORMAT_24_HOURS) {
            tvTimeDGFormat.setText(getResources().getStringArray(R.array.timeFormats)[1]);
        }
        // Each toggle is saved at once with commit, which writes synchronously, so there is no
        // confirm step and the value is stored as soon as the switch moves.
        gpsDGSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = SettingsDGActivity.this.getSharedPreferences("main", MODE_PRIVATE);
            prefs.edit().putBoolean("gps", isChecked).commit();
        });

        locationDGSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = SettingsDGActivity.this.getSharedPreferences("main", MODE_PRIVATE);
            prefs.edit().putBoolean("location", isChecked).commit();
        });

        barometerDGSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = SettingsDGActivity.this.getSharedPreferences("main", MODE_PRIVATE);
            prefs.edit().putBoolean("barometer", isChecked).commit();
        });


        // Purchased users do not see the three promotional store logos or the textView4 view.
        if (AppDGController.isIsInAppPurchased()) {
            findViewById(R.id.ivLogoGPSCoordinates).setVisibility(View.GONE);
            findViewById(R.id.ivLogoLocationCamera).setVisibility(View.GONE);
            findViewById(R.id.ivLogoCompass).setVisibility(View.GONE);

            findViewById(R.id.textView4).setVisibility(View.GONE);

        }

    }

    /**
     * Home closes the activity; every other item also returns true, so all menu selections are
     * reported as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }

    /**
     * Shared click handler for all the settings rows; it compares the clicked view's id against
     * each row id in turn and opens the matching dialog or store page, and an id with no match
     * does nothing.
     */
    public void unitListener(View v) {

        if (v.getId() == R.id.clSOSNumber) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("SOS Number");
            final EditText input = new EditText(context);
            // The three-argument getter with an empty fallback prefills the field, so the editor
            // opens blank when no number is stored.
            final String number = dataDGSavingPrefs.getStringPrefValue(context, "sosNumber", "");
            input.setText(number);
            // Phone input type brings up a dial-pad style keyboard for the number.
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            builder.setView(input);

            // Save stores the text even when it is empty, in which case the label falls back to
            // the placeholder just as it does in onCreate.
            builder.setPositiveButton("Save", (dialog, which) -> {
                String value = input.getText().toString();
                dataDGSavingPrefs.setStringPrefValue(context, "sosNumber", value);
                tvSOSNumber.setText(value);
                if (tvSOSNumber.getText().toString().isEmpty()) {
                    tvSOSNumber.setText("Not set yet");
                }
                // cancel here only dismisses the dialog; the value was already written above.
                dialog.cancel();
            });

            builder.setNegativeButton("Cancel",
                    (dialog, which) -> dialog.cancel());
            builder.show();
        } else if (v.getId() == R.id.clSOSMessage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("SOS Message");
            final EditText input = new EditText(context);
            final String message = dataDGSavingPrefs.getStringPrefValue(context, "sosMessage", "");
            input.setText(message);
            builder.setView(input);

            builder.setPositiveButton("Save", (dialog, which) -> {
                String value = input.getText().toString();
                dataDGSavingPrefs.setStringPrefValue(context, "sosMessage", value);
                tvSOSMessage.setText(value);
                if (tvSOSMessage.getText().toString().isEmpty()) {
                    tvSOSMessage.setText("Not set yet");
                }
                dialog.cancel();
            });

            builder.setNegativeButton("Cancel",
                    (dialog, which) -> dialog.cancel());
            builder.show();

        } else if (v.getId() == R.id.ivLogoGPSCoordinates) {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException,
            // which the catch below turns into the web fallback.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.gpslocation.photostamp")));

            } catch (Exception ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.gpslocation.photostamp&hl=en"));
                // resolveActivity checks that some app, such as a browser, can open the web link
                // before starting it, so this second attempt cannot throw the same way.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    // Reached only when neither the store app nor any browser can handle the link.
                    Toast.makeText(context, "No app found to open play store", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == R.id.ivLogoLocationCamera) {
            // Same market-then-web fallback as the branch above, for a different listing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.gpscamera.timestamp")));

            } catch (Exception ex) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.gpscamera.timestamp&hl=en"));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "No app found to open play store", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == R.id.ivLogoCompass) {
            // Same market-then-web fallback again; only the listing differs.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.compass.direction")));
            } catch (Exception ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.compass.direction&hl=en"));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "No app found to open play store", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v.getId() == R.id.clAltitudeUnit) {
            // Maps the stored unit string to its list position with exact, case-sensitive matches;
            // "feet" gives 1, and any unmatched value leaves 0, so the first item is preselected.
            String altitudeUnit = MyDGUtility.getDGAltitudeUnit(SettingsDGActivity.this);
            int selectedPos = 0;

            if (altitudeUnit.equals("meter")) {
                selectedPos = 0;
            } else if (altitudeUnit.equals("feet")) {
                selectedPos = 1;

            } else if (altitudeUnit.equals("mile")) {
                selectedPos = 2;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Altitude Unit");
            String[] strings = getResources().getStringArray(R.array.altitudeUnits);
            // A one-element array lets the lambdas update the choice, since a captured local must
            // be effectively final; tapping a list item only updates it and does not close the
            // dialog.
            int[] singleChoice = {selectedPos};

            builder.setSingleChoiceItems(strings, selectedPos, (dialog, which) -> singleChoice[0] = which);

            // OK turns the position back into a unit string; positions 0 to 2 must line up with
            // the order of the altitudeUnits array, and any other position saves nothing but still
            // broadcasts.
            builder.setPositiveButton("OK", (dialog, which) -> {
                switch (singleChoice[0]) {
                    case 0:
                        MyDGUtility.setAltitudeDGUnit(this, "meter");
                        tvAltitudeDGUnit.setText("Meter");
                        break;
                    case 1:
                        MyDGUtility.setAltitudeDGUnit(this, "feet");
                        tvAltitudeDGUnit.setText("Feet");
                        break;
                    case 2:
                        MyDGUtility.setAltitudeDGUnit(this, "mile");
                        tvAltitudeDGUnit.setText("Mile");
                        break;
                }
                // The broadcast is sent on every OK, even if the unit did not change, so anything
                // listening for it must cope with repeats.
                sendBroadcast(new Intent("unitsSettingsChanged"));

            });

            // Cancel runs no code; the dialog closes itself and the pending choice in singleChoice
            // is dropped.
            builder.setNegativeButton("CANCEL", (dialog, which) -> {

            });

            builder.create().show();
        } else if (v.getId() == R.id.clTempUnit) {
            // The stored temperature index doubles as the preselected item, so it must be a valid
            // position in tempUnits.
            int tempUnit = dataDGSavingPrefs.getIntPrefValue(context, "tempUnit");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Temperature Unit");
            String[] strings = getResources().getStringArray(R.array.tempUnits);
            int[] singleChoice = {tempUnit};
            builder.setSingleChoiceItems(strings, tempUnit, (dialog, which) -> singleChoice[0] = which);

            builder.setPositiveButton("OK", (dialog, which) -> {
                // Unlike altitude, speed and distance, a temperature change sends no
                // "unitsSettingsChanged" broadcast.
                dataDGSavingPrefs.setIntPrefValue(context, "tempUnit", singleChoice[0]);
                tvTempDG.setText(strings[singleChoice[0]]);
            });

            builder.setNegativeButton("CANCEL", (dialog, which) -> {

            });

            builder.create().show();
        } else if (v.getId() == R.id.clPressureUnit) {
            // The stored pressure value is used as a list position here, while onCreate compares
            // it against the PRESSURE_UNIT constants, so both only agree if those constants equal
            // the positions in pressureUnits.
            int pressureUnit = dataDGSavingPrefs.getIntPrefValue(context, "pressureUnit");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pressure Unit");
            final String[] strings = getResources().getStringArray(R.array.pressureUnits);
            final int[] singleChoice = {pressureUnit};
            builder.setSingleChoiceItems(strings, pressureUnit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the position and shows the matching array entry; no broadcast is sent
                    // for pressure.
                    dataDGSavingPrefs.setIntPrefValue(context, "pressureUnit", singleChoice[0]);
                    tvPressureDGUnit.setText(strings[singleChoice[0]]);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.create().show();

        } else if (v.getId() == R.id.clSpeedUnit) {
            // Same single-choice pattern as pressure, keyed on "speedUnit".
            int pos = dataDGSavingPrefs.getIntPrefValue(context, "speedUnit");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Speed Unit");
            final String[] strings = getResources().getStringArray(R.array.speedUnits);
            final int[] singleChoice = {pos};
            builder.setSingleChoiceItems(strings, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataDGSavingPrefs.setIntPrefValue(context, "speedUnit", singleChoice[0]);
                    tvSpeedUnit.setText(strings[singleChoice[0]]);
                    // Speed is one of the three settings that announce a change, after the value
                    // is already saved.
                    sendBroadcast(new Intent("unitsSettingsChanged"));

                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else if (v.getId() == R.id.clDistanceUnit) {
            // Same single-choice pattern, keyed on "distanceUnit".
            int pos = dataDGSavingPrefs.getIntPrefValue(context, "distanceUnit");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Distance Unit");
            final String[] strings = getResources().getStringArray(R.array.distanceUnits);
            final int[] singleChoice = {pos};
            builder.setSingleChoiceItems(strings, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataDGSavingPrefs.setIntPrefValue(context, "distanceUnit", singleChoice[0]);
                    tvDistanceUnit.setText(strings[singleChoice[0]]);
                    // Sent after the save so receivers read the new distance unit.
                    sendBroadcast(new Intent("unitsSettingsChanged"));

                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else if (v.getId() == R.id.clWindUnit) {
            // Same single-choice pattern, keyed on "windSpeedUnit"; no broadcast follows on OK.
            int pos = dataDGSavingPrefs.getIntPrefValue(context, "windSpeedUnit");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Wind Speed Unit");
            final String[] strings = getResources().getStringArray(R.array.windSpeedUnits);
            final int[] singleChoice = {pos};
            builder.setSingleChoiceItems(strings, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataDGSavingPrefs.setIntPrefValue(context, "windSpeedUnit", singleChoice[0]);
                    tvWindDGUnit.setText(strings[singleChoice[0]]);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else if (v.getId() == R.id.clVisibilityUnit) {
            // Same single-choice pattern, keyed on "visibilityUnit"; no broadcast follows on OK.
            int pos = dataDGSavingPrefs.getIntPrefValue(context, "visibilityUnit");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Visibility Unit");
            final String[] strings = getResources().getStringArray(R.array.visibilityUnits);
            final int[] singleChoice = {pos};
            builder.setSingleChoiceItems(strings, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataDGSavingPrefs.setIntPrefValue(context, "visibilityUnit", singleChoice[0]);
                    tvVisibilityDGUnit.setText(strings[singleChoice[0]]);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else if (v.getId() == R.id.clGPSCoordFormat) {
            // Same pattern for the coordinate format; saving position 1 makes the onCreate check
            // against GPS_COORD_FORMAT_SEXAGESIMAL pick the second label only if that constant
            // equals 1.
            int pos = dataDGSavingPrefs.getIntPrefValue(context, "gpsCoordFormat");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS coordinate format");
            final String[] strings = getResources().getStringArray(R.array.gpsCoordinateFormats);
            final int[] singleChoice = {pos};
            builder.setSingleChoiceItems(strings, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataDGSavingPrefs.setIntPrefValue(context, "gpsCoordFormat", singleChoice[0]);
                    tvGPSDGCoordFormat.setText(strings[singleChoice[0]]);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else if (v.getId() == R.id.clTimeFormat) {
            // Same pattern for the time format, keyed on "timeFormat".
            int pos = dataDGSavingPrefs.getIntPrefValue(context, "timeFormat");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Time format");
            final String[] strings = getResources().getStringArray(R.array.timeFormats);
            final int[] singleChoice = {pos};
            builder.setSingleChoiceItems(strings, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataDGSavingPrefs.setIntPrefValue(context, "timeFormat", singleChoice[0]);
                    // The label updates immediately, while onCreate rebuilds it from the stored
                    // value only when it equals TIME_FORMAT_24_HOURS.
                    tvTimeDGFormat.setText(strings[singleChoice[0]]);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();

        } else if (v.getId() == R.id.clLabelSize) {
            // Same pattern for the photo label size, keyed on "photoLabelSize".
            int pos = dataDGSavingPrefs.getIntPrefValue(context, "photoLabelSize");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Label size");
            final String[] strings = getResources().getStringArray(R.array.photoLabelSize);
            final int[] singleChoice = {pos};
            builder.setSingleChoiceItems(strings, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    singleChoice[0] = which;
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataDGSavingPrefs.setIntPrefValue(context, "photoLabelSize", singleChoice[0]);
                    tvLabelDGSize.setText(strings[singleChoice[0]]);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else if (v.getId() == R.id.clLabelColor) {
            // The color picker shows the cached palette and preselects the entry at the stored
            // "photoLabelColor" index, so that index must be in range or the build call throws
            // before the dialog appears; picking a color also closes the dialog.
            new SpectrumDialog.Builder(context)
                    .setColors(colorsDG)
                    .setTitle("Label color")
                    .setDismissOnColorSelected(true)
                    .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                            // positiveResult is false when the dialog is closed without a pick,
                            // and then nothing is saved or recolored.
                            if (positiveResult) {
                                // The color is stored as its position in colorsDG; on a -1 result
                                // nothing is saved, but the swatch below is still recolored.
                                int colorIndex = foundDGIndex(colorsDG, color);
                                if (colorIndex != -1) {
                                    dataDGSavingPrefs.setIntPrefValue(context, "photoLabelColor", colorIndex);
                                }
                                GradientDrawable bgShapeDG = (GradientDrawable) tvDGLabelColor.getBackground();
                                bgShapeDG.setColor(color);
                            }

                        }
                    }).setSelectedColor(colorsDG[dataDGSavingPrefs.getIntPrefValue(context, "photoLabelColor")]).setOutlineWidth(1).build().show(getSupportFragmentManager(), "colorsDialog");
        }


    }


    /**
     * Only delegates to the default back handling, which finishes the activity like the home
     * button does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
