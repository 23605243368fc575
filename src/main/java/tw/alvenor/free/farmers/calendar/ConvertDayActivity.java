/*
 * Reads a Gregorian date from three text fields and rejects it unless it is a real date in 1950 to
 * 2100. For a valid date it shows the solar and lunar date, the stem and branch of the lunar year,
 * and the stem and branch of the day from LunarConverter.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Converts a solar date of 1950 to 2100 to its lunar date and the day's stem and branch.
 */
public class ConvertDayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_day);
    }

    /** The number typed in a field, 0 when it is not a number. */
    int readNumber(int id) {
        try {
            // Text is trimmed before parsing. Empty or non-numeric text gives 0, which then fails
            // the range check, since every valid field is at least 1.
            return Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void btnConvert_Click(View v) {
        int year = readNumber(R.id.edtYear);
        int month = readNumber(R.id.edtMonth);
        int day = readNumber(R.id.edtDay);
        TextView result = (TextView) findViewById(R.id.txtResult);
        // The last valid day comes from the real month; for example, 2023-02 allows 28, so the
        // 29th is rejected. Because of short-circuiting, the GregorianCalendar is built only after
        // the year and month have passed their checks.
        if (year < 1950 || year > 2100 || month < 1 || month > 12 || day < 1
                || day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
            result.setText(AppState.localize("請輸入1950年至2100年之間的正確日期"));
            return;
        }
        // This is the lunar year, not the Gregorian one: a January date before the lunar new year
        // belongs to the previous lunar year.
        int lunarYear = LunarCalendar.lunarDate(year, month, day)[0];
        DateValue date = new DateValue();
        date.year = year;
        date.month = month;
        date.day = day;
        CycleResult cycle = LunarConverter.convert(date);
        // (lunarYear - 4) % 10 and % 12 give 0-based stem and branch positions. For example, 2024
        // gives 2020, so stem 0 and branch 4. lunarYear is at least 1949 here, so both operands
        // are positive.
        result.setText(Html.fromHtml(AppState.localize(LunarCalendar.formatDate(year, month, day)
                + "<br>歲次" + AppState.stemChars.charAt((lunarYear - 4) % 10) + AppState.branchChars.charAt((lunarYear - 4) % 12)
                + "年<br>日干支：" + AppState.stemChars.charAt(cycle.stemIndex) + AppState.branchChars.charAt(cycle.branchIndex) + "日")));
    }
}
