/*
 * Activity form of the daily almanac notification. onCreate does the same work as AlarmReceiver
 * with this activity as the context, then finishes without any user interaction. It reads and
 * writes the same "mdate" key through the same PrefsHelper call, and it posts on the same
 * "channel_A" channel with notification id 1. A failure while preparing the database or running
 * the query finishes the activity early, with nothing posted.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.Calendar;

import prefs.PrefsHelper;

public class AlarmReceiverActivity extends Activity {
    public final String channelId = "channel_A";
    private final int channelVersion = 1;

    String title;
    String festival;
    String todayDate;

    // Encodes today's date as a single day number
    int getTodayIndex() {
        Calendar calendar = Calendar.getInstance();

        int year0 = calendar.get(Calendar.YEAR);
        int month0 = calendar.get(Calendar.MONTH) + 1;
        int day0 = calendar.get(Calendar.DAY_OF_MONTH);

        // Index = 375 × (year − 1900) + 31 × (month − 1) + (day − 1). For example, day 15 of month
        // 3 adds 62 + 14 = 76 to that year's base.
        return (year0 - 1900) * 375 + (month0 - 1) * 31 + (day0 - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427356);
        CalendarData.applyLanguage(this);
        Cursor c;
        SQLiteDatabase db;
        int todayIndex = getTodayIndex();
        SharedPreferences preferences = PrefsHelper.getPreferences(getApplicationContext());
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        int y = preferences.getInt("mdate", 0);
        // Skipped when today's index is already stored or "reminder" (default true) is false. The
        // index is committed before the database work, so a repeat launch on the same day posts
        // nothing, even after an early finish below.
        if (y != todayIndex && preferences.getBoolean("reminder", true)) {
            preferencesEditor.putInt("mdate", todayIndex);
            preferencesEditor.commit();
            DatabaseHelper mDBhelper = new DatabaseHelper(this);
            // Prepared only when the file is absent; an IOException closes the activity here.
            if (!getDatabasePath("farmerscalendar.mpg").exists()) {
                try {
                    mDBhelper.prepareDatabase();
                } catch (IOException IOE) {
                    finish();
                    return;
                }
            }
            // A SQLException from opening the file, getting the database or running the query
            // finishes the activity with no notification.
            try {
                mDBhelper.openDatabaseFile();
                db = mDBhelper.getWritableDatabase();
                c = db.rawQuery("SELECT * FROM auspicious where mydate = " + todayIndex, null);
            } catch (SQLException e) {
                finish();
                return;
            }
            // An empty result posts nothing; the cursor, database and helper are still closed
            // below.
            if (c.getCount() > 0) {
                c.moveToFirst();
                // After doubled spaces are collapsed, the first space-separated token of column 2
                // must be three slash-separated integers for getFestival, or the split or parseInt
                // throws.
                todayDate = c.getString(2).replace("  ", " ");
                String[] words = todayDate.split(" ");
                todayDate = words[0];
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, Menu1Activity.class));
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("FarmersCalendar_ID", 1);
                PendingIntent contentIntent;
                // Android 12 and later require declared mutability, hence FLAG_MUTABLE there.
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                String[] dateParts = todayDate.split("/");
                // The results of getFestival and getSaint are compared with equals, so neither may
                // return null.
                festival = LunarCalendar.getFestival(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
                // Column 10's text becomes the title when no festival is returned.
                if (!festival.equals("")) {
                    title = "今日是：" + festival;
                } else {
                    title = "宜：" + c.getString(10).trim().replace("  ", " ");
                }
                NotificationManager nm = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                // On Android 8 and later the channel is created each time, with vibration off and
                // no sound. Any sound comes from playMusic when "music" is 1, its default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, CalendarData.translate("開運農民曆"), importance);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                    nm.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
                if (preferences.getInt("music", 1) == 1) {
                    CalendarData.playMusic(this);
                }
                Calendar calendar = Calendar.getInstance();
                int year0 = calendar.get(Calendar.YEAR);
                int month0 = calendar.get(Calendar.MONTH) + 1;
                int day0 = calendar.get(Calendar.DAY_OF_MONTH);
                String _saint = LunarCalendar.getSaint(year0, month0, day0, 0);
                if (!_saint.equals("")) {
                    mBuilder.setSubText(CalendarData.translate("神佛：" + _saint));
                }
                // Android versions before 8 use MAX priority in place of the channel's high
                // importance.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
                Resources resources = getResources();
                Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.app_logo);
                // The title joins the date token with column 3 trimmed; the text is the festival
                // or column 10 line. Each is passed through CalendarData.translate.
                Notification noti = mBuilder
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.notifyicon)
                        .setTicker(CalendarData.translate("每日提醒"))
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(bm)
                        .setAutoCancel(true)
                        .setContentTitle(CalendarData.translate(todayDate + " " + c.getString(3).trim()))
                        .setContentText(
                                CalendarData.translate(title)
                        ).build();
                // The fixed id 1 means each post replaces the previous daily notification.
                nm.notify(1, noti);

            }
            c.close();
            db.close();
            mDBhelper.close();
        }
        // The activity only posts the notification; it closes on every path.
        finish();
    }

}
