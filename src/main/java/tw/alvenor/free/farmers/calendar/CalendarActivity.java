/*
 * Builds a six-week grid of tappable day cells under a Sunday-first weekday header and opens the
 * almanac database. The grid is refilled for the shown month on every resume and whenever the
 * month buttons move it. Each cell view carries its DayInfo as its tag, so one shared click
 * listener reads the day from the tag. The listener then builds that day's key, queries table
 * auspicious into the static dayCursor and starts DaysDetailActivity. The shown date, day key and
 * cursor are static, so they outlive this instance and other classes in the package can reach
 * them.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;

/**
 * Month grid of days with their lunar days and festivals; a tapped day opens DaysDetailActivity.
 */
public class CalendarActivity extends Activity {

    /** Shown year, month 1-12, tapped day, its key in table auspicious and its row. */
    static int shownYear, shownMonth, shownDay, dayKey;
    /**
     * Row set for the tapped day. The previous cursor is closed on each tap before it is replaced,
     * and the new one is left on its first row.
     */
    static Cursor dayCursor;

    DatabaseHelper dbHelper;
    /**
     * cells and cellViews are index-aligned: index i is row i / 7 and column i % 7. 42 cells are
     * six weeks, enough for a 31-day month that starts on Saturday (6 + 31 = 37 cells).
     */
    DayInfo[] cells = new DayInfo[42];
    TextView[] cellViews = new TextView[42];

    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DayInfo cell = (DayInfo) v.getTag();
            // Blank cells before the first or after the last day have day 0, so tapping them does
            // nothing.
            if (cell.day == 0) return;
            shownDay = cell.day;
            // Packs the date with 31 slots per month and 375 per year (more than 12 * 31 = 372),
            // so each date gets its own number. For example, 2024-02-10 gives 124 * 375 + 1 * 31 +
            // 9 = 46540.
            dayKey = (shownYear - 1900) * 375 + (shownMonth - 1) * 31 + (shownDay - 1);
            if (dayCursor != null) dayCursor.close();
            dayCursor = DatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM auspicious where mydate = ?",
                    new String[] {String.valueOf(dayKey)});
            // With no matching row the cursor is left empty.
            dayCursor.moveToFirst();
            AppState.viewMode = 1;
            AppState.queryKeyword = "";
            // Coming back here runs onResume, which redraws the grid.
            startActivityForResult(new Intent(CalendarActivity.this, DaysDetailActivity.class), 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        LinearLayout days = (LinearLayout) findViewById(R.id.layoutDays);
        LinearLayout row = new LinearLayout(this);
        days.addView(row);
        // Column 0 is Sunday, matching firstColumn in showMonth, which counts from
        // Calendar.SUNDAY.
        for (char name : "日一二三四五六".toCharArray()) {
            TextView label = new TextView(this);
            label.setText(String.valueOf(name));
            label.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives seven equal columns.
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = 0; i < 42; i++) {
            // A new row starts every seven cells. Each row has height 0 and weight 1, so the six
            // weeks share the height equally.
            if (i % 7 == 0) {
                row = new LinearLayout(this);
                days.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            cells[i] = new DayInfo();
            cells[i].row = i / 7;
            cells[i].column = i % 7;
            cellViews[i] = new TextView(this);
            cellViews[i].setGravity(Gravity.CENTER);
            cellViews[i].setTextColor(Color.BLACK);
            cellViews[i].setTag(cells[i]);
            cellViews[i].setOnClickListener(dayClickListener);
            row.addView(cellViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        // The grid is not drawn here, because onResume always follows onCreate and calls
        // showMonth.
        Calendar today = Calendar.getInstance();
        shownYear = today.get(Calendar.YEAR);
        shownMonth = today.get(Calendar.MONTH) + 1;
        shownDay = today.get(Calendar.DAY_OF_MONTH);
        // The click listener queries DatabaseHelper.sharedDatabase, which is assigned only at the
        // end of openDatabase.
        openDatabase();
    }

    void openDatabase() {
        dbHelper = new DatabaseHelper(this);
        try {
            // On IOException the method returns before sharedDatabase is assigned.
            dbHelper.prepareDatabase();
        } catch (IOException ioe) {
            return;
        }
        dbHelper.openDatabaseFile();
        DatabaseHelper.sharedDatabase = dbHelper.getWritableDatabase();
    }

    /** Fills the grid with the shown month, the month of the day shown last. */
    void showMonth() {
        Calendar c = Calendar.getInstance();
        int todayYear = c.get(Calendar.YEAR);
        int todayMonth = c.get(Calendar.MONTH) + 1;
        int todayDay = c.get(Calendar.DAY_OF_MONTH);
        // Only the date changes; the month argument is 0-based.
        c.set(shownYear, shownMonth - 1, 1);
        // Gives 0 for Sunday through 6 for Saturday. For example, February 2024 starts on a
        // Thursday, giving 4.
        int firstColumn = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        ((TextView) findViewById(R.id.txtMonthTitle)).setText(shownYear + "年" + shownMonth + "月");
        for (int i = 0; i < 42; i++) {
            DayInfo cell = cells[i];
            // With firstColumn 4 and 29 days, cells 0 to 3 are blank, cell 4 is day 1, cell 32 is
            // day 29 and cells 33 to 41 are blank.
            cell.day = (i < firstColumn || i - firstColumn >= monthDays) ? 0 : i - firstColumn + 1;
            // Only today's cell in today's month is highlighted. Blank cells have day 0, and
            // today's day is at least 1, so they never match.
            cell.selected = shownYear == todayYear && shownMonth == todayMonth && cell.day == todayDay;
            cellViews[i].setBackgroundColor(cell.selected ? 0xFFFFE08A : Color.TRANSPARENT);
            if (cell.day == 0) {
                cellViews[i].setText("");
                continue;
            }
            // A festival name replaces the lunar day name and is shown in dark red.
            String lunar = LunarCalendar.getFestival(shownYear, shownMonth, cell.day);
            if (lunar.equals("")) {
                // Element 2 of lunarDate is the lunar day 1 to 30; minus 1 it indexes
                // lunarDayNames.
                lunar = LunarCalendar.lunarDayNames[LunarCalendar.lunarDate(shownYear, shownMonth, cell.day)[2] - 1];
            } else {
                lunar = "<font color='#C00000'>" + lunar + "</font>";
            }
            cellViews[i].setText(Html.fromHtml("<big>" + cell.day + "</big><br><small>" + AppState.localize(lunar) + "</small>"));
        }
    }

    /** Previous / next month, within the almanac's years 1950 to 2100. */
    void moveMonth(int offset) {
        // Counts months from year 0. For example, January 2024 with offset -1 gives 2024 * 12 + 0
        // - 1 = 24287, which is year 2023, month 12.
        int months = shownYear * 12 + shownMonth - 1 + offset;
        // 1950 * 12 is January 1950 and 2101 * 12 is January 2101, so January 1950 to December
        // 2100 is allowed and other moves are ignored.
        if (months < 1950 * 12 || months >= 2101 * 12) return;
        shownYear = months / 12;
        shownMonth = months % 12 + 1;
        showMonth();
    }

    public void btnPrevMonth_Click(View v) {
        moveMonth(-1);
    }

    public void btnNextMonth_Click(View v) {
        moveMonth(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on each resume also refreshes the highlight of today.
        showMonth();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper created in openDatabase.
        dbHelper.close();
        super.onDestroy();
    }
}
