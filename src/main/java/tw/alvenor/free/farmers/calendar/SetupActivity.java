/*
 * Shows the settings screen. onCreate reads each stored setting into a check box or spinner, and
 * the save button writes every control back under the same keys. It then calls
 * AppState.loadSettings and MyReminderActivity.reschedule and closes. Some spinners store a code
 * looked up in a parallel array (HOUR_MODES, MODES15, AREAS), and others store the selected
 * position itself. In both cases the label order has to match on the read path and the write path.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import prefs.PrefsHelper;

/**
 * Settings: one control per preference the app reads, saved in the default preferences.
 */
public class SetupActivity extends Activity {
    /**
     * These are the codes stored under "mtimerminder", and position i pairs with HOUR_LABELS[i],
     * so both arrays must keep the same length and order; for example, a stored 3 is shown as
     * "12:00".
     */
    static final int[] HOUR_MODES = {0, 1, 3, 5, 7};
    static final String[] HOUR_LABELS = {"00:00", "08:00", "12:00", "15:00", "20:00"};
    /**
     * These are the codes stored under "mtimerminder15", paired by position with the nine
     * MODE15_LABELS.
     */
    static final int[] MODES15 = {0, 1, 3, 5, 7, 9, 11, 13, 15};
    static final String[] MODE15_LABELS = {"初一、十五當天 00:00", "初一、十五當天 08:00",
            "初一、十五前一天 08:00", "初一、十五前一天 12:00", "初二、十六當天 00:00",
            "初二、十六當天 08:00", "初二、十六前一天 08:00", "初二、十六前一天 12:00", "自訂"};
    /**
     * These are the codes stored under "areacode", paired by position with AREA_LABELS; a stored 5
     * selects index 2.
     */
    static final int[] AREAS = {1, 3, 5, 7, 9, 11};
    static final String[] AREA_LABELS = {"台灣", "中國", "香港", "馬來西亞", "新加坡", "美國"};

    SharedPreferences preferences;

    void setSpinner(int id, String[] labels, int position) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        spinner.setSelection(position);
    }

    int selected(int id) {
        return ((Spinner) findViewById(id)).getSelectedItemPosition();
    }

    void setChecked(int id, boolean checked) {
        ((CheckBox) findViewById(id)).setChecked(checked);
    }

    boolean isChecked(int id) {
        return ((CheckBox) findViewById(id)).isChecked();
    }

    /**
     * Maps a stored code back to its spinner position by linear search. A code that is not in the
     * array falls back to position 0, so an unknown "areacode" shows the first area.
     */
    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        preferences = PrefsHelper.getPreferences(getApplicationContext());
        // Each default applies only when the key is absent. The type read must match the type
        // stored, because SharedPreferences throws ClassCastException when, for example, an int
        // key is read with getBoolean.
        setChecked(R.id.chkWeather, preferences.getBoolean("weather", true));
        setChecked(R.id.chkReminder, preferences.getBoolean("reminder", true));
        setSpinner(R.id.spnTimeReminder, HOUR_LABELS, indexOf(HOUR_MODES, preferences.getInt("mtimerminder", 1)));
        // "music" and "mymusic" are stored as the ints 1 and 0 rather than as booleans, so only a
        // stored 1 counts as checked.
        setChecked(R.id.chkMusic, preferences.getInt("music", 1) == 1);
        setChecked(R.id.chkReminder15, preferences.getBoolean("reminder15", false));
        setSpinner(R.id.spnMode15, MODE15_LABELS, indexOf(MODES15, preferences.getInt("mtimerminder15", 0)));
        setChecked(R.id.chkToday, preferences.getBoolean("mtoday", true));
        setChecked(R.id.chkDay15, preferences.getBoolean("mday15", true));
        setChecked(R.id.chkDay16, preferences.getBoolean("mday16", false));
        // "mtime15", "music15" and "calendartype" hold the spinner position itself, so reordering
        // these labels changes what already saved values mean.
        setSpinner(R.id.spnTime15, MyReminderActivity.slotLabels(), preferences.getInt("mtime15", 0));
        setSpinner(R.id.spnMusic15, new String[]{"關閉", "內建鈴聲", "手機鈴聲"}, preferences.getInt("music15", 1));
        setChecked(R.id.chkMyReminder, preferences.getBoolean("myreminder", true));
        setChecked(R.id.chkMyMusic, preferences.getInt("mymusic", 1) == 1);
        // Position 0 means traditional script, and the save path writes back position == 0, so the
        // mapping holds in both directions.
        setSpinner(R.id.spnScript, new String[]{"繁體中文", "简体中文"}, preferences.getBoolean("traditional", true) ? 0 : 1);
        setSpinner(R.id.spnArea, AREA_LABELS, indexOf(AREAS, preferences.getInt("areacode", 1)));
        setSpinner(R.id.spnCalendarType, new String[]{"西元年", "民國年"}, preferences.getInt("calendartype", 0));
    }

    public void btnSave_Click(View v) {
        // commit writes synchronously, so the new values are stored before the two calls that
        // follow run. Each put mirrors one read in onCreate, with the same key and type.
        preferences.edit()
                .putBoolean("weather", isChecked(R.id.chkWeather))
                .putBoolean("reminder", isChecked(R.id.chkReminder))
                .putInt("mtimerminder", HOUR_MODES[selected(R.id.spnTimeReminder)])
                .putInt("music", isChecked(R.id.chkMusic) ? 1 : 0)
                .putBoolean("reminder15", isChecked(R.id.chkReminder15))
                .putInt("mtimerminder15", MODES15[selected(R.id.spnMode15)])
                .putBoolean("mtoday", isChecked(R.id.chkToday))
                .putBoolean("mday15", isChecked(R.id.chkDay15))
                .putBoolean("mday16", isChecked(R.id.chkDay16))
                .putInt("mtime15", selected(R.id.spnTime15))
                .putInt("music15", selected(R.id.spnMusic15))
                .putBoolean("myreminder", isChecked(R.id.chkMyReminder))
                .putInt("mymusic", isChecked(R.id.chkMyMusic) ? 1 : 0)
                .putBoolean("traditional", selected(R.id.spnScript) == 0)
                .putInt("areacode", AREAS[selected(R.id.spnArea)])
                .putInt("calendartype", selected(R.id.spnCalendarType))
                .commit();
        AppState.loadSettings(this);
        MyReminderActivity.reschedule(this);
        finish();
    }
}
