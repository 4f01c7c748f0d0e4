/*
 * Shows the current weather for one location and lets the user open hourly and daily forecasts or
 * manage saved cities. Loading takes two chained network calls: refreshDGRequestListener picks
 * coordinates from the selected saved city or the device location, request type 1 turns them into
 * a location key, and its response starts request type 2 for current conditions. The raw metric
 * readings from that second response are kept in string fields so setUnitsDGTexts can re-render
 * temperature, wind, visibility and pressure in the user's chosen units on every resume without
 * another call. A connectivity receiver, registered in onResume and removed in onPause, retries
 * the fetch when the network comes back and the temperature still shows N/A.
 */
package fragments;

import Web.LoopJRequestDGHandler;
import Web.WebRequestDGHandlerInstance;

import adapters.WeatherDGCitiesAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;
import app.AppDGController;

import com.bumptech.glide.Glide;
import com.digidemic.unitof.UnitOf;
import com.gg.walktracker.pedometer.stepcounterapp.AddDGWeatherCityDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.DailyDGForecastDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.HourlyDGForecastDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MainDGDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.RequestParams;

import db.TinyDGDB;

import helper.NetworkDGUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import model.WeatherDGCityModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request results arrive through the handleServerResponse overrides, keyed by the integer passed
 * to each LoopJRequestDGHandler: 1 for the geoposition lookup, 2 for current conditions.
 */
public class WeatherDGFragment extends ParentDGFragment implements View.OnClickListener {

    /**
     * Matched in onActivityResult to tell the add-city screen's result apart from other results.
     */
    private static final int ADD_CITY_INTENT_REQUEST_CODE = 100;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stays empty until a type 1 response supplies a key; the hourly and daily buttons refuse to
     * navigate while it is empty.
     */
    public String recentViewedDGLocationKey = "";
    public String localizedDGName = "";
    /**
     * These four hold the raw metric values as returned, the literal "null" when the JSON value is
     * null, or empty before any response; setUnitsDGTexts treats "null" and empty as N/A.
     */
    public String currentDGTemperature = "";
    public String currentDGPressure = "";
    public String currentWindDGSpeed = "";
    public String currentDGVisibilityDistance = "";
    Button btnAddDefaultCity;
    /**
     * Null means no saved city is in use; the device location is then used and the name shown
     * comes from the type 1 response.
     */
    public WeatherDGCityModel selectedWeatherDGCityModel;
    public ImageView ivDGTemperature, ivDGHourly, ivDGDaily;
    BottomSheetDialog premiumDGBottomDialog;
    Button ivWatchAd, ivBuyPremium;
    ConstraintLayout clHourlyDailyBtns;
    RecyclerView rvAddedDGCities;
    /**
     * Backs the saved city list; every read uses the key "weatherCityModelArrayList", so reads
     * here and in onActivityResult see the same list.
     */
    public TinyDGDB tinyDGDB;
    /**
     * Order matters: the first entry is selected on start, and the last is taken as the newly
     * added city after the add-city screen returns.
     */
    ArrayList<WeatherDGCityModel> weatherDGCityModelArrayList;
    WeatherDGCitiesAdapter weatherDGCitiesAdapter;
    public TextView tvDGLocationName,
            tvDateDGTime, tvWeatherDGStatus, tvDGTemperature,
            tvDGWind, tvDGPressure, tvDGVisibility, tvDGHumidity;
    ProgressDialog progressDGDialog;
    /**
     * Full-screen list of saved cities, built anew on each call to showAddedDGCitiesDialog.
     */
    public Dialog citiesDGDialog;
    /**
     * Filled from the host activity in onCreateView and later replaced through
     * updateCurrentLocationParam; null until a fix is available.
     */
    Location currentLocation;
    private String mParam1;
    private String mParam2;
    private RewardedAd rewardedAd;
    AdView mAdDGView;
    /**
     * Pixel size of the default display, read once in onCreateView to cap the temperature text
     * width.
     */
    int screenDGWidth, screenDGHeight;
    ScrollView svMain;

