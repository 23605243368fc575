/*
 * Fills the year, month and day fields of ConvertDayActivity, presses convert and reads the result
 * text. Two dates must convert to lunar dates and ganzhi, and three bad inputs must all give the
 * same refusal message.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertDayActivityTest {

    /**
     * Returns whatever txtResult holds after the click, whether that is a conversion or the
     * refusal.
     */
    static String convert(ConvertDayActivity activity, String year, String month, String day) {
        ((EditText) activity.findViewById(R.id.edtYear)).setText(year);
        ((EditText) activity.findViewById(R.id.edtMonth)).setText(month);
        ((EditText) activity.findViewById(R.id.edtDay)).setText(day);
        activity.btnConvert_Click(null);
        return ((TextView) activity.findViewById(R.id.txtResult)).getText().toString();
    }

    @Test
    public void convertsDatesAndRefusesBadOnes() {
        AppState.traditionalChinese = true;
        ConvertDayActivity activity = Robolectric.setupActivity(ConvertDayActivity.class);
        assertEquals("2024年2月10日 農曆正月初一\n歲次甲辰年\n日干支：甲辰日", convert(activity, "2024", "2", "10"));
        // 2023 has a leap second month from 3/22; its year is still 癸卯 before the new year.
        assertEquals("2023年4月1日 農曆閏二月十一\n歲次癸卯年\n日干支：己丑日", convert(activity, "2023", "4", "1"));

        // One message covers a day that does not exist (2023 has no February 29), a year before
        // 1950 and an empty year field.
        String refusal = "請輸入1950年至2100年之間的正確日期";
        assertEquals(refusal, convert(activity, "2023", "2", "29"));
        assertEquals(refusal, convert(activity, "1949", "12", "31"));
        assertEquals(refusal, convert(activity, "", "1", "1"));
    }
}
