/*
 * Robolectric tests that drive the weather tab from the home screen through adding, choosing and
 * deleting cities, the forecast screens, temperature units and error toasts. Each test starts the
 * weather server with startWeatherServer, may seed cities through TinyDGDB, opens the home screen
 * and polls with idleUntil until the fragment's request flag clears. Expected readings are not
 * hard-coded: standIn fetches them from the same server, so the assertions compare the screen with
 * what the server answered. The PlaceGeocoder shadow answers reverse lookups, and the map calls
 * run on proxied Play services objects. The shadow's static fields and the purchase flag outlive a
 * test, so stop resets them.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.AppDGController;
import app.DataDGSavingPrefs;
import db.TinyDGDB;
import fragments.WeatherDGFragment;
import model.WeatherDGCityModel;

/** Job 15, the weather tab: cities, current conditions, forecasts, the free limit, network errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.PlaceGeocoder.class)
public class WeatherTest {

    /** The device's geocoder: it names the place set here. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * These fields are static and shared by every test; a test that changes them relies on
         * stop to put back Paris, France.
         */
        static String locality = "Paris", country = "France";

        /**
         * The coordinates and max are ignored, so a search result or a map tap anywhere resolves
         * to the same single place until the fields change, as the second test does before tapping
         * London.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality(locality);
            address.setCountryName(country);
            return Collections.singletonList(address);
        }
    }

    HttpServer server;

    @After
    public void stop() {
        // The null check covers a test that failed before it started the server.
        if (server != null) server.stop(0);
        // The purchase flag is static app state; clearing it makes the next test start as a free
        // user again.
        AppDGController.setIsInAppPurchased(false);
        PlaceGeocoder.locality = "Paris";
        PlaceGeocoder.country = "France";
    }

    /** An object of a Play services interface whose calls all answer harmlessly. */
    @SuppressWarnings("unchecked")
    static <T> T anything(Class<T> type) {
        // Each call on the proxy answers by its return type: an interface type gets another proxy,
        // so chained delegate calls keep working; boolean gets false, float 0f, int 0 and any
        // other type null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r.isInterface()) return anything(r);
            if (r == boolean.class) return false;
            return r == float.class ? (Object) 0f : r == int.class ? (Object) 0 : null;
        });
    }

    /** The map Play services hands to onMapReady on a device (no map renders here). */
    static GoogleMap map() {
        // CameraUpdateFactory.zza gets a proxied camera delegate before the map is built, and the
        // map wraps a second proxy, so the activity's map calls return the defaults chosen in
        // anything.
        CameraUpdateFactory.zza(anything(ICameraUpdateFactoryDelegate.class));
        return new GoogleMap(anything(IGoogleMapDelegate.class));
    }

    /** What the stand-in answers for a path (with the app's api key). */
    static Object standIn(String path) throws Exception {
        // The key is appended straight after the path, so the path must end in "?" or "&":
        // "currentconditions/v1/K?" becomes "currentconditions/v1/K?apikey=demo-accuweather-key".
        try (InputStream in = new URL(System.getProperty("weather.base.url") + path + "apikey=demo-accuweather-key").openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The current conditions come back as an array, which the callers index at 0, and the
            // geoposition search as an object.
            return body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
        }
    }

    /**
     * The arguments come in pairs, name then "lat,lng"; with an odd count the last name throws
     * ArrayIndexOutOfBoundsException at i + 1.
     */
    static void storeCities(String... nameLatLng) {
        ArrayList<WeatherDGCityModel> cities = new ArrayList<>();
        for (int i = 0; i < nameLatLng.length; i += 2)
            cities.add(new WeatherDGCityModel(nameLatLng[i], nameLatLng[i + 1]));
        // This is the same key that storedCities reads.
        new TinyDGDB(app()).putWeatherDGCityModelArrayList("weatherCityModelArrayList", cities);
    }

    static List<WeatherDGCityModel> storedCities() {
        return new TinyDGDB(app()).getWeatherDGCityModelArrayList("weatherCityModelArrayList", WeatherDGCityModel.class);
    }

    static WeatherDGFragment weatherTab(MainDGDGActivity main) {
        selectTab(main, R.id.actionWeatherFragment);
        // The fragment is found by its tag "weather" once selectTab has switched to the tab.
        return (WeatherDGFragment) main.getSupportFragmentManager().findFragmentByTag("weather");
    }

    /** Waits until both requests for the named place have answered. */
    static void shows(WeatherDGFragment weather, String name) {
        // Waiting on the name as well as the flag keeps a switch of city from passing on the
        // previous city's finished request.
        idleUntil(() -> !weather.IS_REQUEST_IN_PROCESS && weather.tvDGLocationName.getText().toString().equals(name));
    }

    static AddDGWeatherCityDGActivity openAddCity(Intent intent) {
        AddDGWeatherCityDGActivity addCity = follow(intent);
        // The map goes in only after the progress dialog closes; onMapReady is called by hand
        // because no map renders here.
        idleUntil(() -> !addCity.progressDialog.isShowing());
        addCity.onMapReady(map());
        return addCity;
    }

    /** The rows of the city list dialog that the cities button opens. */
    static RecyclerView cityList(MainDGDGActivity main) {
        main.findViewById(R.id.ibMyCities).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvAddedCities);
        // Measuring and laying out the list makes the RecyclerView create its row views; without
        // it getChildCount and getChildAt would find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static int rows(Activity forecast) {
        RecyclerView list = forecast.findViewById(R.id.rvForecast);
        // The forecast loads after the screen opens, so the count is read once it is above zero.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void aNewUserAddsACityAndSeesItsWeatherAndForecasts() throws Exception {
        server = startWeatherServer();
        MainDGDGActivity main = startHome();
        WeatherDGFragment weather = weatherTab(main);
        // With no city stored, opening the tab asks for one by toast.
        assertEquals("Select a city for location", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnAddDefaultCity).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        AddDGWeatherCityDGActivity addCity = openAddCity(add);
        AutoCompleteTextView search = addCity.findViewById(R.id.actvSearch);
        search.setText("paris");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView cityName = addCity.findViewById(R.id.tvCityName);
        idleUntil(() -> cityName.getText().length() > 0);
        assertEquals("Paris, France", cityName.getText().toString());
        assertTrue(addCity.menuAddDGToMyLocation.isVisible());
        shadowOf(addCity).clickMenuItem(R.id.action_add_to_my_locations);
        // The stored coordinates are those of the search result for "paris", not the text typed.
        assertEquals("48.8566,2.3522", storedCities().get(0).getCityLatLng());

        // Returning RESULT_OK to the home screen makes the tab load the newly saved city.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        // The country "ZZ" differs from the geocoder's "France", so the shown name comes from the
        // server's place and not from the geocoder.
        shows(weather, "Paris, ZZ");
        JSONObject place = (JSONObject) standIn("locations/v1/cities/geoposition/search?q=48.8566,2.3522&");
        // The expected place and conditions are fetched the way the app fetches them: the
        // geoposition search gives the Key, and the Key selects the current conditions.
        JSONObject now = ((JSONArray) standIn("currentconditions/v1/" + place.getString("Key") + "?")).getJSONObject(0);
        assertEquals(place.getString("Key"), weather.recentViewedDGLocationKey);
        assertEquals(now.getString("WeatherText"), weather.tvWeatherDGStatus.getText().toString());
        // The cast drops the fraction: a reading of 12.7 is expected as "12°C".
        assertEquals((int) now.getJSONObject("Temperature").getJSONObject("Metric").getDouble("Value") + "°C", weather.tvDGTemperature.getText().toString());
        assertEquals(now.getInt("RelativeHumidity") + " %", weather.tvDGHumidity.getText().toString());
        assertEquals(String.format(Locale.ENGLISH, "%.2f mb", now.getJSONObject("Pressure").getJSONObject("Metric").getDouble("Value")), weather.tvDGPressure.getText().toString());
        // Wind and visibility are checked only for their format, two decimals followed by the
        // unit.
        assertTrue(weather.tvDGWind.getText().toString().matches("\\d+\\.\\d\\d km/h"));
        assertTrue(weather.tvDGVisibility.getText().toString().matches("\\d+\\.\\d\\d km"));

        // A free user's tap shows an interstitial first; it never fills here, and the forecast opens.
        main.findViewById(R.id.ivHourly).performClick();
        idle();
        Intent hourly = shadowOf(main).getNextStartedActivity();
        assertEquals(HourlyDGForecastDGActivity.class.getName(), hourly.getComponent().getClassName());
        // The forecast screen gets the place's Key under the extra "locationID".
        assertEquals(place.getString("Key"), hourly.getStringExtra("locationID"));
        Activity hourlyScreen = follow(hourly);
        assertEquals("Paris Hourly Forecast", ((TextView) hourlyScreen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(12, rows(hourlyScreen));

        main.findViewById(R.id.ivDaily).performClick();
        idle();
        Intent daily = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyDGForecastDGActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals(5, rows(follow(daily)));
    }

    @Test
    public void citiesAreSelectedDeletedAndHeldToTwoForFreeUsers() throws Exception {
        server = startWeatherServer();
        // Two stored cities; the tab opens on the first, Paris.
        storeCities("Paris", "48.8566,2.3522", "Tokyo", "35.6762,139.6503");
        MainDGDGActivity main = startHome();
        WeatherDGFragment weather = weatherTab(main);
        shows(weather, "Paris, ZZ");

        RecyclerView list = cityList(main);
        Dialog cities = ShadowDialog.getLatestDialog();
        assertEquals(2, list.getChildCount());
        // The second row is Tokyo; tapping it loads Tokyo and closes the dialog.
        list.getChildAt(1).performClick();
        shows(weather, "Tokyo, ZZ");
        assertFalse(cities.isShowing());
        assertEquals(((JSONObject) standIn("locations/v1/cities/geoposition/search?q=35.6762,139.6503&")).getString("Key"), weather.recentViewedDGLocationKey);

        // A third city for a free user: the purchase offer instead of the add screen.
        main.findViewById(R.id.ibMyCities).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivAddCity).performClick();
        idle();
        // No add screen starts; instead a toast and the purchase dialog, found by its tag
        // "dialog".
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Free user can add 2 city", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

        // Paid, a third city comes from a tap on the map; a city already saved cannot be added twice.
        AppDGController.setIsInAppPurchased(true);
        main.findViewById(R.id.ibMyCities).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivAddCity).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        AddDGWeatherCityDGActivity addCity = openAddCity(add);
        addCity.onMapClick(new LatLng(48.85, 2.35));
        idleUntil(() -> ((TextView) addCity.findViewById(R.id.tvCityName)).getText().toString().equals("Paris, France"));
        assertFalse(addCity.menuAddDGToMyLocation.isVisible());
        // The geocoder is changed before the second tap so that this tap resolves to London, a
        // city not yet saved.
        PlaceGeocoder.locality = "London";
        PlaceGeocoder.country = "United Kingdom";
        addCity.onMapClick(new LatLng(51.5074, -0.1278));
        TextView cityName = addCity.findViewById(R.id.tvCityName);
        idleUntil(() -> cityName.getText().toString().equals("London, United Kingdom"));
        shadowOf(addCity).clickMenuItem(R.id.action_add_to_my_locations);
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        shows(weather, "London, ZZ");
        // The new city is appended after the two seeded ones.
        assertEquals(Arrays.asList("Paris", "Tokyo", "London"), storedCities().stream().map(WeatherDGCityModel::getCityName).toList());

        // Delete Tokyo from the list.
        cityList(main).getChildAt(1).findViewById(R.id.ivDelete).performClick();
        assertEquals(Arrays.asList("Paris", "London"), storedCities().stream().map(WeatherDGCityModel::getCityName).toList());
    }

    @Test
    public void fahrenheitAndKelvinConvertTheWholeCelsiusReading() throws Exception {
        server = startWeatherServer();
        // A place whose reading now ends in .7 (the stand-in's readings follow the clock).
        int lat = 0;
        // Latitudes are tried from 0 upwards until the current reading's fraction is within 0.05
        // of 0.7. A fraction that large tells whole-reading conversion from converting the
        // truncated value: 21.7°C gives 71.06, shown as 71°F, while 21 would give 69.8, shown as
        // 69°F.
        while (Math.abs(((JSONArray) standIn("currentconditions/v1/" + ((JSONObject) standIn("locations/v1/cities/geoposition/search?q="
                + lat + ",10&")).getString("Key") + "?")).getJSONObject(0).getJSONObject("Temperature").getJSONObject("Metric").getDouble("Value") % 1 - 0.7) > 0.05)
            lat++;
        storeCities("Here", lat + ",10");
        ActivityController<MainDGDGActivity> home = homeController();
        WeatherDGFragment weather = weatherTab(home.get());
        // currentDGTemperature holds the Celsius reading as text; it stays empty until the
        // conditions arrive.
        idleUntil(() -> !weather.IS_REQUEST_IN_PROCESS && !weather.currentDGTemperature.isEmpty());
        double celsius = Double.parseDouble(weather.currentDGTemperature);
        // "tempUnit" 1 selects Fahrenheit and 2 Kelvin, as the two assertions show; pausing and
        // resuming the home screen makes the tab show the reading again in the new unit.
        new DataDGSavingPrefs().setIntPrefValue(app(), "tempUnit", 1);
        home.pause().resume();
        assertEquals((int) (celsius * 1.8 + 32) + "°F", weather.tvDGTemperature.getText().toString());
        new DataDGSavingPrefs().setIntPrefValue(app(), "tempUnit", 2);
        home.pause().resume();
        assertEquals((int) (celsius + 273.15) + "K", weather.tvDGTemperature.getText().toString());
    }

    @Test
    public void searchMissesNoNetworkAndARefusedKeyAreReported() throws Exception {
        server = startWeatherServer();
        storeCities("Paris", "48.8566,2.3522");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainDGDGActivity main = startHome();
        WeatherDGFragment weather = weatherTab(main);
        assertEquals("No Internet Available!", ShadowToast.getTextOfLatestToast());
        assertEquals("N/A", weather.tvDGTemperature.getText().toString());
        main.findViewById(R.id.ivHourly).performClick();
        idle();
        // The conditions never loaded, so the tab has no location Key and the hourly screen does
        // not open.
        assertEquals("No city selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.ibMyCities).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivAddCity).performClick();
        AddDGWeatherCityDGActivity addCity = openAddCity(shadowOf(main).getNextStartedActivity());
        AutoCompleteTextView search = addCity.findViewById(R.id.actvSearch);
        search.setText("Atlantis");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("No Location Found", ShadowToast.getTextOfLatestToast());
        addCity.onMapClick(new LatLng(48.8566, 2.3522));
        // A map tap offline reports no network instead of resolving the place.
        assertEquals("No Internet Available!", ShadowToast.getTextOfLatestToast());
        shadowOf(addCity).clickMenuItem(R.id.action_add_to_my_locations);
        // With no place chosen, the add action only shows a toast.
        assertEquals("No location selected", ShadowToast.getTextOfLatestToast());

        // Back online, with a request that reaches the service without its key: HTTP 401.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The appended "#" turns the path and the apikey query that follow it into a URL fragment,
        // which HTTP requests do not send, so the server receives the request without its key.
        System.setProperty("weather.base.url", System.getProperty("weather.base.url") + "#");
        // The refresh reruns the tab's requests with the network now available.
        main.refreshDGListener(null);
        idleUntil(() -> !weather.IS_REQUEST_IN_PROCESS);
        assertEquals(main.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("N/A", weather.tvDGTemperature.getText().toString());
        // The failed request leaves recentViewedDGLocationKey empty and the reading "N/A".
        assertEquals("", weather.recentViewedDGLocationKey);
    }
}
