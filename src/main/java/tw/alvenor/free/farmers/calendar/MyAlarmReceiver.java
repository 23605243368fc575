/*
 * Handles a reminder alarm by reading the reminder row whose _id arrives in the "mytimeindex"
 * extra. It shows that row only if it has not already fired today and the "myreminder" preference
 * (default true) is on. Above Android P it posts a high-importance notification; otherwise it
 * starts AlertDialogActivity. The shown text joins a date, chosen by columns 7 and 4, with a time
 * decoded from column 3 in half-hour steps. Afterwards the row is deleted when column 4 is 2;
 * otherwise its ExecDayId is set to today's index, so a second alarm on the same day does nothing.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.quotes.ReminderDbHelper;

import java.util.Calendar;

public class MyAlarmReceiver extends BroadcastReceiver {

    /**
     * One channel id is shared by every reminder notification.
     */
    public final String channelId = "channel_A";
    /**
     * Reset on each onReceive; the helper calls below rely on it.
     */
    Context context;


    /**
     * Packs the date into one int, with 375 slots per year and 31 per month, so distinct dates
     * never collide. For example, 15 March 2024 gives 124*375 + 2*31 + 14 = 46576. It must match
     * the value stored in ExecDayId.
     */
    int getDayIndex() {
        Calendar cal = Calendar.getInstance();
        return (cal.get(Calendar.YEAR) - 1900) * 375 + cal.get(Calendar.MONTH) * 31 + (cal.get(Calendar.DAY_OF_MONTH) - 1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        Bundle bundle = intent.getExtras();
        // Precondition: the alarm intent has extras carrying "mytimeindex".
        int myid = bundle.getInt("mytimeindex");

        CalendarData.applyLanguage(context);
        Calendar cal = Calendar.getInstance();
        int DayId = getDayIndex();
        String mTimeStr;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        ReminderDbHelper myreminderdb = new ReminderDbHelper(this.context);
        SQLiteDatabase mysqldb = myreminderdb.getWritableDatabase();
        // Columns used below: 3 is a half-hour slot, 4 a kind code (2 deletes the row, 3 uses a
        // full date), 5 the text, 6 the last day it fired, and 7 selects lunar (0) or Gregorian.
        Cursor myd = mysqldb.rawQuery("select * from reminder where _id=" + myid, null);
        if (myd.getCount() > 0) {
            myd.moveToFirst();
            if (myd.getInt(6) != DayId && (prefs.getBoolean("myreminder", true))) {
                int month, day;
                String OldDate;
                Intent myintent = new Intent();
                myintent.setComponent(new ComponentName(context, Menu1Activity.class));
                myintent.setAction(Intent.ACTION_MAIN);
                myintent.addCategory(Intent.CATEGORY_LAUNCHER);
                myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                myintent.putExtra("FarmersCalendar_ID", myid);
                // Using myid as the request code gives each reminder its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces its extras, and API 31 and later also require a
                // mutability flag.
                PendingIntent contentIntent = PendingIntent.getActivity(context, myid, myintent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                // A month*30+day index is split into zero-based parts; e.g. 75 gives month 2 and
                // day 15, which show as 3 and 16 below.
                if (myd.getInt(7) == 0) {
                    // lunar month * 30 + lunar day
                    int mDayIndex = LunarCalendar.getLunarMonthDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    month = mDayIndex / 30;
                    day = mDayIndex % 30;
                    OldDate = "\u8fb2\u66c6";
                } else {
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH) - 1;
                    OldDate = "\u897f\u66c6";
                }

                // Column 3 counts half-hours from midnight; e.g. 19 gives hour 9 and minute 30,
                // each formatted as two digits.
                int hour = myd.getInt(3) / 2;
                int min = myd.getInt(3) % 2 * 30;
                mTimeStr = String.format("%02d\u9ede%02d\u5206", hour, min);
                Intent mintAlertDialog = new Intent(context.getApplicationContext(), AlertDialogActivity.class);
                mintAlertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String mTimeStrData;
                // Kind 3 shows today's date as formatted by LunarCalendar.formatDate instead of
                // the month/day text.
                if (myd.getInt(4) == 3) {
                    mTimeStrData = LunarCalendar.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)) + " " + mTimeStr;
                } else {
                    mTimeStrData = OldDate + (month + 1) + "\u6708" + (day + 1) + "\u65e5 " + mTimeStr;
                }
                mintAlertDialog.putExtra("mTimeStr", mTimeStrData);
                String mContentText = myd.getString(5);
                mintAlertDialog.putExtra("mContentText", mContentText);
                // API 29 and later get a notification; older versions start AlertDialogActivity
                // directly with the same text.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    int setSound;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    //API 26才有的Channel類別
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, CalendarData.convert("開運農民曆"), NotificationManager.IMPORTANCE_HIGH);
                    // The default value 1 turns off vibration and sound on the channel and calls
                    // CalendarData.disableMusic.
                    setSound = prefs.getInt("mymusic", 1);
                    //關閉音效如打開
                    if (setSound == 1) {
                        notificationChannel.enableVibration(false);
                        notificationChannel.setSound(null, null);
                        CalendarData.disableMusic(this.context);
                    }
                    //Channel加入Notification類別中
                    notificationManager.createNotificationChannel(notificationChannel);

                    //新的通知類別，以Channel實體為參數
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
                    Resources res = this.context.getResources();
                    final Bitmap bigIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
                    // The notification id is derived from myid, so a later firing of the same
                    // reminder replaces its earlier notification.
                    notificationManager.notify(myid + 100,
                            notification.setContentIntent(contentIntent)
                                    .setSmallIcon(R.drawable.ic_alarm_black_24dp)
                                    .setTicker(CalendarData.convert("自訂提醒"))
                                    .setWhen(System.currentTimeMillis())
                                    .setLargeIcon(bigIcon)
                                    .setAutoCancel(true)
                                    .setContentTitle(CalendarData.convert(mTimeStrData))
                                    .setSubText("自訂提醒")
                                    .setContentText(CalendarData.convert(mContentText))
                                    .build());

                } else {
                    context.startActivity(mintAlertDialog);
                }

                if (myd.getInt(4) == 2) {
                    mysqldb.delete("reminder", "_id=" + myid, null);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("ExecDayId", DayId);
                    mysqldb.update("reminder", cv, "_id=" + myid, null);
                }
            }
        }
        // Closed only after every read and write on the cursor and database has finished.
        myd.close();
        mysqldb.close();
        myreminderdb.close();
    }

}
