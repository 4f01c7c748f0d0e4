/*
 * Shows a five-day forecast list for the location whose ID and name arrive in the launch extras.
 * onCreate sets the title, picks a temperature symbol from the saved unit and binds a RecyclerView
 * adapter to dailyWeatherDGModelArrayList. Both the first load and pull-to-refresh call
 * getDailyDGForecastServerRequest, which sends a GET through WebRequestDGHandlerInstance with
 * request type 5 and this activity as the callback. handleServerResponse then rebuilds that same
 * list in place, converting each Celsius value into the saved unit. Finally it notifies the
 * adapter and toggles the not-found view.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import Web.LoopJRequestDGHandler;
import Web.WebRequestDGHandlerInstance;

import adapters.DailyDGForecastAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.AppDGConfig;

import com.digidemic.unitof.UnitOf;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.DailyWeatherDGModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyDGForecastDGActivity extends ParentDGActivity {

    RecyclerView rvDGForecast;
    SwipeRefreshLayout srlDGForecast;
    /**
     * Reassigned for every forecast day, so each list element is a separate object.
     */
    DailyWeatherDGModel dailyWeatherDGModel;
    /**
     * The adapter holds this same list instance, so it must be cleared and refilled, never
     * replaced.
     */
    ArrayList<DailyWeatherDGModel> dailyWeatherDGModelArrayList;
    DailyDGForecastAdapter dailyDGForecastAdapter;
    /**
     * Formats the full weekday name using the device's default locale.
     */
    SimpleDateFormat formatterDG = new SimpleDateFormat("EEEE");
    /**
     * Kept so a pull-to-refresh can repeat the request for the same location.
     */
    String locationDGID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_dg_forecast);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.tvTitle)).setText(extras.getString("locationName") + " Daily Forecast");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvDGForecast = findViewById(R.id.rvForecast);
        srlDGForecast = findViewById(R.id.srlForecast);
        locationDGID = extras.getString("locationID");
        dailyWeatherDGModelArrayList = new ArrayList<>();
        linearDGLayoutManager = new LinearLayoutManager(context);

        // 0 = Celsius, 1 = Fahrenheit, 2 = Kelvin
        String tempUnitSymbol = "C";
        // Any stored value other than the three constants keeps the default "C".
        switch (dataDGSavingPrefs.getIntPrefValue(context, "tempUnit")) {
            case AppDGConfig.TEMP_UNIT_CELSIUS:
                break;
            case AppDGConfig.TEMP_UNIT_FAHRENHEIT:
                tempUnitSymbol = "F";
                break;
            case AppDGConfig.TEMP_UNIT_KELVIN:
                tempUnitSymbol = "K";
                break;
        }
        dailyDGForecastAdapter = new DailyDGForecastAdapter(context, dailyWeatherDGModelArrayList, tempUnitSymbol);
        rvDGForecast.setAdapter(dailyDGForecastAdapter);
        rvDGForecast.setLayoutManager(linearDGLayoutManager);
        rvDGForecast.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        srlDGForecast.setOnRefreshListener(() -> {
            // The spinner is stopped at once; the request itself passes a wait string to its
            // handler.
            srlDGForecast.setRefreshing(false);
            getDailyDGForecastServerRequest(locationDGID);
        });

        getDailyDGForecastServerRequest(locationDGID);
    }

    public void getDailyDGForecastServerRequest(String locationID) {
        if (isDGNetworkAvailable()) {
            // A new request is sent only while IS_REQUEST_IN_PROCESS is false, so a refresh during
            // a pending request is dropped.
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams requestParams = new RequestParams();
                // metric=true asks for Celsius values, which is why the converters below start
                // from Celsius. The 5 passed to the handler is the request type matched by case 5
                // in handleServerResponse.
                WebRequestDGHandlerInstance.get("forecasts/v1/daily/5day/" + locationID + "?apikey=" + getString(R.string.ACCU_WEATHER_API_TOKEN) + "&metric=true", requestParams, new LoopJRequestDGHandler(context, 5, null, DailyDGForecastDGActivity.this, getString(R.string.wait)));
            }
        } else {
            showNoDGInternetToast();
        }
    }

    @Override
    public void handleServerResponse(int REQUEST_TYPE, JSONObject responseBody) {
        switch (REQUEST_TYPE) {
            case 5:
                // Clearing first makes a refresh replace the old days rather than append to them.
                // If parsing fails partway, the days parsed so far remain.
                dailyWeatherDGModelArrayList.clear();
                try {
                    JSONArray jsonArray = responseBody.getJSONArray("DailyForecasts");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonDailyWeatherForecast = jsonArray.getJSONObject(i);
                        dailyWeatherDGModel = new DailyWeatherDGModel();
                        try {
                            long epochDate = jsonDailyWeatherForecast.getLong("EpochDate");
                            // EpochDate is in seconds and Calendar needs milliseconds: 86,400
                            // becomes 86,400,000.
                            epochDate = epochDate * 1000;
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(epochDate);
                            dailyWeatherDGModel.setDay(formatterDG.format(calendar.getTime()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the date can't be read, the day is estimated as today plus i days
                            // with an English weekday name. For i = 2 that is the weekday two days
                            // from now.
                            Calendar calendar = Calendar.getInstance();
                            Date date = new Date();
                            calendar.setTime(date);
                            calendar.add(Calendar.HOUR_OF_DAY, 24 * i);

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                            dailyWeatherDGModel.setDay(simpleDateFormat.format(calendar.getTime()));
                        }

                        JSONObject temperature = jsonDailyWeatherForecast.getJSONObject("Temperature");
                        JSONObject day = jsonDailyWeatherForecast.getJSONObject("Day");
                        JSONObject min = temperature.getJSONObject("Minimum");
                        JSONObject max = temperature.getJSONObject("Maximum");
                        String minDG = min.getString("Value");
                        String maxDG = max.getString("Value");
                        // A JSON null reaches here as the text "null"; it and an empty value both
                        // show "N/A".
                        if (minDG.equalsIgnoreCase("null") || minDG.isEmpty()) {
                            dailyWeatherDGModel.setMinTemperature("N/A");
                        } else {
                            switch (dataDGSavingPrefs.getIntPrefValue(context, "tempUnit")) {
                                case AppDGConfig.TEMP_UNIT_CELSIUS:
                                    // The (int) cast truncates toward zero: 21.7 becomes 21 and
                                    // -3.8 becomes -3. Fahrenheit turns 20 into 68, and Kelvin
                                    // turns 20 into 293.15, then 293. A unit value outside the
                                    // three cases leaves the minimum unset.
                                    dailyWeatherDGModel.setMinTemperature(String.valueOf((int) Double.parseDouble(minDG)));
                                    break;
                                case AppDGConfig.TEMP_UNIT_FAHRENHEIT:
                                    dailyWeatherDGModel.setMinTemperature(String.valueOf((int) new UnitOf.Temperature().fromCelsius(Double.parseDouble(minDG)).toFahrenheit()));
                                    break;
                                case AppDGConfig.TEMP_UNIT_KELVIN:
                                    dailyWeatherDGModel.setMinTemperature(String.valueOf((int) new UnitOf.Temperature().fromCelsius(Double.parseDouble(minDG)).toKelvin()));
                                    break;
                            }
                        }

                        if (maxDG.equalsIgnoreCase("null") || maxDG.isEmpty()) {
                            dailyWeatherDGModel.setMaxTemperature("N/A");
                        } else {
                            // Same conversion and truncation as the minimum, applied to the daily
                            // maximum.
                            switch (dataDGSavingPrefs.getIntPrefValue(context, "tempUnit")) {
                                case AppDGConfig.TEMP_UNIT_CELSIUS:
                                    dailyWeatherDGModel.setMaxTemperature(String.valueOf((int) Double.parseDouble(maxDG)));
                                    break;
                                case AppDGConfig.TEMP_UNIT_FAHRENHEIT:
                                    dailyWeatherDGModel.setMaxTemperature(String.valueOf((int) new UnitOf.Temperature().fromCelsius(Double.parseDouble(maxDG)).toFahrenheit()));
                                    break;
                                case AppDGConfig.TEMP_UNIT_KELVIN:
                                    dailyWeatherDGModel.setMaxTemperature(String.valueOf((int) new UnitOf.Temperature().fromCelsius(Double.parseDouble(maxDG)).toKelvin()));
                                    break;
                            }
                        }
                        String weatherPhrase = day.getString("IconPhrase");
                        String iconNumberDG = day.getString("Icon");

                        try {
                            // Pads the icon code to two digits, so "7" becomes "07". A non-numeric
                            // code falls back to "01".
                            iconNumberDG = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(iconNumberDG));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            iconNumberDG = "01";
                        }
                        dailyWeatherDGModel.setTempIcon(iconNumberDG);
                        dailyWeatherDGModel.setWeatherStatus(weatherPhrase);
                        dailyWeatherDGModelArrayList.add(dailyWeatherDGModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSomeDGThingWrongToast();
                }
                dailyDGForecastAdapter.notifyDataSetChanged();
                // The not-found view is shown only when no day was parsed, including after a
                // failed response.
                if (dailyWeatherDGModelArrayList.isEmpty()) {
                    findViewById(R.id.tvNotFound).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tvNotFound).setVisibility(View.GONE);
                }
                break;
        }
    }
}
