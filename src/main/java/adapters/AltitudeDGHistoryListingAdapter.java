/*
 * Feeds a RecyclerView with one row per altitude history entry, showing its max and min altitude
 * and its date. The constructor picks the unit suffix once from the stored altitude unit.
 * onBindViewHolder fills each row and tags it with its index. A row click reads that tag back,
 * records the clicked entry and opens the altitude history screen for that entry's date.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gg.walktracker.pedometer.stepcounterapp.AltitudeDGHistoryDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.R;

import java.util.ArrayList;
import java.util.Locale;

import model.AltitudeHistoryDGModel;

public class AltitudeDGHistoryListingAdapter extends RecyclerView.Adapter<AltitudeDGHistoryListingAdapter.MyViewHolder> {

    private Context contextDG;
    private ArrayList<AltitudeHistoryDGModel> altitudeHistoryDGModelArrayList;
    public int clickedDGPosition;
    private String altitudeDGUnit = " m";
    private AltitudeHistoryDGModel altitudeHistoryDGModel, clickedAltitudeHistoryDGModel = null;

    private String maxDGHeader, minDGHeader;

    public AltitudeDGHistoryListingAdapter(Context contextDG, ArrayList<AltitudeHistoryDGModel> altitudeHistoryDGModelArrayList) {
        this.contextDG = contextDG;
        this.altitudeHistoryDGModelArrayList = altitudeHistoryDGModelArrayList;
        // These headers are HTML fragments, so Html.fromHtml in onBindViewHolder shows the "Max: "
        // and "Min: " labels in blue while the number after them keeps the row's normal text
        // color.
        maxDGHeader = "<font color=" + "#0047DA>" + "Max: " + "</font>";
        minDGHeader = "<font color=" + "#0047DA>" + "Min: " + "</font>";

        // The match ignores case, and any value other than feet or mile keeps the " m" default.
        // Only the suffix changes; the stored numbers are shown without conversion.
        String altitudeSetUnit = MyDGUtility.getDGAltitudeUnit(contextDG);
        if (altitudeSetUnit.equalsIgnoreCase("feet")) {
            altitudeDGUnit = " ft";
        } else if (altitudeSetUnit.equalsIgnoreCase("mile")) {
            altitudeDGUnit = " mi";
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_altitude_dg_hisory_listing, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        altitudeHistoryDGModel = altitudeHistoryDGModelArrayList.get(position);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is, so an
        // altitude of 123.456 with feet selected shows as "Max: 123.46 ft".
        holder.tvMaxDGAltitude.setText(Html.fromHtml(maxDGHeader +
                String.format(Locale.ENGLISH, "%.2f", altitudeHistoryDGModel.getAltitude()) + altitudeDGUnit + "</font>"));
        holder.tvMinDGAltitude.setText(Html.fromHtml(minDGHeader +
                String.format(Locale.ENGLISH, "%.2f", (altitudeHistoryDGModel.getMin())) + altitudeDGUnit + "</font>"));
        holder.tvDGDateDay.setText(altitudeHistoryDGModel.getDate());

        // The index is stored on the row view so the click lambda can tell which entry was tapped.
        // It holds the index from the latest bind of this row.
        holder.row.setTag(position);

        holder.row.setOnClickListener(view -> {
            int pos = (int) view.getTag();
            clickedDGPosition = pos;
            clickedAltitudeHistoryDGModel = altitudeHistoryDGModelArrayList.get(pos);
            Intent intent = new Intent(contextDG, AltitudeDGHistoryDGActivity.class);
            // The entry's date string is passed under the "selectedMonth" key for the history
            // screen to read.
            intent.putExtra("selectedMonth", clickedAltitudeHistoryDGModel.getDate());
            contextDG.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return altitudeHistoryDGModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private View row;
        private TextView tvMaxDGAltitude;
        private TextView tvMinDGAltitude;
        private TextView tvDGDateDay;
        private ImageView ivTemperature;

        MyViewHolder(View itemView) {
            super(itemView);

            row = itemView;
            tvMaxDGAltitude = itemView.findViewById(R.id.tvMaxAltitude);
            tvMinDGAltitude = row.findViewById(R.id.tvMinAltitude);
            tvDGDateDay = row.findViewById(R.id.tvDateDay);
        }
    }
}