    public WeatherDGFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle, which the fragment keeps across recreation, and
     * are read back in onCreate.
     */
    public static WeatherDGFragment newInstance(String param1, String param2) {
        WeatherDGFragment fragment = new WeatherDGFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was made with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnViewDG = inflater.inflate(R.layout.fragment_dg_weather, container, false);

        // The host must be a MainDGDGActivity, or this cast throws; the same holds for the later
        // casts of contextDG.
        currentLocation = ((MainDGDGActivity) getActivity()).locationDG;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenDGWidth = displayMetrics.widthPixels;
        screenDGHeight = displayMetrics.heightPixels;

        tinyDGDB = new TinyDGDB(contextDG);
        // With nothing saved yet, no city is selected, and the add-city button stays visible until
        // a location is known.
        weatherDGCityModelArrayList = tinyDGDB.getWeatherDGCityModelArrayList("weatherCityModelArrayList", WeatherDGCityModel.class);

        progressDGDialog = new ProgressDialog(contextDG);
        progressDGDialog.setCancelable(false);

        btnAddDefaultCity = returnViewDG.findViewById(R.id.btnAddDefaultCity);
        svMain = returnViewDG.findViewById(R.id.svMain);
        clHourlyDailyBtns = returnViewDG.findViewById(R.id.clHourlyDailyBtns);
        tvDGLocationName = returnViewDG.findViewById(R.id.tvLocationName);
        ivDGTemperature = returnViewDG.findViewById(R.id.ivTemperature);
        tvDateDGTime = returnViewDG.findViewById(R.id.tvDateTime);
        tvWeatherDGStatus = returnViewDG.findViewById(R.id.tvWeatherStatus);
        tvDGTemperature = returnViewDG.findViewById(R.id.tvTemperature);
        tvDGWind = returnViewDG.findViewById(R.id.tvWind);
        tvDGPressure = returnViewDG.findViewById(R.id.tvPressure);
        tvDGVisibility = returnViewDG.findViewById(R.id.tvVisibility);
        tvDGHumidity = returnViewDG.findViewById(R.id.tvHumidity);
        ivDGDaily = returnViewDG.findViewById(R.id.ivDaily);
        ivDGHourly = returnViewDG.findViewById(R.id.ivHourly);

        // The first saved city becomes the selection, so its coordinates win over the device
        // location in refreshDGRequestListener.
        if (!weatherDGCityModelArrayList.isEmpty()) {
            selectedWeatherDGCityModel = weatherDGCityModelArrayList.get(0);
            tvDGLocationName.setText(selectedWeatherDGCityModel.getCityName());

            setWeatherDGViewVisibility();
        }

        // Integer division runs before the multiply, so each cap drops up to 99 pixels: a 1080 by
        // 2340 screen gives maxHeight 23 * 40 = 920 and maxWidth 10 * 60 = 600.
        int maxHeight = screenDGHeight / 100 * 40;
        int maxWidth = screenDGWidth / 100 * 60;
        // The larger cap is used only if it is below the other screen side: in the 1080 by 2340
        // case 920 is larger and 920 < 1080, so the text is fitted to 920 px; otherwise the
        // smaller cap is used.
        if (maxHeight > maxWidth) {
            if (maxHeight < screenDGWidth)
                correctDGWidth(tvDGTemperature, maxHeight);
            else
                correctDGWidth(tvDGTemperature, maxWidth);
        } else {
            if (maxWidth < screenDGHeight)
                correctDGWidth(tvDGTemperature, maxWidth);
            else
                correctDGWidth(tvDGTemperature, maxHeight);
        }

        // The banner request is always sent; setAdsDGVisibility then hides the view for
        // purchasers.
        mAdDGView = returnViewDG.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdDGView.loadAd(adRequest);
        createAndLoadDGRewardedAd();
        setAdsDGVisibility();

        btnAddDefaultCity.setOnClickListener(this);
        ivDGDaily.setOnClickListener(this);
        ivDGHourly.setOnClickListener(this);

        // true marks the initial load, the only case that shows a toast when neither a saved city
        // nor a device location is available.
        refreshDGRequestListener(true);

        return returnViewDG;
    }

