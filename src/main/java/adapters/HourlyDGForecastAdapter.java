/*
 * Feeds a RecyclerView with one row per hourly forecast entry, showing the time, weather status, a
 * temperature with its unit in a single label, and a Glide-loaded weather icon. The constructor
 * decides once whether a degree sign is used, based on the unit string. A row click stores the
 * tapped index and entry in fields and nothing else.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gg.walktracker.pedometer.stepcounterapp.R;

import java.util.ArrayList;

import model.HourlyDGWeatherModel;

public class HourlyDGForecastAdapter extends RecyclerView.Adapter<HourlyDGForecastAdapter.MyViewHolder> {

    private Context contextDG;
    private HourlyDGWeatherModel hourlyDGWeatherModel, clickedHourlyDGWeatherModel = null;
    private ArrayList<HourlyDGWeatherModel> hourlyDGWeatherModelArrayList;
    public int clickedDGPosition;
    private String tempUnitDGDegree = "°";
    private String tempDGUnit;

    public HourlyDGForecastAdapter(Context contextDG, ArrayList<HourlyDGWeatherModel> hourlyDGWeatherModelArrayList, String tempDGUnit) {
        this.contextDG = contextDG;
        this.hourlyDGWeatherModelArrayList = hourlyDGWeatherModelArrayList;
        this.tempDGUnit = tempDGUnit;
        // tempDGUnit must not be null, because equalsIgnoreCase is called on it. For Kelvin the
        // degree sign is dropped.
        if (tempDGUnit.equalsIgnoreCase("K")) {
            tempUnitDGDegree = "";
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_hourly_dg_weather, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        hourlyDGWeatherModel = hourlyDGWeatherModelArrayList.get(position);
        holder.tvDGTime.setText(hourlyDGWeatherModel.getTime());
        holder.tvDGWeatherStatus.setText(hourlyDGWeatherModel.getWeatherStatus());

        // The value, the degree sign and the unit are joined with three spaces, so 25 with "C"
        // shows as "25°   C", and 290 with "K" shows as "290   K".
        holder.tvDGTemperature.setText(hourlyDGWeatherModel.getTemperature() + tempUnitDGDegree + "   " + tempDGUnit);
        // The icon URL is built from the entry's icon code plus "-s.png", so an icon code of 12
        // loads ".../WeatherIcons/12-s.png".
        Glide.with(contextDG).load("https://apidev.accuweather.com/developers/Media/Default/WeatherIcons/" + hourlyDGWeatherModel.getTempIcon() + "-s.png").into(holder.ivDGTemperature);
        holder.row.setTag(position);

        // The tag holds the index from this row's latest bind. The lambda copies it and the
        // matching entry into public state that other code can read.
        holder.row.setOnClickListener(view -> {
            int pos = (int) view.getTag();
            clickedDGPosition = pos;
            clickedHourlyDGWeatherModel = hourlyDGWeatherModelArrayList.get(pos);
        });
    }

    @Override
    public int getItemCount() {
        return hourlyDGWeatherModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private View row;
        private TextView tvDGTime;
        private ImageView ivDGTemperature;
        private TextView tvDGTemperature;
        private TextView tvDGWeatherStatus;


        MyViewHolder(View itemView) {
            super(itemView);

            row = itemView;
            tvDGTime = itemView.findViewById(R.id.tvTime);
            ivDGTemperature = row.findViewById(R.id.ivTemperature);
            tvDGTemperature = row.findViewById(R.id.tvTemperature);
            tvDGWeatherStatus = row.findViewById(R.id.tvWeatherStatus);
        }
    }
}
