/*
 * A Robolectric test of the home-screen widget. It places one widget and reads today's row
 * straight from the app's SQLite database farmerscalendar.mpg to build the expected label, 宜 and 忌
 * texts. It then rewrites today's rule with long texts and resends the update broadcast to check
 * where the texts are cut. Finally it taps the widget, which must start Menu1Activity. The shadow
 * declared below lets an update addressed by provider reach the placed widget.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWidgetProviderTest.ShadowWidgetService.class)
public class MyWidgetProviderTest {

    // The system's widget service applies an update by provider to each placed widget of that provider;
    // Robolectric's AppWidgetManager updates by widget id only, so this adds the by-provider call.
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Every widget id placed for the provider is looked up, and each one gets the same
            // views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void updateShowsTodaysRowCutsLongTextsAndTapOpensTheMenu() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The first assertions read the view straight after this line, so placing the widget
        // already runs the provider's update.
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widgetlayout);

        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the + 1 to match the unpadded y/m/d form used in the
        // solar column.
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
        // The trailing " %" lets LIKE match today's solar text whatever follows the date.
        String[] today = {y + "/" + m + "/" + d + " %"};
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("farmerscalendar.mpg").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        Cursor row = db.rawQuery("SELECT solar, fitting, avoid FROM auspicious WHERE solar LIKE ?", today);
        row.moveToFirst();
        int[] lunar = LunarCalendar.lunarDate(y, m, d);
        View widget = widgets.getViewFor(id);
        // The label is the date, the second space-separated part of the solar text, then 農曆 with
        // the month and day names. lunarDate's month and day start at 1, so 1 is taken off to
        // index the name arrays.
        assertEquals(y + "/" + m + "/" + d + " " + row.getString(0).split(" ")[1] + " 農曆:"
                + LunarCalendar.lunarMonthNames[lunar[1] - 1] + "月" + LunarCalendar.lunarDayNames[lunar[2] - 1],
                text(widget, R.id.textViewCalendarLabel));
        // The 宜 view has text before the 宜 part, so only its end is compared.
        assertTrue(text(widget, R.id.textViewAppropriate).endsWith("宜:" + row.getString(1)));
        assertEquals("忌:" + row.getString(2), text(widget, R.id.textViewInappropriate));
        row.close();

        // Both texts over 65 characters and together over 130: each is cut to 65.
        String longText = new String(new char[35]).replace("\0", "祭祀");
        // The widget shows the rule that today's days row points to, so changing that rules row
        // changes what the next update shows.
        String sql = "UPDATE rules SET fitting = ?, avoid = ? WHERE _id = (SELECT rule FROM days WHERE solar LIKE ?)";
        db.execSQL(sql, new Object[] {longText, longText, today[0]});
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, MyWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        // The broadcast names the provider component and this widget id; idle delivers it before
        // the view is read again.
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        widget = widgets.getViewFor(id);
        assertTrue(text(widget, R.id.textViewAppropriate).endsWith("宜:" + longText.substring(0, 65) + " ..."));
        assertEquals("忌:" + longText.substring(0, 65) + " ...", text(widget, R.id.textViewInappropriate));

        // A long 宜 beside a short 忌 (72 together) stays whole.
        db.execSQL(sql, new Object[] {longText, "嫁娶", today[0]});
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        widget = widgets.getViewFor(id);
        assertTrue(text(widget, R.id.textViewAppropriate).endsWith("宜:" + longText));
        db.close();

        widget.findViewById(R.id.linearLayoutWidget).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Menu1Activity.class.getName(), opened.getComponent().getClassName());
    }
}
