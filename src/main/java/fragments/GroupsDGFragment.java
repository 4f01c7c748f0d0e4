/*
 * Lists the saved-location groups from SQLite in a RecyclerView and lets the user add or edit a
 * group through a dialog with a name field and a color picker. onCreateView loads the groups into
 * a list that it hands to SavedLocationsGroupsAdapter together with the database helper and this
 * fragment. The dialog then adds to that same list or changes its entries in place and notifies
 * the adapter. The host context must implement OnFragmentInteractionListener, or attaching throws.
 * Saving a name that passes the checks sets AppDGConfig.IS_GROUPS_LISTING_ALTERED.
 */
package fragments;

import adapters.SavedLocationsGroupsAdapter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;

import com.gg.walktracker.pedometer.stepcounterapp.R;

import db.SQLiteDBFGHelper;
import db.TinyDGDB;

import helper.ColorDGAPicker.ColorDGAPicker;
import helper.ColorDGAPicker.ColorDGAPickerCallback;

import java.util.ArrayList;

import model.SavedDGLocationGroupModel;

public class GroupsDGFragment extends ParentDGFragment {
    /**
     * Keys under which newInstance stores its two string arguments; onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SavedLocationsGroupsAdapter savedLocationsDGGroupsAdapter;
    boolean allGroupsVisibility;
    SQLiteDBFGHelper sqLiteDBFGHelper;
    /**
     * Color for the dialog that is currently open; it is reset each time showAddEditDGGroupDialog
     * runs and updated by the color picker callback.
     */
    int groupColor;
    ArrayList<SavedDGLocationGroupModel> savedDGLocationGroupModelArrayList;
    RecyclerView rvDGGroups;
    TinyDGDB tinyDGdb;
    TextView tvDGNotFound;
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    public OnFragmentInteractionListener mListener;