    /**
     * Swaps the add-city placeholder for the weather content; called once a city is selected or
     * the device location is used.
     */
    public void setWeatherDGViewVisibility() {
        btnAddDefaultCity.setVisibility(View.GONE);
        svMain.setVisibility(View.VISIBLE);
        clHourlyDailyBtns.setVisibility(View.VISIBLE);
    }

    /**
     * Argument is "latitude,longitude" as built by the callers, for example "51.5,-0.12"; the
     * response comes back as request type 1.
     */
    public void getLocationDGKeyApiCall(String selectCityLatLng) {
        if (!isDGNetworkAvailable()) {
            showDGToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            // Parameters go in the query string itself, so the params object stays empty.
            RequestParams params = new RequestParams();
            WebRequestDGHandlerInstance.get("locations/v1/cities/geoposition/search?apikey=" + getString(R.string.ACCU_WEATHER_API_TOKEN) + "&q=" + selectCityLatLng + "&details=true",
                    params,
                    new LoopJRequestDGHandler(
                            contextDG, 1, this,
                            parentDGActivity, getString(R.string.wait), false,
                            progressDGDialog));
        }
    }

    /**
     * Takes the key from the type 1 response and starts request type 2, passing true where the
     * type 1 call passes false.
     */
    private void getCurrentDGWeatherApiCall(String locationKey) {
        if (!isDGNetworkAvailable()) {
            showDGToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            WebRequestDGHandlerInstance.get("currentconditions/v1/" + locationKey + "?apikey=" + getString(R.string.ACCU_WEATHER_API_TOKEN) + "&details=true",
                    params,
                    new LoopJRequestDGHandler(
                            contextDG, 2, this,
                            parentDGActivity, getString(R.string.wait), true,
                            progressDGDialog));
        }
    }

