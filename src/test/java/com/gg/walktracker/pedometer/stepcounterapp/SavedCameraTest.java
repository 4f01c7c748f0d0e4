/*
 * Drives saved locations, groups and the camera stamp screen from the launcher, acting for the
 * camera app, the media store, the share and maps apps, and the system's permission answers. Most
 * tests start with home(), which leaves the user at the Eiffel Tower position on the saved tab.
 * openCamera grants the request, stops home and follows to the camera screen, where takePhoto
 * writes a real JPEG; saveAs then stores the location and restarts home. Assertions read saved
 * locations back from TinyDGDB and groups from the SQLite helper.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static com.gg.walktracker.pedometer.stepcounterapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGController;
import db.SQLiteDBFGHelper;
import db.TinyDGDB;
import model.SavedDGLocationGroupModel;
import model.SavedDGLocationModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Jobs 12 (saved locations), 13 (groups) and 14 (camera stamp), from the launcher through the real
 * screens; the tests play the camera app, the media store, the share and maps apps and the
 * permission answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedCameraTest {

    /** The system's answer to the activity's last permission request, all granted, as it delivers it. */
    static void grant(Activity activity) {
        // A fresh int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so this
        // answers granted for every permission in the request.
        answer(activity, new int[shadowOf(activity).getLastRequestedPermission().requestedPermissions.length]);
    }

    /** The system's answer to the activity's last permission request, one result for each permission asked. */
    static void answer(Activity activity, int... results) {
        // Throws NullPointerException if the activity has not made a request yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Results pair with requestedPermissions by position, and nothing checks that the two
        // lengths agree.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Goes through Activity's hidden dispatchActivityResult with the permission-request tag,
        // which is the platform's own route, so the activity receives the answer as
        // onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "test"));
        // Runs the work the answer posted, such as starting the next screen.
        idle();
    }

    /** The camera app: writes a real JPEG to the EXTRA_OUTPUT file and answers OK. */
    static void takePhoto(TakePictureDGActivity take) throws IOException {
        // The capture intent must be the next one started, and its output URI must use the app's
        // own FileProvider authority.
        Intent capture = shadowOf(take).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app().getPackageName() + ".provider", output.getAuthority());
        // Maps the URI path below /cache/ onto the app's cache directory, so the file written here
        // is the one the camera screen reads.
        File file = new File(app().getCacheDir(), output.getPath().substring("/cache/".length()));
        // A 64 × 48 picture with its top-left quarter filled, so the JPEG has real content.
        // ImageIO.write returns false when no writer fits the format, which is why the call is
        // asserted.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 32, 24);
        assertTrue(ImageIO.write(image, "jpg", file));
        // Answers OK with no data intent, as a camera app that wrote to EXTRA_OUTPUT does.
        shadowOf(take).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /** The launcher, as AppTestSupport.launch(), with the home screen's controller kept for its pause and resume. */
    static ActivityController<MainDGDGActivity> home() throws ClassNotFoundException {
        // Both steps run before the launch. A returning user is sent from the launcher to home
        // rather than to the welcome slides, and the providers exist before any screen uses them.
        returningUser();
        installProviders();
        // A new process starts with FileProvider's path cache empty; this JVM keeps the last test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher activity only forwards. Its next started intent is the home screen's, which
        // is built here with a kept controller so tests can stop and restart home.
        Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        ActivityController<MainDGDGActivity> c = Robolectric.buildActivity(MainDGDGActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        idle();
        // Every location saved in these tests carries this position, stored with seven decimals.
        deliverFix(c.get(), 48.8584, 2.2945, 330);
        // The saved tab holds the camera button, the export and delete-all actions, and the list
        // that rows are read from.
        selectTab(c.get(), R.id.saved_fragment);
        return c;
    }

    /** The camera button on the saved tab, answered up to the stamped photo. */
    static TakePictureDGActivity openCamera(ActivityController<MainDGDGActivity> c) throws IOException {
        // The camera button first asks for permissions, and home starts the camera screen only
        // once they are granted, so the intent is read after grant.
        c.get().actionTakePicture.performClick();
        idle();
        grant(c.get());
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        // Home is paused and stopped, as it is when another screen covers it; saveAs brings it
        // back.
        c.pause().stop();
        TakePictureDGActivity take = follow(intent);
        takePhoto(take);
        return take;
    }

    /** Save on the camera screen with a title, then back on the home screen. */
    static void saveAs(ActivityController<MainDGDGActivity> c, TakePictureDGActivity take, String title) {
        // Save opens a dialog whose title field and Yes button complete the save.
        shadowOf(take).clickMenuItem(R.id.save);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etTitle)).setText(title);
        dialog.findViewById(R.id.btnYes).performClick();
        idle();
        assertEquals("Location Saved", ShadowToast.getTextOfLatestToast());
        // The camera screen closes itself after saving.
        assertTrue(take.isFinishing());
        // Home is restarted and resumed before any row is read, as the user returning to it would.
        c.restart().resume();
        idle();
    }

    static ArrayList<Object> stored() {
        // Reads the list the app stores under "locations", so assertions see what was written and
        // not only what is shown.
        return new TinyDGDB(app()).getListDGObject("locations", SavedDGLocationModel.class);
    }

    static View row(Activity activity, int position) {
        // Throws NullPointerException when no holder is bound at that position, for example when
        // the list is empty.
        return ((RecyclerView) activity.findViewById(R.id.locationsRecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps an item of the row's dots menu (the popup list), as a user does. */
    static void menu(View row, int itemId) {
        // The dots button opens a popup window whose content holds a ListView of menu items. The
        // item with the given id is clicked by its position, and an id that is not in the menu
        // clicks nothing.
        row.findViewById(R.id.dotsButton).performClick();
        idle();
        ListView list = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) list.performItemClick(null, i, i);
        idle();
    }

    static ListView findList(View view) {
        // Searches the view tree depth first and returns the first ListView found, or null if
        // there is none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    static void addApp(String pkg, String action, String scheme, String type) {
        // Registers an activity with an intent filter so implicit intents resolve to it.
        // CATEGORY_DEFAULT is added because startActivity adds it to implicit intents, and a null
        // type or scheme leaves that part out of the filter.
        ComponentName app = new ComponentName(pkg, "App");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (type != null) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    static SavedDGLocationModel stored(int i) {
        // The index follows the order of the stored list.
        return (SavedDGLocationModel) stored().get(i);
    }

    /** Job 14: photo, stamp, label colour and size, share, save as a saved location. */
    @Test
    public void cameraStamp() throws Exception {
        // Registers MediaStoreStandIn under the media store authority, so the app's inserts become
        // files under external storage.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<MainDGDGActivity> c = home();
        TakePictureDGActivity take = openCamera(c);
        TextView label = take.findViewById(R.id.textView);
        // Altitude shows 285 with two decimals, coordinates show seven decimals, and the date
        // begins with two digits and a slash. Pattern.quote makes the home screen's address match
        // literally, whatever characters it holds.
        assertTrue(label.getText().toString(), label.getText().toString().matches(
                "Altitude: 285\\.\\d\\d m\nLatitude: 48\\.8584000\nLongitude: 2\\.2945000\nDate/Time: \\d\\d/.+\nAddress: "
                        + Pattern.quote(c.get().addressDGString)));

        shadowOf(take).clickMenuItem(R.id.actionTextColor);
        idle();
        // The colour dialog is found by its tag, and its third swatch sets the label to the third
        // entry of photoLabelColors.
        DialogFragment colours = (DialogFragment) take.getSupportFragmentManager().findFragmentByTag("colorsDialog");
        ViewGroup swatches = (ViewGroup) ((ViewGroup) colours.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(2).performClick();
        idle();
        assertEquals(take.getResources().getIntArray(R.array.photoLabelColors)[2], label.getCurrentTextColor());
        float small = label.getTextSize();
        shadowOf(take).clickMenuItem(R.id.actionTextSize);
        idle();
        // Picking the third size and pressing OK makes the label larger than before.
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        sizes.getListView().performItemClick(null, 2, 2);
        sizes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        float large = label.getTextSize();
        assertTrue(large > small);
        // OK without a new pick keeps the size that is checked.
        shadowOf(take).clickMenuItem(R.id.actionTextSize);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(large, label.getTextSize(), 0.01);

        // Share hands the rendered picture to a share app through the app's FileProvider.
        addApp("com.example.share", Intent.ACTION_SEND, null, "image/*");
        // Clears the capture intent and anything started earlier, so the next started activity is
        // the share.
        shadowOf(take).clearNextStartedActivities();
        shadowOf(take).clickMenuItem(R.id.share);
        idle();
        Intent share = shadowOf(take).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app().getPackageName() + ".provider", stream.getAuthority());
        // The path of the stream URI below /external/ maps onto external storage. The shared
        // picture has the same size as the layout it was drawn from.
        BufferedImage picture = ImageIO.read(new File(Environment.getExternalStorageDirectory(), stream.getPath().substring("/external/".length())));
        View layout = take.findViewById(R.id.picConstraintLayout);
        assertEquals(layout.getWidth() + "x" + layout.getHeight(), picture.getWidth() + "x" + picture.getHeight());

        saveAs(c, take, "Eiffel Tower");
        // Back on home, the title is the saved tab's.
        assertEquals("Saved Locations", ((TextView) c.get().findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(1, stored().size());
        // The latitude is stored as a string with seven decimals, as on the label.
        assertEquals("48.8584000", stored(0).latitude);
        // Main's model arrives favourite with "" as image: the dialog's box and the render decide.
        assertFalse(stored(0).isFavourite);
        // The stored image path points at a picture file that can be read.
        assertNotNull(ImageIO.read(new File(stored(0).imagePath)));
        // The new row shows the title typed into the dialog.
        assertEquals("Eiffel Tower", text(row(c.get(), 0), R.id.nameTextView));
    }

    /**
     * The camera screen, started again after the user took the camera away (a revoke ends the
     * process), asks once and, refused, closes instead of asking again and again. The storage
     * permission, which SDK 35 never grants, is needed neither there nor on the home screen.
     */
    @Test
    public void cameraPermissions() throws Exception {
        ActivityController<MainDGDGActivity> c = home();
        c.get().actionTakePicture.performClick();
        idle();
        // SDK 35 answers the storage permission refused, always; the camera alone opens the camera screen.
        answer(c.get(), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        // Even with storage refused, the camera screen is the one that starts.
        assertEquals(TakePictureDGActivity.class.getName(), intent.getComponent().getClassName());
        c.pause().stop();
        // Both permissions are revoked before the camera screen is built, so it finds neither and
        // asks for them itself.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TakePictureDGActivity take = follow(intent);
        // The request is kept and compared by identity. After the refusal the same request is
        // still the last one, which shows that no second request was made.
        ShadowActivity.PermissionsRequest asked = shadowOf(take).getLastRequestedPermission();
        answer(take, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertSame(asked, shadowOf(take).getLastRequestedPermission());
        assertTrue(take.isFinishing());
        assertEquals("Please enable storage and camera permissions", ShadowToast.getTextOfLatestToast());

        // With only the camera granted and storage still refused, the same intent now opens the
        // screen, and the photo gets its stamp.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        take = follow(intent);
        takePhoto(take);
        assertTrue(((TextView) take.findViewById(R.id.textView)).getText().toString().startsWith("Altitude: 285."));
    }

    /** The camera is free while 2 or fewer are saved: with three, a free user gets the purchase offer. */
    @Test
    public void cameraLimit() throws Exception {
        // Three saves, each made through the camera button and a photo, come before the limited
        // tap.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<MainDGDGActivity> c = home();
        for (String title : new String[]{"A", "B", "C"}) {
            saveAs(c, openCamera(c), title);
        }
        // Cleared so that a null next activity below shows nothing was started.
        shadowOf(c.get()).clearNextStartedActivities();
        c.get().actionTakePicture.performClick();
        idle();
        // The fourth tap shows the purchase dialog, found by its tag "dialog", instead of asking
        // for permissions.
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof PurchaseDGDialog);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // Once purchased, the same tap goes through the permission grant to the camera screen.
        AppDGController.setIsInAppPurchased(true);
        try {
            c.get().actionTakePicture.performClick();
            idle();
            grant(c.get());
            assertEquals(TakePictureDGActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Put back even when an assertion fails, so later tests start as a free user.
            AppDGController.setIsInAppPurchased(false);
        }
    }

    /** Job 12: a location saved from the camera is listed; star, favourites screen and photo view. */
    @Test
    public void savedLocations() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<MainDGDGActivity> c = home();
        saveAs(c, openCamera(c), "Eiffel Tower");
        MainDGDGActivity main = c.get();
        View row = row(main, 0);
        // The latitude sits on its own line below the label, and a location without a group shows
        // N/A.
        assertEquals("Latitude:\n48.8584000", text(row, R.id.latitudeTextView));
        assertEquals("Group: N/A", text(row, R.id.tvGroup));

        // The star toggles isFavourite in storage.
        row.findViewById(R.id.ivFav).performClick();
        idle();
        assertTrue(stored(0).isFavourite);
        // The drawer item starts the favourites screen, which is then built from that intent.
        selectDrawerItem(main, R.id.nav_favourites);
        FavouritesDGLocationsDGActivity favourites = follow(shadowOf(main).getNextStartedActivity());
        View favourite = row(favourites, 0);
        assertEquals("Eiffel Tower", text(favourite, R.id.nameTextView));
        // A height above zero shows that the row was laid out, not only bound.
        assertTrue(favourite.getHeight() > 0);
        // Removing the star there writes false back and leaves the favourites list empty, showing
        // its empty message.
        favourite.findViewById(R.id.ivFav).performClick();
        idle();
        assertFalse(stored(0).isFavourite);
        assertEquals("No favourite added yet", text(favourites.getWindow().getDecorView(), R.id.tvNotFound));

        // Cleared so the next started activity is the photo viewer's.
        shadowOf(main).clearNextStartedActivities();
        row(main, 0).findViewById(R.id.locationImageView).performClick();
        idle();
        Intent show = shadowOf(main).getNextStartedActivity();
        // The viewer gets the stored image path as its "path" extra.
        assertEquals(stored(0).imagePath, show.getStringExtra("path"));
        PicShowDGActivity pic = follow(show);
        ImageView photo = pic.findViewById(R.id.ivPic);
        // The picture loads after the screen starts, so the test polls the looper until the image
        // view has a drawable.
        idleUntil(() -> photo.getDrawable() != null);
    }

    static Dialog editDialog(MainDGDGActivity main) {
        // Opens the edit dialog through the dots menu of row 0 and returns the last dialog shown.
        menu(row(main, 0), R.id.edit);
        return ShadowDialog.getLatestDialog();
    }

    static ActivityController<MainDGDGActivity> homeWithLocation() throws Exception {
        // Leaves one saved location titled Eiffel Tower, at the home position.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<MainDGDGActivity> c = home();
        saveAs(c, openCamera(c), "Eiffel Tower");
        return c;
    }

    /** The dots menu: edit (DMS, group, favourite), share, open in map, edit image, delete. */
    @Test
    public void rowMenu() throws Exception {
        ActivityController<MainDGDGActivity> c = homeWithLocation();
        MainDGDGActivity main = c.get();
        // The group is inserted directly through the database helper, and the returned id is what
        // the location's groupID must equal after the edit.
        SavedDGLocationGroupModel home = new SavedDGLocationGroupModel();
        home.setGroupName("Home");
        home.setGroupColor(0xFF2196F3);
        long homeID = new SQLiteDBFGHelper(app()).insertDGGroup(home);

        Dialog edit = editDialog(main);
        assertEquals("Edit Location", text(edit.getWindow().getDecorView(), R.id.tvTitle));
        ((TextView) edit.findViewById(R.id.etTitle)).setText(" ");
        // A title made of only a space is refused as empty.
        edit.findViewById(R.id.btnYes).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.etLatitude)).setText("90.5");
        ((TextView) edit.findViewById(R.id.etTitle)).setText("Tower");
        // With the title now valid, a latitude of 90.5 is out of range and refused.
        edit.findViewById(R.id.btnYes).performClick();
        assertEquals("Please enter valid latitude", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.etLatitude)).setText("48.8584");
        // A sign or a point alone is refused as the other bad input is.
        ((TextView) edit.findViewById(R.id.etLongitude)).setText("-");
        edit.findViewById(R.id.btnYes).performClick();
        assertEquals("Please enter valid longitude", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.etLongitude)).setText("2.2945");
        // The stored altitude is kept here and put back after a lone point is refused.
        TextView altitude = edit.findViewById(R.id.etAltitude);
        String stored = altitude.getText().toString();
        altitude.setText(".");
        edit.findViewById(R.id.btnYes).performClick();
        assertEquals("Please enter valid altitude", ShadowToast.getTextOfLatestToast());
        altitude.setText(stored);
        ((RadioGroup) edit.findViewById(R.id.rgCoordinatesTYpe)).check(R.id.rbDegrees);
        // Switching to degrees splits 48.8584 into 48, 51 and 30: 0.8584 × 60 = 51.504 gives 51
        // minutes, and 0.504 × 60 = 30.24 gives 30 seconds, with the fractions dropped.
        assertEquals("48 51 30", text(edit.getWindow().getDecorView(), R.id.etLatDegrees) + " "
                + text(edit.getWindow().getDecorView(), R.id.etLatMinutes) + " " + text(edit.getWindow().getDecorView(), R.id.etLatSeconds));
        ((Spinner) edit.findViewById(R.id.spNorthSouth)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spEastWest)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spGroups)).setSelection(1);
        ((CheckBox) edit.findViewById(R.id.cbFavourite)).setChecked(true);
        // Position 1 of the two hemisphere spinners gives S and W, and group position 1 is Home,
        // after No Group. The values are rebuilt from the degree fields, so the dropped fractions
        // show: 48 + 51/60 + 30/3600 = 48.8583333, and 2° 17' 40'' gives 2.2944444, both made
        // negative.
        edit.findViewById(R.id.btnYes).performClick();
        idle();
        assertEquals("Location Updated", ShadowToast.getTextOfLatestToast());
        SavedDGLocationModel saved = stored(0);
        assertEquals("Tower -48.8583333 -2.2944444 true", saved.name + " " + saved.latitude + " " + saved.longitude + " " + saved.isFavourite);
        assertEquals(homeID, saved.groupID);
        // The sexagesimal strings end with the hemisphere letters that were chosen.
        assertTrue(saved.latitudeSexagesimal.endsWith("S") && saved.longitudeSexagesimal.endsWith("W"));
        View row = row(main, 0);
        assertEquals("Group: Home", text(row, R.id.tvGroup));
        // The row's group card takes the group's colour.
        assertEquals(0xFF2196F3, ((CardView) row.findViewById(R.id.cvGroup)).getCardBackgroundColor().getDefaultColor());

        // A share target for any type and a maps app for geo URIs, so that both menu entries
        // resolve.
        addApp("com.example.share", Intent.ACTION_SEND, null, "*/*");
        addApp("com.google.android.apps.maps", Intent.ACTION_VIEW, "geo", null);
        shadowOf(main).clearNextStartedActivities();
        menu(row, R.id.share);
        // Share goes through a chooser. The send intent is its EXTRA_INTENT, carrying the text
        // plus the picture through the app's FileProvider.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Title: Tower\nAltitude: 285."));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("maps?q=-48.8583333,-2.2944444"));
        assertEquals(app().getPackageName() + ".provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        menu(row, R.id.open_in_map);
        Intent map = shadowOf(main).getNextStartedActivity();
        // Open in map targets the maps package directly, with a geo URI at 0,0 whose query holds
        // the coordinates.
        assertEquals("com.google.android.apps.maps geo:0,0?q=-48.8583333,-2.2944444", map.getPackage() + " " + map.getData());

        // Edit image: a new photo replaces the old one on the same entry.
        String oldImage = saved.imagePath;
        // Edit image asks for permissions again, then starts the camera screen with update_index
        // set to the row's position, here 0.
        menu(row, R.id.edit_image);
        grant(main);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(0, again.getIntExtra("update_index", -1));
        c.pause().stop();
        TakePictureDGActivity take = follow(again);
        takePhoto(take);
        // Saving an update needs no title dialog and reports that the image was updated.
        shadowOf(take).clickMenuItem(R.id.save);
        idle();
        assertEquals("Image Updated Successfully", ShadowToast.getTextOfLatestToast());
        c.restart().resume();
        idle();
        // The entry keeps its title but points at a new picture that can be read.
        assertEquals("Tower", stored(0).name);
        assertNotEquals(oldImage, stored(0).imagePath);
        assertNotNull(ImageIO.read(new File(stored(0).imagePath)));

        // Deleting the only entry empties storage, shows the empty text and hides delete-all.
        menu(row(main, 0), R.id.delete);
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNotFound).getVisibility());
        assertEquals(View.GONE, main.actionDeleteAllSavedLocation.getVisibility());
    }

    /** CSV export of the saved locations, then delete all, then export with nothing saved. */
    @Test
    public void exportAndDeleteAll() throws Exception {
        ActivityController<MainDGDGActivity> c = homeWithLocation();
        MainDGDGActivity main = c.get();
        // A second location whose title holds a comma.
        saveAs(c, openCamera(c), "Tower, top");
        // Export asks for permission before it writes anything.
        main.ibExport.performClick();
        grant(main);
        // Exactly one CSV file is written under Download/Walk Tracker/CSV on external storage.
        File[] csv = new File(Environment.getExternalStorageDirectory(), "Download/Walk Tracker/CSV").listFiles();
        assertEquals(1, csv.length);
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertEquals("Title,Date Time,Address,Latitude,Longitude,Altitude (meter),Group", lines.get(0));
        // Index 0 is the header and index 1 the first location, so this line is the second one.
        // Its comma became a space, leaving two spaces in "Tower  top"; the address column holds
        // the searching text, and having no group gives No Group.
        assertTrue(lines.get(2), lines.get(2).matches("Tower  top,\\d\\d/.*,Searching for Address\\.\\.\\.,48\\.8584000,2\\.2945000,285\\.\\d\\d,No Group"));

        // Delete all asks for confirmation, and the positive button removes every entry and hides
        // the action.
        main.actionDeleteAllSavedLocation.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deletion Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());
        assertEquals(View.GONE, main.actionDeleteAllSavedLocation.getVisibility());
        // Exporting with nothing saved writes nothing and only shows a toast.
        main.ibExport.performClick();
        grant(main);
        assertEquals("No location saved yet", ShadowToast.getTextOfLatestToast());
    }

    static SavedLocationsGroupsDGActivity openGroups(ActivityController<MainDGDGActivity> c) {
        // The drawer starts the groups screen and home is stopped behind it. Tests come back by
        // finishing the groups screen and restarting home.
        selectDrawerItem(c.get(), R.id.nav_groups);
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop();
        return follow(intent);
    }

    /** The group dialog of the groups screen: add (Add action) or edit (a row's edit icon). */
    static Dialog groupDialog(SavedLocationsGroupsDGActivity groups, int editRow) {
        // A negative row means the Add action; any other value taps the edit icon of that row.
        if (editRow < 0) shadowOf(groups).clickMenuItem(R.id.actionAdd);
        else groupRow(groups, editRow).findViewById(R.id.ivEdit).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the name and taps Yes. A refused name leaves the same dialog open, so it can be typed
     * again into it.
     */
    static void named(Dialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.btnYes).performClick();
        idle();
    }

    static View groupRow(Activity groups, int position) {
        return ((RecyclerView) groups.findViewById(R.id.rvGroups)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Job 13: a group with a picked colour, given to a saved location, renamed: the row follows. */
    @Test
    public void groups() throws Exception {
        ActivityController<MainDGDGActivity> c = homeWithLocation();
        SavedLocationsGroupsDGActivity groups = openGroups(c);
        Dialog add = groupDialog(groups, -1);
        // The colour view opens a picker. Tapping the first view of its second swatch container
        // picks that colour and closes the picker.
        add.findViewById(R.id.vColorPicker).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick();
        idle();
        assertFalse(picker.isShowing());
        named(add, "Home");
        assertEquals("Group created successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Home", text(groupRow(groups, 0), R.id.tvTitle));
        // The group row's colour view is backed by a ColorDrawable of the picked colour.
        assertEquals(0xFF2196F3, ((ColorDrawable) groupRow(groups, 0).findViewById(R.id.vColor).getBackground()).getColor());
        // Finishing the groups screen and restarting home brings back the saved tab.
        groups.finish();
        c.restart().resume();
        idle();

        Dialog edit = editDialog(c.get());
        Spinner spinner = edit.findViewById(R.id.spGroups);
        // The edit dialog's group spinner lists No Group first and then the groups.
        assertEquals("No Group|Home", spinner.getAdapter().getItem(0) + "|" + spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        edit.findViewById(R.id.btnYes).performClick();
        idle();
        assertEquals("Group: Home", text(row(c.get(), 0), R.id.tvGroup));

        groups = openGroups(c);
        // Renames the group at row 0 through its edit dialog.
        named(groupDialog(groups, 0), "Family");
        assertEquals("Group updated successfully", ShadowToast.getTextOfLatestToast());
        groups.finish();
        c.restart().resume();
        idle();
        // The location's row follows the rename and keeps the group colour, because the location
        // refers to the group by its id.
        assertEquals("Group: Family", text(row(c.get(), 0), R.id.tvGroup));
        assertEquals(0xFF2196F3, ((CardView) row(c.get(), 0).findViewById(R.id.cvGroup)).getCardBackgroundColor().getDefaultColor());
    }

    /** Group names: empty and duplicates (any case) refused, a group keeps its own name; delete. */
    @Test
    public void groupNames() throws Exception {
        ActivityController<MainDGDGActivity> c = home();
        SavedLocationsGroupsDGActivity groups = openGroups(c);
        // With no groups yet, the empty text shows.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.tvNotFound).getVisibility());
        named(groupDialog(groups, -1), "Home");
        Dialog add = groupDialog(groups, -1);
        // A blank name is refused.
        named(add, "  ");
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        // Duplicate names are compared without regard to case, and the dialog stays open after a
        // refusal.
        named(add, "HOME");
        assertEquals("Name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        // The newest group is listed first, so row 0 is now Work.
        named(add, "Work");
        Dialog edit = groupDialog(groups, 0);
        assertEquals("Edit Group", text(edit.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("Work", text(edit.getWindow().getDecorView(), R.id.etName));
        // Another group's name is refused in any case, but the group's own name with only its case
        // changed is accepted.
        named(edit, "home");
        assertEquals("Name already exists", ShadowToast.getTextOfLatestToast());
        named(edit, "WORK");
        assertEquals("Group updated successfully", ShadowToast.getTextOfLatestToast());
        // Renaming keeps the order, so WORK stays above Home.
        assertEquals("WORK|Home", text(groupRow(groups, 0), R.id.tvTitle) + "|" + text(groupRow(groups, 1), R.id.tvTitle));

        // Each delete removes the group at row 0 with no confirmation, the second taking the group
        // that moved up. That leaves none in the database and the empty text showing.
        groupRow(groups, 0).findViewById(R.id.ivDelete).performClick();
        idle();
        groupRow(groups, 0).findViewById(R.id.ivDelete).performClick();
        idle();
        assertEquals(0, new SQLiteDBFGHelper(app()).getDGAllGroups().size());
        assertEquals(View.VISIBLE, groups.findViewById(R.id.tvNotFound).getVisibility());
    }
}
