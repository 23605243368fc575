/*
 * Tests the weather fetch against a local HTTP server that WeatherServer starts for each test from
 * the weather-observations.csv resource. AppState.weatherHost points at that server and the
 * default time zone is set to Asia/Taipei, and both are restored afterwards. HostGeocoder answers
 * every reverse lookup with 臺中市. Menu1Activity is only partly created, and its fetch methods are
 * then called directly, with results read from its fields. WeatherActivity either shows what the
 * menu fetched or fetches on its own when a city is picked. waitUntil polls for the screen's
 * results, which arrive after the pick returns.
 */
package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;
import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.HostGeocoder.class)
public class WeatherTest {
    /** The host's geocoder: the test location lies in 臺中市. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns one address, so every location
         * resolves to 臺中市.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.TRADITIONAL_CHINESE);
            address.setLocality("臺中市");
            return Collections.singletonList(address);
        }
    }

    private HttpServer server;
    private TimeZone zone;

    @Before
    public void startService() throws Exception {
        zone = TimeZone.getDefault();
        // The zone is set before the server starts and reset in stopService, so the times the
        // screens show do not depend on the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        // Port 0 lets the system choose a free port; the server's reported address gives the real
        // port for weatherHost.
        server = WeatherServer.start(0, Paths.get(getClass().getResource("/weather-observations.csv").toURI()).toString());
        AppState.weatherHost = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopService() {
        server.stop(0);
        AppState.weatherHost = null;
        TimeZone.setDefault(zone);
    }

    // The menu's onCreate stops at its signing check in this host; the fetch runs behind it, on the
    // menu's own method, for the location the host's LocationManager gives (near 臺中市).
    private static Menu1Activity openMenu() {
        ActivityController<Menu1Activity> controller = Robolectric.buildActivity(Menu1Activity.class);
        try {
            // The exception at the check is swallowed, and get() still returns the instance; no
            // later lifecycle step runs.
            controller.create();
        } catch (RuntimeException stoppedAtCheck) {
        }
        return controller.get();
    }

    private static LocationManager hostNearTaichung(Menu1Activity menu) {
        LocationManager locationManager = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(24.12);
        here.setLongitude(120.66);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        return locationManager;
    }

    private static Menu1Activity menuFetch() {
        Menu1Activity menu = openMenu();
        LocationManager locationManager = hostNearTaichung(menu);
        // The menu test reads weatherResult right after this call without waiting, so the fetch is
        // expected to finish within it.
        menu.loadWeatherForLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        return menu;
    }

    private static void pickCity(WeatherActivity screen, int position) {
        screen.findViewById(R.id.btnSelCity).performClick();
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The item view is built for that position, and the position doubles as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all, idling the main looper each round so
        // results posted to it get applied. The assert then fails if the condition still does not
        // hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void menuFetchGivesNearestStationSummaryAndIcon() {
        Menu1Activity menu = menuFetch();
        assertEquals("<big>臺中市&nbsp;</big><big><big>28\u2103</big></big><br>24~32\u2103&nbsp;小雨(13:00)",
                menu.weatherResult);
        assertEquals(12, menu.weatherIconIndex);
    }

    @Test
    public void weatherScreenShowsTheMenusWeatherAndForecast() {
        menuFetch();
        // The screen is built after menuFetch with no city picked, so it shows the menu's result
        // for 臺中市.
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        String weather = text(screen.findViewById(R.id.weatherText));
        assertTrue(weather, weather.startsWith("13:0028℃ 現在 小雨\n臺中市 日出 05:06 日落 18:44"));
        ListView list = screen.findViewById(R.id.forecastList);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("星期三\n6月5日", text(row.findViewById(R.id.forecastDate)));
        assertEquals("24~29℃\n雷雨", text(row.findViewById(R.id.forecastDesc)));
        assertEquals("80%", text(row.findViewById(R.id.forecastDegree)));
        assertEquals(R.drawable.weather_thunder,
                shadowOf(((ImageView) row.findViewById(R.id.weatherIcon)).getDrawable()).getCreatedFromResId());
    }

    // Opened from the menu before any fetch, as it is when the menu's own fetch has not run.
    private static WeatherActivity freshScreenWithCity(int position) throws Exception {
        // Clearing the stored observation time and forecast count makes the screen start as if no
        // fetch had run; openMenu still runs the menu's onCreate up to its check first.
        AppState.weatherTime = null;
        AppState.forecastCount = 0;
        openMenu();
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        pickCity(screen, position);
        // loadState 1 with the latest dialog closed is taken as the end of the pick's fetch.
        waitUntil(() -> screen.loadState == 1 && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void pickingACityOnAFreshScreenShowsItsWeatherAndForecast() throws Exception {
        WeatherActivity screen = freshScreenWithCity(13);
        String weather = text(screen.findViewById(R.id.weatherText));
        assertTrue(weather, weather.startsWith("13:0031℃ 現在 晴\n臺南市 日出 05:00 日落 18:40"));
        ListView list = screen.findViewById(R.id.forecastList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("26~33℃\n晴時多雲", text(row.findViewById(R.id.forecastDesc)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedFetchAfterAGoodOneShowsTheToastAndNoOldFigures() throws Exception {
        WeatherActivity screen = freshScreenWithCity(13);
        // Stopping the server makes the next fetch fail, which waitUntil detects by the toast.
        server.stop(0);
        pickCity(screen, 0);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("載入資訊失敗，請檢查網路連線是否流暢！", ShadowToast.getTextOfLatestToast());
        String weather = text(screen.findViewById(R.id.weatherText));
        assertFalse(weather, weather.contains("臺北市"));
    }

    // The US table gives degrees and minutes: 紐約 "40.45,-73.59" lies at 40°45'N 73°59'W.
    @Test
    public void aUsCityIsFetchedAtItsDegreesAndMinutes() throws Exception {
        // areacode 11 is written before the screen is built, so the screen uses the US table, in
        // which position 2 is 紐約.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("areacode", 11).commit();
        WeatherActivity screen = freshScreenWithCity(2);
        // 40.45 is read as 40° 45', so the latitude is 40 + 45/60 = 40.75 and the longitude is
        // -(73 + 59/60) ≈ -73.9833.
        assertEquals(40.75, screen.latitude, 1e-9);
        assertEquals(-(73 + 59 / 60.0), screen.longitude, 1e-9);
    }

    // "Approximate" alone grants coarse location; the menu's refresh then asks the network provider.
    @Test
    public void menuRefreshWithApproximateLocationOnlyFetchesTheWeather() throws Exception {
        Menu1Activity menu = openMenu();
        // Only ACCESS_COARSE_LOCATION is granted and only the network provider is enabled, with
        // the Taichung point as its last known fix.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(hostNearTaichung(menu)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        menu.refreshWeather();
        // The result is drawn on the menu's views, which its stopped onCreate never looked up.
        for (int i = 0; i < 500 && menu.weatherResult.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(menu.weatherResult, menu.weatherResult.startsWith("<big>臺中市"));
    }
}
