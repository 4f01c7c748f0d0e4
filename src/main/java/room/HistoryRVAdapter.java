/*
 * Feeds history rows into a RecyclerView as a ListAdapter over HistoryWithDetails, so the owning
 * screen passes each new list to submitList and DiffUtil works out which rows changed. Each bound
 * row shows the session title, its start time formatted as a date in 24- or 12-hour form per the
 * saved preference, the step count, and a distance and calorie figure derived from steps. Taps on
 * a row or its dots icon record the position in clickedPosition and hand the item to the
 * registered OnItemClickListener.
 */
package room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.AppDGConfig;
import app.AppDGController;

import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HistoryRVAdapter extends ListAdapter<HistoryWithDetails, HistoryRVAdapter.ViewHolder> {

    // Stores the clicked position for getting this value
    // in main activity
    public int clickedPosition = -1;

    double distance, altitude, speed;

    // Context is used to retrieve resources
    // beyond scope of activity that call this class
    Context context;

    /**
     * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    // simple date format for converting timestamp to string
    SimpleDateFormat dateFormatter = new SimpleDateFormat
            ("EEEE, MMMM dd, yyyy HH:mm:ss");

    /**
     * Rows match by history id. Contents count as unchanged while the shown title, start time and
     * steps are equal (distance and calories follow the steps).
     */
    private static final DiffUtil.ItemCallback<HistoryWithDetails> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<HistoryWithDetails>() {
                @Override
                public boolean areItemsTheSame(@NonNull HistoryWithDetails oldItem,
                                               @NonNull HistoryWithDetails newItem) {
                    return oldItem.historyModal.getId() == newItem.historyModal.getId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull HistoryWithDetails oldItem,
                                                  @NonNull HistoryWithDetails newItem) {
                    // Changes only to detail rows or to other columns give true here, so such rows
                    // are not rebound.
                    return oldItem.historyModal.getHistoryTitle().equals(newItem.historyModal.getHistoryTitle())
                            && oldItem.historyModal.getHistorySTimeStamp() == newItem.historyModal.getHistorySTimeStamp()
                            && oldItem.historyModal.getHistoryTotalSteps() == newItem.historyModal.getHistoryTotalSteps();
                }
            };

    /**
     * Only the distance unit is read while binding; it also becomes the printed suffix.
     */
    String altitudeDGUnitShort = "", speedUnitShort = "", distanceUnitShort = "";

    HistoryRVAdapter(Context context, String altitudeDGUnitShort,
                     String speedUnitShort, String distanceUnitShort){

        super(DIFF_CALLBACK);

        this.context = context;

        setUnits(altitudeDGUnitShort, speedUnitShort, distanceUnitShort);

        // 0 means 12-hour time format
        if(AppDGController.getDataDGSavingPrefs().getIntPrefValue
                (context, "timeFormat")
                == AppDGConfig.TIME_FORMAT_12_HOURS)
        {
            // Replaces the 24-hour default set at field initialization, so the pattern is fixed
            // for this adapter's lifetime and a later preference change needs a new adapter.
            dateFormatter = new SimpleDateFormat
                    ("EEEE, MMMM dd, yyyy hh:mm:ss aa");
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_history, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        HistoryModal currentModal = getHistoryWithDetailsAt(position).historyModal;

        holder.tvTitle.setText(currentModal.getHistoryTitle());
        // SimpleDateFormat.format takes the long as epoch milliseconds; day and month names follow
        // the device's default locale since no locale was given.
        holder.tvTimeStamp.setText(dateFormatter.format(currentModal.getHistorySTimeStamp()) + "");

        holder.tvSteps.setText(currentModal.getHistoryTotalSteps()+"");

        // stride length of 0.762 meters per step
        double sDistance = currentModal.getHistoryTotalSteps() *
                0.762;

        // The step-based meters, for example 2000 steps giving 1524.0, are converted only for "km"
        // or "mi"; any other unit prints meters.
        if(distanceUnitShort.equals("km")){
            sDistance = MyDGUtility.meterDGToKM(sDistance);
        }
        else if(distanceUnitShort.equals("mi")){
            sDistance = MyDGUtility.meterDGToMile(sDistance);
        }

        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale.
        holder.tvDistance.setText
                (String.format(Locale.ENGLISH, "%.2f", sDistance) + " " + distanceUnitShort);

        // Calories are a flat 0.03 per step, independent of the stored calorie column; 2000 steps
        // shows 60.00.
        double sCalories = currentModal.getHistoryTotalSteps() *
                0.03;

        holder.tvCalories.setText
                (String.format(Locale.ENGLISH, "%.2f", sCalories));

    }

    /**
     * Inner (non-static) so its click handlers can read the adapter's listener and
     * clickedPosition.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView ivMap, ivExerciseType, ivDots;
        TextView tvTitle, tvTimeStamp, tvSteps, tvDistance,
                tvCalories, tvExerciseType, tvMaxSpeed;

        ViewHolder(final View itemView){

            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTimeStamp = itemView.findViewById(R.id.tvTimeStamp);

            tvSteps = itemView.findViewById(R.id.tvSteps);
            tvCalories = itemView.findViewById(R.id.tvCalories);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            tvMaxSpeed = itemView.findViewById(R.id.tvMaxSpeed);

            ivDots = itemView.findViewById(R.id.ivDots);

            ivDots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition can be NO_POSITION while the list is being updated; the
                    // position is saved to clickedPosition before the check, so it can hold that
                    // value.
                    int position = getAdapterPosition();
                    clickedPosition = position;

                    if(listener != null && position != RecyclerView.NO_POSITION) {
                        // getItem reads the currently submitted list, so the listener gets the
                        // item at the row's present position.
                        listener.onDotsClick(getItem(position), view);

                    }

                }
            });

            // If we click on any item of our container
            // then its on click listener will listen
            // position of that particular item in our
            // recyclerView
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = getAdapterPosition();
                    clickedPosition = position;

                    if(listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getItem(position));


                    }

                }
            });

        }

    }

    /**
     * Both accessors throw if the position is outside the current list, as ListAdapter's getItem
     * does.
     */
    public HistoryModal getHistoryModelAt(int position) {

        return getItem(position).historyModal;

    }

    public HistoryWithDetails getHistoryWithDetailsAt(int position) {

        return getItem(position);

    }

    public interface OnItemClickListener{

        void onItemClick(HistoryWithDetails clickedHistoryWithDetails);
        void onDotsClick(HistoryWithDetails clickedHistoryWithDetails, View view);

    }

    /**
     * Replaces any earlier listener; passing null turns off both click callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the strings; rows already on screen keep their old text until they are bound
     * again.
     */
    public void setUnits(String altitudeDGUnitShort,
                         String speedUnitShort,
                         String distanceUnitShort){

        this.altitudeDGUnitShort = altitudeDGUnitShort;
        this.speedUnitShort = speedUnitShort;
        this.distanceUnitShort = distanceUnitShort;

    }

}
