package fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gg.walktracker.pedometer.stepcounterapp.R;

/**
 * One page of the welcome pager: the header and the welcome image of its slide (1..9), in the
 * order WelcomeDGActivity uses.
 */
public class WelcomeSlideDGFragment extends Fragment {
    private static final String ARG_SLIDE_NO = "slideNo";
    private static final String ARG_PARAM2 = "param2";

    String[] headersDG = {"Altitude Meter", "Digital Compass", "Images with Location Stamp", "Speedo Meter", "Weather Forecast",
            "GPS Map", "Step Counter", "Air Quality Index", "History Charts"};
    int[] logosDG = {R.drawable.img_wc_altimeter, R.drawable.compass_desing_1, R.drawable.img_wc_camera_stamp, R.drawable.img_wc_speedometer,
            R.drawable.img_wc_weather, R.drawable.img_wc_map, R.drawable.img_wc_steps, R.drawable.img_wc_aqi,
            R.drawable.img_wc_chart};

    public WelcomeSlideDGFragment() {
    }

    /**
     * slideNo is the 1-based slide number as a string, "1" to "9".
     */
    public static WelcomeSlideDGFragment newInstance(String slideNo, String param2) {
        WelcomeSlideDGFragment fragment = new WelcomeSlideDGFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLIDE_NO, slideNo);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dg_welcome_slide, container, false);
        int index = Integer.parseInt(getArguments().getString(ARG_SLIDE_NO)) - 1;
        ((TextView) v.findViewById(R.id.tvSlideHeader)).setText(headersDG[index]);
        ((ImageView) v.findViewById(R.id.ivSlideImage)).setImageResource(logosDG[index]);
        return v;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
