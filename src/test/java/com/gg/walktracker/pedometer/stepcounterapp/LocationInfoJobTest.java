/*
 * Checks the location info screen that the steps tab's map button opens. It shows the home
 * screen's latest position and address, copies both to the clipboard, shares a maps link through a
 * chooser, and follows later positions in the saved coordinate format. Positions are delivered to
 * the home screen, which stays alive behind the info screen, and addresses come from the geocoder
 * shadow shared with CompassJobTest. The last part opens the full map screen and swaps its Play
 * services client for a recording proxy, to check the order of its location calls on pause and
 * resume.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.DataDGSavingPrefs;

/** Job 11: the location info screen from the steps tab's map button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompassJobTest.DeviceGeocoder.class)
public class LocationInfoJobTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String clipboard() {
        // Reads the first item of the primary clip, and throws if nothing has been copied yet.
        ClipboardManager clipboard = (ClipboardManager) AppTestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static LocationInfoContainerActivity openFromStepsTab(MainDGDGActivity main) {
        // The steps fragment is found by its tag. The map button only starts an intent, which
        // follow then builds into the info screen.
        View steps = main.getSupportFragmentManager().findFragmentByTag("stepsCounterFragment").getView();
        steps.findViewById(R.id.ivMap).performClick();
        return AppTestSupport.follow(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void locationInfoShowsCopiesAndSharesThePosition() {
        CompassJobTest.geocoderAnswers("5 Harbour Street, Cape Town");
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.deliverFix(main, -33.9249, 18.4241, 25);
        // Waits on the home screen's own address field, because the info screen shows what the
        // home screen already has when it opens.
        AppTestSupport.idleUntil(() -> "5 Harbour Street, Cape Town".equals(main.addressDGString));

        LocationInfoContainerActivity info = openFromStepsTab(main);
        View root = info.getWindow().getDecorView();
        // The display joins latitude and longitude with " , ", while the copied text below uses a
        // bare comma.
        assertEquals("-33.9249 , 18.4241", text(root, R.id.tvLatLng));
        assertEquals("5 Harbour Street, Cape Town", text(root, R.id.tvAddress));

        root.findViewById(R.id.llCopyLatLng).performClick();
        assertEquals("-33.9249,18.4241", clipboard());
        assertEquals("Latitude/Longitude copied", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.llCopyAddress).performClick();
        assertEquals("5 Harbour Street, Cape Town", clipboard());

        // A messaging app on the device takes the link.
        ResolveInfo messenger = new ResolveInfo();
        // Registers one activity for plain-text sends so the share has a target. The app wraps its
        // send intent in a chooser, whose EXTRA_INTENT holds the link that is checked.
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "Send";
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        root.findViewById(R.id.actionShareLocation).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?q=-33.9249,18.4241", share.getStringExtra(Intent.EXTRA_TEXT));

        // Later fixes and addresses of the home screen follow it here, in the chosen format.
        new DataDGSavingPrefs().setIntPrefValue(info, "gpsCoordFormat", 1);
        // The format is changed through the info screen, and the next position shows it. For
        // -33.9628, 0.9628 × 60 = 57.768 gives 57', and 0.768 × 60 = 46.08 gives 46''; the minus
        // gives S. For 18.4098 the same steps give 24' 35''.
        CompassJobTest.geocoderAnswers("Table Mountain");
        AppTestSupport.deliverFix(main, -33.9628, 18.4098, 1085);
        AppTestSupport.idleUntil(() -> text(root, R.id.tvAddress).equals("Table Mountain"));
        assertEquals("33° 57' 46'' S , 18° 24' 35'' E", text(root, R.id.tvLatLng));
        root.findViewById(R.id.llCopyLatLng).performClick();
        // The copied form drops the spaces of the shown one.
        assertEquals("33°57'46''S,18°24'35''E", clipboard());

        // With map type 4 saved, the type menu has four entries and the hybrid one is checked.
        new DataDGSavingPrefs().setIntPrefValue(info, "mapType", 4);
        root.findViewById(R.id.actionMapType).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(4, menu.size());
        assertTrue(menu.findItem(R.id.hybrid).isChecked());

        root.findViewById(R.id.actionExpandMap).performClick();
        Intent expand = shadowOf(info).getNextStartedActivity();
        assertEquals(MapsDGDGActivity.class.getName(), expand.getComponent().getClassName());
        // Play services' client, recording what the full map asks of it: each return asks for fixes again.
        ActivityController<MapsDGDGActivity> maps = Robolectric.buildActivity(MapsDGDGActivity.class, expand).setup();
        AppTestSupport.idle();
        List<String> calls = new ArrayList<>();
        // The proxy is set after setup, so only calls made from here on are recorded. Every method
        // returns a finished task, and any call besides the two expected ones would appear in the
        // list and fail the assertion.
        maps.get().fusedDGLocationProviderClient = (FusedLocationProviderClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FusedLocationProviderClient.class}, (proxy, method, args) -> calls.add(method.getName()) ? Tasks.forResult(null) : null);
        // Pause asks for updates to stop and resume asks for them again, one call each, in that
        // order.
        maps.pause().resume();
        assertEquals(Arrays.asList("removeLocationUpdates", "requestLocationUpdates"), calls);
    }

    @Test
    public void beforeAnyAddressCopyingItSaysItIsStillSearching() {
        // No position was delivered, so there is no address yet and copying shows the searching
        // toast.
        MainDGDGActivity main = AppTestSupport.startHome();
        LocationInfoContainerActivity info = openFromStepsTab(main);
        info.findViewById(R.id.llCopyAddress).performClick();
        assertEquals("Searching for address...", ShadowToast.getTextOfLatestToast());
    }
}
