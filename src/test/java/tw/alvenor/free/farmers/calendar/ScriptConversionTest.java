/*
 * Checks the script switch on AppState.traditionalChinese. When it is false, CalendarData.convert
 * and AppState.localize give simplified text and fromSimplified leaves its input as is. When it is
 * true, convert returns its input, fromSimplified gives traditional and toSimplified gives
 * simplified. The flag is left true.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptConversionTest {

    @Test
    public void simplifiedScriptGetsSimplifiedText() {
        AppState.traditionalChinese = false;
        assertEquals("开运农民历", CalendarData.convert("開運農民曆"));
        assertEquals("请选择区域", AppState.localize("請選擇區域"));
        assertEquals("广州", AppState.fromSimplified("广州"));

        AppState.traditionalChinese = true;
        assertEquals("開運農民曆", CalendarData.convert("開運農民曆"));
        assertEquals("廣州", AppState.fromSimplified("广州"));
        assertEquals("开运", AppState.toSimplified("開運"));
    }
}
