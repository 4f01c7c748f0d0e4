/*
 * Lists saved locations kept in TinyDGDB under the key "locations" and lets the user open, edit,
 * delete, share, favourite or re-photograph each one. It runs inside MainDGDGActivity or
 * FavouritesDGLocationsDGActivity and behaves differently for each host, notably in the
 * empty-state text, the main screen's delete-all button and the photo edit action. onResume
 * reloads the list from storage, links each location to its group from SQLiteDBFGHelper and
 * redraws. Deletes and favourite toggles write the whole list back under the same key. Adapter
 * positions index both the in-memory list and the stored one.
 */
package fragments;

import adapters.SavedLocationsAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;
import app.DataDGSavingPrefs;

import com.gg.walktracker.pedometer.stepcounterapp.FavouritesDGLocationsDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MainDGDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.PicShowDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.gg.walktracker.pedometer.stepcounterapp.TakePictureDGActivity;

import db.SQLiteDBFGHelper;
import db.TinyDGDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import model.SavedDGLocationGroupModel;
import model.SavedDGLocationModel;

/**
 * Receives row and favourite clicks from SavedLocationsAdapter, which passes the clicked view and
 * the row's adapter position.
 */
public class SavedDGLocationsFragment extends Fragment implements SavedLocationsAdapter.ItemClickListener{

    SavedLocationsAdapter savedLocationsAdapter;
    /**
     * Created in onCreateView, so refreshDG and the click handlers depend on the view having been
     * built first.
     */
    TinyDGDB tinydb;
    SQLiteDBFGHelper sqLiteDBFGHelper;

    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<SavedDGLocationModel> savedDGLocationModels = new ArrayList<>();

