/*
 * Tests DaysDetailActivity through both ways it is entered. On the query path, AppState.cursor
 * sits on a row with viewMode 0, a keyword and the fitting flag. On the calendar path,
 * CalendarActivity's statics and dayCursor are set with viewMode 1. Each test opens the bundled
 * database into DatabaseHelper.sharedDatabase and closes it afterwards. The checks cover texts,
 * keyword underlining, the 時辰 rows, the guide overlay, moving by buttons and swipes, the 500 ms
 * click guard after a swipe, and each explanation dialog.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.quotes.QuoteStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DaysDetailActivityTest {

    DatabaseHelper helper;

    @Before
    public void openDatabase() throws Exception {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        helper.openDatabaseFile();
        DatabaseHelper.sharedDatabase = helper.getWritableDatabase();
        AppState.traditionalChinese = true;
        AppState.calendarType = 0;
    }

    @After
    public void closeDatabase() {
        helper.close();
    }

    static String text(DaysDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Uses QueryActivityTest's helper, applied to the activity's content root.
     */
    static String highlighted(DaysDetailActivity a, int id) {
        return QueryActivityTest.highlighted(a.findViewById(android.R.id.content), id);
    }

    /** Shows the day as CalendarActivity's day click leaves it. */
    static DaysDetailActivity openFromCalendar(int y, int m, int d) {
        // Sets every static that a calendar tap sets. The dayKey formula is the one checked in
        // CalendarActivityTest, and dayCursor is moved to its first row so that column 2 holds the
        // day's date text.
        CalendarActivity.shownYear = y;
        CalendarActivity.shownMonth = m;
        CalendarActivity.shownDay = d;
        CalendarActivity.dayKey = (y - 1900) * 375 + (m - 1) * 31 + (d - 1);
        CalendarActivity.dayCursor = DatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM auspicious where mydate = ?",
                new String[] {String.valueOf(CalendarActivity.dayKey)});
        CalendarActivity.dayCursor.moveToFirst();
        AppState.viewMode = 1;
        AppState.queryKeyword = "";
        return Robolectric.buildActivity(DaysDetailActivity.class).setup().get();
    }

    /**
     * Sends DOWN, MOVE at the midpoint, then UP, 10 ms apart and all at y = 200, so the vertical
     * movement is zero. As the assertions below show, a move from 300 to 50 advances one day and a
     * move from 50 to 300 goes back one.
     */
    static void swipe(DaysDetailActivity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void queryPathShowsTheTappedRowWithTheKeywordHighlighted() {
        // As QueryActivity leaves it after a tap on the second 嫁娶 day of February 2024 (立春).
        int start = (2024 - 1900) * 375 + 31;
        // start is 124 × 375 + 31 = 46531, February 1. Each month gets 31 keys, so start + 30
        // covers the whole month whatever its length. Position 1 is the second matching row.
        AppState.cursor = DatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM auspicious WHERE fitting LIKE '%嫁娶%' AND mydate "
                + "BETWEEN " + start + " AND " + (start + 30), null);
        AppState.cursor.moveToPosition(1);
        AppState.viewMode = 0;
        AppState.queryKeyword = "嫁娶";
        // With fitting true, the keyword is sought and underlined in the 宜 list (txtLittleDone).
        AppState.fitting = true;
        DaysDetailActivity a = Robolectric.buildActivity(DaysDetailActivity.class).setup().get();

        // The activity accepts the query-path state instead of finishing.
        assertFalse(a.isFinishing());
        assertEquals("2024年2月4日\n星期日 水瓶座", text(a, R.id.txtLunarCalendar));
        assertEquals("農曆12月(大)25日\n甲辰年 丙寅月 戊戌日\n立春 >>>", text(a, R.id.txtGans));
        assertEquals("嫁娶", highlighted(a, R.id.txtLittleDone));
        assertTrue(text(a, R.id.txtLittleDone).startsWith("嫁娶 納采 祭祀"));
        assertEquals("訴訟 >>>", text(a, R.id.txtBigDone));
        assertEquals("", highlighted(a, R.id.txtBigDone));
        // A 壬辰 child (born 2012) is 13 in 2024, and so is a 73-year-old.
        assertEquals("沖龍(壬辰,13歲,73歲)煞北 >>>", text(a, R.id.txtFetusGod));
        assertEquals("平地木 成執位 >>>", text(a, R.id.txtFiveYaoLovelyWork));
        assertEquals("司命 >>>", text(a, R.id.txtLovely));
        assertEquals("戊不受田田主不祥 戌不吃犬作怪上床 >>>", text(a, R.id.txtCollideDay));
        assertEquals("房床棲房內中 >>>", text(a, R.id.txtHourCollide));
        // A 戊 day starts at 壬子.
        assertEquals("23-01壬子凶", text(a, R.id.tvTime1));
        // The twelve rows run in order from 壬子 at 23-01 to 癸亥 at 21-23.
        assertEquals("21-23癸亥吉", text(a, R.id.tvTime12));
        // On the query path, the quote line and the next-day button are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tvToday).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnNext).getVisibility());

        // A 忌 query highlights its keyword in 忌.
        AppState.fitting = false;
        AppState.queryKeyword = "訴訟";
        // A fresh build is needed, because the activity takes the keyword and fitting flag at
        // setup.
        a = Robolectric.buildActivity(DaysDetailActivity.class).setup().get();
        assertEquals("訴訟", highlighted(a, R.id.txtBigDone));
        assertEquals("", highlighted(a, R.id.txtLittleDone));
    }

    @Test
    public void calendarPathShowsTodayAndMovesOneDay() {
        Calendar today = Calendar.getInstance();
        DaysDetailActivity a = openFromCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        // Today: the quote and the current 時辰 underlined; the guide on the first visit.
        assertTrue(Arrays.asList(QuoteStore.quotes).contains(text(a, R.id.tvToday)));
        int underlined = 0;
        // Each hour text must be Spanned for the cast to work. Across all hour views, exactly one
        // underline marks the current 時辰.
        for (TextView hour : a.hourViews) {
            Spanned s = (Spanned) hour.getText();
            underlined += s.getSpans(0, s.length(), UnderlineSpan.class).length;
        }
        assertEquals(1, underlined);
        // The guide shows on the first visit and hides when clicked, and it stays hidden when the
        // activity is opened again below.
        assertEquals(View.VISIBLE, a.binding.guideLayout.getVisibility());
        a.findViewById(R.id.guideLayout).performClick();
        assertEquals(View.GONE, a.binding.guideLayout.getVisibility());

        a = openFromCalendar(2024, 2, 9);
        assertEquals(View.GONE, a.binding.guideLayout.getVisibility());
        // The next-day button also updates the static shownDay, 9 → 10.
        a.findViewById(R.id.btnNext).performClick();
        assertEquals(10, CalendarActivity.shownDay);
        assertTrue(text(a, R.id.txtGans).contains("當日是:春節"));
        // A left swipe moves on from 2024-02-10 to 2024-02-11, so the clash text changes to that
        // day's 豬.
        swipe(a, 300, 50);
        assertTrue(text(a, R.id.txtLunarCalendar).startsWith("2024年2月11日"));
        assertEquals("沖豬(己亥,6歲,66歲)煞東 >>>", text(a, R.id.txtFetusGod));
        // Clicks wait 500 ms after a swipe.
        a.findViewById(R.id.txtStar).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A right swipe goes back to February 10, and btnPrev then goes to February 9. dayCursor
        // follows every move, so its date column reads 2024/2/9.
        swipe(a, 50, 300);
        a.findViewById(R.id.btnPrev).performClick();
        assertEquals("2024/2/9", CalendarActivity.dayCursor.getString(2).split(" ")[0]);
        assertTrue(text(a, R.id.txtLunarCalendar).startsWith("2024年2月9日"));
        // Advancing the main looper clock by 500 ms passes the guard, so the next click opens the
        // star dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        a.findViewById(R.id.txtStar).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The reminder link sets reminderMode to 1 before starting MyReminderActivity.
        a.findViewById(R.id.txtMyReminder).performClick();
        assertEquals(1, AppState.reminderMode);
        assertEquals(MyReminderActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachItemOpensItsExplanation() {
        // 2024-02-10: 春節, a 甲辰 day clashing 戊戌 (狗), 金匱, mansion 氐.
        DaysDetailActivity a = openFromCalendar(2024, 2, 10);
        // Each row holds a view id, the expected dialog title and a text the message must contain.
        // The loop clicks the view, checks the latest dialog, and closes it with btnClose before
        // the next row, so each row is judged on its own dialog.
        Object[][] items = {
                {R.id.txtGans, "節日節氣解釋", "●春節"},
                {R.id.txtLittleDone, "擇日用語解釋", "●祭祀"},
                {R.id.txtBigDone, "擇日用語解釋", "●栽種"},
                {R.id.txtFetusGod, "沖煞用語解釋", "屬狗7歲,67歲為正沖"},
                {R.id.txtFiveYaoLovelyWork, "五行用語解釋", "●覆燈火"},
                {R.id.txtLovely, "吉神簡介", "●金匱"},
                {R.id.txtSpecial, "凶神簡介", "凶神"},
                {R.id.txtCollideDay, "彭祖百忌解釋", "●甲不開倉財物耗散"},
                {R.id.txtHourCollide, "胎神占方解釋", "胎神"},
                {R.id.txtStar, "星宿用語解釋", "●氐宿"},
        };
        for (Object[] item : items) {
            a.findViewById((Integer) item[0]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(item[1], ((TextView) dialog.findViewById(R.id.txtDetailTitle)).getText().toString());
            String message = ((TextView) dialog.findViewById(R.id.info)).getText().toString();
            assertTrue(item[1] + ": " + message, message.contains((String) item[2]));
            dialog.findViewById(R.id.btnClose).performClick();
            assertFalse(dialog.isShowing());
        }
        // Opening and closing all ten dialogs leaves the activity running.
        assertFalse(a.isFinishing());
    }
}
