/*
 * Robolectric tests of the main menu. Building it stops with a NullPointerException inside
 * getSignatureChecksum, so every test except the first takes the half-built activity from
 * menuBehindCheck. Those tests call its handlers directly (onResume, onKeyDown, onActivityResult,
 * onRequestPermissionsResult, handler messages) and set any field onCreate would have set later.
 * setOnline switches the shadow connectivity between Wi-Fi and no transport, which decides which
 * exit dialog appears and whether banners are made. The tests cover the permission dialog, the
 * screens the buttons open, both exit dialogs, the rating sheet on every tenth call, one
 * interstitial per load, and analytics screen names.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Menu1ActivityTest {

    // onCreate stops at the signing check in this host; the tests go on behind it, on the menu's own methods.
    static Menu1Activity menuBehindCheck() {
        // The controller is kept outside the try, so get() still returns the instance after create
        // throws.
        ActivityController<Menu1Activity> controller = Robolectric.buildActivity(Menu1Activity.class);
        try {
            controller.create();
        } catch (RuntimeException stoppedAtCheck) {
        }
        // The activity comes back as far as onCreate got: its layout is set, but fields assigned
        // after the stop are still null.
        return controller.get();
    }

    static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object with no transport counts as offline; adding Wi-Fi makes it
        // online.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        // The capabilities are bound to the current active network, the one code asking for
        // active-network capabilities will see.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static void idle() {
        // This runs only the tasks already due on the main looper; delayed tasks wait until
        // idleFor moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static boolean back(Menu1Activity a) {
        // The result is whether onKeyDown consumed the back key.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startStopsAtTheSigningCheck() {
        ActivityController<Menu1Activity> controller = Robolectric.buildActivity(Menu1Activity.class);
        try {
            controller.create();
            fail("onCreate went past the signing check");
        } catch (NullPointerException stopped) {
            // Checking frames 0 and 1 pins the stop to getSignatureChecksum called directly from
            // onCreate, so a NullPointerException thrown anywhere else fails the test.
            assertEquals("getSignatureChecksum", stopped.getStackTrace()[0].getMethodName());
            assertEquals("onCreate", stopped.getStackTrace()[1].getMethodName());
        }
        Menu1Activity a = controller.get();
        // The layout exists, but locationButton is still invisible and bannerLayout is still null,
        // so nothing after the check has run.
        assertNotNull(a.findViewById(R.id.appMenuBackground));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.locationButton).getVisibility());
        assertNull(a.bannerLayout);
    }

    @Test
    public void anInterruptedLocationRequestIsNoDenialAndADenialExplainsWhy() {
        Menu1Activity a = menuBehindCheck();
        // Empty arrays are what an interrupted request delivers; they must not show the denial
        // dialog.
        a.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("氣象功能無法使用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        Menu1Activity a = menuBehindCheck();
        // Every Button in the column that holds locationButton is clicked, so a button added there
        // must open one of the five listed screens. Because the results go into a set, two buttons
        // opening the same screen would not be noticed.
        ViewGroup column = (ViewGroup) a.findViewById(R.id.locationButton).getParent();
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof Button) {
                column.getChildAt(i).performClick();
                // The buttons start their screens for a result, so only
                // getNextStartedActivityForResult sees them.
                opened.add(shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(CalendarActivity.class.getName(), ExplainActivity.class.getName(),
                QueryActivity.class.getName(), SetupActivity.class.getName(), WeatherActivity.class.getName())), opened);
    }

    @Test
    public void backOnlineShowsTheExitDialogWithBannerAndLateButtons() {
        Menu1Activity a = menuBehindCheck();
        setOnline(a, true);
        // onResume is called by hand because the lifecycle stopped in create; idle lets the work
        // it posts finish.
        a.onResume();
        idle();
        assertTrue(back(a));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog on screen must be the very object held in the activity's exitDialog field.
        assertTrue(dialog == a.exitDialog && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.adViewInDialog) instanceof AdView);
        assertTrue(a.bannerLoadTime > 0);
        View cancel = dialog.findViewById(R.id.btnExitCancel);
        View leave = dialog.findViewById(R.id.btnExitMenu);
        // Right after the pending tasks run, the buttons are still hidden. They turn visible only
        // after a second of looper time, so they show up late.
        idle();
        assertEquals(View.INVISIBLE, cancel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.VISIBLE, leave.getVisibility());

        // Cancel closes the dialog without finishing the activity. The leave view held from before
        // still works after the next back, so back shows the same dialog object again.
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        back(a);
        leave.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOfflineAsksWithThePlainDialog() {
        Menu1Activity a = menuBehindCheck();
        setOnline(a, false);
        a.onResume();
        assertTrue(back(a));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Offline, no exitDialog is made, and a plain AlertDialog asks instead.
        assertNull(a.exitDialog);
        assertEquals("離開", shadowOf(dialog).getTitle().toString());
        assertEquals("您確定要離開程式嗎?", shadowOf(dialog).getMessage().toString());
        // Negative stays and positive leaves; idle lets the dismissal and the finish run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        back(a);
        // Back builds a new AlertDialog each time, so the latest one is fetched again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    // Message 0 (the end of the banner wait after start) calls showJudgeDialog.
    static void judgeCalls(Menu1Activity a, int calls) {
        for (int i = 0; i < calls; i++) {
            // sendEmptyMessage only posts the message; idle runs it, so each pass of the loop is
            // exactly one call.
            a.handler.sendEmptyMessage(0);
            idle();
        }
    }

    @Test
    public void tenthCallOnlineOffersRatingThenStoreOrFeedbackMail() {
        Menu1Activity a = menuBehindCheck();
        setOnline(a, true);
        a.bannerLayout = a.findViewById(R.id.banneradMenuContainner); // as onCreate sets it after the check
        // Nine calls show nothing and the tenth shows the sheet.
        judgeCalls(a, 9);
        assertNull(a.judgeSheet);
        judgeCalls(a, 1);
        BottomSheetDialog sheet = a.judgeSheet;
        assertTrue(sheet.isShowing());
        // "Later" opens nothing more, and the sheet comes back on the tenth call after it.
        sheet.findViewById(R.id.button_judge_later).performClick();
        assertFalse(sheet.isShowing());
        // The latest dialog is still the sheet, so "later" opened no other dialog.
        assertSame(sheet, ShadowDialog.getLatestDialog());
        // The count starts again after "later": nine more calls leave the same object in
        // judgeSheet, and the tenth builds a new sheet.
        judgeCalls(a, 9);
        assertSame(sheet, a.judgeSheet);
        judgeCalls(a, 1);
        assertTrue(a.judgeSheet != sheet && a.judgeSheet.isShowing());

        // Agreeing leads to a follow-up dialog. Its first button opens the app's store page with
        // ACTION_VIEW and sets AppState.adShown.
        a.judgeSheet.findViewById(R.id.button_judge_ok).performClick();
        Dialog follow = ShadowDialog.getLatestDialog();
        assertEquals("太好了！可以請您評分嗎？", text(follow.findViewById(R.id.judgetext)));
        follow.findViewById(R.id.button_judge1).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=tw.alvenor.free.farmers.calendar", store.getDataString());
        assertTrue(AppState.adShown);

        // The count and flag live in the default shared preferences. Writing false and 9 makes the
        // very next call the tenth.
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putBoolean("userjudgeflg", false).putInt("userjudgecount", 9).commit();
        judgeCalls(a, 1);
        a.judgeSheet.findViewById(R.id.button_judge_no).performClick();
        follow = ShadowDialog.getLatestDialog();
        assertEquals("可以告訴我們原因嗎？", text(follow.findViewById(R.id.judgetext)));
        follow.findViewById(R.id.button_judge1).performClick();
        // Declining and then pressing the first button starts a chooser that wraps an
        // ACTION_SENDTO mailto intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void returnFromAScreenShowsTheLoadedInterstitialOnce() {
        Menu1Activity a = menuBehindCheck();
        a.onResume();
        idle();
        assertFalse(AppState.adShown);
        // Coming back from any screen through onActivityResult shows the interstitial loaded
        // during onResume. Shows are counted from log lines.
        a.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals(1, interstitialsShown());
        assertTrue(AppState.adShown);
        // After adShown is true, a new load followed by another return shows nothing more.
        a.loadInterstitialAd();
        idle();
        a.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals(1, interstitialsShown());
    }

    /**
     * This counts matching lines in the whole test's log under the ContentValues tag, so the total
     * only grows.
     */
    static int interstitialsShown() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ContentValues")) {
            if (item.msg.equals("Ad showed fullscreen content.")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eachScreenSendsItsNameOnResume() {
        // Each screen reports its simple class name to the app tracker when it resumes, in the
        // order of resuming. The menu's name comes from the onResume called by hand.
        Menu1Activity a = menuBehindCheck();
        a.onResume();
        Robolectric.buildActivity(ExplainActivity.class).setup();
        Robolectric.buildActivity(IntroduceActivity.class,
                new Intent().putExtra("mode", 0).putExtra("title", "")).setup();
        Robolectric.buildActivity(QueryActivity.class).setup();
        Robolectric.buildActivity(WeatherActivity.class).setup();
        List<String> sent = ((GoogleAnalyticsApp) a.getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER).getSentScreenNames();
        assertEquals(Arrays.asList("Menu1Activity", "ExplainActivity", "IntroduceActivity", "QueryActivity",
                "WeatherActivity"), sent);
    }
}
