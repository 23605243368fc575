/*
 * Fills the home-screen widget with today's almanac entry. refreshWidget first copies the database
 * into place if the file is missing. It then reads the auspicious row whose mydate equals today's
 * day index and shows the Gregorian date, lunar date, any festival, and the texts from columns 10
 * and 12, trimmed when long. Tapping the widget opens Menu1Activity. onUpdate calls refreshWidget
 * on each update, and updateWidget pushes the result.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.Calendar;

public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * Updating by ComponentName gives every instance of this widget the same views.
     */
    public static void updateWidget(Context context, RemoteViews updateViews) {
        ComponentName cn = new ComponentName(context, MyWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, updateViews);
    }

    void refreshWidget(Context context){
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        // Same encoding as MyAlarmReceiver.getDayIndex; the query only matches if mydate is stored
        // the same way.
        int DayId = getDayIndex();
        DatabaseHelper myDbHelper = new DatabaseHelper(context);
        // prepareDatabase runs only when the file is absent; if it fails, the method returns and
        // the widget keeps its old contents.
        if (!context.getDatabasePath("farmerscalendar.mpg").exists()) {
            try {
                myDbHelper.prepareDatabase();
            } catch (IOException ioe) {
                return;
            }
        }
        SQLiteDatabase db = myDbHelper.getWritableDatabase();
        String sql = "SELECT * FROM auspicious where mydate = " + DayId;
        Cursor cur = db.rawQuery(sql, null);
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
        // Alpha 100 out of 255 makes the background partly transparent.
        mView.setInt(R.id.imageViewBackground, "setAlpha", 100);
        // With no row for today, the text views are left as they are, but the click intent is
        // still set.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            // Column 2 is split into a slash-separated date token and a second token. One double
            // space is collapsed first so the split yields exactly those tokens, e.g. "2024/3/15
            // X" becomes ["2024/3/15", "X"].
            String[] daystring = cur.getString(2).replace("  ", " ").split(" ");
            String mday = daystring[1];
            String[] mday1 = daystring[0].split("/");
            CalendarData.applyLanguage(context);
            String mFt = LunarCalendar.getFestival(Integer.parseInt(mday1[0]), Integer.parseInt(mday1[1]), Integer.parseInt(mday1[2]));
            // parseInt drops leading zeros from year and month, but the day stays as text, so
            // "2024/03/05" becomes "2024/3/05".
            String mNewDays = Integer.parseInt(mday1[0]) + "/" + Integer.parseInt(mday1[1]) + "/" + mday1[2] + " <font color='#7F0000'>" + mday;
            mNewDays += "</font>";
            // In column 3, characters 2-4 give the lunar month and characters 8-10 the day, each a
            // 1-based index into the name arrays.
            mView.setTextViewText(R.id.textViewCalendarLabel,
                    Html.fromHtml(CalendarData.convert(mNewDays + "<font color='#007F00'> 農曆:"
                            + LunarCalendar.lunarMonthNames[Integer.parseInt(cur.getString(3).substring(2, 4)) - 1]
                            + "月" + LunarCalendar.lunarDayNames[Integer.parseInt(cur.getString(3).substring(8, 10)) - 1]
                            + "</font>")));
            // Trimming happens only when the two texts together exceed 130 characters and the text
            // itself exceeds 65. For lengths 100 and 40 (total 140), the first is cut to 65
            // characters plus " ..." and the second is kept; for 100 and 20 neither is cut.
            int mymenorymeasurement = (cur.getString(10) + cur.getString(12)).length();
            String mUse, mNo;
            if (cur.getString(10).length() > 65 && mymenorymeasurement > 130)
                mUse = cur.getString(10).substring(0, 65) + " ...";
            else
                mUse = cur.getString(10);
            if (cur.getString(12).length() > 65 && mymenorymeasurement > 130)
                mNo = cur.getString(12).substring(0, 65) + " ...";
            else
                mNo = cur.getString(12);
            String mUse0 = "<font color='#FF0000'>宜:<small>" + mUse + "</small></font>";
            // A non-empty festival name adds a line above the list.
            if (!mFt.equals(""))
                mUse0 = "<font color='#007F00'>今日是:" + mFt + "</font><br>" + mUse0;
            mView.setTextViewText(R.id.textViewAppropriate, Html.fromHtml(CalendarData.convert(mUse0)));
            mView.setTextViewText(R.id.textViewInappropriate, Html.fromHtml(CalendarData.convert("忌:<small>" + mNo + "</small>")));
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, Menu1Activity.class));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 makes every refresh reuse one PendingIntent.
        PendingIntent pintent = PendingIntent.getActivity(context,
                0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        // Both the whole layout and the date label open the app.
        mView.setOnClickPendingIntent(R.id.linearLayoutWidget, pintent);
        mView.setOnClickPendingIntent(R.id.textViewCalendarLabel, pintent);
        updateWidget(context, mView);

        // Closed only after the views have been pushed to the widget.
        cur.close();
        db.close();
        myDbHelper.close();



    }

    int getDayIndex() {
        Calendar cal = Calendar.getInstance();
        return (cal.get(Calendar.YEAR) - 1900) * 375 + cal.get(Calendar.MONTH) * 31 + (cal.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * The ids are not used; refreshWidget updates all instances at once.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        refreshWidget(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
