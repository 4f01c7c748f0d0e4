/*
 * Every getter and setter reopens the same named preferences file through getDGPrefs, so an
 * instance holds no state of its own and can be created freely; the setters save with apply and do
 * not block.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one SharedPreferences file. Missing keys give false, 0,
 * 0L or "" (unit codes index arrays, so 0 is each default unit).
 */
public class DataDGSavingPrefs {

    /**
     * Changing this name points every read at a new, empty file, so all stored settings would fall
     * back to their defaults.
     */
    private static final String PREFS_DG_NAME = "dataDGSavingPrefs";

    private SharedPreferences getDGPrefs(Context context) {
        return context.getSharedPreferences(PREFS_DG_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanPrefValue(Context context, String key) {
        // The three-argument form lets a caller pick another default, for a setting that starts
        // on.
        return getBooleanPrefValue(context, key, false);
    }

    public boolean getBooleanPrefValue(Context context, String key, boolean defValue) {
        return getDGPrefs(context).getBoolean(key, defValue);
    }

    public void setBooleanPrefValue(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after already sees the new value.
        getDGPrefs(context).edit().putBoolean(key, value).apply();
    }

    public int getIntPrefValue(Context context, String key) {
        // If a key was stored with another type, getInt throws ClassCastException instead of
        // returning 0.
        return getDGPrefs(context).getInt(key, 0);
    }

    public void setIntPrefValue(Context context, String key, int value) {
        getDGPrefs(context).edit().putInt(key, value).apply();
    }

    public long getLongPrefValue(Context context, String key) {
        return getDGPrefs(context).getLong(key, 0L);
    }

    public void setLongPrefValue(Context context, String key, long value) {
        getDGPrefs(context).edit().putLong(key, value).apply();
    }

    public String getStringPrefValue(Context context, String key) {
        return getStringPrefValue(context, key, "");
    }

    public String getStringPrefValue(Context context, String key, String defValue) {
        return getDGPrefs(context).getString(key, defValue);
    }

    public void setStringPrefValue(Context context, String key, String value) {
        getDGPrefs(context).edit().putString(key, value).apply();
    }
}
