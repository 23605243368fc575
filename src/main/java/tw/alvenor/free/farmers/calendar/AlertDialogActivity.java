/*
 * Shows a custom-reminder dialog built from the "mTimeStr" and "mContentText" extras. When
 * "mymusic" is 1 (the default), it also plays alermoclock2 and vibrates briefly. The sound stops
 * after 100 seconds, when the dialog's button is pressed, or at onDestroy, where the player is
 * released. The button opens Menu1Activity and finishes the activity.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;

import prefs.PrefsHelper;

public class AlertDialogActivity extends Activity {
    SharedPreferences preferences;
    MediaPlayer player;
    Handler handler;
    Runnable stopRunnable;

    public void playAlarm(Context context, int resourceInt) {
        // MediaPlayer.create returns null on failure. The listener calls below then throw outside
        // this method's try, so vibrateAlarm's catch receives the exception and the vibration is
        // skipped.
        player = MediaPlayer.create(context, resourceInt);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            }
        });
        try {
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
            // Stops the sound after 100 seconds if it is still playing; onDestroy removes this
            // callback.
            handler.postDelayed(stopRunnable, 100000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void vibrateAlarm() {
        try {
            playAlarm(this, R.raw.alermoclock2);
            long MILLISECONDS_PER_SECOND = 1000;
            long[] pattern = new long[]{0, MILLISECONDS_PER_SECOND,
                    MILLISECONDS_PER_SECOND / 2};
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Only pattern[1] + pattern[2] = 1000 + 500 = 1500 ms is used, as one continuous
            // vibration; the 0 in pattern[0] is never read.
            vibrator.vibrate(pattern[1] + pattern[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        Intent intent;
        super.onCreate(b);
        setContentView(R.layout.main);
        preferences = PrefsHelper.getPreferences(getApplicationContext());
        CalendarData.applyLanguage(this);

        intent = getIntent();
        String mTimeStr = intent.getStringExtra("mTimeStr");
        String mContentText = intent.getStringExtra("mContentText");
        // The themed wrapper gives the AlertDialog a Holo Light dialog look, whatever the
        // activity's own theme is.
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder _builder = new AlertDialog.Builder(context);
        // Not cancelable, so the positive button is the only way out. The extras are joined as
        // given, so a missing extra shows as "null".
        _builder.setTitle(CalendarData.translate("開運農民曆自訂提醒")).setMessage(CalendarData.translate("時間：" + mTimeStr + "\n\n摘要：" + mContentText)).setCancelable(false).setPositiveButton(CalendarData.translate("確定"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(AlertDialogActivity.this, Menu1Activity.class));
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("FarmersCalendar_ID", 1);
                        startActivity(intent);
                        // The sound is stopped only when "mymusic" is 1, the same condition under
                        // which vibrateAlarm started it; a null player throws and is caught.
                        if (preferences.getInt("mymusic", 1) == 1) {
                            try {
                                if (player.isPlaying())
                                    player.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                    }
                });
        if (preferences.getInt("mymusic", 1) == 1) {
            vibrateAlarm();
        }
        AlertDialog _alertDialog = _builder.create();
        _alertDialog.show();

    }

    @Override
    protected void onDestroy() {
        try {
            // handler is null when "mymusic" was not 1 or playback failed to start; the empty
            // catch absorbs that.
            handler.removeCallbacks(stopRunnable);
        } catch (Exception e) {
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
