/*
 * Alarm activity. onCreate records today's index under "mdate15", shows a non-cancelable
 * AlarmDialog carrying the "title" extra, and may start an alarm sound that stops itself after 100
 * seconds. The dialog's button stops the sound, opens Menu1Activity and finishes the activity.
 * onDestroy cancels the pending stop and releases the player. The activity, its dialog and the
 * stop task share the player, handler and preferences fields.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import prefs.PrefsHelper;

public class AlermActivity extends Activity {
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    MediaPlayer player;
    String message = null;
    AlarmDialog dialog = null;
    private Window dialogWindow;
    Handler handler;
    Runnable stopRunnable;

    // Encodes today's date as a single day number
    int getTodayIndex() {
        Calendar calendar = Calendar.getInstance();

        int year0 = calendar.get(Calendar.YEAR);
        int month0 = calendar.get(Calendar.MONTH) + 1;
        int day0 = calendar.get(Calendar.DAY_OF_MONTH);

        return (year0 - 1900) * 375 + (month0 - 1) * 31 + (day0 - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        CalendarData.applyLanguage(this);
        preferences = PrefsHelper.getPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        int todayIndex = getTodayIndex();
        // Written on every launch without comparing to the stored value, using the same index
        // scheme as the other alarm classes.
        preferencesEditor.putInt("mdate15", todayIndex);
        preferencesEditor.commit();

        context = this;
        Intent intent = getIntent();
        // message must be read before AlarmDialog is built, because the dialog's constructor puts
        // message into the dialog.
        message = intent.getStringExtra("title");
        dialog = new AlarmDialog(AlermActivity.this);
        // Not cancelable, so only the OK button closes the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // "music15" picks the sound: 0 or less plays nothing, 1 plays the bundled alermoclock1,
        // and any other positive value plays the "MyMusicUri" choice.
        if (preferences.getInt("music15", 1) > 0) {
            try {
                if (player != null) {
                    player.release();
                }
                if (preferences.getInt("music15", 1) == 1) {
                    player = MediaPlayer.create(AlermActivity.this, R.raw.alermoclock1);
                } else {
                    Uri alarmSoundURI = Uri.parse(preferences.getString("MyMusicUri", "defaultStringUri"));
                    // The "defaultStringUri" default marks a missing "MyMusicUri", which falls
                    // back to the device's default ringtone.
                    if (alarmSoundURI.toString().equals("defaultStringUri"))
                        alarmSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    // MediaPlayer.create returns null if the source cannot be prepared. The next
                    // call then throws, and the outer catch only prints the stack trace, which
                    // leaves handler unset.
                    player = MediaPlayer.create(AlermActivity.this, alarmSoundURI);
                }
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                    }
                });
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
                player.start();
                handler = new Handler(Looper.getMainLooper());
                stopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (player.isPlaying())
                                player.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // 100000 ms is 100 seconds; at that point the runnable stops the sound if it is
                // still playing.
                handler.postDelayed(stopRunnable, 100000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // handler is null when no sound was started or when setup failed before handler was
            // assigned; the catch absorbs the exception that follows.
            handler.removeCallbacks(stopRunnable);
        } catch (Exception e) {
        }
        if (player != null) {
            player.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        dialogWindow = getWindow();
        // These flags let the alarm show over the lock screen, dismiss a non-secure keyguard and
        // turn the screen on. addFlags only ORs in bits, so repeating this on each resume changes
        // nothing further.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Inner dialog that reads the outer activity's message, preferences, player and context
     * fields. Its label, message and button text pass through CalendarData.translate.
     */
    class AlarmDialog extends Dialog implements android.view.View.OnClickListener {
        public AlarmDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.alermdialog);
            TextView msg = (TextView) findViewById(R.id.AlermDialogTitle);
            msg.setText(CalendarData.translate(msg.getText().toString()));
            msg = (TextView) findViewById(R.id.message);
            msg.setText(CalendarData.translate(message));
            Button btn = (Button) findViewById(R.id.OKButton);
            btn.setText(CalendarData.translate(btn.getText().toString()));
            btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (preferences.getInt("music15", 1) > 0) {
                try {
                    // player may be null or already stopped; any exception here is ignored so that
                    // the navigation below still runs.
                    if (player.isPlaying())
                        player.stop();
                } catch (Exception e) {
                }
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, Menu1Activity.class));
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FarmersCalendar_ID", 1);
            startActivity(intent);
            dismiss();
            finish();
        }
    }
}
