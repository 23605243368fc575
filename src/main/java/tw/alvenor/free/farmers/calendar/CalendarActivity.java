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

    /** Shown year (J), month 1-12 (K), tapped day (L), its key in table auspicious (Q) and its row (P_3). */
    static int J, K, L, Q;
    static Cursor P_3;

    DatabaseHelper dbHelper;
    DayInfo[] cells = new DayInfo[42];
    TextView[] cellViews = new TextView[42];

    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DayInfo cell = (DayInfo) v.getTag();
            if (cell.count == 0) return;
            L = cell.count;
            Q = (J - 1900) * 375 + (K - 1) * 31 + (L - 1);
            if (P_3 != null) P_3.close();
            P_3 = DatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM auspicious where mydate = ?",
                    new String[] {String.valueOf(Q)});
            P_3.moveToFirst();
            AppState.viewMode = 1;
            AppState.separator = "";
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
        for (char name : "日一二三四五六".toCharArray()) {
            TextView label = new TextView(this);
            label.setText(String.valueOf(name));
            label.setGravity(Gravity.CENTER);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = 0; i < 42; i++) {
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

        Calendar today = Calendar.getInstance();
        J = today.get(Calendar.YEAR);
        K = today.get(Calendar.MONTH) + 1;
        L = today.get(Calendar.DAY_OF_MONTH);
        openDatabase();
    }

    void openDatabase() {
        dbHelper = new DatabaseHelper(this);
        try {
            dbHelper.prepareDatabase();
        } catch (IOException ioe) {
            return;
        }
        dbHelper.openDatabaseFile();
        DatabaseHelper.sharedDatabase = dbHelper.getWritableDatabase();
    }

    /** Fills the grid with month K of year J, the month of the day shown last. */
    void showMonth() {
        Calendar c = Calendar.getInstance();
        int todayYear = c.get(Calendar.YEAR);
        int todayMonth = c.get(Calendar.MONTH) + 1;
        int today = c.get(Calendar.DAY_OF_MONTH);
        c.set(J, K - 1, 1);
        int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        ((TextView) findViewById(R.id.txtMonthTitle)).setText(J + "年" + K + "月");
        for (int i = 0; i < 42; i++) {
            DayInfo cell = cells[i];
            cell.count = (i < first || i - first >= monthDays) ? 0 : i - first + 1;
            cell.selected = J == todayYear && K == todayMonth && cell.count == today;
            cellViews[i].setBackgroundColor(cell.selected ? 0xFFFFE08A : Color.TRANSPARENT);
            if (cell.count == 0) {
                cellViews[i].setText("");
                continue;
            }
            String lunar = LunarCalendar.getFestival(J, K, cell.count);
            if (lunar.equals("")) {
                lunar = LunarCalendar.lunarDayNames[LunarCalendar.lunarDate(J, K, cell.count)[2] - 1];
            } else {
                lunar = "<font color='#C00000'>" + lunar + "</font>";
            }
            cellViews[i].setText(Html.fromHtml("<big>" + cell.count + "</big><br><small>" + AppState.localize(lunar) + "</small>"));
        }
    }

    /** Previous / next month, within the almanac's years 1950 to 2100. */
    void moveMonth(int offset) {
        int months = J * 12 + K - 1 + offset;
        if (months < 1950 * 12 || months >= 2101 * 12) return;
        J = months / 12;
        K = months % 12 + 1;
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
        showMonth();
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }
}
