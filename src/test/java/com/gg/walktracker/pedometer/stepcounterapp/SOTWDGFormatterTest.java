/*
 * Checks the heading text, which is the degrees rounded to a whole number plus the nearest compass
 * point.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SOTWDGFormatterTest {

    @Test
    public void headingShowsDegreesAndTheNearestPoint() {
        SOTWDGFormatter formatter = new SOTWDGFormatter(RuntimeEnvironment.getApplication());
        // 123.2 rounds down to 123 and 269.6 rounds up to 270, and 360 wraps to 0. N gives way to
        // NE between 22 and 23, and 338 is back at N.
        assertEquals("123° SE", formatter.formatDG(123.2f));
        assertEquals("0° N", formatter.formatDG(360f));
        assertEquals("22° N", formatter.formatDG(22f));
        assertEquals("23° NE", formatter.formatDG(23f));
        assertEquals("270° W", formatter.formatDG(269.6f));
        assertEquals("338° N", formatter.formatDG(338f));
    }
}
