package tw.alvenor.free.farmers.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Lunar 1st/15th alarm scheduled by BootBroadcastReceiver: opens AlermActivity with the "title"
 * it was given.
 */
public class AlermReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmIntent = new Intent(context, AlermActivity.class);
        // The receiver's context is not an Activity, so starting one from it needs NEW_TASK.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The title is passed on unchanged. It is null if the alarm carried none.
        alarmIntent.putExtra("title", intent.getStringExtra("title"));
        context.startActivity(alarmIntent);
    }
}
