/*
 * Feeds a RecyclerView with one row per daily forecast entry, showing the day, weather status, max
 * and min temperature, unit label and a weather icon loaded by Glide. The unit string given to the
 * constructor decides once whether a degree sign follows each temperature. A row click only
 * records the tapped index and entry in fields and does not leave the screen.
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

import model.DailyWeatherDGModel;

public class DailyDGForecastAdapter extends RecyclerView.Adapter<DailyDGForecastAdapter.MyViewHolder> {

    private Context contextDG;
    private DailyWeatherDGModel dailyWeatherDGModel, clickedDailyWeatherDGModel = null;
    private ArrayList<DailyWeatherDGModel> dailyWeatherDGModelArrayList;
    public int clickedDGPosition;
    private String tempUnitDegree = "°";
    private String tempUnit;

    public DailyDGForecastAdapter(Context contextDG, ArrayList<DailyWeatherDGModel> dailyWeatherDGModelArrayList, String tempDGUnit) {
        this.contextDG = contextDG;
        this.dailyWeatherDGModelArrayList = dailyWeatherDGModelArrayList;
        tempUnit = tempDGUnit;
        // tempDGUnit must not be null, because equalsIgnoreCase is called on it. Kelvin values
        // take no degree sign: with "K" a max of 290 shows as "290", while with "C" a max of 25
        // shows as "25°". The unit itself goes in its own label.
        if (tempUnit.equalsIgnoreCase("K")) {
            tempUnitDegree = "";
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_daily_dg_weather, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        dailyWeatherDGModel = dailyWeatherDGModelArrayList.get(position);
        holder.tvDGDay.setText(dailyWeatherDGModel.getDay());
        holder.tvDGWeatherStatus.setText(dailyWeatherDGModel.getWeatherStatus());
        holder.tvDGTemperatureMax.setText(dailyWeatherDGModel.getMaxTemperature() + tempUnitDegree);
        holder.tvDGTemperatureMin.setText(dailyWeatherDGModel.getMinTemperature() + tempUnitDegree);
        holder.tvDGTemperatureUnit.setText(tempUnit);

        // The icon URL is the entry's icon code followed by "-s.png", so an icon code of 7 loads
        // ".../WeatherIcons/7-s.png" into the row's image view.
        Glide.with(contextDG).load("https://apidev.accuweather.com/developers/Media/Default/WeatherIcons/" + dailyWeatherDGModel.getTempIcon() + "-s.png").into(holder.ivDGTemperature);
        holder.row.setTag(position);

        // The position comes from the row's tag, which was set during bind. The click only updates
        // clickedDGPosition and clickedDailyWeatherDGModel for other code to read.
        holder.row.setOnClickListener(view -> {
            int pos = (int) view.getTag();
            clickedDGPosition = pos;
            clickedDailyWeatherDGModel = dailyWeatherDGModelArrayList.get(pos);
        });
    }

    @Override
    public int getItemCount() {
        return dailyWeatherDGModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private View row;
        private TextView tvDGDay;
        private ImageView ivDGTemperature;
        private TextView tvDGWeatherStatus;
        private TextView tvDGTemperatureMax;
        private TextView tvDGTemperatureMin;
        private TextView tvDGTemperatureUnit;


        MyViewHolder(View itemView) {
            super(itemView);

            row = itemView;
            tvDGDay = itemView.findViewById(R.id.tvDay);
            ivDGTemperature = row.findViewById(R.id.ivTemperature);
            tvDGWeatherStatus = row.findViewById(R.id.tvWeatherStatus);
            tvDGTemperatureMax = row.findViewById(R.id.tvTemperatureMax);
            tvDGTemperatureMin = row.findViewById(R.id.tvTemperatureMin);
            tvDGTemperatureUnit = row.findViewById(R.id.tvTemperatureUnit);
        }
    }
}
