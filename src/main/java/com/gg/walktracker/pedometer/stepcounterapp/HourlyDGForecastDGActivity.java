/*
 * Shows a 12-hour weather forecast for one location in a swipe-to-refresh list. onCreate reads the
 * location name and ID from the launch extras, picks the unit label from the saved temperature
 * preference, wires the adapter to a shared list and fires the first request.
 * getHourlyDGForecastServerRequest sends the GET with request type 6, and handleServerResponse
 * rebuilds the shared list from the returned JSON array, then notifies the adapter and toggles the
 * not-found message. The adapter and the handler share one list instance, so it is cleared and
 * refilled in place rather than replaced.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import Web.LoopJRequestDGHandler;
import Web.WebRequestDGHandlerInstance;

import adapters.HourlyDGForecastAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import java.util.Locale;

import model.HourlyDGWeatherModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class HourlyDGForecastDGActivity  extends ParentDGActivity{

    ArrayList<HourlyDGWeatherModel> hourlyDGWeatherModelArrayList;
    HourlyDGWeatherModel hourlyDGWeatherModel;
    RecyclerView rvDGForecast;
    SwipeRefreshLayout srlDGForecast;
    /**
     * Both formatters use the device's default locale and time zone, so forecast hours show in
     * local clock time, for example "03:00 PM" versus "15:00".
     */
    SimpleDateFormat formatterDG12 = new SimpleDateFormat("hh:mm aa");
    SimpleDateFormat formatterDG24 = new SimpleDateFormat("HH:mm");
    HourlyDGForecastAdapter hourlyDGForecastAdapter;
    String locationDGID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourly_dg_forecast);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title =  findViewById(R.id.tvTitle);
        title.setText(extras.getString("locationName") + " Hourly Forecast");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        rvDGForecast = findViewById(R.id.rvForecast);
        srlDGForecast = findViewById(R.id.srlForecast);
        locationDGID = extras.getString("locationID");
        hourlyDGWeatherModelArrayList = new ArrayList<>();
        linearDGLayoutManager = new LinearLayoutManager(context);
        // tempUnit: 0 = Celsius, 1 = Fahrenheit, 2 = Kelvin
        int tempUnit = dataDGSavingPrefs.getIntPrefValue(context, "tempUnit");
        String temp_unit = "C";
        // Any stored value other than the Kelvin or Fahrenheit constants falls through to the "C"
        // label.
        switch (tempUnit){
            case AppDGConfig.TEMP_UNIT_KELVIN:
                temp_unit = "K";
                break;
            case AppDGConfig.TEMP_UNIT_FAHRENHEIT:
                temp_unit = "F";
                break;
        }
        hourlyDGForecastAdapter = new HourlyDGForecastAdapter(context,hourlyDGWeatherModelArrayList, temp_unit);
        rvDGForecast.setAdapter(hourlyDGForecastAdapter);
        rvDGForecast.setLayoutManager(linearDGLayoutManager);
        rvDGForecast.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        // The swipe spinner is dismissed at once instead of when the response arrives, and the
        // request then passes through the same guards as the initial load.
        srlDGForecast.setOnRefreshListener(() -> {
            srlDGForecast.setRefreshing(false);
            getHourlyDGForecastServerRequest(locationDGID);
        });
        getHourlyDGForecastServerRequest(locationDGID);
    }

    public  void getHourlyDGForecastServerRequest(String location_id){
        if(!isDGNetworkAvailable()){
            showNoDGInternetToast();
            return;
        }
        // While the inherited IS_REQUEST_IN_PROCESS flag is set, the call is dropped silently, so
        // repeated swipes do not stack requests.
        if(!IS_REQUEST_IN_PROCESS) {
            // metric=true asks for Celsius values, which is why handleServerResponse converts from
            // Celsius for the other units.
            String url = "forecasts/v1/hourly/12hour/" + location_id + "?apikey=" + getString(R.string.ACCU_WEATHER_API_TOKEN) + "&metric=true";
            RequestParams params = new RequestParams();
            // The 6 is the request type that handleServerResponse checks for when the response
            // comes back to this activity.
            WebRequestDGHandlerInstance.get(url, params, new LoopJRequestDGHandler(context, 6, null, this, getString(R.string.wait)));
        }
    }

    @Override
    public void handleServerResponse(int REQUEST_TYPE, JSONArray hourlyForecastsJA)  {

        if(REQUEST_TYPE ==  6){
            // Clearing first makes a refresh replace the previous hours rather than append to
            // them.
            hourlyDGWeatherModelArrayList.clear();
            try {
                for(int i =0 ;i < hourlyForecastsJA.length();i++){
                    JSONObject hourlyForecastO = hourlyForecastsJA.getJSONObject(i);
                    hourlyDGWeatherModel = new HourlyDGWeatherModel();
                    // A failure here is caught per entry, so that hour is still added, just with
                    // no time set.
                    try {
                        long epochDate = hourlyForecastO.getLong("EpochDateTime");
                        // EpochDateTime is in seconds while Calendar expects milliseconds, e.g.
                        // 1700000000 becomes 1700000000000.
                        long milliSeconds = epochDate * 1000;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(milliSeconds);
                        // timeFormat: 0 = 12-hour clock, otherwise 24-hour clock
                        if(dataDGSavingPrefs.getIntPrefValue(context, "timeFormat") == AppDGConfig.TIME_FORMAT_12_HOURS){
                            hourlyDGWeatherModel.setTime(formatterDG12.format(calendar.getTime()));
                        }else{
                            hourlyDGWeatherModel.setTime(formatterDG24.format(calendar.getTime()));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    JSONObject temperature = hourlyForecastO.getJSONObject("Temperature");
                    String temp_value = temperature.getString("Value");
                    // Android's org.json returns the text "null" from getString on a JSON null, so
                    // both that and an empty value show as N/A.
                    if(temp_value.equalsIgnoreCase("null") || temp_value.isEmpty()){
                        hourlyDGWeatherModel.setTemperature("N/A");
                    }else{
                        // The int casts truncate toward zero: a value of 21.7 shows as 21 in
                        // Celsius, 71 in Fahrenheit (71.06) and 294 in Kelvin (294.85). A stored
                        // unit matching none of the cases leaves the temperature unset.
                        switch (dataDGSavingPrefs.getIntPrefValue(context, "tempUnit")){
                            case AppDGConfig.TEMP_UNIT_CELSIUS:
                                hourlyDGWeatherModel.setTemperature(String.valueOf((int)Double.parseDouble(temp_value)));
                                break;
                            case AppDGConfig.TEMP_UNIT_FAHRENHEIT:
                                hourlyDGWeatherModel.setTemperature(String.valueOf((int)new UnitOf.Temperature().fromCelsius(Double.parseDouble(temp_value)).toFahrenheit()));
                                break;
                            case AppDGConfig.TEMP_UNIT_KELVIN:
                                hourlyDGWeatherModel.setTemperature(String.valueOf((int)new UnitOf.Temperature().fromCelsius(Double.parseDouble(temp_value)).toKelvin()));

                        }
                    }
                    hourlyDGWeatherModel.setWeatherStatus(hourlyForecastO.getString("IconPhrase"));
                    String icon_code = hourlyForecastO.getString("WeatherIcon");
                    String iconCode;
                    try {
                        // Pads the icon number to two digits, e.g. "7" becomes "07", and a
                        // non-numeric value falls back to "01".
                        iconCode = String.format(Locale.ENGLISH,"%02d", Integer.parseInt(icon_code));
                    }catch (Exception e){
                        e.printStackTrace();
                        iconCode = "01";
                    }
                    hourlyDGWeatherModel.setTempIcon(iconCode);
                    hourlyDGWeatherModelArrayList.add(hourlyDGWeatherModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showSomeDGThingWrongToast();
            }
            hourlyDGForecastAdapter.notifyDataSetChanged();
            // The not-found message appears whenever the list ends up empty, including after a
            // failed parse.
            if(hourlyDGWeatherModelArrayList.isEmpty()){
                findViewById(R.id.tvNotFound).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.tvNotFound).setVisibility(View.GONE);

            }
        }
    }
}
