/*
 * Robolectric tests of the reminder chain. An ACTION_BOOT_COMPLETED broadcast makes the app's
 * receivers schedule alarms in the shadow AlarmManager. The tests then fire those alarms and check
 * the notifications, started activities and reminder table rows that follow. The usual path sets
 * preferences or rows first, then calls boot, alarmsFor and fire, and each send or fire is
 * followed by draining the main looper. Expected trigger times come from todayAt on the shared
 * today field, so each alarm is compared at an exact millisecond on today's date.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import app.quotes.ReminderDbHelper;
import prefs.PrefsHelper;

// The receivers read the date from Calendar.getInstance(), the host's clock: today is a lunar 1st
// here and no festival, whatever the host's date is.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderTest.LunarFirstDay.class,
        instrumentedPackages = "tw.alvenor.free.farmers.calendar.LunarCalendar")
public class ReminderTest {
    /**
     * Replaces only these two static LunarCalendar methods, and the Config entry lists
     * LunarCalendar for instrumentation so the shadow can take effect. The tests below also call
     * getPosMonthLunar and getLunarMonthDay, which still compute from the real date.
     */
    @Implements(LunarCalendar.class)
    public static class LunarFirstDay {
        @Implementation
        protected static int getLunarDayNumber(int y, int m, int d) {
            // A day number of 1 for every date makes the lunar-first alarm due on whatever day the
            // test runs.
            return 1;
        }

        @Implementation
        protected static String getFestival(int y, int m, int d) {
            return "";
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Calendar today = Calendar.getInstance();

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers, and
        // anything they post, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        // Keeps the alarms whose PendingIntent targets the given receiver class, in the shadow's
        // order. An empty result makes the callers' get(0) throw IndexOutOfBoundsException.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long todayAt(int hour, int minute, int second) {
        // Works on a clone so the shared today field keeps its time. Calendar.set is lenient, so
        // todayAt(0, 90, 0) rolls over to 01:30:00.000 today.
        Calendar time = (Calendar) today.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** Adds a row the way MyReminderActivity stores it and returns its id. */
    private int addReminder(int dayType, int month, int day, int slot, int type, String text) {
        ContentValues values = new ContentValues();
        // Month is 0-based like Calendar.MONTH, and -1 makes the row due every month. myDay is the
        // day of the month minus one, so the 5th is stored as 4, as the tests below store them.
        values.put("myMonth", month);
        values.put("myDay", day);
        // Each myTime slot is half an hour: slot n falls n × 30 minutes after midnight, so slot 17
        // is 08:30 and slot 20 is 10:00, as the tests assert.
        values.put("myTime", slot);
        // A myTimeType of 2 marks a row that is deleted once its alarm has fired.
        values.put("myTimeType", type);
        values.put("myContent", text);
        values.put("myDayType", dayType);
        SQLiteDatabase db = new ReminderDbHelper(app).getWritableDatabase();
        // insert returns the new row id as a long, or -1 on failure. It is cast to int to match
        // the int "mytimeindex" extra and the id + 100 notification id checked below.
        int id = (int) db.insert("reminder", null, values);
        db.close();
        return id;
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void bootSchedulesTheDailyReminderAtTheChosenHourAndTheMidnightAlarm() {
        PrefsHelper.getPreferences(app).edit().putInt("mtimerminder", 5).commit();
        boot();
        assertEquals(todayAt(15, 0, 0), alarmsFor(AlarmReceiver.class).get(0).triggerAtTime);
        ScheduledAlarm midnight = alarmsFor(BootBroadcastReceiver.class).get(0);
        // The midnight alarm targets BootBroadcastReceiver again at 00:00:30 tomorrow, which is
        // today's 00:00:30 plus INTERVAL_DAY (86,400,000 ms), so the receiver that scheduled
        // today's alarms runs again just after the day changes.
        assertEquals(todayAt(0, 0, 30) + AlarmManager.INTERVAL_DAY, midnight.triggerAtTime);
        assertEquals("set_next_midnight_alarm", shadowOf(midnight.operation).getSavedIntent().getAction());
    }

    @Test
    public void bootSchedulesTheLunarFirstDayAlarm() {
        PrefsHelper.getPreferences(app).edit().putBoolean("reminder15", true).putInt("mtimerminder15", 1).commit();
        boot();
        ScheduledAlarm alarm = alarmsFor(AlermReceiver.class).get(0);
        assertEquals(todayAt(8, 0, 0), alarm.triggerAtTime);
        String month = new String[]{"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "臘"}[
                LunarCalendar.getPosMonthLunar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE))];
        assertEquals("今日是農曆" + month + "月初一提醒", shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void bootSchedulesEachCustomReminderDueToday() {
        // getLunarMonthDay is not shadowed, so this is today's real lunar date packed into one
        // int. The rows below split it as value / 30 for the month and value % 30 for the day, so
        // a value of 95 would give month 3, day 5.
        int lunar = LunarCalendar.getLunarMonthDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE) - 1;
        int[] due = {
                addReminder(0, -1, lunar % 30, 1, 0, "每月農曆"),
                addReminder(0, lunar / 30, lunar % 30, 2, 0, "農曆"),
                addReminder(1, -1, day, 3, 0, "每月國曆"),
                addReminder(1, month, day, 4, 2, "國曆一次")};
        // (month + 1) % 12 is next month and wraps December (11) to January (0), so this row is
        // never due today and must not be scheduled.
        addReminder(1, (month + 1) % 12, day, 5, 0, "下個月");
        // (day + 1) % 28 never equals day, so this myTimeType 3 row falls on some other day of
        // this month and must not be scheduled either.
        addReminder(1, month, (day + 1) % 28, 6, 3, "節日");
        boot();
        Map<Integer, Long> expected = new HashMap<>();
        for (int i = 0; i < due.length; i++) {
            // The i-th due row uses slot i + 1, so its alarm is expected at (i + 1) × 30 minutes
            // after midnight: 00:30, 01:00, 01:30 and 02:00.
            expected.put(due[i], todayAt(0, (i + 1) * 30, 0));
        }
        Map<Integer, Long> scheduled = new HashMap<>();
        for (ScheduledAlarm alarm : alarmsFor(MyAlarmReceiver.class)) {
            // Keyed by the "mytimeindex" extra, which must carry the row id for the maps to match.
            // Comparing whole maps checks that exactly the four due rows got alarms, each at its
            // own time.
            scheduled.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("mytimeindex", 0), alarm.triggerAtTime);
        }
        assertEquals(expected, scheduled);
    }

    @Test
    public void alarmReceiverPostsTodaysNotificationOnceADay() {
        boot();
        fire(alarmsFor(AlarmReceiver.class).get(0));
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertNotNull(notification);
        String date = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DATE) + " ";
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith(date));
        // Cancelling leaves the receiver's day mark untouched, so the second boot and firing show
        // that it skips a day it has already handled.
        notifications().cancelAll();
        boot();
        fire(alarmsFor(AlarmReceiver.class).get(0));
        assertEquals(0, shadowOf(notifications()).size());
        // The activity form of the reminder shares the day mark, and its layout keeps id 0x7f0b001c;
        // it closes without posting again.
        assertTrue(Robolectric.buildActivity(AlarmReceiverActivity.class).setup().get().isFinishing());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void alermReceiverOpensTheAlarmWhoseOkGoesBackToTheMenu() {
        PrefsHelper.getPreferences(app).edit().putBoolean("reminder15", true).putInt("mtimerminder15", 1).commit();
        boot();
        fire(alarmsFor(AlermReceiver.class).get(0));
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // activity started after this one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlermActivity.class.getName(), started.getComponent().getClassName());
        String title = started.getStringExtra("title");
        assertTrue(title.startsWith("今日是農曆"));
        Robolectric.buildActivity(AlermActivity.class, started).setup();
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.OKButton).performClick();
        assertEquals(Menu1Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myAlarmReceiverPostsTheReminderAndDeletesAOnceOnlyRow() {
        int id = addReminder(1, -1, today.get(Calendar.DATE) - 1, 17, 2, "繳電費");
        boot();
        fire(alarmsFor(MyAlarmReceiver.class).get(0));
        // The custom reminder's notification id is the row id plus 100, so row 1 posts as 101.
        Notification notification = shadowOf(notifications()).getNotification(id + 100);
        assertEquals("繳電費", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("08點30分"));
        SQLiteDatabase db = new ReminderDbHelper(app).getReadableDatabase();
        assertEquals(0, db.rawQuery("select * from reminder", null).getCount());
        db.close();
    }

    @Test
    public void aReminderAddedOnTheScreenIsScheduledByTheNextBootAndDeletedThere() {
        AppState.reminderMode = 1;
        AppState.parsedYear = today.get(Calendar.YEAR);
        AppState.parsedMonth = today.get(Calendar.MONTH) + 1;
        AppState.parsedDay = today.get(Calendar.DATE);
        MyReminderActivity screen = Robolectric.buildActivity(MyReminderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spnTime)).setSelection(20);
        ((EditText) screen.findViewById(R.id.edtContent)).setText("拜拜");
        // Spinner position 20 is slot 20, which is 10:00. The handler is called directly with a
        // null view and stores the row that the next boot schedules.
        screen.btnAdd_Click(null);
        assertEquals(1, screen.lstReminder.getAdapter().getCount());
        boot();
        List<ScheduledAlarm> alarms = alarmsFor(MyAlarmReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(todayAt(10, 0, 0), alarms.get(0).triggerAtTime);
        screen.lstReminder.performItemClick(null, 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.lstReminder.getAdapter().getCount());
    }
}
