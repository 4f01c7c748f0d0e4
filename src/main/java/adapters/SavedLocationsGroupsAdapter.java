/*
 * Lists location groups, each with its name and a colour swatch, and handles edit and delete per
 * row. An edit tap passes the group to the fragment's add/edit dialog. A delete tap removes the
 * group from the database first and from the list only if that succeeds, then refreshes through
 * notifyChanges, which also shows or hides the "not found" text. Each delete tap also sets
 * AppDGConfig.IS_GROUPS_LISTING_ALTERED so other screens can tell the groups may have changed. The
 * list is shared with the caller and changed in place.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;

import com.gg.walktracker.pedometer.stepcounterapp.R;

import db.SQLiteDBFGHelper;

import fragments.GroupsDGFragment;

import java.util.ArrayList;

import model.SavedDGLocationGroupModel;

public class SavedLocationsGroupsAdapter extends RecyclerView.Adapter<SavedLocationsGroupsAdapter.MyViewHolder> {

    GroupsDGFragment groupsDGFragment;
    /**
     * Index of the last tapped row, read from the view tag; it is public, so the fragment can see
     * which row its dialog is about.
     */
    public int clickedDGPosition;

    private TextView tvDGNotFound;
    private SQLiteDBFGHelper sqLiteDBFGHelper;
    /**
     * savedDGLocationGroupModel is only scratch for the current bind;
     * clickedSavedDGLocationGroupModel holds the group behind the last edit or delete tap.
     */
    private SavedDGLocationGroupModel savedDGLocationGroupModel,clickedSavedDGLocationGroupModel=null;
    private ArrayList<SavedDGLocationGroupModel> savedDGLocationGroupModelArrayList;

    public SavedLocationsGroupsAdapter(Context mContext, ArrayList<SavedDGLocationGroupModel> savedDGLocationGroupModelArrayList, SQLiteDBFGHelper sqLiteDBFGHelper, GroupsDGFragment groupsDGFragment,TextView tvNoDGGroup) {
        this.savedDGLocationGroupModelArrayList = savedDGLocationGroupModelArrayList;
        this.groupsDGFragment = groupsDGFragment;
        this.sqLiteDBFGHelper = sqLiteDBFGHelper;
        tvDGNotFound=tvNoDGGroup;
    }

    @Override
    public SavedLocationsGroupsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SavedLocationsGroupsAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_saved_dg_location_groups, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        savedDGLocationGroupModel = savedDGLocationGroupModelArrayList.get(position);

        holder.tvDGTitle.setText(savedDGLocationGroupModel.getGroupName());
        holder.vDGColor.setBackgroundColor(savedDGLocationGroupModel.getGroupColor());

        // Click handlers read the position from the tag rather than capturing it; the full rebind
        // after notifyDataSetChanged puts fresh positions back on the tags.
        holder.ivDGEdit.setTag(position);
        holder.ivDGDelete.setTag(position);
        holder.rowDG.setTag(position);

        holder.ivDGEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedDGPosition = (Integer) v.getTag();
                clickedSavedDGLocationGroupModel = savedDGLocationGroupModelArrayList.get(clickedDGPosition);

                groupsDGFragment.showAddEditDGGroupDialog(false, clickedSavedDGLocationGroupModel);
            }
        });

        holder.ivDGDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedDGPosition = (Integer) v.getTag();
                clickedSavedDGLocationGroupModel = savedDGLocationGroupModelArrayList.get(clickedDGPosition);

                // The list is changed only when the database delete reports success, so a failed
                // delete leaves the row on screen.
                if (sqLiteDBFGHelper.deleteDGGroup(clickedSavedDGLocationGroupModel.getGroupID())) {
                    // clickedDGPosition is an int, so this calls remove(int) and removes by index,
                    // not by object.
                    savedDGLocationGroupModelArrayList.remove(clickedDGPosition);
                    notifyChanges();
                }

                // Set after every delete tap, whether or not the database delete succeeded.
                AppDGConfig.IS_GROUPS_LISTING_ALTERED=true;

            }
        });
    }

    /**
     * Public so that the fragment can refresh after adding or editing a group; the empty-state
     * view is updated along with the list, so an empty list shows the text and a non-empty one
     * hides it.
     */
    public void notifyChanges(){
        notifyDataSetChanged();

        if (savedDGLocationGroupModelArrayList.isEmpty()) tvDGNotFound.setVisibility(View.VISIBLE);
        else tvDGNotFound.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return savedDGLocationGroupModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDGTitle;
        private ImageView ivDGEdit, ivDGDelete;
        private View rowDG, vDGColor;

        MyViewHolder(View view) {
            super(view);
            rowDG = view;
            vDGColor = view.findViewById(R.id.vColor);
            tvDGTitle = (TextView) rowDG.findViewById(R.id.tvTitle);
            ivDGEdit = (ImageView) rowDG.findViewById(R.id.ivEdit);
            ivDGDelete = (ImageView) rowDG.findViewById(R.id.ivDelete);
        }
    }
}
