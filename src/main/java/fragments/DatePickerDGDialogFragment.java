/*
 * Wraps a DatePickerDialog whose start date and optional minimum and maximum limits come from the
 * fragment's arguments, and reports the picked date to the host, which must implement OnDateDGSet.
 * The "month" argument and the callback use 1-based months, while the picker itself works with
 * 0-based months.
 */
package fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDGDialogFragment extends DialogFragment {
    OnDateDGSet onDateDGSet;
    /**
     * Adds 1 back to the picker's 0-based month, so a March pick reaches updateDateView as 3.
     */
    private DatePickerDialog.OnDateSetListener dateDGSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            onDateDGSet.updateDateView(year, monthOfYear + 1, dayOfMonth);
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so onDateDGSet is set whenever the dialog can report a date.
        if (context instanceof OnDateDGSet) {
            onDateDGSet = (OnDateDGSet) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set; any absent int key reads as 0.
        int year = getArguments().getInt("year");
        // Converts the 1-based month to the picker's 0-based month: 3 becomes 2.
        int month = getArguments().getInt("month") - 1;
        int day = getArguments().getInt("day");

        boolean isMaxLimitEnabled = getArguments().getBoolean("isMaxLimitEnabled", false);
        boolean isMinLimitEnabled = getArguments().getBoolean("isMinLimitEnabled", false);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateDGSetListener, year, month, day);
        if (isMaxLimitEnabled) {
            int yearX = getArguments().getInt("maxLimitYear");
            // The limit months go to Calendar.set unchanged, so they are read as 0-based (0 is
            // January), unlike "month". The Calendar also keeps the current time of day.
            int monthX = getArguments().getInt("maxLimitMonth");
            int dayX = getArguments().getInt("maxLimitDay");
            Calendar calendar = Calendar.getInstance();
            calendar.set(yearX, monthX, dayX);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
        if (isMinLimitEnabled) {
            int yearX = getArguments().getInt("minLimitYear");
            int monthX = getArguments().getInt("minLimitMonth");
            int dayX = getArguments().getInt("minLimitDay");
            Calendar calendar = Calendar.getInstance();
            calendar.set(yearX, monthX, dayX);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

        }

        return datePickerDialog;
    }

    public interface OnDateDGSet {
        void updateDateView(int year, int month, int day);

    }

}
