/*
 * Drives CalendarActivity under Robolectric. It checks the month title and the selected cell for
 * today, moves between months by setting the static shownYear and shownMonth and calling the
 * button handlers, and checks the lower bound. It also checks that tapping a day fills the static
 * day state and starts DaysDetailActivity. Both tests rely on these statics, so each test sets
 * them before acting.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    static String title(CalendarActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtMonthTitle)).getText().toString();
    }

    @Test
    public void showsTheCurrentMonthAndMovesBetweenMonths() {
        // Set before the build, because the expected labels below are written in traditional
        // characters.
        AppState.traditionalChinese = true;
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", title(activity));
        // The grid has 42 cells, six rows of seven. Each cell's selected flag must equal whether
        // its day number is today's date.
        for (int i = 0; i < 42; i++) {
            assertEquals(activity.cells[i].day == today.get(Calendar.DAY_OF_MONTH), activity.cells[i].selected);
        }

        CalendarActivity.shownYear = 2024;
        CalendarActivity.shownMonth = 3;
        // Starting from March, the previous month is February. Its first day, a Thursday, falls in
        // cell 4, so February 10 is cell 13 (4 + 9) and February 11 is cell 14.
        activity.btnPrevMonth_Click(null);
        // 2024-02-01, a Thursday, is lunar 廿二 of the 12th month; 2024-02-10 is the lunar new year.
        assertEquals("2024年2月", title(activity));
        assertEquals(1, activity.cells[4].day);
        assertEquals("1\n廿二", activity.cellViews[4].getText().toString());
        assertTrue(activity.cellViews[13].getText().toString().contains("春節"));
        assertEquals("11\n初二", activity.cellViews[14].getText().toString());
        activity.btnNextMonth_Click(null);
        // 2024-03-10 (a Sunday, cell 14 of March) begins the second lunar month.
        assertEquals("2024年3月", title(activity));
        assertEquals("10\n初一", activity.cellViews[14].getText().toString());

        // January 1950 is the earliest month, so going back leaves both the year and the month
        // unchanged.
        CalendarActivity.shownYear = 1950;
        CalendarActivity.shownMonth = 1;
        activity.btnPrevMonth_Click(null);
        assertEquals(1950, CalendarActivity.shownYear);
        assertEquals(1, CalendarActivity.shownMonth);
    }

    @Test
    public void tappedDayOpensItsDetail() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        CalendarActivity.shownYear = 2024;
        CalendarActivity.shownMonth = 2;
        activity.showMonth();
        AppState.viewMode = 0;
        AppState.queryKeyword = "嫁娶";

        // Cell 0 of February 2024 comes before the 1st, which sits in cell 4, so tapping it starts
        // nothing.
        activity.cellViews[0].performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.cellViews[13].performClick();
        assertEquals(10, CalendarActivity.shownDay);
        // dayKey is (y − 1900) × 375 + (m − 1) × 31 + (d − 1), so 2024-02-10 gives 124 × 375 + 31
        // + 9 = 46540.
        assertEquals(124 * 375 + 31 + 9, CalendarActivity.dayKey);
        assertTrue(CalendarActivity.dayCursor.getString(2).startsWith("2024/2/10 "));
        // The tap switches viewMode to 1 and clears queryKeyword, so the detail screen opens on
        // the calendar path rather than on a query's.
        assertEquals(1, AppState.viewMode);
        assertEquals("", AppState.queryKeyword);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DaysDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
