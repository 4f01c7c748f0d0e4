/*
 * Shows a compass whose drawn pointer follows the device's orientation sensor, along with the host
 * activity's last location and address and a pulsing upgrade icon. The sensor listener only stores
 * a normalized target heading. A Handler runnable, posted every 20 ms between onResume and
 * onPause, eases the drawn heading toward that target and pushes it to the CompassDGView and the
 * direction label. The sensor is looked up in onActivityCreated, which the fragment lifecycle runs
 * before onResume registers the listener. A Timer, started for each view in onCreateView, pulses
 * the upgrade icon on the UI thread until an in-app purchase is recorded.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppDGConfig;
import app.AppDGController;

import com.gg.walktracker.pedometer.stepcounterapp.MainDGDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.gg.walktracker.pedometer.stepcounterapp.SOTWDGFormatter;

import helper.CompassDGView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Timer;
import java.util.TimerTask;

public class CompassDGFragment extends ParentDGFragment implements View.OnClickListener {
    /**
     * Upper bound, in degrees, used on the step difference in the updater; any larger difference
     * is clamped to plus or minus 1.
     */
    private static final float  MAX_ROTATE_DEGREE = 1.0f;
    boolean hasShownNoSensorAlert = false;
    Animation upgradeButtonDGAnim;
    private TextView sotwDGLabel, txtDGaddress;

    private AccelerateInterpolator mInterDGpolator;

    private TextView latitudeDGTextView, longitudeDGTextView;
    private SOTWDGFormatter sotwDGFormatter;
    private ImageView ivDGUpgrade;
    /**
     * The Timer runs its tasks on its own background thread, not the UI thread. It is cancelled in
     * onDestroy, or from animateUpgradeButton once a purchase is recorded. A cancelled Timer takes
     * no new task, so each new view schedules on a new one.
     */
    Timer upgradeAnimateDGTimer = new Timer();
    private boolean mStopDGDrawing;
    /**
     * mDGDirection is the heading currently drawn and mTargetDGDirection is the latest sensor
     * heading; normalizeDGDegree keeps both in [0, 360).
     */
    private float mDGDirection;
    private float mTargetDGDirection;

    CompassDGView mDGPointer;
    private Sensor mOrientationDGSensor;
    private SensorManager mSensorDGManager;
    protected final Handler mDGHandler = new Handler();

    public CompassDGFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dg_compass, container, false);
        this.sotwDGLabel = (TextView) v.findViewById(R.id.txt_north);
        this.latitudeDGTextView = (TextView) v.findViewById(R.id.tvLat);
        ivDGUpgrade = (ImageView) v.findViewById(R.id.ivUpgrade);
        this.longitudeDGTextView = (TextView) v.findViewById(R.id.tvLng);
        txtDGaddress = (TextView) v.findViewById(R.id.tvAddress);
        // Selecting the view lets it scroll its text if the layout uses marquee ellipsizing;
        // setAddressDGText selects it again after setting the text.
        txtDGaddress.setSelected(true);
        v.findViewById(R.id.ivRefresh).setOnClickListener(this);
        sotwDGFormatter = new SOTWDGFormatter(getContext());

        DisplayMetrics displayDGMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayDGMetrics);
        int positionX = (displayDGMetrics.widthPixels / 20);

        setDGAdsVisibility();

        ivDGUpgrade.setOnClickListener(view -> {
            MyDGUtility.showPurchaseDGDialog(getActivity());
        });

        // Both headings start at 0, so the first sensor reading swings the pointer from zero
        // toward the real heading.
        mDGDirection = 0.0f;
        this.mTargetDGDirection = 0.0f;
        this.mInterDGpolator = new AccelerateInterpolator();
        this.mStopDGDrawing = false;

        this.mDGPointer = (CompassDGView) v.findViewById(R.id.customViewCompass);

        upgradeButtonDGAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.upgrade_button_animation);

        // Cancels the Timer left by a previous view before starting a fresh one, so recreating the
        // view does not leave two timers pulsing the icon.
        upgradeAnimateDGTimer.cancel();
        upgradeAnimateDGTimer = new Timer();
        // The first pulse comes after 2000 ms and then one every 10000 ms; each run happens on the
        // Timer thread, not the UI thread.
        upgradeAnimateDGTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                animateUpgradeButton();
            }
        },
                2000, 10000);


        return v;
    }


    /**
     * Runs on the Timer thread, so the animation is posted to the UI thread, and only while the
     * activity exists and is not destroyed. Once AppDGController reports a purchase, the timer is
     * cancelled and no further pulses run.
     */
    public void animateUpgradeButton() {
        if (!AppDGController.isIsInAppPurchased()) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivDGUpgrade.startAnimation(upgradeButtonDGAnim);
                    }
                });
            }
        } else {
            if (upgradeAnimateDGTimer != null) {
                upgradeAnimateDGTimer.cancel();
            }
        }
    }

    /**
     * Shows the upgrade icon only while no in-app purchase is recorded; onCreateView calls it
     * after ivDGUpgrade is bound.
     */
    public void setDGAdsVisibility() {
        if (AppDGController.isIsInAppPurchased()) {
            if (ivDGUpgrade != null) {
                ivDGUpgrade.setVisibility(View.GONE);
            }
        } else {
            if (ivDGUpgrade != null) {
                ivDGUpgrade.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (upgradeAnimateDGTimer != null) {
            upgradeAnimateDGTimer.cancel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCompassDGFace();
        this.mSensorDGManager = (SensorManager) this.contextDG.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports the azimuth in degrees in values[0]. When the device lacks this
        // sensor, the field stays null: onResume and onPause then skip the listener, and the
        // updater keeps running without changing the heading.
        this.mOrientationDGSensor = this.mSensorDGManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (this.mOrientationDGSensor == null) {
            // The dialog cannot be cancelled with back; Close only dismisses it.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Your Device Dosen't Support the compass")
                    .setCancelable(false)
                    .setNegativeButton("Close", (dialog, which) -> {
                    })
                    .show();

        }

    }

    void setCompassDGFace() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                setCompassDGFace();
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (this.mOrientationDGSensor != null) {
            this.mSensorDGManager.unregisterListener(this.mOrientationDGSensorEventListener);
        }
        // onResume posts the updater again.
        this.mDGHandler.removeCallbacks(this.mCompassDGViewUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mOrientationDGSensor != null) {
            // The listener is registered here and removed in onPause, so no readings arrive while
            // the fragment is paused.
            this.mSensorDGManager.registerListener(this.mOrientationDGSensorEventListener, this.mOrientationDGSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Starts the easing loop; the runnable re-posts itself, so onPause must remove it to stop
        // it.
        this.mDGHandler.postDelayed(this.mCompassDGViewUpdater, 20);

        // Location and address are read from MainDGDGActivity, so these calls expect that host
        // class.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            setLatLngDGTexts();
            setAddressDGText();
        }
    }

    public void setAddressDGText() {
        // Text is set only for a non-empty address; otherwise the view keeps whatever text and
        // visibility it already had.
        String addressDGString = ((MainDGDGActivity) getActivity()).addressDGString;
        if (txtDGaddress != null) {
            if (addressDGString != null && !addressDGString.isEmpty()) {
                txtDGaddress.setVisibility(View.VISIBLE);
                txtDGaddress.setText(addressDGString);
            }
        }
        txtDGaddress.setSelected(true);
    }

    public void setLatLngDGTexts() {
        // Nothing changes while the activity has no location yet.
        Location locationDG = ((MainDGDGActivity) getActivity()).locationDG;
        if (locationDG != null && latitudeDGTextView != null && longitudeDGTextView != null) {

            // The decimal setting prints the raw doubles; any other stored value gives degrees,
            // minutes and whole seconds followed by a hemisphere letter.
            if (dataDGSavingPrefs.getIntPrefValue(getActivity(), "gpsCoordFormat") == AppDGConfig.GPS_COORD_FORMAT_DECIMAL) {
                latitudeDGTextView.setText("" + locationDG.getLatitude());
                longitudeDGTextView.setText("" + locationDG.getLongitude());
            } else {
                // With FORMAT_SECONDS, Location.convert returns "degrees:minutes:seconds" with
                // fractional seconds. The absolute value is used so the sign becomes the letter
                // instead. Example: latitude -33.8688 gives "33:52:7.68", shown as 33° 52' 7'' S.
                String latitude = Location.convert(Math.abs(locationDG.getLatitude()), Location.FORMAT_SECONDS);
                String longitude = Location.convert(Math.abs(locationDG.getLongitude()), Location.FORMAT_SECONDS);

                String latitudeSplitArr[] = latitude.split(":");
                String longitudeSplitArr[] = longitude.split(":");

                DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
                // Location.convert formats with the default locale, so the seconds are cut at that
                // locale's separator; when no separator is present, the whole seconds field is
                // kept.
                char decimalSeparator = symbols.getDecimalSeparator();

                // A value of exactly zero counts as north or east.
                String latDirection = locationDG.getLatitude() < 0 ? "S" : "N";
                String lngDirection = locationDG.getLongitude() < 0 ? "W" : "E";

                latitudeDGTextView.setText(latitudeSplitArr[0] + "° " + latitudeSplitArr[1] + "' " + (latitudeSplitArr[2].substring(0, latitudeSplitArr[2].indexOf(decimalSeparator) == -1 ? latitudeSplitArr[2].length() : (latitudeSplitArr[2].indexOf(decimalSeparator)))) + "'' " + latDirection);
                longitudeDGTextView.setText(longitudeSplitArr[0] + "° " + longitudeSplitArr[1] + "' " + (longitudeSplitArr[2].substring(0, longitudeSplitArr[2].indexOf(decimalSeparator) == -1 ? longitudeSplitArr[2].length() : (longitudeSplitArr[2].indexOf(decimalSeparator)))) + "'' " + lngDirection);
            }

        }
    }

    /**
     * Does the same refresh as the end of onResume, guarded against a missing or destroyed
     * activity.
     */
    public void refreshDGRequestListener() {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            setLatLngDGTexts();
            setAddressDGText();
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivRefresh) {
            // Only a MainDGDGActivity host gets the refresh request, and it is passed null.
            if (getActivity() instanceof MainDGDGActivity) {
                ((MainDGDGActivity) getActivity()).refreshDGListener(null);
            }
        }
    }

    // Eases the drawn heading toward the sensor heading, re-posting itself every 20 ms
    protected Runnable mCompassDGViewUpdater = new Runnable() {
        @Override
        public void run() {
            // Nothing is drawn when there is no pointer view or when mStopDGDrawing is set; this
            // class only ever sets that flag to false.
            if (CompassDGFragment.this.mDGPointer != null && !CompassDGFragment.this.mStopDGDrawing) {
                if (CompassDGFragment.this.mDGDirection != CompassDGFragment.this.mTargetDGDirection) {
                    float to = CompassDGFragment.this.mTargetDGDirection;
                    // Takes the shorter way round: when the gap exceeds 180 degrees, the target is
                    // shifted by 360. Example: drawn 10 and target 350 give to = -10, a gap of -20
                    // instead of 340.
                    if (to - CompassDGFragment.this.mDGDirection > 180.0f) {
                        to -= 360.0f;
                    } else if (to - CompassDGFragment.this.mDGDirection < -180.0f) {
                        to += 360.0f;
                    }
                    float difference = to - CompassDGFragment.this.mDGDirection;
                    // After this clamp, the absolute difference is at most MAX_ROTATE_DEGREE, so
                    // the ternary below passes 0.3 to the interpolator.
                    if (Math.abs(difference) > MAX_ROTATE_DEGREE) {
                        if (difference > 0.0f) {
                            difference = 1;
                        } else {
                            difference = -1;
                        }
                    }
                    // AccelerateInterpolator with its default factor returns t squared, so each
                    // tick moves 0.09 of the remaining gap. Example: drawn 10 toward -10 becomes
                    // 10 + (-20 × 0.09) = 8.2. Normalizing then wraps results such as -0.9 to
                    // 359.1.
                    CompassDGFragment.this.mDGDirection = CompassDGFragment.this.normalizeDGDegree(CompassDGFragment.this.mDGDirection + ((to - CompassDGFragment.this.mDGDirection) * CompassDGFragment.this.mInterDGpolator.getInterpolation(Math.abs(difference) > MAX_ROTATE_DEGREE ? 0.4f : 0.3f)));
                    // The drawn heading is the negated azimuth, so 360 minus it recovers the
                    // azimuth for the label; a drawn 0 is passed as 360.
                    CompassDGFragment.this.sotwDGLabel.setText(CompassDGFragment.this.sotwDGFormatter.formatDG(Math.abs(360.0f - CompassDGFragment.this.mDGDirection)));
                    CompassDGFragment.this.mDGPointer.updateDGDirection(CompassDGFragment.this.mDGDirection);
                }
            }
            // Re-posted every 20 ms while resumed, even when there is no pointer or drawing is
            // stopped.
            CompassDGFragment.this.mDGHandler.postDelayed(CompassDGFragment.this.mCompassDGViewUpdater, 20);
        }
    };

    private SensorEventListener mOrientationDGSensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // The azimuth is negated so the dial turns opposite to the device. Example: azimuth 90
            // gives -90, which normalizes to 270.
            CompassDGFragment.this.mTargetDGDirection = CompassDGFragment.this.normalizeDGDegree(-1.0f * event.values[0]);
        }
    };

    /**
     * Java's % keeps the sign of the dividend, so adding 720 keeps any input above -720 positive
     * and yields a value in [0, 360).
     */
    private float normalizeDGDegree(float degrees) {
        return (720.0f + degrees) % 360.0f;
    }


}
