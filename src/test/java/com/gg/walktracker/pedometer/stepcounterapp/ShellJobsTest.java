/*
 * Drives the app in Robolectric through its first-run welcome slides, the home screen's bottom
 * tabs and navigation drawer, the exit dialog, the Settings interstitial, the favourites list and
 * the guided app tour. Each test starts from a fresh launch through AppTestSupport, which builds
 * activities, follows started intents and idles the main looper. The helpers here read
 * preferences, take the next started activity, count views and check which tagged fragment is on
 * screen. Tests that open the weather tab first start a local weather server and stop it in a
 * finally block, so it is released even when an assertion fails.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.app;
import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.idle;
import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.selectDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppDGController;
import app.DataDGSavingPrefs;
import db.TinyDGDB;
import helper.FocusDGView;
import model.SavedDGLocationModel;

/** Jobs 1-3: first and later runs, the home shell with its drawer, the app tour. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Headers expected on the welcome pager, in page order; the length also sets how many Next
     * taps end the welcome, and only the last page's button reads "Finish".
     */
    private static final String[] SLIDES = {"Altitude Meter", "Digital Compass", "Images with Location Stamp", "Speedo Meter",
            "Weather Forecast", "GPS Map", "Step Counter", "Air Quality Index", "History Charts"};

    /**
     * Reads a boolean through a new DataDGSavingPrefs on the application context, passing def as
     * the default so a test can tell an unwritten key from a written one.
     */
    private static boolean pref(String key, boolean def) {
        return new DataDGSavingPrefs().getBooleanPrefValue(app(), key, def);
    }

    /**
     * Takes the next started intent off Robolectric's queue, so each call consumes one; an
     * explicit intent yields its short class name, such as ".MainDGDGActivity", an implicit one
     * its action, and no intent yields null.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    /** The TextViews under root that show the text, or with null its TextViews and ImageViews. */
    private static int views(View root, String text) {
        // A TextView, Buttons included, counts as one when no text is asked for or when its
        // characters equal the text; contentEquals compares the CharSequence, so styled text still
        // matches.
        if (root instanceof TextView)
            return text == null || text.contentEquals(((TextView) root).getText()) ? 1 : 0;
        // ImageViews count only in null mode, where the caller wants to know whether any text or
        // picture exists at all.
        if (root instanceof ImageView)
            return text == null ? 1 : 0;
        // Any other view contributes only through its children, so a plain View leaf or an empty
        // group adds zero.
        int count = 0;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                count += views(((ViewGroup) root).getChildAt(i), text);
        return count;
    }

    @Test
    public void firstRunShowsNineSlidesThenHomeAndLaterRunsOpenHome() {
        // On a fresh install the launcher activity is expected to be the welcome screen.
        Activity welcome = AppTestSupport.launch();
        assertTrue(welcome instanceof WelcomeDGActivity);
        TextView header = welcome.findViewById(R.id.tvHeader);
        Button next = welcome.findViewById(R.id.btnNext);
        ViewPager pager = welcome.findViewById(R.id.vpSlides);
        for (int i = 0; i < SLIDES.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertEquals(SLIDES[i], header.getText().toString());
            // The page under the header shows the slide once: the pages repeat neither header nor picture.
            assertTrue(pager.getChildCount() > 0);
            // Counting the title over the whole window must give exactly one, the header itself,
            // so no page repeats the title text.
            assertEquals(1, views(welcome.getWindow().getDecorView(), SLIDES[i]));
            // In null mode zero means the pager's pages hold no TextView and no ImageView at all,
            // although the pager has children.
            assertEquals(0, views(pager, null));
            assertEquals(i == SLIDES.length - 1 ? "Finish" : "Next", next.getText().toString());
            next.performClick();
            // Idling lets the pager's posted page change run before the next round checks
            // getCurrentItem.
            idle();
        }
        // Default true is passed, so this passes only if Finish actually wrote false under
        // prefIsFirstRun.
        assertFalse(pref("prefIsFirstRun", true));
        assertTrue(welcome.isFinishing());
        assertEquals(".MainDGDGActivity", started(welcome));

        // With the flag now false, a new launch skips the slides and opens the home screen
        // directly.
        assertTrue(AppTestSupport.launch() instanceof MainDGDGActivity);
    }

    /**
     * Parallel arrays: TAGS[i] is a fragment tag and TITLES[i] the toolbar title shown with it;
     * the first five follow the order of the bottom tabs, since the tab test indexes TAGS by tab
     * position.
     */
    private static final String[] TAGS = {"altitude", "compass", "weather", "saved", "history", "stepsCounterFragment", "statsFragment"};
    private static final String[] TITLES = {"Altitude Meter", "Compass Meter", "Weather", "Saved Locations", "History", "Step Counter", "Stats"};

    /** The fragment under the tag is the one shown, under its title; the others are absent or hidden. */
    private static void assertShows(MainDGDGActivity main, String tag) {
        // The tag must be one of TAGS: indexOf gives -1 otherwise and the array access throws
        // before any check.
        assertEquals(TITLES[Arrays.asList(TAGS).indexOf(tag)], ((TextView) main.findViewById(R.id.titleTextView)).getText().toString());
        for (String t : TAGS) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(t);
            // isVisible needs the fragment added, shown and attached to a shown view; every other
            // tag may either never have been added or be hidden behind the current one.
            if (t.equals(tag))
                assertTrue(t, f != null && f.isVisible());
            else
                assertTrue(t, f == null || f.isHidden());
        }
    }

    @Test
    public void homeTabsAndDrawerOpenTheirScreensAndBackAsksToExit() throws Exception {
        // The weather fragment loads its data from this local server; it stays up for the whole
        // test so the Weather tab can open.
        HttpServer server = AppTestSupport.startWeatherServer();
        try {
            MainDGDGActivity main = AppTestSupport.startHome();
            // The home screen opens on the step counter, not on the first tab.
            assertShows(main, "stepsCounterFragment");
            // The first tab (Altitude) is highlighted at start, yet a tap on it still opens it.
            int[] tabs = {R.id.altitude_fragment, R.id.compass_fragment, R.id.actionWeatherFragment, R.id.saved_fragment, R.id.actionHistory};
            // tabs[i] must open the fragment TAGS[i]: altitude, compass, weather, saved and
            // history in turn.
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                idle();
                assertShows(main, TAGS[i]);
            }
            selectDrawerItem(main, R.id.stats_fragment);
            assertShows(main, "statsFragment");
            selectDrawerItem(main, R.id.step_counter_fragment);
            assertShows(main, "stepsCounterFragment");

            // Old altitude history shows once there is some (AltitudeHistoryTest).
            assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.history).isVisible());
            // items[i] must start screens[i]; each item is first checked to be visible in the
            // drawer menu.
            int[] items = {R.id.nav_settings, R.id.nav_groups, R.id.nav_favourites, R.id.offlineAltitude};
            Class<?>[] screens = {SettingsDGActivity.class, SavedLocationsGroupsDGActivity.class, FavouritesDGLocationsDGActivity.class,
                    OfflineDGAltitudeDGActivity.class};
            for (int i = 0; i < items.length; i++) {
                assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(items[i]).isVisible());
                selectDrawerItem(main, items[i]);
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[i].getName(), intent.getComponent().getClassName());
                // follow builds the started activity, and a shown decor view means it got through
                // creation and onto the screen.
                assertTrue(AppTestSupport.follow(intent).getWindow().getDecorView().isShown());
            }
            selectDrawerItem(main, R.id.actionUpgrade);
            // Upgrade shows the purchase offer as a DialogFragment under the tag "dialog".
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PurchaseDGDialog);

            // Share needs an app that takes text: without one the user is told so.
            selectDrawerItem(main, R.id.nav_share);
            // The shadow package manager resolves no ACTION_SEND handler yet, so share falls back
            // to this toast.
            assertEquals("No app found to start share process", ShadowToast.getTextOfLatestToast());
            // Registers an activity with an ACTION_SEND, DEFAULT category, text/plain filter, the
            // combination a plain-text share intent needs to resolve; after this the same drawer
            // item starts an activity instead of toasting.
            ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(messenger);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(messenger, filter);
            selectDrawerItem(main, R.id.nav_share);
            // The started intent is a chooser; the share intent itself travels in EXTRA_INTENT,
            // and its text ends with the store listing query for this package.
            Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
            selectDrawerItem(main, R.id.rating);
            // The rate item and the exit dialog's Rate button must both open this same market URI.
            String store = "market://details?id=" + main.getPackageName();
            assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
            selectDrawerItem(main, R.id.actionContactUs);
            Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // Contact also goes through a chooser, whose inner intent carries a selector with
            // mailto: data.
            assertEquals("mailto:", mail.getSelector().getDataString());
            selectDrawerItem(main, R.id.more_app);
            assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search"));

            // Back opens the exit dialog instead of finishing; Cancel dismisses it and leaves the
            // activity running.
            main.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            exit.findViewById(R.id.tvCancel).performClick();
            assertFalse(exit.isShowing());
            assertFalse(main.isFinishing());
            main.onBackPressed();
            // The same dialog object shows again on the second Back, so the activity reuses one
            // exit dialog rather than building a new one each time.
            assertTrue(exit.isShowing());
            exit.findViewById(R.id.tvRate).performClick();
            assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
            // After Rate, Exit is what finishes the activity.
            exit.findViewById(R.id.tvExit).performClick();
            assertTrue(main.isFinishing());
        } finally {
            // A zero delay stops the server at once.
            server.stop(0);
        }
    }

    /** Every second tap on Settings goes through an interstitial first; one that never fills must still lead on. */
    @Test
    public void settingsOpensOnEveryTapThoughItsInterstitialNeverFills() {
        // Taps 0, 1 and 2 must all start Settings, and only tap 1 may show a ProgressDialog while
        // the interstitial loads; no ad fills here, so tap 1 proves the flow still moves on.
        MainDGDGActivity main = AppTestSupport.startHome();
        for (int tap = 0; tap < 3; tap++) {
            int dialogs = ShadowDialog.getShownDialogs().size();
            selectDrawerItem(main, R.id.nav_settings);
            assertEquals("tap " + tap, ".SettingsDGActivity", started(main));
            // Both conditions are needed: the shown-dialog count must grow on this tap and the
            // newest dialog must be a ProgressDialog, so a dialog from an earlier tap cannot
            // satisfy it.
            assertEquals("tap " + tap, tap == 1, ShadowDialog.getShownDialogs().size() > dialogs
                    && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
        // A paying user is never shown the ad.
        AppDGController.setIsInAppPurchased(true);
        // Baseline taken after the purchase flag is set; two consecutive taps cover both turns of
        // the every-second-tap cycle, so an ad turn is among them.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int tap = 0; tap < 2; tap++) {
            selectDrawerItem(main, R.id.nav_settings);
            assertEquals(".SettingsDGActivity", started(main));
        }
        // No new dialog of any kind appeared across both taps.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void favouritesShowOnlyFavouriteLocations() {
        // Two saved locations that differ in the boolean flag: false for "Car park", true for
        // "Summit", the one expected as a favourite.
        ArrayList<Object> locations = new ArrayList<>();
        locations.add(new SavedDGLocationModel("Car park", "46.5", "", "7.9", "", "1034", "", "", "Lauterbrunnen", "", false, 0));
        locations.add(new SavedDGLocationModel("Summit", "46.55", "", "7.96", "", "4158", "", "", "Jungfrau", "", true, 0));
        // Written under "locations" before the home screen starts, so the favourites screen reads
        // them when it opens.
        new TinyDGDB(app()).putListDGObject("locations", locations);
        MainDGDGActivity main = AppTestSupport.startHome();
        selectDrawerItem(main, R.id.nav_favourites);
        Activity favourites = AppTestSupport.follow(shadowOf(main).getNextStartedActivity());
        RecyclerView list = favourites.findViewById(R.id.locationsRecyclerView);
        // Both rows are bound: the adapter keeps every location and hides the non-favourite by
        // giving its row zero height instead of leaving it out.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.nameTextView)).getText().toString();
            // For each row, a height above zero must go with the name "Summit" and zero height
            // with any other name.
            assertEquals(name, name.equals("Summit"), row.getHeight() > 0);
        }
        // With a favourite present the not-found message stays GONE.
        assertEquals(View.GONE, favourites.findViewById(R.id.tvNotFound).getVisibility());
    }

    @Test
    public void appTourWalksElevenStepsAcrossTheTabs() throws Exception {
        HttpServer server = AppTestSupport.startWeatherServer();
        try {
            MainDGDGActivity main = AppTestSupport.startHome();
            // Clears the flag so the test can see the tour itself set it.
            new DataDGSavingPrefs().setBooleanPrefValue(app(), "isAppTourShown", false);
            selectDrawerItem(main, R.id.action_app_tour);
            Dialog tour = ShadowDialog.getLatestDialog();
            assertTrue(tour.isShowing());
            // The flag is written as soon as the tour opens, not when it finishes.
            assertTrue(pref("isAppTourShown", false));
            // Parallel arrays for the eleven steps: title, view the circle must sit on, and tag of
            // the fragment that must be on screen; "Start Tour" and "Menu" point at views outside
            // the tab bar while the previous step's tab stays open.
            String[] steps = {"Altitude Meter", "Start Tour", "Compass", "Weather Updates", "Add Weather Cities",
                    "Current Location Weather", "Saved Locations", "Capture Photos with Location Stamp",
                    "Export Saved Locations CSV", "History", "Menu"};
            int[] targets = {R.id.altitude_fragment, R.id.switchAutomaticRecording, R.id.compass_fragment, R.id.actionWeatherFragment,
                    R.id.ibMyCities, R.id.ibMyLocationWeather, R.id.saved_fragment, R.id.actionTakePicture, R.id.ibExport,
                    R.id.actionHistory, R.id.navibtn};
            String[] tags = {"altitude", "altitude", "compass", "weather", "weather", "weather", "saved", "saved", "saved", "history", "history"};
            View next = tour.findViewById(R.id.btnNext), previous = tour.findViewById(R.id.btnPrevious), finish = tour.findViewById(R.id.btnFinish);
            // Step 0 is checked without a tap; Previous is hidden only on step 0, Finish shows
            // only on step 10, and Next shows on every step but the last.
            for (int i = 0; i < steps.length; i++) {
                if (i > 0) {
                    next.performClick();
                    idle();
                }
                assertStep(main, tour, steps[i], targets[i], tags[i]);
                assertEquals(i > 0, previous.getVisibility() == View.VISIBLE);
                assertEquals(i == steps.length - 1, finish.getVisibility() == View.VISIBLE);
                assertEquals(i < steps.length - 1, next.getVisibility() == View.VISIBLE);
            }
            // Walks back from step 9 to step 0, so each Previous must also switch back to the
            // earlier step's tab.
            for (int i = steps.length - 2; i >= 0; i--) {
                previous.performClick();
                idle();
                assertStep(main, tour, steps[i], targets[i], tags[i]);
            }
            // Ten Next taps from step 0 reach the last step, where Finish is the visible button.
            for (int i = 1; i < steps.length; i++)
                next.performClick();
            finish.performClick();
            idle();
            assertFalse(tour.isShowing());
            // Finishing the tour leaves the altitude tab open.
            assertShows(main, "altitude");
        } finally {
            server.stop(0);
        }
    }

    /** The step's title shows, its tab is open and the lit circle sits on its target. */
    private static void assertStep(MainDGDGActivity main, Dialog tour, String step, int target, String tag) {
        // The title is checked first, then the open tab, then the circle's place, so a failure
        // names the step it happened on.
        assertEquals(step, ((TextView) tour.findViewById(R.id.tvTitle)).getText().toString());
        assertShows(main, tag);
        View view = main.findViewById(target);
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        FocusDGView focus = tour.findViewById(R.id.fvBG);
        // A zero width would mean the target was never laid out, and a zero radius that no lit
        // circle was drawn; either would make the centre check meaningless.
        assertTrue(step, view.getWidth() > 0 && focus.getRadius() > 0);
        // The focus x must equal the target's horizontal centre on screen within 1 px: a target at
        // x 100 and 60 wide gives 130, so 129 to 131 pass.
        assertEquals(step, xy[0] + view.getWidth() / 2f, focus.getX(), 1);
    }

    @Test
    public void firstRunOffersTheUpgradeThenTheTour() {
        // Nine Next taps pass through every slide, the ninth landing on Finish.
        Activity welcome = AppTestSupport.launch();
        for (int i = 0; i < SLIDES.length; i++) {
            welcome.findViewById(R.id.btnNext).performClick();
            idle();
        }
        // The intent Finish started is built into the home activity.
        MainDGDGActivity main = AppTestSupport.follow(shadowOf(welcome).getNextStartedActivity());
        PurchaseDGDialog offer = (PurchaseDGDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(offer);
        // The offer comes first: the tour flag is still false while the purchase dialog is up.
        assertFalse(pref("isAppTourShown", false));
        // Later dismisses the offer and opens the tour at its first step, which sets the flag.
        offer.getDialog().findViewById(R.id.btnLater).performClick();
        idle();
        Dialog tour = ShadowDialog.getLatestDialog();
        assertTrue(tour.isShowing());
        assertEquals("Altitude Meter", ((TextView) tour.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(pref("isAppTourShown", false));
    }
}
