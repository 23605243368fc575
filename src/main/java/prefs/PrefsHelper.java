package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's one preference store: the default shared preferences, which other classes also
 * read through PreferenceManager for the same keys.
 */
public class PrefsHelper {

    public static SharedPreferences getPreferences(Context context) {
        // The file is chosen by package name, so any Context of the app returns the same store.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
