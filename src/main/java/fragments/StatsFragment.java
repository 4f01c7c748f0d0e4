/*
 * Shows one day's step history as a 24-bar hourly chart, with totals for steps, calories and
 * distance, under a header whose "d MMMM yy" text holds the chosen date. That header text is the
 * selected-day state: updateUnits, the day arrows and the calendar dialog all parse, shift or
 * replace it, then call loadData. loadData queries the view model for that day's range and hands
 * the list to refreshDGHistoryData, which redraws everything. onCreateView must run first, because
 * it binds the views, builds the view model and sets the header to today before updateUnits
 * triggers the first load.
 */
package fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import app.AppDGConfig;

import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import model.StepsFilterModel;

import room.ViewModal;

public class StatsFragment extends ParentDGFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageView ivDGCalendar, ivNextDGMonth, ivPreviousDGMonth;
    BarChart lcDGHistory;
    /**
     * Short unit label picked from the distanceUnitsShort array in updateUnits.
     * refreshDGHistoryData converts metres only when it is "km" or "mi"; any other value,
     * including the initial empty one, leaves the distance in metres with this label appended.
     */
    String distanceUnitShort = "";
    private String mParam1;
    private String mParam2;
    private TextView tvNotFound, tvDGMonth, tvAltitudeDGUnitHeader, tvTimeDGUnitHeader, tvSteps, tvCalories, tvDistance;
    private ViewModal viewmodal;
    /**
     * Result of the latest loadData query, replaced by an empty list there when null, and read by
     * refreshDGHistoryData.
     */
    List<StepsFilterModel> stepsFilterModalArrayList;
    /**
     * Formats and parses the header text in the default locale. Because the format has no time
     * part, isCurrentDGDateSelected compares by day only.
     */
    SimpleDateFormat sdfHeaderDGDate = new SimpleDateFormat("d MMMM yy");
    /**
     * Bounds of the last queried day in epoch milliseconds, both set by loadData.
     */
    long startMillis = 0;
    long endMillis = 0;

    public StatsFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments go into the fragment's Bundle, which onCreate reads back, including after the
     * fragment is recreated.
     */
    public static StatsFragment newInstance(String param1, String param2) {
        StatsFragment fragment = new StatsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnViewDG = inflater.inflate(R.layout.fragment_stats, container, false);
        tvNotFound = returnViewDG.findViewById(R.id.tvNotFound);
        lcDGHistory = returnViewDG.findViewById(R.id.lcHistory);
        ivPreviousDGMonth = returnViewDG.findViewById(R.id.ivPreviousMonth);
        ivNextDGMonth = returnViewDG.findViewById(R.id.ivNextMonth);
        ivDGCalendar = returnViewDG.findViewById(R.id.ivCalendar);
        tvDGMonth = returnViewDG.findViewById(R.id.tvMonth);
        tvAltitudeDGUnitHeader = returnViewDG.findViewById(R.id.tvAltitudeUnitHeader);
        tvTimeDGUnitHeader= returnViewDG.findViewById(R.id.tvTimeUnitHeader);
        tvSteps= returnViewDG.findViewById(R.id.tvSteps);
        tvCalories= returnViewDG.findViewById(R.id.tvCalories);
        tvDistance= returnViewDG.findViewById(R.id.tvDistance);

        // chart
        lcDGHistory.getDescription().setEnabled(false);
        lcDGHistory.getLegend().setEnabled(false);
        XAxis xAxis = lcDGHistory.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(2f);
        xAxis.setAxisLineColor(getResources().getColor(R.color.colorLineChartBGLine));
        xAxis.setValueFormatter(new TimeAxisDGValueFormatter());
        xAxis.setDrawGridLines(false);
        final YAxis yAxis = lcDGHistory.getAxisLeft();
        // One-shot listener: it removes itself on the first layout, when the chart has a real
        // height, and sets the grid line width to a fortieth of that height using integer
        // division. For example, a 400 px chart gives 10, and a 39 px chart gives 0.
        lcDGHistory.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                lcDGHistory.removeOnLayoutChangeListener(this);
                yAxis.setGridLineWidth(lcDGHistory.getHeight()/40);
            }
        });
        yAxis.setAxisLineColor(getResources().getColor(R.color.colorLineChartBGLine));
        yAxis.setGridColor(getResources().getColor(R.color.colorBarChartBG));
        yAxis.setAxisLineWidth(2f);
        /*Set Header Month*/
        Calendar calendar = Calendar.getInstance();
        // The header is set to today before updateUnits runs, because updateUnits parses this text
        // to decide which day to load.
        tvDGMonth.setText(sdfHeaderDGDate.format(calendar.getTime()));
        viewmodal = ViewModelProviders.of(this).get(ViewModal.class);
        // click listener
        ivDGCalendar.setOnClickListener(this);
        ivPreviousDGMonth.setOnClickListener(this);
        ivNextDGMonth.setOnClickListener(this);
        // Besides reading the unit, updateUnits performs the first data load for the header's day.
        updateUnits();
        setAdsDGVisibility();
        return returnViewDG;
    }

    public void triggerHistoryStopped() {
        // Only today's view is reloaded; when another day is shown, the chart is left as it is.
        if(isCurrentDGDateSelected()) {
            loadData(Calendar.getInstance());
        }
    }
    /**
     * The day picked in the calendar dialog; month is 1-based.
     */
    public void updateDateView(int year, int month, int day) {
        // Calendar months are 0-based, so a dialog month of 3 becomes index 2. The header is
        // rewritten before loadData because later navigation and unit changes parse the header.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        tvDGMonth.setText(sdfHeaderDGDate.format(calendar.getTime()));
        loadData(calendar);
    }

    public void updateUnits() {
        try {
            // Both fields are inherited; when either is null the method does nothing, leaving the
            // unit and the chart unchanged.
            if (dataDGSavingPrefs != null && parentDGActivity != null) {
                String[] distanceUnitDGShort = getResources().getStringArray(R.array.distanceUnitsShort);
                // The saved distanceUnit preference is used as an index into the
                // distanceUnitsShort array.
                distanceUnitShort = distanceUnitDGShort[dataDGSavingPrefs.getIntPrefValue(parentDGActivity, "distanceUnit")];
                String headerDate = tvDGMonth.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yy");
                Calendar calendar = Calendar.getInstance();
                // Reloads the day shown in the header so the totals reappear in the new unit. A
                // parse failure is printed and no load happens.
                calendar.setTime(sdf.parse(headerDate));
                loadData(calendar);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void loadData(Calendar calendar) {
        // Mutates the given calendar, first to 00:00:00.000 and then to 23:59:59.999 of the same
        // day, giving an inclusive range over the whole local day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);
        startMillis = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        endMillis = calendar.getTimeInMillis();
        stepsFilterModalArrayList = viewmodal.getStepsFilterModals("%Y:%m:%d %H", startMillis, endMillis);
        // A null result becomes an empty list, so the refresh shows 24 zero bars and zero totals
        // instead of failing in the loop.
        if (stepsFilterModalArrayList == null) {
            stepsFilterModalArrayList = new ArrayList<>();
        }
        refreshDGHistoryData();
    }

    private boolean isCurrentDGDateSelected() {
        Calendar calendar = Calendar.getInstance();
        String headerDate = tvDGMonth.getText().toString();
        // True only when the header text equals today formatted with the same pattern.
        if ((headerDate.equalsIgnoreCase(sdfHeaderDGDate.format(calendar.getTime())))) {

            return true;
        }
        return false;
    }

    private void refreshDGHistoryData() {
        // On today the next arrow is greyed and its listener removed, so the view cannot move past
        // today. Any other day restores the white tint and the click listener.
        if (isCurrentDGDateSelected()) {
            ivNextDGMonth.setColorFilter(getResources().getColor(R.color.colorMedGrey), PorterDuff.Mode.SRC_IN);
            ivNextDGMonth.setOnClickListener(null);
        } else {
            ivNextDGMonth.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            ivNextDGMonth.setOnClickListener(this);
        }
        List<BarEntry> yVals = new ArrayList<BarEntry>();
        ArrayList<Integer> textColors = new ArrayList<Integer>();
        // Builds 24 zero-height placeholders at x 1 to 24, each with a transparent value label, so
        // every hour has a slot and its zero label stays hidden.
        for (int i = 0; i < 24; i++) {
            textColors.add(parentDGActivity.getColorWithId(R.color.colorTransparent));
            yVals.add(new BarEntry(i + 1, 0, false));
        }
        int sum = 0;
        for (StepsFilterModel stepsFilterModal : stepsFilterModalArrayList) {
            try {
                // The model timestamp plus one is the x position, so a value of 0 lands on slot 1.
                // A row with steps adds a second entry at that x after its placeholder, with a
                // dark green label; textColors grows in step with yVals.
                int time = (int) (stepsFilterModal.getTimeStamp()) + 1;
                int steps = stepsFilterModal.getSteps();
                // The total counts every row, while only rows with more than 0 steps get a bar.
                sum += steps;
                if (steps > 0) {
                    textColors.add(parentDGActivity.getColorWithId(R.color.colorDarkGreen));
                    yVals.add(new BarEntry(time, steps, false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tvSteps.setText(sum + "");
        // Calories use 0.03 per step, so 1000 steps shows "30.00".
        tvCalories.setText(String.format(Locale.ENGLISH, "%.2f", sum * 0.03));
        // Distance starts in metres at 0.762 per step, so 1000 steps is 762 m. MyDGUtility then
        // converts it when the unit is km or mi.
        double distance=sum*0.762;

        if (distanceUnitShort.equals("km")) {
            distance = MyDGUtility.meterDGToKM(distance);
        } else if (distanceUnitShort.equals("mi")) {
            distance = MyDGUtility.meterDGToMile(distance);
        }
        tvDistance.setText(String.format(Locale.ENGLISH, "%.2f", distance) + " "+distanceUnitShort);
        BarDataSet barDataSet = new BarDataSet(yVals, "");
        BarData data = new BarData();
        barDataSet.setGradientColor(Color.parseColor("#3990FB"), Color.parseColor("#71ADF6"));
        // Label colours apply by entry order, matching the transparent-then-green order built
        // above.
        barDataSet.setValueTextColors(textColors);
        barDataSet.setValueTextSize(AppDGConfig.DEVICE_WIDTH/100);
        data.addDataSet(barDataSet);
        // The left axis is pinned to 0 so an all-zero day still draws from the baseline. The right
        // axis is hidden, and invalidate redraws the chart with the new data.
        lcDGHistory.getAxisLeft().setAxisMinimum(0);
        lcDGHistory.getAxisRight().setEnabled(false);
        lcDGHistory.setData(data);
        lcDGHistory.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setAdsDGVisibility() {
    }


    /**
     * Labels the x axis with the whole part of each value, so the slots read 1 to 24.
     */
    class TimeAxisDGValueFormatter extends IndexAxisValueFormatter {

        public TimeAxisDGValueFormatter() {
            super();
        }

        @Override
        public String getFormattedValue(float value) {
            return String.valueOf((int) value);
        }
    }

    /**
     * Moves the header by one day, forward or back. It reads the header, adds or subtracts a day
     * and reloads. If parsing fails, the calendar stays at the current time, so the step is taken
     * from now.
     */
    private void getUpDGDownMonth(boolean isNext){
        String headerDate = tvDGMonth.getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(headerDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.add rolls across months and years; for example, stepping back from the 1st
        // gives the previous month's last day.
        calendar.add(Calendar.DATE,(isNext)?1:-1);
        headerDate = sdf.format(calendar.getTime());
        tvDGMonth.setText(headerDate);
        loadData(calendar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivCalendar) {
            DatePickerDGDialogFragment dialogFragment = new DatePickerDGDialogFragment();
            Calendar calendar = Calendar.getInstance();
            Bundle bundle = new Bundle();
            // Today is passed as the dialog's upper limit. maxLimitMonth is the raw 0-based
            // Calendar month, while "month" below is shifted to 1-based to match updateDateView.
            bundle.putInt("maxLimitYear", calendar.get(Calendar.YEAR));
            bundle.putInt("maxLimitMonth", calendar.get(Calendar.MONTH));
            bundle.putInt("maxLimitDay", calendar.get(Calendar.DAY_OF_MONTH));
            bundle.putBoolean("isMaxLimitEnabled", true);
            String headerDate = tvDGMonth.getText().toString();
            try {
                // The same calendar is reset to the header's day, so the dialog opens on the day
                // being shown. On a parse error it stays at today.
                calendar.setTime(sdfHeaderDGDate.parse(headerDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            bundle.putInt("year", calendar.get(Calendar.YEAR));
            bundle.putInt("month", calendar.get(Calendar.MONTH) + 1);
            bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getParentFragmentManager(), "datePickerDialogFragment");
        } else if (id == R.id.ivPreviousMonth) {
            getUpDGDownMonth(false);
        } else if (id == R.id.ivNextMonth) {
            getUpDGDownMonth(true);
        }
    }
}
