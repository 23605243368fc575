/*
 * Plain JUnit tests of the date conversions, with no Android runtime involved. lunarDate turns a
 * solar year, month and day into an array of lunar year, month, day, a leap-month flag and one
 * more value, and the other calls give formatted text, festival and saint names, solar term days
 * and the 60-day cycle from LunarConverter. The expected values are fixed dates checked one by
 * one.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LunarCalendarTest {

    @Test
    public void newYearDays() {
        assertArrayEquals(new int[] {2024, 1, 1, 0, 29}, LunarCalendar.lunarDate(2024, 2, 10));
        assertArrayEquals(new int[] {1950, 1, 1, 0, 29}, LunarCalendar.lunarDate(1950, 2, 17));
        assertEquals("2024年2月10日 農曆正月初一", LunarCalendar.formatDate(2024, 2, 10));
        assertEquals("春節", LunarCalendar.getFestival(2024, 2, 10));
    }

    @Test
    public void leapMonths() {
        // These are consecutive days: 2023-03-21 is day 30 of month 2, and the next day starts the
        // leap month 2. The month number repeats, so only the fourth element (1) tells the two
        // months apart.
        assertArrayEquals(new int[] {2023, 2, 30, 0, 30}, LunarCalendar.lunarDate(2023, 3, 21));
        assertArrayEquals(new int[] {2023, 2, 1, 1, 29}, LunarCalendar.lunarDate(2023, 3, 22));
        assertEquals("2020年5月23日 農曆閏四月初一", LunarCalendar.formatDate(2020, 5, 23));
        // A leap month counts as its month; 閏七月初七 is no 七夕.
        assertEquals(30, LunarCalendar.getLunarMonthDay(2023, 3, 22));
        assertEquals(1, LunarCalendar.getPosMonthLunar(2023, 3, 22));
        assertEquals("", LunarCalendar.getFestival(2006, 8, 30));
    }

    @Test
    public void solarTerms() {
        // A term's text appears on its own day only: 立春 on 2024-02-04, and the empty string one
        // day later.
        assertEquals("立春", LunarCalendar.getSolarTermText(2024, 2, 4, 1));
        assertEquals("", LunarCalendar.getSolarTermText(2024, 2, 5, 1));
        assertEquals(5, LunarCalendar.termDay(2023, 6));
        // 2025 冬至 falls at 23:03 China time.
        assertEquals(21, LunarCalendar.getSeasonMidTermDay(2025, 12));
        assertEquals(7, LunarCalendar.getSeasonStartTermDay(2024, 11));
    }

    @Test
    public void festivals() {
        assertEquals("中秋節", LunarCalendar.getFestival(2024, 9, 17));
        // 臘月 of lunar 2024 has 29 days, so 除夕 is 廿九.
        assertEquals("除夕", LunarCalendar.getFestival(2025, 1, 28));
        // When two names fall on one day they come back in one string, joined by a space.
        assertEquals("兒童節 清明節", LunarCalendar.getFestival(2024, 4, 4));
        assertEquals("母親節", LunarCalendar.getFestival(2024, 5, 12));
        assertEquals("", LunarCalendar.getFestival(2024, 5, 5));
        assertEquals("天上聖母聖誕", LunarCalendar.getSaint(2024, 5, 1, 0));
        // isSpecialDay takes the marked-up line as built for display and tells festivals apart by
        // name: 中秋節 counts and 教師節 does not.
        assertTrue(LunarCalendar.isSpecialDay("<br><font color='#007F00'>今日是:中秋節"));
        assertFalse(LunarCalendar.isSpecialDay("<br><font color='#007F00'>今日是:教師節"));
        assertEquals("", LunarCalendar.describeDay("", 2024, 2, 11));
    }

    @Test
    public void dayCycle() {
        DateValue date = new DateValue();
        date.year = 2000;
        date.month = 1;
        date.day = 1;
        // The same DateValue is reused below; convert reads only its year, month and day fields.
        // The assertion ties the three indexes together: 54 is the only number under 60 with 54 %
        // 10 = 4 and 54 % 12 = 6.
        CycleResult result = LunarConverter.convert(date);
        // 2000-01-01 was 戊午: stem 4, branch 6, cycle 54.
        assertArrayEquals(new int[] {4, 6, 54}, new int[] {result.stemIndex, result.branchIndex, result.cycleIndex});
        date.year = 2024;
        date.month = 2;
        date.day = 10;
        // 2024-02-10 is 8766 + 40 = 8806 days after 2000-01-01, and 8806 % 60 = 46, so (54 + 46) %
        // 60 = 40.
        assertEquals(40, LunarConverter.convert(date).cycleIndex);
        // 18262 days earlier, 18262 % 60 = 22: 1950-01-01 was 丙申 (54 - 22).
        date.year = 1950;
        date.month = 1;
        date.day = 1;
        assertEquals(32, LunarConverter.convert(date).cycleIndex);
    }

    @Test
    public void rangeEnds() {
        // The lunar year can lag the solar one: 1950-01-01 still falls in month 11 of lunar 1949.
        assertArrayEquals(new int[] {1949, 11, 13, 0, 29}, LunarCalendar.lunarDate(1950, 1, 1));
        assertArrayEquals(new int[] {2100, 12, 1, 0, 29}, LunarCalendar.lunarDate(2100, 12, 31));
        // The 冬至 day moves from year to year, 21 in 2025 and 22 in 2100, so it is looked up and
        // not fixed.
        assertEquals(22, LunarCalendar.getSeasonMidTermDay(2100, 12));
    }
}
