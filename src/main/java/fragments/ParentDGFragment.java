/*
 * Base fragment that gives subclasses the host activity as their context, a preferences helper,
 * and helpers for toasts, hiding the keyboard and checking connectivity. It also defines empty
 * hooks for subclasses to override. onCreate sets contextDG, parentDGActivity and
 * dataDGSavingPrefs, so the helpers that read contextDG work only from that point on.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.DataDGSavingPrefs;

import com.gg.walktracker.pedometer.stepcounterapp.ParentDGActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentDGFragment extends Fragment {

    public DataDGSavingPrefs dataDGSavingPrefs;

    public View returnViewDG;
    public Context contextDG;

    Toast toastDG;
    public boolean IS_REQUEST_IN_PROCESS = false;

    public ParentDGActivity parentDGActivity;

    /**
     * Static, so callers pass the activity. When isDGDialogPresent is true, dialog must be
     * non-null, because its focus and window are used in place of the activity's.
     */
    public static void hideDGKeyboard(Activity activity, boolean isDGDialogPresent, Dialog dialog) {
        // Hide the keyboard of a focused EditText, otherwise keep the soft input hidden
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (isDGDialogPresent == true) {
            View view = dialog.getCurrentFocus();
            if (view != null && view.getWindowToken() != null && EditText.class.isAssignableFrom(view.getClass())) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else {
            View view = activity.getCurrentFocus();
            if (view != null && view.getWindowToken() != null && EditText.class.isAssignableFrom(view.getClass())) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onCreateView, so subclasses can use them while building views;
        // the cast below requires the host to extend ParentDGActivity.
        contextDG = getActivity() ;

        parentDGActivity = (ParentDGActivity) getActivity();

        dataDGSavingPrefs = new DataDGSavingPrefs();
    }

    /**
     * Empty by default; subclasses override the variant that matches the response type they
     * expect.
     */
    public void handleServerResponse(int REQUEST_TYPE, String object) {

    }

    public void handleServerResponse(int REQUEST_TYPE, JSONArray object) {

    }

    public void handleServerResponse(int REQUEST_TYPE, JSONObject object) {

    }

    /**
     * Hook for fragments that show units or formats from the settings.
     */
    public void updateUnitsDGAndFormats() {

    }

    /**
     * True only when there is an active network and it reports itself as connected.
     */
    public boolean isDGNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) contextDG.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showDGToast(String msg, int show_length, int gravity) {

        // The previous toast is cancelled first, so quick messages replace each other instead of
        // queueing; both offsets are zero.
        if (toastDG != null) {
            toastDG.cancel();
        }

        toastDG = Toast.makeText(this.contextDG, msg, show_length);
        toastDG.setGravity(gravity, 0, 0);
        toastDG.show();
    }

    public LinearLayoutManager linearDGLayoutManager;
}
