package fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gg.walktracker.pedometer.stepcounterapp.R;

/**
 * One page of the welcome pager. WelcomeDGActivity shows the header and picture of the current
 * slide above the pager, so the page itself holds nothing of its own.
 */
public class WelcomeSlideDGFragment extends Fragment {
    private static final String ARG_SLIDE_NO = "slideNo";
    private static final String ARG_PARAM2 = "param2";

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
        return inflater.inflate(R.layout.fragment_dg_welcome_slide, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
