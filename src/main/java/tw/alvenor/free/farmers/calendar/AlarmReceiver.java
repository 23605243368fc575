/*
 * Posts the once-a-day almanac notification when a broadcast arrives. onReceive turns today into a
 * day index and stops if reminders are off or the stored "mdate" already equals that index.
 * Otherwise it records the index, opens the database through DatabaseHelper and reads the
 * auspicious row for that index. From the row's date text, the LunarCalendar festival and saint
 * lookups, and the preferences, it builds a notification on "channel_A" that opens Menu1Activity,
 * and it may also call CalendarData.playMusic.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.Calendar;

import prefs.PrefsHelper;

public class AlarmReceiver extends BroadcastReceiver {
    public final String channelId = "channel_A";
    private final int channelVersion = 1;
    Context context;

    String title;
    String festival;
    String todayDate;

    // Encodes today's date as a single day number
    int getTodayIndex() {
        Calendar calendar = Calendar.getInstance();

        int year0 = calendar.get(Calendar.YEAR);
        int month0 = calendar.get(Calendar.MONTH) + 1;
        int day0 = calendar.get(Calendar.DAY_OF_MONTH);

        // Months get 31 slots and years 375, which is more than 12 × 31 = 372, so no two dates
        // share an index and later dates give larger ones. The last day of month 12 sits at offset
        // 11 × 31 + 30 = 371 within its year.
        return (year0 - 1900) * 375 + (month0 - 1) * 31 + (day0 - 1);
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        this.context = context;
        CalendarData.applyLanguage(context);
        Cursor c;
        SQLiteDatabase db;
        int todayIndex = getTodayIndex();
        SharedPreferences preferences = PrefsHelper.getPreferences(context.getApplicationContext());
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        int y = preferences.getInt("mdate", 0);
        boolean reminder = preferences.getBoolean("reminder", true);
        // The default 0 cannot match a present-day index, so the first run goes ahead; "reminder"
        // defaults to on.
        if (y != todayIndex && reminder) {
            // The index is committed before any database work, so a second broadcast on the same
            // day does nothing, even when the steps below return early.
            preferencesEditor.putInt("mdate", todayIndex);
            preferencesEditor.commit();
            DatabaseHelper mDBhelper = new DatabaseHelper(context);
            // The database is prepared only when the file is missing; an IOException ends the
            // broadcast with no notification.
            if (!this.context.getDatabasePath("farmerscalendar.mpg").exists()) {
                try {
                    mDBhelper.prepareDatabase();
                } catch (IOException IOE) {
                    return;
                }
            }
            try {
                mDBhelper.openDatabaseFile();
                db = mDBhelper.getWritableDatabase();
                // Only the first matching row is read; when no row matches, nothing is posted, but
                // the cursor, database and helper are still closed.
                c = db.rawQuery("SELECT * FROM auspicious where mydate = " + todayIndex, null);
            } catch (SQLException e) {
                return;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
                // Doubled spaces are collapsed and only the first space-separated token is kept.
                // That token must be three slash-separated integers, or the split or parseInt
                // below throws.
                todayDate = c.getString(2).replace("  ", " ");
                String[] words = todayDate.split(" ");
                todayDate = words[0];
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context, Menu1Activity.class));
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("FarmersCalendar_ID", 1);
                PendingIntent contentIntent;
                // Android 12 and later require a PendingIntent to declare its mutability, hence
                // FLAG_MUTABLE there. Request code 0 with FLAG_UPDATE_CURRENT reuses one
                // PendingIntent and refreshes its extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                String[] dateParts = todayDate.split("/");
                // The results of getFestival and getSaint are compared with equals, so neither may
                // return null.
                festival = LunarCalendar.getFestival(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
                // An empty festival switches the title to column 10's text.
                if (!festival.equals("")) {
                    title = "今日是：" + festival;
                } else {
                    title = "宜：" + c.getString(10).trim().replace("  ", " ");
                }
                NotificationManager nm = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                // On Android 8 and later the channel is created on each post, with vibration off
                // and no sound. Any sound comes from playMusic when "music" is 1, its default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, CalendarData.translate("開運農民曆"), importance);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                    nm.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
                if (preferences.getInt("music", 1) == 1) {
                    CalendarData.playMusic(this.context);
                }
                Calendar calendar = Calendar.getInstance();
                int year0 = calendar.get(Calendar.YEAR);
                int month0 = calendar.get(Calendar.MONTH) + 1;
                int day0 = calendar.get(Calendar.DAY_OF_MONTH);
                String _saint = LunarCalendar.getSaint(year0, month0, day0, 0);
                if (!_saint.equals("")) {
                    mBuilder.setSubText(CalendarData.translate("神佛：" + _saint));
                }
                // Android versions before 8 have no channels, so MAX priority takes the place of
                // the channel's high importance.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
                Resources resources = this.context.getResources();
                Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.app_logo);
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
                // The id is fixed at 1, so each post replaces the previous one;
                // AlarmReceiverActivity uses the same id and channel.
                nm.notify(1, noti);

            }
            // This cleanup runs whether or not a row was found.
            c.close();
            db.close();
            mDBhelper.close();
        }
    }

}
