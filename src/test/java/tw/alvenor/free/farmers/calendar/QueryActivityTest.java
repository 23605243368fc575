/*
 * Robolectric tests of the good-days query screen. open fixes the static AppState settings and
 * connectivity, builds the activity and lets its first query run. The helpers bind list rows
 * through the adapter, read the text in spans colored 0xFF9900FF as the highlighted keyword, and
 * count the expected matches straight from the shared database. The tests cover the default query
 * for this year's 嫁娶 days, picking type, month, year and 忌, the single no-match row, opening a
 * day's detail, and ad rows in the online list.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

    static QueryActivity open(boolean online) {
        AppState.traditionalChinese = true;
        AppState.calendarType = 0;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        QueryActivity a = Robolectric.buildActivity(QueryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Row i as the list shows it. */
    @SuppressWarnings("unchecked")
    static View row(QueryActivity a, int i) {
        // A holder of the item's own view type is created and bound, so any row can be read
        // without being laid out on screen.
        RecyclerView.Adapter adapter = a.recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(a.recyclerView, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String highlighted(View row, int id) {
        Spanned s = (Spanned) ((TextView) row.findViewById(id)).getText();
        String found = "";
        // Only spans of this one color count; their texts are joined in the order getSpans returns
        // them.
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == 0xFF9900FF) {
                found += s.subSequence(s.getSpanStart(span), s.getSpanEnd(span));
            }
        }
        return found;
    }

    static int count(String column, String keyword, int start, int end) {
        // The keyword is wrapped in % for a substring match, and mydate must fall within start and
        // end inclusive.
        Cursor c = DatabaseHelper.sharedDatabase.rawQuery("SELECT count(*) FROM auspicious WHERE " + column
                + " LIKE ? AND mydate BETWEEN ? AND ?", new String[] {"%" + keyword + "%", "" + start, "" + end});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static void pickType(QueryActivity a, String keyword) {
        a.findViewById(R.id.btnGoodDaysType).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        // The row of queryTypes whose first element equals the keyword gets clicked; a real pick
        // must close the dialog.
        for (int i = 0; i < AppState.queryTypes.length; i++) {
            if (AppState.queryTypes[i][0].equals(keyword)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void opensOnThisYearsWeddingDaysAndQueriesThePickedOnes() {
        QueryActivity a = open(false);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("" + year, ((Button) a.findViewById(R.id.btnGoodDaysYear)).getText().toString());
        // The ranges used here give each year a block starting at (year - 1900) * 375 and each
        // month 31 numbers. A whole year runs from start to start + 371, and March starts 2 * 31
        // later, so next year's March runs from start to start + 30.
        int start = (year - 1900) * 375;
        int rows = a.recyclerView.getAdapter().getItemCount();
        assertEquals(count("fitting", "嫁娶", start, start + 371), rows);
        // Every tenth row is sampled. The default 宜 query highlights 嫁娶 in the date line and
        // nothing in the detail.
        for (int i = 0; i < rows; i += 10) {
            View row = row(a, i);
            assertTrue(text(row, R.id.titleView).startsWith(year + "/"));
            assertEquals("嫁娶", highlighted(row, R.id.dateView));
            assertEquals("", highlighted(row, R.id.detailView));
        }

        // A section caption cannot be picked.
        a.findViewById(R.id.btnGoodDaysType).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(types).getView();
        // Item 0 is a section caption, and clicking it leaves the dialog open.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(types.isShowing());
        types.dismiss();

        // 上任 among the 忌 of next year's March.
        pickType(a, "上任");
        a.findViewById(R.id.btnGoodDaysMonth).performClick();
        // Item 3 of the month list is March, as the button text checks, and item 1 of the year
        // list is next year, as the range below assumes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        a.findViewById(R.id.btnGoodDaysYear).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The toggle switches the search from 宜 to 忌, which moves the highlight from dateView to
        // detailView. The new choices only take effect when btnDaysQuery_Click runs.
        a.findViewById(R.id.tglbtnFitting).performClick();
        a.btnDaysQuery_Click(null);
        assertEquals("上任", ((Button) a.findViewById(R.id.btnGoodDaysType)).getText().toString());
        assertEquals(" 3月 ", ((Button) a.findViewById(R.id.btnGoodDaysMonth)).getText().toString());
        start = (year + 1 - 1900) * 375 + 2 * 31;
        rows = a.recyclerView.getAdapter().getItemCount();
        assertEquals(count("avoid", "上任", start, start + 30), rows);
        // Without this, an empty result would pass the row loop with nothing checked.
        assertTrue(rows > 3);
        for (int i = 0; i < rows; i++) {
            View row = row(a, i);
            assertTrue(text(row, R.id.titleView).startsWith((year + 1) + "/3/"));
            assertEquals("上任", highlighted(row, R.id.detailView));
            assertEquals("", highlighted(row, R.id.dateView));
        }
    }

    @Test
    public void noMatchGivesOneRowThatOpensNothing() {
        QueryActivity a = open(false);
        // 訴訟 is never among 宜.
        pickType(a, "訴訟");
        a.btnDaysQuery_Click(null);
        shadowOf(Looper.getMainLooper()).idle();
        // When nothing matches, a single message row stands in for the list.
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());
        View row = row(a, 0);
        assertEquals("沒有符合宜(訴訟)的日子", text(row, R.id.titleView));
        assertEquals("請更換月份或更改宜忌查詢", text(row, R.id.dateView));
        // findViewHolderForAdapterPosition needs the row to be laid out, and row 0 already is.
        a.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tappedDayOpensItsDetailWithTheKeyword() {
        QueryActivity a = open(false);
        // 忌 picked but not yet queried: the listed 宜 days keep their 宜 highlight.
        a.findViewById(R.id.tglbtnFitting).performClick();
        // Scrolling and idling lay out row 4, so a holder exists for it to click.
        a.recyclerView.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        a.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DaysDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tap leaves the shared cursor on the tapped row, with viewMode 0 and the keyword in
        // static AppState, and the detail screen built from the same intent reads them from there.
        assertEquals(4, AppState.cursor.getPosition());
        assertEquals(0, AppState.viewMode);
        assertEquals("嫁娶", AppState.queryKeyword);

        // Column 2 of the cursor starts with y/m/d; turning its first two slashes into 年 and 月
        // gives the prefix the detail screen shows before 日.
        String date = AppState.cursor.getString(2).split(" ")[0].replaceFirst("/", "年").replaceFirst("/", "月");
        DaysDetailActivity detail = Robolectric.buildActivity(DaysDetailActivity.class, next).setup().get();
        TextView shown = detail.findViewById(R.id.txtLunarCalendar);
        assertTrue(shown.getText().toString().startsWith(date + "日"));
        View content = detail.findViewById(android.R.id.content);
        assertEquals("嫁娶", highlighted(content, R.id.txtLittleDone));
        assertEquals("", highlighted(content, R.id.txtBigDone));
    }

    @Test
    public void onlineAdsStandAtEverySixthRow() {
        QueryActivity a = open(true);
        // The stand-in's ads arrive at once; the list takes them on its next refresh, 1.5 s on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The ad rows are counted against the number of days in the shared cursor.
        int days = AppState.cursor.getCount();
        RecyclerView.Adapter adapter = a.recyclerView.getAdapter();
        // One ad row comes before each run of five days. With 23 days that gives 23 + 4 + 1 = 28
        // rows, with ads at 0, 6, 12, 18 and 24: view type 1 for an ad and 0 for a day.
        assertEquals(days + days / 5 + 1, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertEquals("row " + i, i % 6 == 0 ? 1 : 0, adapter.getItemViewType(i));
        }
        assertTrue(text(row(a, 6), R.id.ad_headline).startsWith("Ad "));
    }
}
