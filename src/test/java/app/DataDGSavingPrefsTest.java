/*
 * Checks DataDGSavingPrefs against Robolectric's application context. Reads of unset keys fall
 * back to the type's default or to the one passed in, and written values win over a passed
 * default. Robolectric gives each test a fresh application, so the first test sees nothing written
 * by the second.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataDGSavingPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataDGSavingPrefs prefs = new DataDGSavingPrefs();

    @Test
    public void missingKeysGiveTheDefaults() {
        // The forms without a default give false, 0, 0 and the empty string; the overloads with a
        // third argument return that argument instead.
        assertFalse(prefs.getBooleanPrefValue(context, "isAppTourShown"));
        assertTrue(prefs.getBooleanPrefValue(context, "prefIsFirstRun", true));
        assertEquals(0, prefs.getIntPrefValue(context, "speedUnit"));
        assertEquals(0L, prefs.getLongPrefValue(context, "lastRatingAPIDialogViewTime"));
        assertEquals("", prefs.getStringPrefValue(context, "sosNumber"));
        assertEquals("112", prefs.getStringPrefValue(context, "sosNumber", "112"));
    }

    @Test
    public void storedValuesWinOverTheDefaults() {
        prefs.setBooleanPrefValue(context, "prefIsFirstRun", false);
        prefs.setIntPrefValue(context, "speedUnit", 2);
        prefs.setStringPrefValue(context, "sosNumber", "911");
        assertFalse(prefs.getBooleanPrefValue(context, "prefIsFirstRun", true));
        // A second instance reads the same value, so the store is not held inside the object.
        assertEquals(2, new DataDGSavingPrefs().getIntPrefValue(context, "speedUnit"));
        assertEquals("911", prefs.getStringPrefValue(context, "sosNumber", ""));
    }
}
