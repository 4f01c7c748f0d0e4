/*
 * Stores trips straight into the Room history database, opens the stats tab and reads its hourly
 * bar chart, day totals and day header. storeTrip writes one trip row and its nodes, at builds
 * timestamps relative to today, and bars turns the chart into a string of non-empty "hour:steps"
 * pairs. Each click idles the main looper so the fragment can reload before the next read.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import room.HistoryDatabase;
import room.HistoryDetailModal;
import room.HistoryListingDAO;
import room.HistoryModal;

/** Job 7: the stats tab shows a day's steps per hour from Room, with day navigation and totals. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobTest {

    /** A stored trip whose nodes carry the given steps at the given times. */
    static void storeTrip(long[] times, int[] steps) {
        // The same singleton database the app reads, so rows written here show on the stats tab.
        HistoryListingDAO dao = HistoryDatabase.getInstance(AppTestSupport.app()).Dao();
        // insert returns the new row id, which each node then carries as its link to this trip.
        long id = dao.insert(new HistoryModal());
        List<HistoryDetailModal> nodes = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            // Only the time and step count vary per node; every other argument is the same for all
            // nodes.
            HistoryDetailModal node = new HistoryDetailModal(times[i], "", "", steps[i], 0, 0, 0, "Walk", "", 1, 1, 1);
            node.setHistoryID(id);
            nodes.add(node);
        }
        dao.insert(nodes);
    }

    /**
     * Moves back daysAgo calendar days and sets hour and minute, keeping the current seconds and
     * milliseconds; Calendar.add rolls over month and year ends.
     */
    static long at(int daysAgo, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    static String text(MainDGDGActivity main, int id) {
        return ((TextView) stats(main).findViewById(id)).getText().toString();
    }

    static android.view.View stats(MainDGDGActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("statsFragment").getView();
    }

    /**
     * Keeps only bars above zero and truncates x and y to ints, giving strings such as "[10:800,
     * 15:200]".
     */
    static String bars(MainDGDGActivity main) {
        List<String> bars = new ArrayList<>();
        BarChart chart = stats(main).findViewById(R.id.lcHistory);
        for (BarEntry entry : chart.getData().getDataSetByIndex(0).getValues())
            if (entry.getY() > 0)
                bars.add((int) entry.getX() + ":" + (int) entry.getY());
        return bars.toString();
    }

    static void click(MainDGDGActivity main, int id) {
        stats(main).findViewById(id).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void statsShowsStepsPerHourAndTotalsOfTheChosenDay() {
        // Today's nodes at 9:10 (500) and 9:40 (300) fall in one hour and sum to 800 on bar 10;
        // 14:05 (200) goes to bar 15; the day totals 1000.
        storeTrip(new long[]{at(0, 9, 10), at(0, 9, 40), at(0, 14, 5)}, new int[]{500, 300, 200});
        // Trips from yesterday and from five days ago, which must not leak into today's bars.
        storeTrip(new long[]{at(1, 10, 0)}, new int[]{1200});
        storeTrip(new long[]{at(5, 8, 0)}, new int[]{40});
        MainDGDGActivity main = AppTestSupport.startHome();
        AppTestSupport.selectDrawerItem(main, R.id.stats_fragment);

        assertEquals("Stats", ((TextView) main.findViewById(R.id.titleTextView)).getText().toString());
        // Hour slots are 1-based: 9 o'clock is bar 10.
        assertEquals("[10:800, 15:200]", bars(main));
        // 1000 steps give 30.00 calories and 762.00 m, that is 0.03 kcal and 0.762 m per step.
        assertEquals("1000", text(main, R.id.tvSteps));
        assertEquals("30.00", text(main, R.id.tvCalories));
        assertEquals("762.00 m", text(main, R.id.tvDistance));

        // Despite its id, this button steps back one day: yesterday's 1200 steps at 10:00 land on
        // bar 11; the next button then returns to today.
        click(main, R.id.ivPreviousMonth);
        assertEquals("[11:1200]", bars(main));
        assertEquals("1200", text(main, R.id.tvSteps));
        click(main, R.id.ivNextMonth);
        assertEquals("1000", text(main, R.id.tvSteps));

        click(main, R.id.ivCalendar);
        // The calendar button opens a date picker; setting it five days back and pressing OK loads
        // that day.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar fiveAgo = Calendar.getInstance();
        fiveAgo.add(Calendar.DATE, -5);
        picker.updateDate(fiveAgo.get(Calendar.YEAR), fiveAgo.get(Calendar.MONTH), fiveAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The header shows the chosen day in "d MMMM yy" under the default locale.
        assertEquals(new SimpleDateFormat("d MMMM yy").format(fiveAgo.getTime()), text(main, R.id.tvMonth));
        // 40 steps at 8:00 land on bar 9 and give 1.20 calories at 0.03 each.
        assertEquals("[9:40]", bars(main));
        assertEquals("40", text(main, R.id.tvSteps));
        assertEquals("1.20", text(main, R.id.tvCalories));
    }
}