    /**
     * Set by both click handlers; it stays 0 until the first click.
     */
    int clickedDGPosition;
    TextView tvNotDGFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dg_saved, container, false);

        tinydb = new TinyDGDB(getContext());
        sqLiteDBFGHelper = new SQLiteDBFGHelper(getContext());

        RecyclerView recyclerView = view.findViewById(R.id.locationsRecyclerView);
        tvNotDGFound = view.findViewById(R.id.tvNotFound);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the field list itself, so clear and add on that list are what the
        // adapter sees.
        savedLocationsAdapter = new SavedLocationsAdapter(getContext(), savedDGLocationModels);
        // Row and favourite taps come back to onItemClick and onFavClick of this fragment.
        savedLocationsAdapter.setClickListener(this);
        recyclerView.setAdapter(savedLocationsAdapter);


        // Decided from storage because the in-memory list is only filled later, in onResume.
        updateDeleteDGAllButtonVisibility(tinydb.getListDGObject("locations", SavedDGLocationModel.class).isEmpty());

        setAdsDGVisibility();

        return view;
    }

    public void updateDeleteDGAllButtonVisibility(boolean isLocationEmpty)
    {
        // The delete-all button exists only on MainDGDGActivity, and a destroyed activity is
        // skipped.
        if(getActivity() != null && getActivity() instanceof MainDGDGActivity && !getActivity().isDestroyed())
        {
            // True hides the button and false shows it; callers pass whether the location list is
            // empty.
            if(isLocationEmpty)
            {
                ((MainDGDGActivity)getActivity()).actionDeleteAllSavedLocation.setVisibility(View.GONE);
            }
            else
            {
                ((MainDGDGActivity)getActivity()).actionDeleteAllSavedLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("dev", "onresume saved");
        // Reloading on every resume means changes saved while another screen was in front appear
        // when the user returns.
        refreshDG();
    }

    public void refreshDG()
    {
        // instanceof is false for null, so a null activity skips the refresh. The Favourites
        // branch does not check isDestroyed.
        if((getActivity() != null && !getActivity().isDestroyed() && getActivity() instanceof MainDGDGActivity)
                || getActivity() instanceof FavouritesDGLocationsDGActivity)
        {
            savedDGLocationModels.clear();
            // Elements decode as SavedDGLocationModel because that class is passed in, which is
            // what keeps the cast below valid.
            ArrayList<Object> locations = tinydb.getListDGObject("locations", SavedDGLocationModel.class);
            for(int i=0; i<locations.size(); i++)
                savedDGLocationModels.add((SavedDGLocationModel) locations.get(i));

            // Runs before notifyDataSetChanged so rows are drawn with their current group.
            updateDGGroupOfAllLocations();
            savedLocationsAdapter.notifyDataSetChanged();

            // On the main screen the message depends on any location existing; on the Favourites
            // screen it depends on any favourite existing, since both load the same full list.
            if(getActivity() instanceof MainDGDGActivity)
            {
                if (savedDGLocationModels.isEmpty())
                    tvNotDGFound.setVisibility(View.VISIBLE);
                else
                    tvNotDGFound.setVisibility(View.GONE);
            }
            else if(getActivity() instanceof FavouritesDGLocationsDGActivity)
            {
                if (!isAnyDGFavouriteAdded())
                {
                    tvNotDGFound.setVisibility(View.VISIBLE);
                    // The text is set only in this branch; the main-screen branch keeps whatever
                    // text the view already holds.
                    tvNotDGFound.setText("No favourite added yet");
                }
                else
                    tvNotDGFound.setVisibility(View.GONE);
            }
        }
    }

    private void updateDGGroupOfAllLocations()
    {
        // Groups are read once per refresh and matched by id in a nested loop, so the work is
        // locations times groups. A location with group 0 matches nothing, because no row has id
        // 0.
        ArrayList<SavedDGLocationGroupModel> dbGroups = sqLiteDBFGHelper.getDGAllGroups();
        for(int i=0;i<savedDGLocationModels.size();i++)
        {
            SavedDGLocationModel savedLocModel = savedDGLocationModels.get(i);
            for(int g=0; g<dbGroups.size(); g++)
            {
                // The first matching group wins. A location whose group ID matches none keeps
                // whatever group model it already held.
                if(dbGroups.get(g).getGroupID()==savedLocModel.getGroupID())
                {
                    savedLocModel.setSavedDGLocationGroupModel(dbGroups.get(g));
                    break;
                }
            }
        }
        // Group models have just been re-linked from the database, so the altered-groups flag is
        // cleared here.
        AppDGConfig.IS_GROUPS_LISTING_ALTERED = false;
    }

    /**
     * Stops at the first favourite and gives false for an empty list.
     */
    private boolean isAnyDGFavouriteAdded()
    {
        boolean isAnyFavAdded = false;
        for(int i = 0; i< savedDGLocationModels.size(); i++)
        {
            if(savedDGLocationModels.get(i).isFavourite)
            {
                isAnyFavAdded = true;
                break;
            }
        }
        return isAnyFavAdded;
    }

    /**
     * Asks for confirmation first; nothing is cleared until OK is pressed.
     */
    public void deleteDGAllListener()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Alert!");
        alert.setMessage("Do you want to delete all Locations?");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                savedDGLocationModels.clear();
                // Copied into an Object list because putListDGObject takes ArrayList<Object>. The
                // list is always empty here, so the delete-all button gets hidden.
                ArrayList<Object> list =  new ArrayList<>(savedDGLocationModels);
                // Writes an empty JSON array under "locations", so later reads also see an empty
                // list.
                tinydb.putListDGObject("locations", list);
                savedLocationsAdapter.notifyDataSetChanged();
                if (savedDGLocationModels.isEmpty())
                    tvNotDGFound.setVisibility(View.VISIBLE);
                else
                    tvNotDGFound.setVisibility(View.GONE);

                updateDeleteDGAllButtonVisibility(list.isEmpty());
                Toast.makeText(getContext(), "Deletion Successful", Toast.LENGTH_SHORT).show();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog and leaves the list untouched.
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Called by the adapter for a row tap, with v the tapped view and position the row's adapter
     * index.
     */
    public void onItemClick(View v, final int position)
    {
        // Remembered for goToTakeDGEditPictureActivity, which reads this index later. The menu
        // actions below use the captured position instead.
        clickedDGPosition = position;
            // A Button opens the action menu. Any other clicked view opens the location's picture.
            if (v instanceof Button) {
                // The menu is anchored to the tapped button, so it opens beside that row.
                PopupMenu popup = new PopupMenu(getContext(), v);
                popup.getMenuInflater().inflate(R.menu.location_dg_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete:
                                // Removal and the storage write use the same index, keeping memory
                                // and storage aligned.
                                savedDGLocationModels.remove(position);
                                ArrayList<Object> list = new ArrayList<>(savedDGLocationModels);
                                tinydb.putListDGObject("locations", list);
                                // The whole list is redrawn, so rows after the removed one show
                                // their new positions.
                                savedLocationsAdapter.notifyDataSetChanged();
                                if (savedDGLocationModels.isEmpty())
                                    tvNotDGFound.setVisibility(View.VISIBLE);
                                else
                                    tvNotDGFound.setVisibility(View.GONE);

                                updateDeleteDGAllButtonVisibility(list.isEmpty());
                                Toast.makeText(getContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                                break;

                            // The host's dialog is given the helper, the index, the adapter and
                            // the list itself rather than copies.
                            case R.id.edit:
                                ((ParentDGActivity)getContext()).showAddDGEditLocationDialog(false, savedDGLocationModels.get(position),
                                        sqLiteDBFGHelper, position, savedLocationsAdapter, savedDGLocationModels);

                                break;
                            case R.id.open_in_map:
                                if(savedDGLocationModels.get(position) != null) {
                                    // geo:0,0 with a q parameter drops a pin at the query
                                    // coordinates. setPackage limits handling to Google Maps, so
                                    // resolveActivity returns null when it is absent.
                                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + savedDGLocationModels.get(position).latitude + "," + savedDGLocationModels.get(position).longitude);
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    }
                                    else
                                        Toast.makeText(getContext(), "No app found to view map", Toast.LENGTH_SHORT).show();
                                }
                                else Toast.makeText(getContext(), "Please Wait, Location Not Available", Toast.LENGTH_SHORT).show();

                                break;

                            // Builds a share intent carrying the photo when its file exists and
                            // always a text summary of the location.
                            case R.id.share:

                                try {

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                                // A null imagePath makes the File constructor throw outside the
                                // inner try, so the outer catch ends the share with the generic
                                // error toast.
                                File file = new File(savedDGLocationModels.get(position).imagePath);

                                try
                                {

                                    // The wildcard type is set before the stream is attached. If
                                    // getUriForFile throws, the catch falls back to text/plain and
                                    // sharing continues with text only.
                                    sendIntent.setType("*/*");

                                    // A path to a file that no longer exists switches to
                                    // text/plain, so only the summary is shared.
                                    if (file.exists()) {

                                        // The authority string must match the FileProvider
                                        // declared in the manifest, otherwise getUriForFile throws
                                        // IllegalArgumentException.
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.gg.walktracker.pedometer.stepcounterapp.provider", new File(savedDGLocationModels.get(position).imagePath) ));

                                    } else {

                                        sendIntent.setType("text/plain");

                                    }
                                }
                                catch(Exception e)
                                {
                                    sendIntent.setType("text/plain");
                                }


                                // The app name becomes the subject for targets that use one, such
                                // as email.
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                SavedDGLocationModel location = savedDGLocationModels.get(position);




                                // The stored altitude is metre text; in the default metre unit it
                                // is shared unchanged with " m".
                                String altitudeUnit = " m";
                                String altitudeText = location.altitude;

                                String savedAltUnit = MyDGUtility.getDGAltitudeUnit(getActivity());
                                // Example: a stored "100" with feet selected becomes "328.08 ft".
                                if(savedAltUnit.equals("feet"))
                                {
                                    altitudeUnit = " ft";
                                    // Locale.ENGLISH keeps a dot as the decimal separator whatever
                                    // the device locale, so 1234.567 becomes "1234.57" rather than
                                    // "1234,57". parseDouble throws on non-numeric altitude text,
                                    // and the outer catch then ends the share with a message.
                                    altitudeText = String.format(Locale.ENGLISH,"%.2f", MyDGUtility.meterDGToFeet(Double.parseDouble(altitudeText)));
                                }
                                else if(savedAltUnit.equals("mile"))
                                {
                                    altitudeUnit = " mi";
                                    // Uses the same two-decimal, dot-separated format as the feet
                                    // branch.
                                    altitudeText = String.format(Locale.ENGLISH,"%.2f", MyDGUtility.meterDGToMile(Double.parseDouble(altitudeText)));
                                }

                                // Decimal-degree strings by default; the same two values also go
                                // into the map link below.
                                String lat = location.latitude;
                                String longi = location.longitude;
                                try
                                {
                                    DataDGSavingPrefs dataDGSavingPrefs = new DataDGSavingPrefs();
                                    // Format 1 selects the sexagesimal strings stored with the
                                    // location. Any other value, or a failing read, keeps decimal
                                    // degrees.
                                    if(dataDGSavingPrefs.getIntPrefValue(getActivity(), "gpsCoordFormat") == AppDGConfig.GPS_COORD_FORMAT_SEXAGESIMAL)
                                    {
                                        lat = location.latitudeSexagesimal;
                                        longi = location.longitudeSexagesimal;
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                String timeToShow;
                                    // This read is outside the inner try, so an exception thrown
                                    // by it ends in the outer catch and cancels the share.
                                    DataDGSavingPrefs dataDGSavingPrefs = new DataDGSavingPrefs();
                                    // 0 means 12-hour time; any other value uses the default date
                                    // string.
                                    if(dataDGSavingPrefs.getIntPrefValue(getActivity(), "timeFormat") == AppDGConfig.TIME_FORMAT_12_HOURS)
                                    {
                                        timeToShow = location.date12H;
                                    }
                                    else
                                    {
                                        timeToShow = location.date;
                                    }

                                    // The map link uses the same lat and longi as the text, so in
                                    // sexagesimal format it carries those strings rather than
                                    // decimal degrees.
                                    String locDetails = "Title: " + location.name +
                                            "\nAltitude: " + altitudeText + altitudeUnit +
                                            "\nLatitude: " + lat +
                                            "\nLongitude: " + longi +
                                            "\nDate/Time: " + timeToShow +
                                            "\nAddress: " + location.address +
                                            "\nhttp://maps.google.com/maps?q="+lat+","+longi;
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, locDetails);
                                // Checks that some app accepts the intent before the chooser is
                                // shown.
                                if(sendIntent.resolveActivity(getActivity().getPackageManager()) != null)
                                {
                                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                                }
                                else Toast.makeText(getContext(), "No app found to start share process", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                ((ParentDGActivity)getContext()).showSomeDGThingWrongToast();
                            }
                                break;
                            case R.id.edit_image:
                                // Only the main screen starts the picture permission step; on any
                                // other host this item does nothing.
                                if(getActivity() != null && !getActivity().isDestroyed() && getActivity() instanceof MainDGDGActivity)
                                    ((MainDGDGActivity)getActivity()).takePermissionsDGForPicture(true);
                                break;

                        }
                        // False is returned for every item, whether or not a case above handled
                        // it.
                        return false;
                    }
                });

                popup.show();

            } else {

                // Tapping anything other than the menu button shows the full photo, passing the
                // stored path as it is.
                Intent intent = new Intent(getActivity(), PicShowDGActivity.class);
                intent.putExtra("path", savedDGLocationModels.get(position).imagePath);
                startActivity(intent);
            }
    }

    /**
     * Called by the adapter when a row's favourite control is tapped.
     */
    public void onFavClick(View v, final int position)
    {
            clickedDGPosition = position;
            SavedDGLocationModel savedDGLocationModel = savedDGLocationModels.get(position);
            // The model in memory is flipped first, and that same object is then written into
            // storage.
            savedDGLocationModel.setFavourite(!savedDGLocationModel.isFavourite);
            // The stored list is read fresh and the entry at the same index is replaced. This
            // relies on storage order matching savedDGLocationModels, which refreshDG copies in
            // that order. Any change that filters or sorts the in-memory list must also change
            // this index mapping.
            ArrayList<Object> list = tinydb.getListDGObject("locations", SavedDGLocationModel.class);
            // Remove followed by add at the same index replaces the entry without shifting the
            // rest of the list.
            list.remove(clickedDGPosition);
            list.add(clickedDGPosition, savedDGLocationModel);
            tinydb.putListDGObject("locations", list);
            // Redraws the rows so the favourite state shows at once.
            savedLocationsAdapter.notifyDataSetChanged();
            // Only the empty message is shown here; the list view itself is redrawn above whatever
            // the host activity.
            if(getActivity() instanceof FavouritesDGLocationsDGActivity)
            {
                if (!isAnyDGFavouriteAdded())
                {
                    tvNotDGFound.setVisibility(View.VISIBLE);
                    tvNotDGFound.setText("No favourite added yet");
                }
            }
    }


    /**
     * Opens the picture screen for the row last clicked; if no row was clicked, index 0 is used,
     * and an empty list makes get throw.
     */
    public void goToTakeDGEditPictureActivity()
    {
        Intent intent = new Intent(getActivity(), TakePictureDGActivity.class);
        intent.putExtra("location", savedDGLocationModels.get(clickedDGPosition));
        // Sends the row's index with the location so the receiving screen knows its position in
        // the list.
        intent.putExtra("update_index", clickedDGPosition);
        startActivity(intent);
    }

    /**
     * Copies the current unit and format preferences into the adapter's fields and redraws only if
     * one of them differs.
     */
    public void updateUnitsDGAndFormats()
    {
        DataDGSavingPrefs dataDGSavingPrefs = new DataDGSavingPrefs();
        String altitudeUnit = " m";
        boolean altitudeUnitChanged = false;
        boolean locFormatsChanged = false;

        // Any value other than feet or mile leaves metres.
        String savedAltUnit = MyDGUtility.getDGAltitudeUnit(getActivity());
        if(savedAltUnit.equals("feet"))
            altitudeUnit = " ft";
        else if(savedAltUnit.equals("mile"))
            altitudeUnit = " mi";

        // Compared case-insensitively. The adapter is redrawn only when a unit or format actually
        // changed.
        if(!altitudeUnit.equalsIgnoreCase(savedLocationsAdapter.altitudeDGUnit))
        {
            savedLocationsAdapter.altitudeDGUnit = altitudeUnit;
            altitudeUnitChanged = true;
        }

        // The preference is read once to compare and again to store, so both reads must give the
        // same value.
        if(dataDGSavingPrefs.getIntPrefValue(getActivity(), "gpsCoordFormat") != savedLocationsAdapter.latLngDGAFormat)
        {
            savedLocationsAdapter.latLngDGAFormat = dataDGSavingPrefs.getIntPrefValue(getActivity(), "gpsCoordFormat");
            locFormatsChanged = true;
        }

        if(dataDGSavingPrefs.getIntPrefValue(getActivity(), "timeFormat") != savedLocationsAdapter.timeDGAFormat)
        {
            savedLocationsAdapter.timeDGAFormat = dataDGSavingPrefs.getIntPrefValue(getActivity(), "timeFormat");
            locFormatsChanged = true;
        }

        // Skipping the redraw when nothing changed avoids rebinding every row on each call.
        if(altitudeUnitChanged || locFormatsChanged)
            savedLocationsAdapter.notifyDataSetChanged();
    }


    public void setAdsDGVisibility() {
    }

}
