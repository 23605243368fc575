package app.quotes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns table reminder. MyAlarmReceiver reads rows by column index, so the columns stay in this
 * order: 0 _id, 1 myMonth (zero-based, -1 = every month), 2 myDay (zero-based), 3 myTime (half-hour
 * slot), 4 myTimeType (2 once, 3 on festival days, else repeating), 5 myContent, 6 ExecDayId (day
 * key of the last run), 7 myDayType (0 lunar, 1 solar).
 */
public class ReminderDbHelper extends SQLiteOpenHelper {

    public ReminderDbHelper(Context context) {
        // Raising the version number calls onUpgrade, which does nothing. Any schema change needs
        // code there.
        super(context, "reminder.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is the index order MyAlarmReceiver reads. ExecDayId defaults to 0, so a
        // new reminder has no recorded run.
        db.execSQL("CREATE TABLE reminder (_id INTEGER PRIMARY KEY, myMonth INTEGER, myDay INTEGER, "
                + "myTime INTEGER, myTimeType INTEGER, myContent TEXT, ExecDayId INTEGER DEFAULT 0, "
                + "myDayType INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
