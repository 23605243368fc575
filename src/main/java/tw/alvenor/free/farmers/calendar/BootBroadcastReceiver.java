/*
 * Runs one fixed sequence for every broadcast it receives, without checking the intent's action:
 * it re-arms its own alarm for just after next midnight, resets the daily AlarmReceiver alarm at
 * the hour chosen by "mtimerminder", arms per-item alarms for reminder rows that match today's
 * lunar or solar date, refreshes the home-screen widget, and may schedule a lunar 1st/15th (or
 * 2nd/16th) notification. The context field is assigned first in onReceive, and every helper reads
 * it, so the helpers only work after that assignment. Every alarm goes through scheduleAlarm. Each
 * PendingIntent is told apart by its target receiver and request code: 0 for the daily alarm, 1
 * for the lunar notification, 3 for the midnight alarm, and the reminder row id for item alarms.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import app.quotes.ReminderDbHelper;

import prefs.PrefsHelper;

import java.util.Calendar;

public class BootBroadcastReceiver extends BroadcastReceiver {
    final private String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    final private String ACTION_DATE_CHANGED   = "android.intent.action.DATE_CHANGED";
    final private String ACTION_TIME_SET       = "android.intent.action.TIME_SET";

    /**
     * Filled in by onReceive from "mtimerminder15" (or "mday15"/"mday16"); remindDay15 lets lunar
     * days 1 and 15 trigger, remindDay16 lets days 2 and 16 trigger.
     */
    boolean remindDay15 , remindDay16;
    /**
     * Receiver context kept for the helper methods; it is set at the top of onReceive and is valid
     * only for that delivery.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first, because scheduleMidnightAlarm and every later helper read this field
        // rather than the parameter.
        this.context = context;
        // Re-arms this same receiver for 00:00:30 tomorrow, so each day's run schedules the next
        // one.
        scheduleMidnightAlarm();
        SharedPreferences prefsSettings = PrefsHelper.getPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor = prefsSettings.edit() ;
        // Default 1 selects 08:00 in the chain below.
        int timerMode = prefsSettings.getInt("mtimerminder",1);


        // Maps "mtimerminder" to an hour: 0→00, 1→08, 3→12, 5→15, 7→20. Any other value keeps the
        // current hour, and the minute and second are zeroed below.
        Calendar calSet = Calendar.getInstance();
        //HH:00
        if(timerMode == 0) calSet.set(Calendar.HOUR_OF_DAY, 0);
        else if(timerMode==1)calSet.set(Calendar.HOUR_OF_DAY, 8);
        else if(timerMode==3)calSet.set(Calendar.HOUR_OF_DAY, 12);
        else if(timerMode==5)calSet.set(Calendar.HOUR_OF_DAY, 15);
        else if(timerMode==7)calSet.set(Calendar.HOUR_OF_DAY, 20);

        // Milliseconds are left as they are here; scheduleAlarm trims them to a whole second.
        calSet.set(Calendar.MINUTE, 0);
        calSet.set(Calendar.SECOND, 0);
        PendingIntent pi;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added only
        // on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent myIntent = new Intent(context,AlarmReceiver.class);
            // Request code 0 with the AlarmReceiver component is the identity that
            // cancelDailyAlarm looks up.
            pi =PendingIntent.getBroadcast(context,       //context
                    0,                                    //requestCode
                    myIntent,              //intent
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);    //flags
        }else {
            Intent myIntent = new Intent(context,AlarmReceiver.class);
            pi =PendingIntent.getBroadcast(context,       //context
                    0,                                    //requestCode
                    myIntent,              //intent
                    PendingIntent.FLAG_UPDATE_CURRENT);  //flags

        }

        // Removes any alarm already held by the request-code-0 PendingIntent before it is armed
        // again below.
        cancelDailyAlarm();


        // The daily alarm targets today at the chosen hour, even if that time has already passed.
        scheduleAlarm(pi,calSet.getTimeInMillis());

        //
        scheduleDayReminders();


        // The widget is refreshed on every delivery, including the midnight one, so it shows the
        // new day.
        updateWidget(context);

         //提醒十五
        int dayCode = getDayCode();
        // If "mdate15" already holds today's getDayCode value, the whole lunar-reminder block is
        // skipped.
        int mDate15 = prefsSettings.getInt("mdate15", 0);
        if (mDate15 != dayCode) {
            // The lunar reminder is off unless "reminder15" has been stored as true.
            if( prefsSettings.getBoolean("reminder15",false)) {
                // Modes 0–5 pick the 1st/15th, 6–13 the 2nd/16th, 15 reads its settings from
                // prefs. Any value not handled in the timing chain further down schedules nothing.
                int timerMode15 = prefsSettings.getInt("mtimerminder15", 0);

                //先設定初一或十五時間提醒
                int lunarDay;
                int dayOffset = 0;
                // Modes 3, 5, 11 and 13, and mode 15 with "mtoday" false, remind a day ahead, so
                // the lunar day is taken for tomorrow and dayOffset shifts the month lookup by one
                // day.
                if (timerMode15 == 3 || timerMode15 == 5 || timerMode15 == 11 || timerMode15 == 13 || (timerMode15 == 15 && !prefsSettings.getBoolean( "mtoday", true ))) {
                    //明日提醒
                    lunarDay = getLunarDay( 1 );
                    dayOffset = 1;
                    // Both flags are cleared before exactly one is chosen: modes up to 5 set
                    // remindDay15, 6–13 set remindDay16, and anything higher takes both from
                    // "mday15"/"mday16". For example, mode 11 sets only remindDay16.
                    remindDay15 = false;
                    remindDay16 = false;
                    if (timerMode15 <= 5) remindDay15 = true;
                    else if (timerMode15 > 5 && timerMode15 <= 13) remindDay16 = true;
                    else {
                        remindDay15 = prefsSettings.getBoolean( "mday15", true );
                        remindDay16 = prefsSettings.getBoolean( "mday16", false );
                    }

                } else {
                    //今日提醒
                    lunarDay = getLunarDay( 0 );
                    // Same flag mapping as the tomorrow branch; for example, mode 9 sets
                    // remindDay16, so lunarDay must be 2 or 16 to notify.
                    remindDay15 = false;
                    remindDay16 = false;
                    if (timerMode15 <= 5) remindDay15 = true;
                    else if (timerMode15 > 5 && timerMode15 <= 13) remindDay16 = true;
                    else {
                        remindDay15 = prefsSettings.getBoolean( "mday15", true );
                        remindDay16 = prefsSettings.getBoolean( "mday16", false );
                    }
                }

                // Example: mode 15 with both "mday15" and "mday16" true fires on lunar days 1, 2,
                // 15 and 16. Mode 1 fires only on 1 or 15.
                if (( remindDay15 && (lunarDay == 1 || lunarDay == 15 ))||(remindDay16 && (lunarDay == 2 || lunarDay == 16 ))) {
                    // Twelve names, indexed 0..11 by the lunar month position.
                    String[] monthNames = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "臘" };

                    Calendar calendar = Calendar.getInstance();
                    // Moves to tomorrow when reminding ahead, so the month name belongs to the
                    // reminded day; for example, a "tomorrow is the 1st" notice names the new
                    // month.
                    calendar.add(Calendar.DATE, dayOffset);
                    // The result indexes monthNames directly, so it must fall in 0..11.
                    int lunarMonth = LunarCalendar.getPosMonthLunar( calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE)  );
                    // Reaching here means lunarDay is 1, 15, 2 or 16, so the final else stands for
                    // 16.
                    String notifyTitle = "";

                    if (lunarDay == 1)     notifyTitle = "農曆" + monthNames[lunarMonth] + "月初一提醒";
                    else if (lunarDay == 15) notifyTitle = "農曆" + monthNames[lunarMonth] + "月十五提醒";
                    else if (lunarDay == 2) notifyTitle = "農曆" + monthNames[lunarMonth] + "月初二提醒";
                    else notifyTitle = "農曆" + monthNames[lunarMonth] + "月十六提醒";

                    //確定提醒時間
                    if (timerMode15 == 0) {
                        // Modes 0 and 7 notify at 00:00 of the reminded day's eve or the day
                        // itself, with the "today" prefix.
                        calSet.set( Calendar.HOUR_OF_DAY, 0 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "今日是" + notifyTitle;
                    } else if (timerMode15 == 1) {
                        calSet.add( Calendar.DATE, 0 );
                        calSet.set( Calendar.HOUR_OF_DAY, 8 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "今日是" + notifyTitle;
                    } else if (timerMode15 == 3) {
                        // The extra day added to calSet does not reach the alarm, because
                        // scheduleNotification takes only the hour and minute.
                        calSet.add( Calendar.DATE, 1 );
                        calSet.set( Calendar.HOUR_OF_DAY, 8 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "明日是" + notifyTitle;
                    } else if (timerMode15 == 5) {
                        calSet.add( Calendar.DATE, 1 );
                        calSet.set( Calendar.HOUR_OF_DAY, 12 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "明日是" + notifyTitle;
                    } else if (timerMode15 == 7) {
                        //今日零點
                        calSet.set( Calendar.HOUR_OF_DAY, 0 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "今日是" + notifyTitle;
                    } else if (timerMode15 == 9) {
                        //今日八點
                        calSet.set( Calendar.HOUR_OF_DAY, 8 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "今日是" + notifyTitle;
                    } else if (timerMode15 == 11) {
                        //明日八點
                        calSet.set( Calendar.HOUR_OF_DAY, 8 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "明日是" + notifyTitle;
                    } else if (timerMode15 == 13) {
                        //明日十二
                        calSet.set( Calendar.HOUR_OF_DAY, 12 );
                        calSet.set( Calendar.MINUTE, 0 );
                        notifyTitle = "明日是" + notifyTitle;
                    } else if (timerMode15 == 15) {

                        // "mtoday" picks the prefix here, just as it picked the day offset above.
                        if (prefsSettings.getBoolean( "mtoday", true )) {
                            notifyTitle = "今日是" + notifyTitle;
                        } else notifyTitle = "明日是" + notifyTitle;

                        // "mtime15" counts half-hour slots: 17 gives 17/2 = 8 and (17%2)*30 = 30,
                        // which is 08:30.
                        int mHour = prefsSettings.getInt( "mtime15", 0 ) / 2;
                        int mMinute = (prefsSettings.getInt( "mtime15", 0 ) % 2) * 30;
                        scheduleNotification( mHour, mMinute, notifyTitle );
                        // Mode 15 schedules with its own time and leaves here, so the common
                        // scheduling call below is not reached.
                        return;

                    } else {
                        // Unlisted modes such as 2 or 4 end onReceive without any notification.
                        return;
                    }

                    // Only the hour and minute are passed; scheduleNotification places them on
                    // today's date.
                    scheduleNotification( calSet.get( Calendar.HOUR_OF_DAY ), calSet.get( Calendar.MINUTE ), notifyTitle );
                } else {
                    //未達提醒則取消標記。
                    editor.putInt("mdate15", 0);
                    // commit writes synchronously, so "mdate15" is 0 on storage before onReceive
                    // returns.
                    editor.commit();
                }
            }
        }

    }

    /**
     * Packs the current date into one int as (year−1900)*375 + monthIndex*31 + (day−1). For
     * example, year offset 124, month index 2 and day 5 give 46500+62+4 = 46566. monthIndex*31 +
     * day−1 is at most 371, below 375, so different dates never collide.
     */
    int getDayCode(){

        Calendar cal = Calendar.getInstance() ;
        return ((cal.get(Calendar.YEAR)-1900)*(375) + cal.get(Calendar.MONTH)*31 + cal.get(Calendar.DATE)-1);

    }

    /**
     * Every alarm in this receiver is set through here as a one-shot RTC_WAKEUP alarm. From
     * Android 12 it uses the inexact while-idle call, on 6.0–11 the exact while-idle call, and on
     * older versions setExact.
     */
    private void scheduleAlarm(PendingIntent pending, long scheduleTimeMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Integer division drops the milliseconds: 12345678 becomes 12345000.
        scheduleTimeMillis = 1000L * (scheduleTimeMillis / 1000L);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            alarmManager.setAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, scheduleTimeMillis, pending );
        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, scheduleTimeMillis, pending );
        } else {
            alarmManager.setExact( AlarmManager.RTC_WAKEUP, scheduleTimeMillis, pending );
        }
    }
    /**
     * FLAG_NO_CREATE returns null when no request-code-0 PendingIntent exists, and then nothing is
     * cancelled. Otherwise the matching PendingIntent is fetched again and its alarm is removed
     * through AlarmManager.
     */
    public void cancelDailyAlarm() {
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getBroadcast(this.context, 0, intent,PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        } else {
            pending = PendingIntent.getBroadcast(this.context, 0, intent,PendingIntent.FLAG_NO_CREATE);
        }

        if (pending != null) {
            PendingIntent toCancel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                toCancel = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pending = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
            } else {
                toCancel = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                pending = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(toCancel);
        }
    }
    /**
     * Obtains the request-code-3 PendingIntent for AlermReceiver, creating it if absent, and
     * discards the result; no AlarmManager call is made here.
     */
    public void clearReminderIntent() {
        Intent intent = new Intent(this.context, AlermReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast( this.context, 3, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            PendingIntent.getBroadcast( this.context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Arms the lunar notification at mHour:mMinute:00 today on request code 1. With
     * FLAG_UPDATE_CURRENT, a later call replaces the "title" extra and the alarm time of the
     * earlier one.
     */
    public void scheduleNotification(int mHour, int mMinute, String message) {
        //預約通知
        Calendar calSet = Calendar.getInstance();
        calSet.set(Calendar.HOUR_OF_DAY, mHour);
        calSet.set(Calendar.MINUTE, mMinute);
        calSet.set(Calendar.SECOND, 0);
        clearReminderIntent();
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent( context, AlermReceiver.class );
            intent.putExtra( "title", message );
                pending = PendingIntent.getBroadcast(context,       //context
                        1,                                    //requestCode
                        intent,              //intent
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);    //flags
        } else {
            Intent intent = new Intent( context, AlermReceiver.class );
            intent.putExtra( "title", message );
            pending = PendingIntent.getBroadcast( context,       //context
                    1,                                    //requestCode
                    intent,              //intent
                    PendingIntent.FLAG_UPDATE_CURRENT );    //flags
        }

        scheduleAlarm(pending,calSet.getTimeInMillis());

    }
    /**
     * Obtains the request-code-id PendingIntent for MyAlarmReceiver with an intent that has no
     * extras. FLAG_UPDATE_CURRENT replaces the extras of an existing one, and no alarm is removed
     * here.
     */
    public void cancelItemAlarm(int id) {
        //取消舊的預約
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent myIntent = new Intent(context, MyAlarmReceiver.class);
            pending = PendingIntent.getBroadcast( context,       //context
                    id,                                    //requestCode
                    myIntent,              //intent
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );    //flags
        } else {
            Intent myIntent = new Intent(context, MyAlarmReceiver.class);
            pending = PendingIntent.getBroadcast( context,       //context
                    id,                                    //requestCode
                    myIntent,              //intent
                    PendingIntent.FLAG_UPDATE_CURRENT );    //flags
        }

    }
    /**
     * timeSlot counts half hours from midnight: 19 gives 09:30. The row id serves as both request
     * code and "mytimeindex" extra, so each row holds one alarm, and rescheduling the same id
     * replaces it.
     */
    public void scheduleItemAlarm(int id,int timeSlot) {

        //設定時間
        int mHour = timeSlot / 2;
        int mMinute = (timeSlot % 2) * 30;
        Calendar calSet = Calendar.getInstance();
        calSet.set(Calendar.HOUR_OF_DAY, mHour);
        calSet.set(Calendar.MINUTE, mMinute);
        calSet.set(Calendar.SECOND, 0);
        //取消舊的預約
        cancelItemAlarm(id);

        //重新設定預約

        Intent intent = new Intent(context,  MyAlarmReceiver.class);
        intent.putExtra("mytimeindex", id);
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getBroadcast( context,       //context
                    id,                                    //requestCode
                    intent,              //intent
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );    //flags
        } else {
            pending = PendingIntent.getBroadcast(context,       //context
                    id,                                    //requestCode
                    intent,              //intent
                    PendingIntent.FLAG_UPDATE_CURRENT);    //flags
        }

        scheduleAlarm(pending,calSet.getTimeInMillis());

    }

    /**
     * Today at 00:00:30 plus INTERVAL_DAY (24 hours) gives 00:00:30 tomorrow; on a day with a
     * daylight-saving change the result can be an hour off. The custom action brings the broadcast
     * back to onReceive, which runs the full sequence again.
     */
    void scheduleMidnightAlarm(){
        //設定時間
        Calendar calSet = Calendar.getInstance();
        calSet.set(Calendar.HOUR_OF_DAY, 0);
        calSet.set(Calendar.MINUTE, 0);
        calSet.set(Calendar.SECOND, 30);
        calSet.setTimeInMillis(calSet.getTimeInMillis()+(AlarmManager.INTERVAL_DAY));
        Intent intent = new Intent(context,  BootBroadcastReceiver.class);
        intent.setAction("set_next_midnight_alarm");

        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            pending = PendingIntent.getBroadcast( this.context,       //context
                    3,                                    //requestCode
                    intent,              //intent
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );    //flags
        } else {

            pending = PendingIntent.getBroadcast( this.context,       //context
                    3,                                    //requestCode
                    intent,              //intent
                    PendingIntent.FLAG_UPDATE_CURRENT );    //flags
        }

        scheduleAlarm(pending,calSet.getTimeInMillis());

    }


    /**
     * Runs the day's reminder queries against the "reminder" table. Lunar rows (myDayType 0) match
     * today's lunar day, either for every month (myMonth −1) or for this lunar month. Solar rows
     * (myDayType 1) match today's 0-based solar day in the same two ways. On a festival day, every
     * row with myTimeType 3 is also armed. For every matching row, column 0 is the id and column 3
     * is the half-hour slot passed to scheduleItemAlarm.
     */
    void scheduleDayReminders(){
        ReminderDbHelper db1 = new ReminderDbHelper(context);
        SQLiteDatabase db2 = db1.getWritableDatabase();
        Cursor cursor;

        int n;
        Calendar calendar = Calendar.getInstance();

        //農曆月日，編碼為 月*30+日
        int lunarMonthDay = LunarCalendar.getLunarMonthDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

        // Splits the code, month and day both counted from 0 (see getLunarMonthDay): 95 gives
        // month index 3 and day index 5, and a 30th day gives day index 29 of its own month.
        int thisMonth = lunarMonthDay / 30;
        int thisDay = lunarMonthDay % 30;

        // Example: on lunar day 15, thisDay is 14, and this picks every-month rows stored with
        // myDay 14.
        cursor = db2.rawQuery(  "select * from reminder " +
                "where myDayType = 0 and " +
                "myMonth=-1 and " +
                "myDay="+ Integer.toString(thisDay),null);
        n= cursor.getCount();

        if( n>0){
            cursor.moveToFirst();
            for(int i=0;i<n;i++){
                scheduleItemAlarm(cursor.getInt(0),cursor.getInt(3));
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Rows tied to one lunar month need both the 0-based month and the day to match.
        cursor = db2.rawQuery(  "select * from reminder " +
                "where myDayType = 0 and " +
                "myMonth="+ Integer.toString(thisMonth) + " and " +
                "myDay="+ Integer.toString(thisDay),null);
        n= cursor.getCount();

        if( n>0){
            cursor.moveToFirst();
            for(int i=0;i<n;i++){
                scheduleItemAlarm(cursor.getInt(0),cursor.getInt(3));
                cursor.moveToNext();
            }
        }
        cursor.close();


        // Calendar.MONTH is already 0-based (January is 0), matching how solar rows store myMonth.
        int dMonth = calendar.get(Calendar.MONTH);

        // Day 1 becomes 0, the same 0-based day convention used for the lunar rows.
        int dDate =calendar.get(Calendar.DATE)-1;

        cursor = db2.rawQuery(  "select * from reminder " +
                "where myDayType = 1 and " +
                "myMonth=-1 and " +
                "myDay="+Integer.toString(dDate),null);
        n= cursor.getCount();

        if( n>0){
            cursor.moveToFirst();
            for(int i=0;i<n;i++){
                scheduleItemAlarm(cursor.getInt(0),cursor.getInt(3));
                cursor.moveToNext();
            }
        }
        cursor.close();

        cursor = db2.rawQuery(  "select * from reminder " +
                "where myDayType = 1 and " +
                "myMonth="+ Integer.toString(dMonth) + " and " +
                "myDay="+ Integer.toString(dDate),null);
        n= cursor.getCount();

        if( n>0){
            cursor.moveToFirst();
            for(int i=0;i<n;i++){
                scheduleItemAlarm(cursor.getInt(0),cursor.getInt(3));
                cursor.moveToNext();
            }
        }
        cursor.close();



        cursor = db2.rawQuery(  "select * from reminder " +
                "where myDayType = 1 and " +
                "myMonth="+ Integer.toString(dMonth) + " and " +
                "myDay="+ Integer.toString(dDate),null);
        n= cursor.getCount();

        if( n>0){
            cursor.moveToFirst();
            for(int i=0;i<n;i++){
                scheduleItemAlarm(cursor.getInt(0),cursor.getInt(3));
                cursor.moveToNext();
            }
        }
        String festival = LunarCalendar.getFestival(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE));
        // A non-empty festival name from LunarCalendar means today is a festival.
        if(! festival.equals("") ) {
            cursor.close();

            // Festival-type rows are matched by myTimeType alone, with no month or day condition.
            cursor = db2.rawQuery(  "select * from reminder where myTimeType = 3",null);
            n= cursor.getCount();
            if( n>0){
                cursor.moveToFirst();
                for(int i=0;i<n;i++){

                    scheduleItemAlarm(cursor.getInt(0),cursor.getInt(3));
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();

        // The database is closed before its helper.
        db2.close();
        db1.close();

    }

    /**
     * Returns LunarCalendar's day number for today (0) or tomorrow (1); onReceive compares it with
     * 1, 2, 15 and 16, so it counts from 1.
     */
    int getLunarDay(int daysAhead){

        Calendar calendar = Calendar.getInstance();
        // Shifts by daysAhead whole days in milliseconds; the int product is fine while daysAhead
        // stays small, and across a daylight-saving change 24 hours can land on the wrong date near
        // midnight.
        long shiftedMillis = calendar.getTimeInMillis() + daysAhead * (24 * 60 * 60 * 1000);
        calendar.setTimeInMillis(shiftedMillis);
        // MONTH+1 turns Calendar's 0-based month into the 1-based month that LunarCalendar is
        // called with throughout this class.
        return LunarCalendar.getLunarDayNumber(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE));
    }

    /**
     * If no MyWidgetProvider widgets are placed, widgetIds is an empty array and the broadcast is
     * still sent.
     */
    void updateWidget(Context context) {

        // 直接廣播來更新，不需要知道目前 APPWIDGET_UPDATE 的結果
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());

        // 取出目前使用 MyWidgetProvider 的元件編號
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyWidgetProvider.class));

        // 送出廣播給 onUpdate() 更新
        Intent updateIntent = new Intent(context, MyWidgetProvider.class);

        // 設定廣播訊息為 APPWIDGET_UPDATE
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // 指定哪些元件需要更新
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

        // 送出更新的廣播
        context.sendBroadcast(updateIntent);
    }

}
