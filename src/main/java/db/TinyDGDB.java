/*
 * Serialises lists with Gson into one SharedPreferences file named tinyDGDB and reads them back
 * using a runtime element type. As a result, one pair of private helpers serves both the typed and
 * the untyped public accessors.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import model.AltitudeHistoryDGModel;
import model.WeatherDGCityModel;

/**
 * Keeps lists of model objects as Gson JSON arrays in SharedPreferences, one key per list. A key
 * that was never written reads as an empty list, never null.
 */
public class TinyDGDB {

    private final SharedPreferences preferencesDG;
    private final Gson gsonDG = new Gson();

    public TinyDGDB(Context context) {
        preferencesDG = context.getSharedPreferences("tinyDGDB", Context.MODE_PRIVATE);
    }

    public ArrayList<Object> getListDGObject(String key, Class<?> mClass) {
        // Copied into an ArrayList<Object> so callers can cast elements; each element is an
        // instance of mClass because Gson decoded it with that type.
        return new ArrayList<>(getDGList(key, mClass));
    }

    public void putListDGObject(String key, ArrayList<Object> objArray) {
        putDGList(key, objArray);
    }

    public ArrayList<WeatherDGCityModel> getWeatherDGCityModelArrayList(String key, Class<WeatherDGCityModel> mClass) {
        return getDGList(key, mClass);
    }

    public void putWeatherDGCityModelArrayList(String key, ArrayList<WeatherDGCityModel> objArray) {
        putDGList(key, objArray);
    }

    public ArrayList<AltitudeHistoryDGModel> getAltitudeDGHistoryModelArrayList(String key, Class<AltitudeHistoryDGModel> mClass) {
        return getDGList(key, mClass);
    }

    public void putAltitudeDGHistoryModelArrayList(String key, ArrayList<AltitudeHistoryDGModel> objArray) {
        putDGList(key, objArray);
    }

    private <T> ArrayList<T> getDGList(String key, Class<T> mClass) {
        String json = preferencesDG.getString(key, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        // TypeToken builds ArrayList<mClass> at runtime; without it Gson would decode each element
        // as a map rather than a model.
        return gsonDG.fromJson(json, TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }

    private void putDGList(String key, ArrayList<?> objArray) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read already sees the new list.
        preferencesDG.edit().putString(key, gsonDG.toJson(objArray)).apply();
    }
}
