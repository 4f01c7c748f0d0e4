/*
 * Lists the weather cities a user has added and handles picking and deleting them. A row tap
 * closes the fragment's cities dialog, makes that city the fragment's selection, shows its name
 * and starts the location lookup with its coordinates. A delete tap removes the city from the
 * list, saves the whole list through the fragment's tinyDGDB under "weatherCityModelArrayList" and
 * refreshes the rows. Rows marked default get no delete icon, and when one city is left it is
 * marked default.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gg.walktracker.pedometer.stepcounterapp.R;

import fragments.WeatherDGFragment;

import java.util.ArrayList;

import model.WeatherDGCityModel;

public class WeatherDGCitiesAdapter extends RecyclerView.Adapter<WeatherDGCitiesAdapter.MyViewHolder> {

    private WeatherDGFragment weatherFragment;
    /**
     * Index of the last tapped row, taken from the view's tag.
     */
    public int clickedPosition;

    /**
     * weatherDGCityModel is scratch for the current bind; clickedWeatherDGCityModel holds the city
     * behind the last tap.
     */
    private WeatherDGCityModel weatherDGCityModel,clickedWeatherDGCityModel=null;
    private ArrayList<WeatherDGCityModel> weatherDGCityModelArrayList;

    public WeatherDGCitiesAdapter(Context mContext, ArrayList<WeatherDGCityModel> weatherDGCityModelArrayList,WeatherDGFragment fragmentWeather) {
        this.weatherDGCityModelArrayList = weatherDGCityModelArrayList;
        this.weatherFragment = fragmentWeather;
    }

    @Override
    public WeatherDGCitiesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeatherDGCitiesAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_added_dg_weather_city, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        weatherDGCityModel = weatherDGCityModelArrayList.get(position);

        holder.tvDGName.setText(weatherDGCityModel.getCityName());

        // The default city cannot be deleted from this list because its delete icon is hidden; the
        // else branch is needed so a recycled holder shows the icon again.
        if(weatherDGCityModel.isDefault()) holder.ivDGDelete.setVisibility(View.GONE);
        else holder.ivDGDelete.setVisibility(View.VISIBLE);

        holder.row.setTag(position);
        holder.ivDGDelete.setTag(position);

        holder.ivDGDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (Integer) v.getTag();
                clickedWeatherDGCityModel = weatherDGCityModelArrayList.get(clickedPosition);

                // clickedPosition is an int, so this removes by index.
                weatherDGCityModelArrayList.remove(clickedPosition);

                // The whole list is written under this key on every delete, replacing what was
                // stored before.
                weatherFragment.tinyDGDB.putWeatherDGCityModelArrayList("weatherCityModelArrayList", weatherDGCityModelArrayList);

                notifyDataSetChanged();

                // With one city left it becomes the default, so later binds hide its delete icon
                // and it cannot be removed from here.
                if (weatherDGCityModelArrayList.size() == 1)
                    weatherDGCityModelArrayList.get(0).setDefault(true);

            }
        });

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (Integer) v.getTag();
                clickedWeatherDGCityModel = weatherDGCityModelArrayList.get(clickedPosition);

                // The dialog is closed before the fragment's selection, label and lookup are
                // updated; getCityLatLng supplies the coordinates for the call.
                weatherFragment.citiesDGDialog.dismiss();

                weatherFragment.selectedWeatherDGCityModel=clickedWeatherDGCityModel;

                weatherFragment.tvDGLocationName.setText(clickedWeatherDGCityModel.getCityName());
                weatherFragment.getLocationDGKeyApiCall(clickedWeatherDGCityModel.getCityLatLng());
            }
        });
    }

    @Override
    public int getItemCount() {
        return weatherDGCityModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDGName;
        private ImageView ivDGDelete;
        private View row;

        MyViewHolder(View view) {
            super(view);
            row = view;
            tvDGName = (TextView) view.findViewById(R.id.tvName);
            ivDGDelete = (ImageView) row.findViewById(R.id.ivDelete);
        }
    }
}
