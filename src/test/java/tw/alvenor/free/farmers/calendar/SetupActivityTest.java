/*
 * Tests that SetupActivity's save applies each setting elsewhere in the app. Each test changes one
 * control on a freshly built screen, saves, and checks the effect on the daily alarm, the alarm
 * dialog's script or the weather screen's city list. Saving changes static AppState fields, so
 * defaultSettings restores traditional script and area code 1 after each test for the tests that
 * follow.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets its own SetupActivity taken
     * through setup().
     */
    private final SetupActivity screen = Robolectric.buildActivity(SetupActivity.class).setup().get();

    @After
    public void defaultSettings() {
        AppState.traditionalChinese = true;
        AppState.areaCode = 1;
    }

    private void save() {
        screen.btnSave_Click(null);
        // btnSave_Click is called with a null view; the idle runs whatever saving posted to the
        // main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderOffStopsTheDailyNotification() {
        ((CheckBox) screen.findViewById(R.id.chkReminder)).setChecked(false);
        save();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ScheduledAlarm daily = null;
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                daily = alarm;
            }
        }
        // With the reminder unchecked, a daily AlarmReceiver alarm is still scheduled. The test
        // fires the last one found and expects no notification, so it is the receiver itself that
        // declines to post.
        assertNotNull(daily);
        shadowOf(alarmManager).fireAlarm(daily);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void simplifiedScriptTurnsTheAlarmScreenSimplified() {
        ((Spinner) screen.findViewById(R.id.spnScript)).setSelection(1);
        save();
        Intent intent = new Intent(app, AlermActivity.class).putExtra("title", "今日是農曆正月初一提醒");
        Robolectric.buildActivity(AlermActivity.class, intent).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // The title goes in as traditional script; after saving script position 1, the dialog
        // shows it converted to simplified.
        assertEquals("今日是农历正月初一提醒", message.getText().toString());
    }

    @Test
    public void areaThreeGivesTheWeatherScreenTheChinaCities() {
        ((Spinner) screen.findViewById(R.id.spnArea)).setSelection(1);
        save();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        weather.findViewById(R.id.btnSelCity).performClick();
        // The picker's view is a GridView whose adapter holds one cell per chinaCities entry.
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(weather.chinaCities.length, grid.getAdapter().getCount());
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.location);
        assertEquals("廣州", first.getText().toString());
    }
}