    /**
     * Type 1 reads the country and location key and chains into type 2; type 2 fills the weather
     * views. Any missing field lands in the matching catch, which logs it and shows the generic
     * error toast.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void handleServerResponse(int REQUEST_TYPE, JSONObject jsonObject) {
        if (REQUEST_TYPE == 1) {
            try {
                JSONObject countryDGObj = jsonObject.getJSONObject("Country");
                String countryID = countryDGObj.getString("ID");
                localizedDGName = jsonObject.getString("LocalizedName");

                // A selected saved city keeps its stored name, and only the country ID from the
                // response is appended, for example "Paris, FR".
                if (selectedWeatherDGCityModel == null)
                    tvDGLocationName.setText(localizedDGName + ", " + countryID);
                else
                    tvDGLocationName.setText(selectedWeatherDGCityModel.getCityName() + ", " + countryID);

                // Stored before the chained call, so the forecast buttons work even if the current
                // conditions request then fails.
                recentViewedDGLocationKey = jsonObject.getString("Key");

                getCurrentDGWeatherApiCall(recentViewedDGLocationKey);

            } catch (Exception e) {
                e.printStackTrace();
                // The progress dialog is closed here because the type 2 call that would follow is
                // never made.
                progressDGDialog.dismiss();
                parentDGActivity.showSomeDGThingWrongToast();
            }
        }
        else if (REQUEST_TYPE == 2) {
            // All nested objects are fetched first, so a missing block aborts before any view or
            // stored value changes.
            try {
                JSONObject temperatureDGObj = jsonObject.getJSONObject("Temperature");
                JSONObject temperatureMetricDGObj = temperatureDGObj.getJSONObject("Metric");
                JSONObject windDGObj = jsonObject.getJSONObject("Wind");
                JSONObject speedDGObj = windDGObj.getJSONObject("Speed");
                JSONObject speedMetricDGObj = speedDGObj.getJSONObject("Metric");

                JSONObject pressureDGObj = jsonObject.getJSONObject("Pressure");
                JSONObject pressureMetricDGObj = pressureDGObj.getJSONObject("Metric");

                JSONObject visibilityObj = jsonObject.getJSONObject("Visibility");
                JSONObject visibilityMetricDGObj = visibilityObj.getJSONObject("Metric");

                // Kept in its own try so a date formatting problem still lets the weather values
                // render.
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault());
                    String dateString = formatter.format(Calendar.getInstance().getTime());
                    tvDateDGTime.setText(dateString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // getString turns a numeric or null JSON value into its text, which is why the
                // literal "null" is checked below.
                String weatherIconDGStr = jsonObject.getString("WeatherIcon");

                // A missing icon falls back to code "01", so an image is still requested.
                if (weatherIconDGStr.equalsIgnoreCase("null") || weatherIconDGStr.isEmpty()) {
                    weatherIconDGStr = "01";
                }

                // Pads to two digits with ASCII numerals whatever the device locale, so "7"
                // becomes "07"; text that is not a number is left as it is.
                try {
                    weatherIconDGStr = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(weatherIconDGStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Glide loads asynchronously into the image view, so a failed image load leaves
                // the icon blank without affecting the other fields.
                Glide.with(contextDG)
                        .load("https://apidev.accuweather.com/developers/Media/Default/WeatherIcons/" + weatherIconDGStr + "-s.png")
                        .into(ivDGTemperature);

                // Values are saved to the fields before rendering, so later resumes can redraw
                // them in new units.
                String temperatureDGStr = temperatureMetricDGObj.getString("Value");
                currentDGTemperature = temperatureDGStr;

                String weatherDGStatus = jsonObject.getString("WeatherText");
                String windDGSpeed = speedMetricDGObj.getString("Value");
                currentWindDGSpeed = windDGSpeed;
                String windDGSpeedUnit = speedMetricDGObj.getString("Unit");
                String pressureDGStr = pressureMetricDGObj.getString("Value");
                currentDGPressure = pressureDGStr;
                String pressureDGUnit = pressureMetricDGObj.getString("Unit");
                String humidityDGStr = jsonObject.getString("RelativeHumidity");
                String visibilityDGStr = visibilityMetricDGObj.getString("Value");
                currentDGVisibilityDistance = visibilityDGStr;
                String visibilityDGUnit = visibilityMetricDGObj.getString("Unit");

                // Draws temperature, wind, pressure and visibility from the fields just set; the
                // units read from the response above are not used for display.
                setUnitsDGTexts();

                tvWeatherDGStatus.setText(weatherDGStatus);
                // Humidity has no unit choice, so it is drawn here directly, for example "65"
                // becomes "65 %".
                if (humidityDGStr.equalsIgnoreCase("null") || humidityDGStr.isEmpty()) {
                    tvDGHumidity.setText("N/A");
                } else {
                    tvDGHumidity.setText(humidityDGStr + " %");
                }
            } catch (Exception e) {
                e.printStackTrace();
                parentDGActivity.showSomeDGThingWrongToast();
            }
        }
    }

    /**
     * Shrinks the view's current text 1 px at a time until its measured width fits within width,
     * then applies that size.
     */
    public void correctDGWidth(TextView tv, int width) {
        Paint paint = new Paint();
        Rect bounds = new Rect();

        // The measuring paint must share the view's typeface and size, or its bounds would not
        // match what the view draws.
        paint.setTypeface(tv.getTypeface());
        float textSize = tv.getTextSize();
        paint.setTextSize(textSize);
        String text = tv.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        while (bounds.width() > width) {
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }

        // getTextSize returns pixels, so the unit must be PX; the plain setTextSize would read the
        // value as sp and scale it up again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Current conditions arrive as a JSON array, so type 2 is unwrapped to its first element and
     * passed to the object handler.
     */
    @Override
    public void handleServerResponse(int REQUEST_TYPE, JSONArray jsonArray) {
        super.handleServerResponse(REQUEST_TYPE, jsonArray);
        if (REQUEST_TYPE == 2) {
            try {
                // An empty array throws here and shows the generic error toast.
                handleServerResponse(REQUEST_TYPE, jsonArray.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
                parentDGActivity.showSomeDGThingWrongToast();
            }
        }
    }

    /**
     * Every button listens through this one method, dispatched by view ID.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddDefaultCity:
                startActivityDGForResultToAddWeatherCity();
                break;
            // This branch only closes the premium sheet if it is open.
            case R.id.ivWatchAd:
                if (premiumDGBottomDialog != null && premiumDGBottomDialog.isShowing())
                    premiumDGBottomDialog.dismiss();

                break;
            // Closes the premium sheet, then opens the purchase dialog on the host activity.
            case R.id.ivBuyPremium:
                if (premiumDGBottomDialog != null && premiumDGBottomDialog.isShowing())
                    premiumDGBottomDialog.dismiss();

                MyDGUtility.showPurchaseDGDialog(((MainDGDGActivity) contextDG));

                break;
            case R.id.ivHourly:
                // Without the purchase, the first tap records 1 and shows an interstitial; when it
                // closes (or fails to load), onFBInterstitialAdClosed taps again, which navigates
                // and resets the flag to -1. Purchasers always navigate.
                if (!AppDGController.isIsInAppPurchased() && ((MainDGDGActivity) contextDG).navigationTypeOnFBInterClose != 1) {
                    ((MainDGDGActivity) contextDG).navigationTypeOnFBInterClose = 1;
                    ((MainDGDGActivity) contextDG).showFBInterstitialDG();
                } else {
                    ((MainDGDGActivity) contextDG).navigationTypeOnFBInterClose = -1;
                    // Reached on the second pass or for purchasers; a key exists only after a type
                    // 1 response has succeeded.
                    if (recentViewedDGLocationKey.isEmpty()) {
                        showDGToast("No city selected", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        Intent intent = new Intent(contextDG, HourlyDGForecastDGActivity.class);
                        intent.putExtra("locationID", recentViewedDGLocationKey);
                        if (selectedWeatherDGCityModel == null)
                            intent.putExtra("locationName", localizedDGName);
                        else
                            intent.putExtra("locationName", selectedWeatherDGCityModel.getCityName());

                        startActivity(intent);
                    }
                }
                break;
            // Same two-pass interstitial flow as the hourly button, using flag value 2 so each
            // button resumes its own navigation.
            case R.id.ivDaily:
                if (!AppDGController.isIsInAppPurchased() && ((MainDGDGActivity) contextDG).navigationTypeOnFBInterClose != 2) {
                    ((MainDGDGActivity) contextDG).navigationTypeOnFBInterClose = 2;
                    ((MainDGDGActivity) contextDG).showFBInterstitialDG();
                } else {
                    ((MainDGDGActivity) contextDG).navigationTypeOnFBInterClose = -1;
                    // The daily screen gets the same extras as the hourly one: the location key
                    // and the city name, or the looked-up name when no city is saved.
                    if (recentViewedDGLocationKey.isEmpty()) {
                        showDGToast("No city selected", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        Intent intent = new Intent(contextDG, DailyDGForecastDGActivity.class);
                        intent.putExtra("locationID", recentViewedDGLocationKey);
                        if (selectedWeatherDGCityModel == null)
                            intent.putExtra("locationName", localizedDGName);
                        else
                            intent.putExtra("locationName", selectedWeatherDGCityModel.getCityName());
                        startActivity(intent);
                    }

                }
                break;
        }
    }

    /**
     * Lets NetworkChangeReceiver skip the first broadcast it gets; nothing sets the flag back to
     * true.
     */
    boolean isFirstResume = true;

    /**
     * Re-renders the stored readings on each resume, so a unit changed elsewhere shows here
     * without a new request.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only on API 33 and above, using RECEIVER_NOT_EXPORTED so it
        // gets only broadcasts sent by the system or this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                contextDG.registerReceiver(networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), Context.RECEIVER_NOT_EXPORTED);
            }
        }

        // A stored value that fails to parse as a number would throw; the try keeps that from
        // stopping the resume.
        try {
            setUnitsDGTexts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts from the metric values the service returned, for example 10 km/h in miles per hour
     * shows "6.21 mi/h" and 16.1 km visibility in miles shows "10.00 mi".
     */
    private void setUnitsDGTexts() {
        // Besides null and empty, the text "false" also shows N/A for temperature and pressure.
        if (currentDGTemperature.equalsIgnoreCase("null") || currentDGTemperature.equalsIgnoreCase("false") || currentDGTemperature.isEmpty()) {
            tvDGTemperature.setText("N/A");
        } else {
            double temperatureInDouble = Double.parseDouble(currentDGTemperature);
            // Celsius shows truncated (21.7 as 21°C); Fahrenheit and Kelvin convert the whole
            // reading first, so 21.7 shows (int) 71.06 = 71°F and (int) 294.85 = 294K.
            int tempInInt = (int) temperatureInDouble;

            // Holds the index the user picked, compared against AppDGConfig constants; an index
            // matching none of them leaves the previous temperature text in place.
            int pos = dataDGSavingPrefs.getIntPrefValue(contextDG, "tempUnit");

            switch (pos) {
                case AppDGConfig.TEMP_UNIT_CELSIUS:
                    tvDGTemperature.setText(tempInInt + "\u00B0C");
                    break;
                case AppDGConfig.TEMP_UNIT_FAHRENHEIT:
                    tvDGTemperature.setText((int) new UnitOf.Temperature().fromCelsius(temperatureInDouble).toFahrenheit() + "\u00B0F");
                    break;
                case AppDGConfig.TEMP_UNIT_KELVIN:
                    tvDGTemperature.setText((int) new UnitOf.Temperature().fromCelsius(temperatureInDouble).toKelvin() + "K");
                    break;
            }
        }

        if (currentWindDGSpeed.equalsIgnoreCase("null") || currentWindDGSpeed.isEmpty()) {
            tvDGWind.setText("N/A");
        } else {
            String unit = "";
            // A value that is not a number throws NumberFormatException out of this method, where
            // onResume catches it but the type 2 handler shows the error toast.
            double windSpeedInDouble = Double.parseDouble(currentWindDGSpeed);
            int pos = dataDGSavingPrefs.getIntPrefValue(getActivity(), "windSpeedUnit");
            switch (pos) {
                case AppDGConfig.WIND_SPEED_UNIT_KMPH:
                    unit = " km/h";
                    break;
                case AppDGConfig.WIND_SPEED_UNIT_MPH:
                    windSpeedInDouble = new UnitOf.Speed().fromKilometersPerHour(windSpeedInDouble).toMilesPerHour();
                    unit = " mi/h";
                    break;
                case AppDGConfig.WIND_SPEED_UNIT_MPS:
                    windSpeedInDouble = new UnitOf.Speed().fromKilometersPerHour(windSpeedInDouble).toMetersPerSecond();
                    unit = " m/s";
                    break;
                case AppDGConfig.WIND_SPEED_UNIT_FPS:
                    windSpeedInDouble = new UnitOf.Speed().fromKilometersPerHour(windSpeedInDouble).toFeetPerSecond();
                    unit = " ft/s";
                    break;
                // Any unrecognized unit index shows "0.00" with no unit suffix.
                default:
                    windSpeedInDouble = 0.0;
                    break;
            }

            // Locale.ENGLISH keeps a dot as the decimal separator on every device locale.
            tvDGWind.setText(String.format(Locale.ENGLISH, "%.2f", windSpeedInDouble) + unit);
        }

        // Same pattern as wind: kilometers converted by UnitOf to the chosen unit, two decimals,
        // unknown index shows "0.00".
        if (currentDGVisibilityDistance.equalsIgnoreCase("null") || currentDGVisibilityDistance.isEmpty()) {
            tvDGVisibility.setText("N/A");
        } else {
            String unit = "";
            double distanceInDouble = Double.parseDouble(currentDGVisibilityDistance);
            int pos = dataDGSavingPrefs.getIntPrefValue(getActivity(), "visibilityUnit");
            switch (pos) {
                case AppDGConfig.VISIBILITY_UNIT_KILOMETER:
                    unit = " km";
                    break;
                case AppDGConfig.VISIBILITY_UNIT_MILE:
                    distanceInDouble = new UnitOf.Length().fromKilometers(distanceInDouble).toMiles();
                    unit = " mi";
                    break;
                case AppDGConfig.VISIBILITY_UNIT_METER:
                    distanceInDouble = new UnitOf.Length().fromKilometers(distanceInDouble).toMeters();
                    unit = " m";
                    break;
                case AppDGConfig.VISIBILITY_UNIT_FOOT:
                    distanceInDouble = new UnitOf.Length().fromKilometers(distanceInDouble).toFeet();
                    unit = " ft";
                    break;
                default:
                    distanceInDouble = 0.0;
                    break;
            }

            tvDGVisibility.setText(String.format(Locale.ENGLISH, "%.2f", distanceInDouble) + unit);
        }

        // Pressure arrives in millibars and, unlike the other readings, is converted with
        // MyDGUtility helpers, not UnitOf.
        if (currentDGPressure.equalsIgnoreCase("null") || currentDGPressure.equalsIgnoreCase("false") || currentDGPressure.isEmpty()) {
            tvDGPressure.setText("N/A");
        } else {
            String unit = "";
            double atmosphericPressureInDouble = Double.parseDouble(currentDGPressure);
            int pos = dataDGSavingPrefs.getIntPrefValue(getActivity(), "pressureUnit");
            switch (pos) {
                case AppDGConfig.PRESSURE_UNIT_MB:
                    unit = " mb";
                    break;
                case AppDGConfig.PRESSURE_UNIT_ATM:
                    atmosphericPressureInDouble = MyDGUtility.toDGATM(atmosphericPressureInDouble);
                    unit = " atm";
                    break;
                case AppDGConfig.PRESSURE_UNIT_PSI:
                    atmosphericPressureInDouble = MyDGUtility.toDGPSI(atmosphericPressureInDouble);
                    unit = " psi";
                    break;
                case AppDGConfig.PRESSURE_UNIT_INHG:
                    atmosphericPressureInDouble = MyDGUtility.toDGINHG(atmosphericPressureInDouble);
                    unit = " inHg";
                    break;
                default:
                    atmosphericPressureInDouble = 0.0;
                    break;
            }

            tvDGPressure.setText(String.format(Locale.ENGLISH, "%.2f", atmosphericPressureInDouble) + unit);
        }
    }

    @Override
    public void onPause() {
        // The receiver is only registered on API 33+, see onResume
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            contextDG.unregisterReceiver(networkChangeReceiver);
        }
        super.onPause();
    }

    /**
     * One receiver instance, so the object registered in onResume is the same one onPause
     * unregisters.
     */
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /**
     * Inner class, so it can read and refresh this fragment's views and fields directly.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Only the first broadcast in the fragment's life is skipped; later registrations in
            // onResume are not.
            if (isFirstResume) {
                isFirstResume = false;
                return;
            }

            // Any status other than the exact "Not connected to Internet" text counts as
            // connected.
            String status = NetworkDGUtil.getConnectivityStatusString(context);

            if (!status.equals("Not connected to Internet")) {
                createAndLoadDGRewardedAd();
                // Refetches only when the temperature shows N/A, so a screen that already has data
                // is not reloaded on each network change.
                if (tvDGTemperature.getText().toString().trim().equalsIgnoreCase("N/A")) {
                    refreshDGRequestListener(false);
                }
            }

            applyWatchDGVideoButtonVisibilityChanges();
        }
    }

    /**
     * Reads the purchase flag on each call; the null checks guard calls made before onCreateView
     * has found the banner.
     */
    public void setAdsDGVisibility() {

        // Hide the banner when the in-app purchase is active, otherwise show it

        if (AppDGController.isIsInAppPurchased()) {
            if (mAdDGView != null) {
                mAdDGView.setVisibility(View.GONE);
            }
        } else {
            if (mAdDGView != null) {
                mAdDGView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The result comes back to onActivityResult under ADD_CITY_INTENT_REQUEST_CODE.
     */
    private void startActivityDGForResultToAddWeatherCity() {
        startActivityForResult(new Intent(contextDG, AddDGWeatherCityDGActivity.class), ADD_CITY_INTENT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or unrelated results leave the current selection and views unchanged.
        if (requestCode == ADD_CITY_INTENT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The add-city screen writes the list under the same storage key, so it is re-read
                // here and not updated in memory.
                weatherDGCityModelArrayList = tinyDGDB.getWeatherDGCityModelArrayList("weatherCityModelArrayList", WeatherDGCityModel.class);

                // The last entry is treated as the city just added; this needs the stored list to
                // be non-empty after RESULT_OK.
                selectedWeatherDGCityModel = weatherDGCityModelArrayList.get((weatherDGCityModelArrayList.size() - 1));
                tvDGLocationName.setText(selectedWeatherDGCityModel.getCityName());

                setWeatherDGViewVisibility();
                refreshDGRequestListener(false);
            }
        }
    }

    /**
     * Each call builds a new dialog and adapter over the current list, and the adapter gets this
     * fragment as its callback target.
     */
    public void showAddedDGCitiesDialog() {
        citiesDGDialog = new Dialog(contextDG, R.style.Theme_Dialog_FullScreen);
        citiesDGDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        citiesDGDialog.setContentView(R.layout.dialog_added_dg_weather_cities_list);

        rvAddedDGCities = citiesDGDialog.findViewById(R.id.rvAddedCities);
        ImageView ivAddCity = citiesDGDialog.findViewById(R.id.ivAddCity);

        ivAddCity.setOnClickListener(v -> {
            citiesDGDialog.dismiss();
            // Free users are limited to two saved cities: a third add opens the purchase dialog,
            // and purchasers skip the limit.
            if (weatherDGCityModelArrayList.size() >= 2 && !AppDGController.isIsInAppPurchased()) {
                MyDGUtility.showPurchaseDGDialog(parentDGActivity);
                showDGToast("Free user can add 2 city", Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                startActivityDGForResultToAddWeatherCity();
            }
        });

        linearDGLayoutManager = new LinearLayoutManager(contextDG);
        rvAddedDGCities.setLayoutManager(linearDGLayoutManager);

        // A lone saved city is marked default before the list is shown; with more cities the flags
        // are left as stored.
        if (weatherDGCityModelArrayList.size() == 1) {
            weatherDGCityModelArrayList.get(0).setDefault(true);
        }
        weatherDGCitiesAdapter = new WeatherDGCitiesAdapter(contextDG, weatherDGCityModelArrayList, this);
        rvAddedDGCities.setAdapter(weatherDGCitiesAdapter);

        citiesDGDialog.show();
    }

    /**
     * Picks coordinates in order: the selected city's saved lat/lng, then the device location,
     * then a toast only on the initial load.
     */
    public void refreshDGRequestListener(boolean isInitLoad) {
        if (selectedWeatherDGCityModel != null && selectedWeatherDGCityModel.getCityLatLng() != null && !selectedWeatherDGCityModel.getCityLatLng().isEmpty()) {
            getLocationDGKeyApiCall(selectedWeatherDGCityModel.getCityLatLng());
        } else if (currentLocation != null) {
            // Builds "lat,lng" from the Location doubles, for example "48.85,2.35", the form
            // getLocationDGKeyApiCall expects.
            getLocationDGKeyApiCall(currentLocation.getLatitude() + "," + currentLocation.getLongitude());
            setWeatherDGViewVisibility();
        } else if (isInitLoad) {
            showDGToast("Select a city for location", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Fetches for the device position without changing the selection, and shows a toast when no
     * location is known yet.
     */
    public void getMyLocationDGWeather() {
        if (currentLocation != null) {
            getLocationDGKeyApiCall(currentLocation.getLatitude() + "," + currentLocation.getLongitude());
            setWeatherDGViewVisibility();
        } else
            showDGToast("Current location not found", Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private void applyWatchDGVideoButtonVisibilityChanges() {
    }

    public void createAndLoadDGRewardedAd() {
    }

    /**
     * Only stores the location; the next refresh or getMyLocationDGWeather call uses it.
     */
    public void updateCurrentLocationParam(Location location) {
        currentLocation = location;
    }
}
