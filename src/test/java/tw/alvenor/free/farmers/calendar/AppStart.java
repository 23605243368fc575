/*
 * Starts one app screen under Robolectric and reports what it shows. The screen name, extras and
 * city index come from system properties and are turned into an intent. For the weather screen, an
 * HTTP server is started on a free port first and AppState.weatherHost is pointed at it. The
 * activity is set up, the main looper is idled for about five seconds, and then every visible text
 * is printed and a 1080x1920 PNG is saved under target/screens. A screen that stops in
 * getSignatureChecksum or finishes during onCreate is reported, and the run ends without failing.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens a screen as the app would and prints what happens.
 * mvn -q test -Dtest=AppStart [-Dscreen=QueryActivity] [-Dextras=mode=1,title=...] [-Dcity=n]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The class name is the test's own package plus the screen, so the property must be a
        // simple class name from this package.
        String screen = System.getProperty("screen", "Menu1Activity");
        Intent intent = new Intent().setComponent(new ComponentName(
                RuntimeEnvironment.getApplication(), getClass().getPackage().getName() + "." + screen));
        // Only the launcher screen gets the MAIN action and LAUNCHER category, as the system's
        // launch intent would carry.
        if (screen.equals("Menu1Activity")) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Pairs are split on commas, so values cannot contain commas. An empty property yields one
        // empty pair, and entries without "=" are skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                // A limit of 2 keeps any further "=" inside the value, and digit-only values such
                // as mode=1 become int extras. A digit string too long for an int makes parseInt
                // throw NumberFormatException.
                String[] keyValue = pair.split("=", 2);
                if (keyValue[1].matches("-?\\d+")) {
                    intent.putExtra(keyValue[0], Integer.parseInt(keyValue[1]));
                } else {
                    intent.putExtra(keyValue[0], keyValue[1]);
                }
            }
        }
        com.sun.net.httpserver.HttpServer server = null;
        if (screen.equals("WeatherActivity")) {
            // Port 0 lets the system pick a free port, which is then read back from the server's
            // address.
            server = weather.WeatherServer.start(0, "stubs/weather/observations.csv");
            AppState.weatherHost = "http://127.0.0.1:" + server.getAddress().getPort();
            System.out.println("weather service stand-in at " + AppState.weatherHost);
            try {
                // A RuntimeException while the menu is created is swallowed, so the weather screen
                // is still started on its own below.
                Robolectric.buildActivity(Menu1Activity.class).create(); // the menu opens the weather screen
            } catch (RuntimeException stoppedAtCheck) {
            }
        }
        System.out.println("starting " + intent);
        Activity activity;
        try {
            // setup() takes the activity through create, start and resume. An unknown screen name
            // makes Class.forName throw ClassNotFoundException, which is passed out through the
            // throws clause.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (RuntimeException e) {
            // Only failures whose stack passes through getSignatureChecksum become a message; any
            // other exception is rethrown so that the run fails.
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getMethodName().equals("getSignatureChecksum")) {
                    System.out.println(screen + " stopped at its signing-certificate check ("
                            + e + " at " + frame + "): this build is not signed with the app's key.");
                    return;
                }
            }
            throw e;
        }
        if (activity.isFinishing()) {
            System.out.println(screen + " closed itself (finish() in onCreate): it needs what the app hands it.");
            return;
        }
        // The city index defaults to 0. The latest AlertDialog's view is taken as the city grid,
        // and position and id are both passed as the index, so an index outside the adapter's
        // range makes getView fail.
        if (activity instanceof WeatherActivity) {
            int city = Integer.getInteger("city", 0);
            activity.findViewById(R.id.btnSelCity).performClick();
            android.widget.GridView cities = (android.widget.GridView) shadowOf(
                    org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
            View item = cities.getAdapter().getView(city, null, cities);
            System.out.println("picking city " + city + " in 選擇其它區域");
            cities.performItemClick(item, city, city);
        }
        // Fifty rounds of idling with a 100 ms sleep give about five seconds in which work
        // finishing off the main thread can post its results.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The server is stopped only after the idling, so requests made during that time are still
        // answered.
        if (server != null) {
            server.stop(0);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println(screen + " shows:");
        printTexts(root);
        // The decor view is measured and laid out at an exact 1080x1920 before drawing, because a
        // view with no size draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
     * its whole subtree, and any TextView with non-empty text is printed, including subclasses
     * such as buttons.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