    public GroupsDGFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GroupsDGFragment.
     */
    public static GroupsDGFragment newInstance(String param1, String param2) {
        GroupsDGFragment fragment = new GroupsDGFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the add action appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnViewDG = inflater.inflate(R.layout.fragment_dg_groups, container, false);
        rvDGGroups = (RecyclerView) returnViewDG.findViewById(R.id.rvGroups);
        tvDGNotFound = (TextView) returnViewDG.findViewById(R.id.tvNotFound);

        tinyDGdb = new TinyDGDB(contextDG);
        sqLiteDBFGHelper = new SQLiteDBFGHelper(contextDG);

        // The list is loaded once per view; later adds and edits change it in place instead of
        // reloading it.
        savedDGLocationGroupModelArrayList = sqLiteDBFGHelper.getDGAllGroups();

        linearDGLayoutManager = new LinearLayoutManager(contextDG);
        rvDGGroups.setLayoutManager(linearDGLayoutManager);
        // The adapter also receives the helper, this fragment and tvDGNotFound.
        savedLocationsDGGroupsAdapter = new SavedLocationsGroupsAdapter(contextDG, savedDGLocationGroupModelArrayList, sqLiteDBFGHelper, this, tvDGNotFound);
        rvDGGroups.setAdapter(savedLocationsDGGroupsAdapter);

        savedLocationsDGGroupsAdapter.notifyChanges();

        return returnViewDG;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears items left by the host or other fragments before adding this screen's add action,
        // so the action is not duplicated when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.menu_dg_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action opens the dialog in new-group mode with no model; the result of super is
        // still returned.
        if (item.getItemId() == R.id.actionAdd) {
            showAddEditDGGroupDialog(true, null);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * With isNewGroup false, the model must be non-null: its name and color prefill the dialog,
     * and it is changed in place on save. New groups start with colorPrimary.
     */
    public void showAddEditDGGroupDialog(boolean isNewGroup, SavedDGLocationGroupModel clickedSavedDGLocationGroupModel) {
        Dialog dialogDG = new Dialog(contextDG, R.style.Theme_Dialog);
        dialogDG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDG.setContentView(R.layout.dialog_add_edit_group);

        // Because the dialog is not cancelable, it closes only through Yes after a valid name or
        // through No.
        dialogDG.setCancelable(false);

        Button buttonYes = (Button) dialogDG.findViewById(R.id.btnYes);
        Button buttonNo = (Button) dialogDG.findViewById(R.id.btnNo);
        EditText etName = (EditText) dialogDG.findViewById(R.id.etName);
        View vColorPicker = dialogDG.findViewById(R.id.vColorPicker);

        if (!isNewGroup) {
            etName.setText(clickedSavedDGLocationGroupModel.getGroupName());
            ( (TextView) dialogDG.findViewById(R.id.tvTitle)).setText(getString(R.string.edit_group));
            groupColor = clickedSavedDGLocationGroupModel.getGroupColor();
        } else {
            groupColor = getResources().getColor(R.color.colorPrimary);
        }
        vColorPicker.setBackgroundColor(groupColor);


        vColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ColorDGAPicker colorPicker = new ColorDGAPicker(getActivity());
                // The picker starts from the current color and writes the chosen one back to
                // groupColor, which Yes reads at save time; nothing is saved before then.
                colorPicker.setColor(groupColor);
                colorPicker.show();
                colorPicker.setCallback(new ColorDGAPickerCallback() {
                    @Override
                    public void onColorChosen(int color) {
                        groupColor = color;
                        vColorPicker.setBackgroundColor(groupColor);
                        colorPicker.dismiss();
                    }
                });
            }
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideDGKeyboard(getActivity(), true, dialogDG);

                // The name is trimmed, so input made only of whitespace counts as empty.
                String name = etName.getText().toString().trim();
                if (name.isEmpty()) {
                    showDGToast("Please enter name", Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    // A new group is rejected when the helper reports the name as taken, and the
                    // dialog stays open so the user can change it.
                    if (isNewGroup) {
                        //its new group

                        if (sqLiteDBFGHelper.isGroupNameDGAlreadyExisted(name)) {
                            showDGToast("Name already exists", Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }
                        SavedDGLocationGroupModel savedDGLocationGroupModel = new SavedDGLocationGroupModel();
                        savedDGLocationGroupModel.setGroupName(name);
                        savedDGLocationGroupModel.setGroupColor(groupColor);
                        long insertedGroupID = sqLiteDBFGHelper.insertDGGroup(savedDGLocationGroupModel);
                        // Only a positive row id counts as inserted; the model then gets that id
                        // and goes to the top of the list at index 0.
                        if (insertedGroupID > 0) {
                            savedDGLocationGroupModel.setGroupID(insertedGroupID);
                            savedDGLocationGroupModelArrayList.add(0, savedDGLocationGroupModel);
                            savedLocationsDGGroupsAdapter.notifyChanges();
                            showDGToast("Group created successfully", Toast.LENGTH_LONG, Gravity.CENTER);

                        }

                    } else {
                        //its existing group
                        if (sqLiteDBFGHelper.isGroupNameDGAlreadyExisted(name) && (!clickedSavedDGLocationGroupModel.getGroupName().equalsIgnoreCase(name))) {
                            // An edited group may keep its own name, or change only its case,
                            // without failing the duplicate check: renaming Home to home passes
                            // because equalsIgnoreCase matches the old name.
                            showDGToast("Name already exists", Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }
                        // The model in the list changes before the database update, so the row
                        // shows the new name and color even when updateGroup returns false.
                        clickedSavedDGLocationGroupModel.setGroupName(name);
                        clickedSavedDGLocationGroupModel.setGroupColor(groupColor);
                        if (sqLiteDBFGHelper.updateGroup(clickedSavedDGLocationGroupModel)) {
                            showDGToast("Group updated successfully", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        // Uses the adapter's clickedDGPosition as the row of the edited model.
                        savedLocationsDGGroupsAdapter.notifyItemChanged(savedLocationsDGGroupsAdapter.clickedDGPosition);

                    }
                    // Reached whenever the name passed the checks, whether or not the insert or
                    // update succeeded.
                    dialogDG.dismiss();
                    AppDGConfig.IS_GROUPS_LISTING_ALTERED = true;

                }

            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDG.dismiss();
            }
        });
        dialogDG.show();

    }


    /**
     * Forwards to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here at attach time rather than
        // later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Implemented by the host activity; onGroupClick receives the group's id.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void onGroupClick(long groupID);
    }
}
