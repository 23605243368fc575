/*
 * Robolectric tests of the explanation menu. Each of seven buttons must start IntroduceActivity
 * with its position as the "mode" extra and its label plus 解釋 as "title". The screen built from
 * that intent must show the same title and the matching CalendarData text, and one more button
 * must start ConvertDayActivity. A second test counts live AdView banners to check that both
 * screens, built while online, destroy the banners they make when they are torn down.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class ExplainActivityTest {

    @Test
    public void eachButtonOpensItsExplanation() {
        // AppState is static and outlives a single test, so the setting is fixed before the screen
        // is built rather than left to whatever an earlier test stored.
        AppState.traditionalChinese = true;
        ExplainActivity activity = Robolectric.setupActivity(ExplainActivity.class);
        // buttons[i] and texts[i] are paired by index, and that index is also the expected mode:
        // btnAbout is mode 0 with introGeneral, and btnDue4 is mode 6 with introFetusGod.
        int[] buttons = {R.id.btnAbout, R.id.btnDuePred, R.id.btnSolarCal, R.id.btnDue2, R.id.btnDue3,
                R.id.btnDue6, R.id.btnDue4};
        String[][] texts = {CalendarData.introGeneral, CalendarData.introLunar, CalendarData.introSolarTerms,
                CalendarData.introActivities, CalendarData.introGods, CalendarData.introClash, CalendarData.introFetusGod};
        for (int mode = 0; mode < 7; mode++) {
            Button button = activity.findViewById(buttons[mode]);
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(IntroduceActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(mode, intent.getIntExtra("mode", -1));
            assertEquals(button.getText() + "解釋", intent.getStringExtra("title"));

            // The intro screen is built from the very intent the button sent, so the title and
            // text it shows must come through those extras.
            IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
            assertEquals(button.getText() + "解釋",
                    ((TextView) intro.findViewById(R.id.textViewTitle)).getText().toString());
            String shown = ((TextView) intro.findViewById(R.id.textViewIntroduce)).getText().toString();
            String[] entries = texts[mode];
            // Only the first and last entries are checked, as plain text after Html.fromHtml drops
            // the markup: the shown text must begin with the first and contain the last.
            assertTrue(shown.startsWith(Html.fromHtml(entries[0]).toString()));
            assertTrue(shown.contains(Html.fromHtml(entries[entries.length - 1]).toString()));
        }

        activity.findViewById(R.id.btnPersonalDays).performClick();
        assertEquals(ConvertDayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void explanationScreensReleaseEveryBannerTheyMakeOnline() {
        // Connectivity is set before either screen is built, because a banner is only expected
        // while online.
        Menu1ActivityTest.setOnline(RuntimeEnvironment.getApplication(), true);
        // The count is taken relative to its current value, so banners left over from earlier
        // tests in the same process do not break the check.
        int before = AdView.getUndestroyedCount();
        ActivityController<ExplainActivity> explain = Robolectric.buildActivity(ExplainActivity.class).setup();
        explain.get().findViewById(R.id.btnAbout).performClick();
        ActivityController<IntroduceActivity> intro = Robolectric.buildActivity(IntroduceActivity.class,
                shadowOf(explain.get()).getNextStartedActivity()).setup();
        // Running the main looper's pending work lets both screens finish making their banners,
        // one each, which gives before + 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, AdView.getUndestroyedCount());
        // The screens are torn down in reverse order of creation; once both are destroyed, the
        // count must be back to its starting value.
        intro.pause().stop().destroy();
        explain.pause().stop().destroy();
        assertEquals(before, AdView.getUndestroyedCount());
    }
}
