package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import prefs.PrefsHelper;

/**
 * Global state shared by the screens, and the helpers they call; never instantiated.
 */
public class AppState {

    // ---- settings (stored by SetupActivity, loaded by applyTheme / CalendarData.applyLanguage)
    static boolean traditionalChinese = true;
    static int areaCode = 1;
    static int calendarType = 0;

    static Context context;
    static long launchTime;
    static String adProvider = "Google";
    static boolean adShown;
    static int adCounter;

    // ---- query -> day detail hand-off
    static Cursor cursor;
    static int viewMode;
    static boolean fitting = true;
    static String separator = "";
    static int reminderMode;

    // ---- day detail scratch values
    static int parsedYear;
    static int parsedMonth;
    static int parsedDay;
    static int stemIndex;
    static int branchIndex;
    static int cycleIndex;

    /** Loads the stored settings into the fields above. */
    static void applyTheme(Activity activity) {
        loadSettings(activity);
    }

    static void loadSettings(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context.getApplicationContext());
        traditionalChinese = preferences.getBoolean("traditional", true);
        areaCode = preferences.getInt("areacode", 1);
        calendarType = preferences.getInt("calendartype", 0);
    }

    static void applyTint(ConstraintLayout layout, boolean opaque) {
        if (layout.getBackground() != null) {
            layout.getBackground().setAlpha(opaque ? 255 : 200);
        }
    }

    static void setLayoutVisible(LinearLayout layout, boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ---- script conversion (BEGIN conversion section)
    // ---- (END conversion section)

    // ---- weather (BEGIN weather section)
    // ---- (END weather section)

    // ---- almanac (BEGIN almanac section)
    // ---- (END almanac section)
}
