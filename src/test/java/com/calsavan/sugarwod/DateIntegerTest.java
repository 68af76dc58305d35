/*
 * Checks the Util helpers on yyyymmdd day integers, and the Kotlin daysBetween extension on the
 * dates those helpers make.
 */
package com.calsavan.sugarwod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calsavan.sugarwod.extensions.Date_ExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The yyyymmdd day numbers that the whiteboard, logbook and access ranges step through. */
@RunWith(RobolectricTestRunner.class)
public class DateIntegerTest {
    @Test
    public void stepsAcrossMonthAndYearEnds() {
        // Adding 1 to 20241231 rolls over both month and year to 20250101, and subtracting 1 from
        // 20240301 lands on 20240229 because 2024 is a leap year.
        assertEquals(Integer.valueOf(20250101), Util.incrementDateInteger(20241231, 1));
        assertEquals(Integer.valueOf(20240229), Util.incrementDateInteger(20240301, -1));
        // 2024 has 366 days, so the span from its first day to the next year's first day is 366.
        assertEquals(366, Util.daysBetweenDateIntegers(20240101, 20250101));
        // Dates two year ends apart count the whole year between them, either way round.
        assertEquals(367, Date_ExtensionsKt.daysBetween(Util.dateFromInteger(20231231), Util.dateFromInteger(20250101)));
        assertEquals(367, Date_ExtensionsKt.daysBetween(Util.dateFromInteger(20250101), Util.dateFromInteger(20231231)));
    }

    @Test
    public void weekStartsOnOrBeforeTheDay() {
        // The week start is only bounded, not fixed: whichever weekday the helper uses, the result
        // is the same day or up to six days earlier.
        int first = Util.dateIntegerFirstDayOfWeekOnOrBefore(20241218);
        assertTrue(first <= 20241218 && Util.daysBetweenDateIntegers(first, 20241218) < 7);
        // The comparison counts today as reached but not tomorrow, so the day boundary falls at
        // today.
        assertTrue(Util.isAfterDateInteger(Util.dateIntegerToday()));
        assertFalse(Util.isAfterDateInteger(Util.dateIntegerTomorrow()));
    }
}
