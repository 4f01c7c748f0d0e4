/*
 * Robolectric tests that check the premium gates follow the purchase state. A free user sees the
 * drawer's upgrade item, the banner ad and the upgrade icons, and is held to limits on saved
 * locations, weather cities, trip history and automatic altitude recording. A restored ads-free
 * pref removes all of these. The tests drive real screens through helpers imported from
 * AppTestSupport, seed storage through TinyDGDB lists and the Room history database, and find the
 * purchase offer as the fragment tagged "dialog". Static state the tests change (the purchase
 * flag, the rewarded ad, a local weather server and a saved trip) is reset in tearDown, so each
 * test starts as a free user.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.AppDGConfig;
import app.AppDGController;
import app.DataDGSavingPrefs;
import db.TinyDGDB;
import fragments.WeatherDGFragment;
import helper.CustomAdMobDGRewardedAdHandler;
import model.SavedDGLocationModel;
import model.WeatherDGCityModel;
import room.HistoryDatabase;
import room.HistoryModal;

/** Job 19: the upgrade answers unpaid here, and what a purchase would unlock stays locked. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeGatesTest {

    /**
     * Every read and write goes through app() as the context, so the assertions check the values
     * the app itself stores.
     */
    private final DataDGSavingPrefs prefs = new DataDGSavingPrefs();
    /**
     * Only the tests that need a server or a trip set these; null means tearDown has nothing to
     * stop or delete.
     */
    private HttpServer server;
    private HistoryModal trip;

    @After
    public void tearDown() {
        // The purchase flag and the rewarded ad are static, so they outlive a test; resetting them
        // keeps a paid or stubbed state out of the next test.
        AppDGController.setIsInAppPurchased(false);
        CustomAdMobDGRewardedAdHandler.rewardedAd = null;
        if (server != null)
            server.stop(0);
        // Removes the row by the id saveTrip stored on it, so a later test does not start with
        // this trip in its history list.
        if (trip != null)
            HistoryDatabase.getInstance(app()).Dao().delete(trip);
    }

    @Test
    public void upgradeAnswersUnpaidAndTheFreeAppShowsAdsAndUpgrades() {
        // Starts as a free user, because tearDown cleared the purchase flag after any earlier
        // test.
        MainDGDGActivity main = startHome();
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.actionUpgrade).isVisible());
        assertTrue(((FrameLayout) main.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivUpgrade).getVisibility());

        // Buying from the drawer's upgrade entry ends in a "Packages under Process" toast and a
        // removed dialog, with neither the static flag nor the ads-free pref set, so the upgrade
        // item stays visible.
        selectDrawerItem(main, R.id.actionUpgrade);
        purchaseDialog(main).getView().findViewById(R.id.btnBuy).performClick();
        idle();
        assertEquals("Packages under Process", ShadowToast.getTextOfLatestToast());
        assertNull(purchaseDialog(main));
        assertFalse(AppDGController.isIsInAppPurchased());
        assertFalse(prefs.getBooleanPrefValue(app(), AppDGController.IS_ADS_FREE_VERSION));
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.actionUpgrade).isVisible());
    }

    @Test
    public void aPaidUserGetsNoAdsUpgradesOrLimits() throws Exception {
        // The purchase flow's pref, as the Application restores it at start.
        prefs.setBooleanPrefValue(app(), AppDGController.IS_ADS_FREE_VERSION, true);
        // Running onCreate again makes the application read the pref back; the next assertion
        // confirms the static flag is set before any screen starts.
        app().onCreate();
        assertTrue(AppDGController.isIsInAppPurchased());
        // Three locations is one past the free camera limit used in the free-user test, and two
        // cities is at the city limit, so the paid path is tested at and beyond both limits.
        saveLocations(3);
        saveCities(2);
        server = startWeatherServer();
        trip = saveTrip();
        MainDGDGActivity main = startHome();
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.actionUpgrade).isVisible());
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.ad_view_container)).getChildCount());
        // Each tab is looked up by its fragment tag, and the upgrade view's id differs by tab
        // (tvUpgrade on altitude, ivUpgrade elsewhere).
        assertEquals(View.GONE, upgradeOf(main, "stepsCounterFragment", R.id.ivUpgrade));
        selectTab(main, R.id.altitude_fragment);
        assertEquals(View.GONE, upgradeOf(main, "altitude", R.id.tvUpgrade));
        selectTab(main, R.id.compass_fragment);
        assertEquals(View.GONE, upgradeOf(main, "compass", R.id.ivUpgrade));
        selectTab(main, R.id.actionHistory);
        // Waits until the history view exists and its adapter holds the seeded trip, so clPremium
        // is read after the list has loaded.
        idleUntil(() -> main.findViewById(R.id.tvNotFound) != null && ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rvHistory)).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.clPremium).getVisibility());

        selectTab(main, R.id.saved_fragment);
        // With three saved locations, a paid user goes straight to the camera permission request,
        // and no offer is shown.
        main.actionTakePicture.performClick();
        idle();
        assertNull(purchaseDialog(main));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        selectTab(main, R.id.actionWeatherFragment);
        main.findViewById(R.id.ibMyCities).performClick();
        idle();
        // The cities dialog itself: a weather request answering late may show its progress dialog on top.
        ((WeatherDGFragment) main.getSupportFragmentManager().findFragmentByTag("weather")).citiesDGDialog.findViewById(R.id.ivAddCity).performClick();
        idle();
        assertNull(purchaseDialog(main));
        assertTrue(addsACity(main));

        // For a paid user the chart screen hides its ad, and one click on the switch turns it on
        // and saves isAutoHistoryEnabled without any reward.
        AltitudeDGHistoryDGActivity chart = follow(new Intent(app(), AltitudeDGHistoryDGActivity.class));
        assertEquals(View.GONE, chart.findViewById(R.id.adView).getVisibility());
        chart.findViewById(R.id.switchAutomaticRecording).performClick();
        idle();
        assertTrue(((SwitchCompat) chart.findViewById(R.id.switchAutomaticRecording)).isChecked());
        assertTrue(prefs.getBooleanPrefValue(app(), "isAutoHistoryEnabled"));
    }

    @Test
    public void aFreeUserIsHeldToTheLimits() throws Exception {
        server = startWeatherServer();
        // Two locations sit exactly at the free limit, so the first camera attempt must still
        // pass.
        saveLocations(2);
        saveCities(2);
        trip = saveTrip();
        MainDGDGActivity main = startHome();
        selectTab(main, R.id.actionHistory);
        idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rvHistory)).getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clPremium).getVisibility());

        // Camera: free while two or fewer locations are saved.
        selectTab(main, R.id.saved_fragment);
        main.actionTakePicture.performClick();
        idle();
        assertNull(purchaseDialog(main));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // Replaces the stored list with three entries, one past the limit.
        saveLocations(3);
        // Leaving the saved tab and coming back means the next camera click is checked against the
        // three-location list.
        selectTab(main, R.id.compass_fragment);
        selectTab(main, R.id.saved_fragment);
        main.actionTakePicture.performClick();
        idle();
        assertNotNull(purchaseDialog(main));
        // Dismissed so that the assertNotNull in the weather step can only pass if a new offer
        // opens there.
        purchaseDialog(main).dismiss();
        idle();

        // Weather: a third city opens the offer instead.
        selectTab(main, R.id.actionWeatherFragment);
        main.findViewById(R.id.ibMyCities).performClick();
        idle();
        // The cities dialog itself: a weather request answering late may show its progress dialog on top.
        ((WeatherDGFragment) main.getSupportFragmentManager().findFragmentByTag("weather")).citiesDGDialog.findViewById(R.id.ivAddCity).performClick();
        idle();
        assertEquals("Free user can add 2 city", ShadowToast.getTextOfLatestToast());
        assertNotNull(purchaseDialog(main));
        // Drains the queued starts; with two cities stored, no add-city screen was launched.
        assertFalse(addsACity(main));

        // The add-city screen's own menu action applies the same two-city limit, and the stored
        // list still holds 2 afterwards.
        AddDGWeatherCityDGActivity add = follow(new Intent(app(), AddDGWeatherCityDGActivity.class));
        // Cleared so the toast checked next must come from this action and not from the identical
        // toast shown earlier.
        ShadowToast.reset();
        add.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_add_to_my_locations));
        idle();
        assertEquals("Free user can add 2 city", ShadowToast.getTextOfLatestToast());
        assertNotNull(purchaseDialog(add));
        assertEquals(2, new TinyDGDB(app()).getWeatherDGCityModelArrayList("weatherCityModelArrayList", WeatherDGCityModel.class).size());
    }

    @Test
    public void automaticRecordingUnlocksOnlyWithAReward() {
        returningUser();
        AltitudeDGHistoryDGActivity chart = follow(new Intent(app(), AltitudeDGHistoryDGActivity.class));
        // The free user sees the chart's ad, and the switch opens the premium sheet instead of
        // turning on.
        assertEquals(View.VISIBLE, chart.findViewById(R.id.adView).getVisibility());
        SwitchCompat automatic = chart.findViewById(R.id.switchAutomaticRecording);
        automatic.performClick();
        idle();
        assertFalse(automatic.isChecked());
        assertTrue(chart.premiumDGBottomDialog.isShowing());

        // Watch a video: no ad fills here, so nothing unlocks.
        assertFalse(CustomAdMobDGRewardedAdHandler.getInstance().isAdLoaded());
        chart.premiumDGBottomDialog.findViewById(R.id.ivWatchAd).performClick();
        idle();
        assertFalse(chart.premiumDGBottomDialog.isShowing());
        assertEquals(0, prefs.getLongPrefValue(app(), AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_AUTOMATIC_ALTITUDE_HISTORY));
        assertFalse(prefs.getBooleanPrefValue(app(), "isAutoHistoryEnabled"));
        automatic.performClick();
        idle();
        assertFalse(automatic.isChecked());
        assertTrue(chart.premiumDGBottomDialog.isShowing());

        // Upgrade from the sheet: the home screen comes back and runs billing, unpaid here.
        chart.premiumDGBottomDialog.findViewById(R.id.ivBuyPremium).performClick();
        idle();
        purchaseDialog(chart).getView().findViewById(R.id.btnBuy).performClick();
        idle();
        Activity home = follow(shadowOf(chart).getNextStartedActivity());
        assertTrue(home instanceof MainDGDGActivity);
        assertEquals("Packages under Process", ShadowToast.getTextOfLatestToast());
        assertFalse(AppDGController.isIsInAppPurchased());

        // A reward, had one come, unlocks for 24 hours.
        CustomAdMobDGRewardedAdHandler.customAdMobDGRewardedAdListener.onUserEarnedReward(null);
        assertTrue(automatic.isChecked());
        assertTrue(System.currentTimeMillis() - prefs.getLongPrefValue(app(), AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_AUTOMATIC_ALTITUDE_HISTORY) < 60000);
        // Off then on: while unlocked the second click sticks and saves isAutoHistoryEnabled.
        automatic.performClick();
        automatic.performClick();
        idle();
        assertTrue(automatic.isChecked());
        assertTrue(prefs.getBooleanPrefValue(app(), "isAutoHistoryEnabled"));
        // A day later it is locked again.
        prefs.setLongPrefValue(app(), AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_AUTOMATIC_ALTITUDE_HISTORY, System.currentTimeMillis() - AppDGConfig.SP_UNLOCK_TIME_AFTER_VIDEO_VIEWED - 1000);
        automatic.performClick();
        automatic.performClick();
        idle();
        assertFalse(automatic.isChecked());
    }

    @Test
    public void tripHistoryUnlocksForADayWithAReward() {
        trip = saveTrip();
        MainDGDGActivity main = startHome();
        selectTab(main, R.id.actionHistory);
        idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rvHistory)).getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clPremium).getVisibility());

        // An ad that fills, as the ad service would hand it over: Watch Ad shows it through the handler.
        Activity[] shownIn = new Activity[1];
        OnUserEarnedRewardListener[] reward = new OnUserEarnedRewardListener[1];
        // Overrides only the content callback and show; show records the activity and the listener
        // instead of displaying anything, so the test decides when the reward fires.
        CustomAdMobDGRewardedAdHandler.rewardedAd = new RewardedAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                shownIn[0] = activity;
                reward[0] = listener;
            }
        };
        main.findViewById(R.id.btnWatchAd).performClick();
        idle();
        assertSame(main, shownIn[0]);
        // Showing the ad alone changes nothing: the panel stays visible and the unlock time stays
        // 0 until the reward fires.
        assertEquals(View.VISIBLE, main.findViewById(R.id.clPremium).getVisibility());
        assertEquals(0, prefs.getLongPrefValue(app(), AppDGConfig.SP_TIME_OF_VIDEO_VIEWED_TO_UNLOCK_HISTORY));

        // The reward hides the panel, and it stays hidden on the next start within the 24 hours.
        reward[0].onUserEarnedReward(null);
        assertEquals(View.GONE, main.findViewById(R.id.clPremium).getVisibility());
        // A fresh home screen has to read the stored unlock time, so the hidden panel here comes
        // from persisted state and not from the earlier view.
        MainDGDGActivity next = startHome();
        selectTab(next, R.id.actionHistory);
        idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) next.findViewById(R.id.rvHistory)).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, next.findViewById(R.id.clPremium).getVisibility());
    }

    /**
     * Returns null unless a PurchaseDGDialog is currently added under the tag "dialog"; a
     * dismissed dialog or another fragment type also gives null, which is what the assertNull
     * checks rely on.
     */
    private static PurchaseDGDialog purchaseDialog(Activity activity) {
        Fragment dialog = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof PurchaseDGDialog && dialog.isAdded() ? (PurchaseDGDialog) dialog : null;
    }

    private static boolean addsACity(Activity main) {
        boolean found = false;
        // Consumes every queued start-for-result, so a later call sees only new ones; the result
        // is true if any of them targeted the add-city screen, and intents with no component are
        // skipped.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; )
            found |= started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(AddDGWeatherCityDGActivity.class.getName());
        return found;
    }

    private static int upgradeOf(MainDGDGActivity main, String tag, int id) {
        // Assumes the fragment with this tag is added and has a view; otherwise the lookup throws.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id).getVisibility();
    }

    private static void saveLocations(int count) {
        // Saved-location rows load their photo through Picasso, whose provider the platform creates at start.
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        ArrayList<Object> locations = new ArrayList<>();
        // Default models are enough, since the limits depend only on how many are stored; the call
        // replaces any earlier "locations" list.
        for (int i = 0; i < count; i++)
            locations.add(new SavedDGLocationModel());
        new TinyDGDB(app()).putListDGObject("locations", locations);
    }

    private static void saveCities(int count) {
        ArrayList<WeatherDGCityModel> cities = new ArrayList<>();
        for (int i = 0; i < count; i++)
            cities.add(new WeatherDGCityModel("City " + i, (46 + i) + ",7.5"));
        new TinyDGDB(app()).putWeatherDGCityModelArrayList("weatherCityModelArrayList", cities);
    }

    private static HistoryModal saveTrip() {
        long now = System.currentTimeMillis();
        HistoryModal trip = new HistoryModal("Walk", "Walking", "", 0, "", now - 600000, now, 800, 600, 2, 1, 0, 46.5, 7.9, 46.51, 7.9, 900);
        // The id generated by the insert is stored on the model so tearDown can delete this exact
        // row.
        trip.setId(HistoryDatabase.getInstance(app()).Dao().insert(trip));
        return trip;
    }
}
