/*
 * Runs the app's main menu screen: buttons open the other screens, the back key raises an exit
 * confirmation, and a weather line for the device's location is shown. Weather flows from onResume
 * to refreshWeather, which has requestLocation read the last network location and then either
 * restores an in-memory snapshot into AppState or has fetchLocationWeather run
 * loadWeatherForLocation on one worker thread. That worker fills AppState through lookupCityName
 * and fetchWeather, builds HTML through WeatherInfo.toString, and posts back to the main thread to
 * display and snapshot it. An interstitial ad is reloaded in onResume once stale and shown
 * whenever a child screen returns, while the exit dialog carries its own banner. Preferences count
 * daily launches for a weather quota and count menu visits for a rating prompt. onCreate must run
 * first, since it sets prefs, prefsEditor, the view fields and the forecast arrays that the later
 * methods use.
 */
package tw.alvenor.free.farmers.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu1Activity extends Activity implements LocationListener {
    /**
     * Static reference to the most recently created menu activity; loadInterstitialAd uses it as
     * the load context and showInterstitialAd casts it to Activity, so onCreate must set it before
     * either runs.
     */
    static Context appContext;//For init admobs
    /**
     * weatherLayout is the weather row that displayWeather reveals; bannerLayout is the banner
     * container that the handler hides once polling ends.
     */
    LinearLayout weatherLayout,  bannerLayout;
    /**
     * Built by prepareExitDialog only while the network is up; exitDialogReady tells onKeyDown
     * whether this dialog can be shown or a plain AlertDialog must be used instead.
     */
    ExitDialog exitDialog =null;
    boolean exitDialogReady=false,firstRun = true;
    /**
     * adRetryCount limits banner reloads inside ExitDialog to three; pollCount limits pollRunnable
     * to ten re-posts.
     */
    int chkWeatherCount = 0,adRetryCount=0,pollCount=0;
    /**
     * Static so the static showInterstitialAd can reach it; null means no ad is loaded, or the
     * last one was dismissed or failed to show.
     */
    static private InterstitialAd interstitialAd;
    static private boolean adReady;
    /**
     * Created lazily in fetchLocationWeather and shut down in onStop, so it is recreated after
     * each stop.
     */
    private ExecutorService executor;
    boolean judgeBtnClick = false;
    private ImageView weatherIcon;
    private TextView weatherText;
    private LocationManager locationManager;
    /**
     * Reverse-geocodes the latitude and longitude fields into AppState.city, preferring the
     * locality and then the administrative area. Any failure, including an empty result list that
     * makes get(0) throw, leaves an empty string. The caller must set the coordinate fields first.
     */
    public void lookupCityName() {
        Geocoder gc ;
        // Cleared up front so a failed lookup never leaves the previous city in place.
        AppState.city="";
        // The geocoder locale chooses which Chinese script the returned place names use, matching
        // the UI setting.
        if (AppState.traditionalChinese) {
            gc = new Geocoder(this, Locale.TRADITIONAL_CHINESE);
        } else {
            gc = new Geocoder(this, Locale.SIMPLIFIED_CHINESE);
        }

        Log.v("weather", "openweather:  city " );
        try {
            // Only one result is requested; if none comes back, get(0) throws and the catch below
            // empties the city.
            List<Address> lstAddress = gc.getFromLocation(
                    latitude, longitude, 1);

            AppState.city = lstAddress.get(0).getLocality();
            // Example: a result whose locality is null or empty falls back to its admin area, and
            // if that is empty too the city becomes "".
            if (TextUtils.isEmpty(AppState.city)) {
                AppState.city = lstAddress.get(0).getAdminArea();
            }
            if (TextUtils.isEmpty(AppState.city)) {
                AppState.city = "";
            }
        } catch (Exception ex) {
            AppState.city = "";
        }

    }
    /**
     * Set and cleared by loadWeatherForLocation so a second fetch is skipped while one is still
     * running.
     */
    boolean fetchInProgress;
    /**
     * The HTML built by WeatherInfo.toString; an empty string means nothing to show, and
     * displayWeather and refreshWeatherOnMain both check for it.
     */
    String weatherResult = "";
    /**
     * Index into AppState.weatherIcons; WeatherInfo.toString sets it and replaces any value
     * outside 0..47 with 48.
     */
    int weatherIconIndex = 10;
    /**
     * Recorded by requestLocation; onPause removes location updates only when this is true, so it
     * also shows that locationManager was assigned.
     */
    boolean networkProviderEnabled;
    /**
     * judgeSheet is the first-stage rating prompt; judgeMessage and judgePositive are chosen by
     * judgeClickListener and read by JudgeDialog.
     */
    BottomSheetDialog judgeSheet;
    String judgeMessage ;
    boolean judgePositive = true;
    private final int baseValue = 1;
    /**
     * The date string split on spaces, filled in by WeatherInfo.toString.
     */
    String[] weatherParts;

    // Sum of the differences between the signing certificate's SHA-1 digest and keyTable; 0 for the genuine signature
    private int getSignatureChecksum() {
        // Each lookup, parsing or digest failure below prints the stack trace and returns 0.
        PackageManager pm = getPackageManager();
        String name = getPackageName();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(name, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }

        Signature[] signatures = info.signatures;
        // Only the first signer's certificate is examined.
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
            return 0;
        }

        X509Certificate c;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
            return 0;
        }

        byte[] publicKey;
        try {
            // The digest covers the whole encoded certificate and is 20 bytes long for SHA-1.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            publicKey = md.digest(c.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return 0;
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
            return 0;
        }

        int sum = 0;
        // Each digest byte is masked to 0..255 and its absolute difference from the matching
        // keyTable entry is added; for example a byte of 5 against an entry of 9 adds 4. keyTable
        // must hold at least as many entries as the digest has bytes, and onCreate must already
        // have XORed it.
        for (int i = 0; i < publicKey.length; i++) {
            sum += Math.abs(((int) publicKey[i] & 0xff) - keyTable[i]);
        }
        return sum;
    }
    /**
     * Called from the handler once the banner is hidden. After userjudgeflg is set it never
     * prompts again. Otherwise each call increments userjudgecount, and the sheet appears only
     * when the stored count has reached 9 and the network is up. Starting from 0, the tenth online
     * call shows it, and offline calls still advance the count.
     */
    private void showJudgeDialog() {
        if (prefs.getBoolean("userjudgeflg", false)) {
            return;
        }
        int judgeCount = prefs.getInt("userjudgecount", 0);

        if((judgeCount < 9)||(isNetworkAvailable()!=true))
        {
            prefsEditor.putInt("userjudgecount", judgeCount + 1);
            prefsEditor.commit();
            return;
        }
        try{
            // The reset is only staged on the shared editor. The return at the end of the try
            // skips the commit below, so the next commit on prefsEditor, such as the one in
            // judgeClickListener, writes it.
            prefsEditor.putInt("userjudgecount", 0);
            judgeSheet=new BottomSheetDialog(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_appstyle_judge, null);
            judgeSheet.setContentView(dialogView);
            judgeSheet.show();
            TextView txv = (TextView)dialogView.findViewById(R.id.judgemessagetext);
            // Each label in the sheet goes through AppState.localize before display, as the other
            // texts on this screen do.
            txv.setText(AppState.localize(txv.getText().toString()));
            Button btn = (Button)dialogView.findViewById(R.id.button_judge_ok);
            btn.setText(AppState.localize(btn.getText().toString()));
            btn.setOnClickListener(judgeClickListener);
            btn = (Button)dialogView.findViewById(R.id.button_judge_no);
            btn.setText(AppState.localize(btn.getText().toString()));
            btn.setOnClickListener(judgeClickListener);
            btn = (Button)dialogView.findViewById(R.id.button_judge_later);
            btn.setText(AppState.localize(btn.getText().toString()));
            btn.setOnClickListener(judgeClickListener);
            return;
        }catch(Exception ex){
            prefsEditor.putBoolean("userjudgeflg", true);
        }
        prefsEditor.commit();
    }

    /**
     * Coordinates captured by saveWeatherState alongside the weather snapshot.
     */
    Double cachedLongitude;
    Double cachedLatitude;

    /**
     * Handles the three sheet buttons. Each click resets the visit count and dismisses the sheet.
     * "Ok" picks the positive follow-up, "No" picks the feedback follow-up and stops future
     * prompts, and "Later" opens no follow-up. judgeMessage must be set before JudgeDialog is
     * built, because its constructor reads it.
     */
    View.OnClickListener judgeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            prefsEditor.putInt("userjudgecount", 0);
            judgeSheet.dismiss();
            if(v.getId() == R.id.button_judge_ok){
                judgePositive = true;
                judgeMessage = "太好了！可以請您評分嗎？";
            }
            else {
                if(v.getId() == R.id.button_judge_no){
                    judgePositive = false;
                    judgeMessage = "可以告訴我們原因嗎？";
                    prefsEditor.putBoolean("userjudgeflg", true);
                }
            }
            prefsEditor.commit();
            if(v.getId() !=R.id.button_judge_later)
            {
                try{
                    // Any failure while building or showing the follow-up dialog is ignored.
                    new JudgeDialog(Menu1Activity.this).show();
                }catch(Exception ex3){
                }
            }
        }
    };

    /**
     * Started from onCreate when the banner container is visible. It re-posts itself every 500 ms
     * while the network is up, fewer than ten re-posts have run and no interstitial is loaded.
     * Otherwise it sends message 0 to the handler, which hides the banner. Offline, the first run
     * hides it at once and pollCount is not touched because of short-circuit evaluation.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable() && pollCount++ < 10 && interstitialAd == null)
                handler.postDelayed(pollRunnable, 500);
            else
                handler.sendEmptyMessage(0);
        }
    };
    /**
     * Opens a chooser of mail apps (ACTION_SENDTO with a mailto URI) with a localized subject and
     * an empty body.
     */
    void sendFeedbackEmail() {

        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, AppState.localize("開運農民曆-黃曆吉日氣象 問題反應"));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, AppState.localize("傳送郵件...")));
   }
    /**
     * Reports a screen view named after the activity's simple class name. Any failure, such as an
     * application object that is not a GoogleAnalyticsApp, is printed and ignored.
     */
    public static void sendScreenView(Activity activity) {
        try {
            // Get tracker.
            Tracker t = ((GoogleAnalyticsApp)activity.getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
            String screenName = activity.getClass().getSimpleName();
            t.setScreenName(screenName);

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception ex3){
            ex3.printStackTrace();
        }
    }
    /**
     * Exit confirmation that also shows a banner ad. The constructor starts the banner load and
     * wires both buttons. The load results land in the outer bannerLoading and bannerLoadTime
     * fields, which onResume checks through isBannerStale before building another dialog.
     */
    class ExitDialog extends Dialog implements android.view.View.OnClickListener {
        Button cancelButton;
        Button exitButton;
        public ExitDialog(Context context   ) {
            super(context );
            setContentView(R.layout.dialog_appstyle_exit);

            final AdView adView = (AdView) findViewById(R.id.adViewInDialog);
            // bannerLoading stays true while a banner request is in flight. That keeps onResume from
            // building another exit dialog.
            adRetryCount = 0;
            bannerLoading = true;
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A recorded load time keeps isBannerStale(1) false for an hour, so onResume
                    // stops rebuilding the dialog during that time.
                    bannerLoadTime = new Date().getTime();
                    bannerLoading = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Up to three retries follow the first request, so there are four requests at
                    // most. After the last failure bannerLoadTime becomes 0, which counts as stale
                    // and lets the next onResume build a fresh dialog.
                    if (adRetryCount < 3) {
                        adRetryCount++;
                        bannerLoading = true;
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        adView.loadAd(adRequest);
                    } else {
                        bannerLoading = false;
                        bannerLoadTime = 0;
                    }
                }

            });
            cancelButton =(android.widget.Button)findViewById(R.id.btnExitCancel);
            exitButton =(android.widget.Button)findViewById(R.id.btnExitMenu);
            cancelButton.setText(AppState.localize(cancelButton.getText().toString()));
            exitButton.setText(AppState.localize(exitButton.getText().toString()));
            cancelButton.setOnClickListener(this);
            exitButton.setOnClickListener(this);
        }
        @Override
        public void show(){
            // The buttons are made visible one second after the dialog appears; until then they
            // keep whatever visibility the layout gives them.
            super.show();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setVisibility(View.VISIBLE);
                    exitButton.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
        @Override
        public void  onClick(View v ){
            // Cancel only closes the dialog; any other click, the exit button, finishes the menu
            // activity.
            if( v.getId()== R.id.btnExitCancel)
            {
                ExitDialog.this.dismiss();
            }else{
                finish();
            }
        }
    }
    /**
     * Second-stage rating dialog. Its text comes from judgeMessage, and its main button acts
     * according to judgePositive.
     */
    class JudgeDialog  extends Dialog implements android.view.View.OnClickListener  {
        Button button;
        TextView tv;
        public JudgeDialog(Context context ) {
            super(context );
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_judge);
            tv =(TextView)findViewById(R.id.judgetext);
            tv.setText(AppState.localize(judgeMessage));

            button=(android.widget.Button)findViewById(R.id.button_judge1);
            button.setText(AppState.localize(button.getText().toString()));
            button.setOnClickListener(this);
            button=(android.widget.Button)findViewById(R.id.button_judge2);
            button.setText(AppState.localize(button.getText().toString()));
            button.setOnClickListener(this);
            button=(android.widget.Button)findViewById(R.id.button_judge_later2);
            button.setText(AppState.localize(button.getText().toString()));
            button.setOnClickListener(this);
        }
        @Override
        public void  onClick(View v ){

            // With a positive answer the main button opens the store listing and sets
            // AppState.adShown, so showInterstitialAd skips the ad when the user comes back. With
            // a negative answer it opens the feedback mail. Either way the prompt is switched off
            // for good.
            if(v.getId() == R.id.button_judge1){
                if (judgePositive){
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=tw.alvenor.free.farmers.calendar")));
                        AppState.adShown = true;
                    }catch(Exception ex3){
                    }
                } else{

                    sendFeedbackEmail();
                }
                prefsEditor.putBoolean("userjudgeflg", true);
                prefsEditor.commit();
            }else if(v.getId() == R.id.button_judge_later2){

                prefsEditor.putBoolean("userjudgeflg", true);
                prefsEditor.commit();
            }
            JudgeDialog.this.dismiss();
        }
    }
    /**
     * Each menu button starts its screen for a result with request code 0, so onActivityResult
     * runs on return and tries the interstitial.
     */
    public void btnCalendar_Click(View view) {
        Intent intent = new Intent(this, CalendarActivity.class);
        startActivityForResult(intent, 0);
    }

    public void btnExplain_Click(View view) {
        Intent intent = new Intent(this, ExplainActivity.class);
        startActivityForResult(intent, 0);
    }
    public void btnQuery_Click(View view) {
        Intent intent = new Intent(this, QueryActivity.class);
        startActivityForResult(intent, 0);
    }
    public void btnSetup_Click(View view) {
        Intent intent = new Intent(this, SetupActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Assigned in onCreate. One editor is shared across the class, so each commit writes every
     * change staged on it so far, not only the latest.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    public void button1_Click(View view) {
        Intent intent = new Intent(this, WeatherActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Truncates the trigger time to a whole second (1234567 ms becomes 1234000) and picks the
     * AlarmManager call by API level: setAndAllowWhileIdle from S on, setExactAndAllowWhileIdle
     * from M, and setExact before that. All of them use the RTC_WAKEUP wall clock.
     */
    private void scheduleAlarm(PendingIntent pendingIntent, long startTime) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long startTimeA = (startTime / 1000) * 1000;
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= android.os.Build.VERSION_CODES.S) {
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTimeA, pendingIntent);
        } else if (sdk >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTimeA, pendingIntent);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, startTimeA, pendingIntent);
        }
    }

    /**
     * Aims at 00:00:30 of the next day: today's date with the hour, minute and second set, plus 24
     * hours. The milliseconds are left as they were, and scheduleAlarm drops them. Request code 3
     * with FLAG_UPDATE_CURRENT reuses one pending intent, so repeated onCreate calls replace the
     * alarm instead of adding more.
     */
    void scheduleMidnightAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 30);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);
        Intent intent = new Intent(this, BootBroadcastReceiver.class);
        intent.setAction("set_next_midnight_alarm");
        // From S on a mutability flag must be given explicitly; older levels accept
        // FLAG_UPDATE_CURRENT alone.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        scheduleAlarm(PendingIntent.getBroadcast(this, 3, intent, flags), calendar.getTimeInMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;

        setContentView(R.layout.app_menu);
        // From P on the screen goes fullscreen and never lays out into the display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        firstRun = true;
        AppState.applyTheme(this);
        setupViews();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor =  prefs.edit();
        // Reset for each launch, so the first return from a child screen may show an interstitial.
        AppState.adShown = false;
        AppState.launchTime = System.currentTimeMillis();
        // Counts this launch toward the daily weather quota checked by isWeatherQuotaExceeded.
        checkDailyWeatherCount();
        try{
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }catch(Exception ex){}
        // Load times of 0 make both the ad and the banner stale, so the first onResume starts both
        // loads; cacheLoaded false forces a real fetch the first time.
        adLoading= false;adLoadTime = 0;bannerLoading = false;bannerLoadTime =0;
        fetchInProgress = false;cacheLoaded = false;
        // XOR is its own inverse, so this must run exactly once per instance before any checksum
        // is computed; running it twice would restore the original table.
        for (int i = 0; i < keyTable.length; i++) {
            keyTable[i] ^= 0xa7;
        }
        // Each slot in both arrays gets a new object, because the weather code writes into these
        // objects' fields and does not replace them.
        for (int i = 0; i < AppState.forecastDays.length; i++) {
            AppState.forecastDays[i] = new ForecastDay();
            forecastDays[i] = new ForecastDay();
        }
        // view ids are offset by the signature checksum, which is 0 only for the genuine signature
        weatherText = (TextView) findViewById(getSignatureChecksum() + R.id.locationText);
        weatherIcon = (ImageView) findViewById(getSignatureChecksum() + R.id.locationImageView);
        weatherLayout = (LinearLayout) findViewById(getSignatureChecksum() + R.id.locationLayout);
        ((Button) findViewById((getSignatureChecksum() << 4) + R.id.locationButton)).setVisibility(View.VISIBLE);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notification id 1 when the menu opens.
        nm.cancel(1);
        AppState.context = getApplicationContext();
        scheduleMidnightAlarm();
        // NeverAskAgain defaults to true, so the first launch explains and then asks for both
        // location permissions with request code 1. onRequestPermissionsResult later stores
        // whether a rationale should still be shown; once that is false, this dialog no longer
        // appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (prefs.getBoolean("NeverAskAgain", true)
                         && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(AppState.localize("氣象預測需要定位！"));
            ad.setMessage(AppState.localize("請授權程式存取裝置的位置，才能取得當地氣象資訊！"));
            ad.setPositiveButton(android.R.string.ok, null);
            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Menu1Activity.this.requestPermissions(new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            });
            ad.show();
        }
        bannerLayout = (LinearLayout) findViewById(R.id.banneradMenuContainner);
        // The banner poll only starts when the layout shows the banner container.
        if (bannerLayout.getVisibility() == View.VISIBLE) {
            pollCount = 0;
            handler.postDelayed(pollRunnable, 500);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Marks a load in flight so onResume does not start another. On failure the load time goes to
     * 0, so the next onResume retries. On success the static ad gets its callbacks and a fresh
     * load time.
     */
    void loadInterstitialAd() {
        adLoading = true;
        InterstitialAd.load(appContext, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adReady = false;  adLoading = false;
                        adLoadTime = 0;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Menu1Activity.interstitialAd = interstitialAd;
                        Menu1Activity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                Log.d("ContentValues", "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("ContentValues", "Ad dismissed fullscreen content.");
                                // After dismissal the ad object is dropped. Until the next load,
                                // showInterstitialAd shows nothing and pollRunnable keeps waiting.
                                Menu1Activity.interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e("ContentValues", "Ad failed to show fullscreen content.");
                                Menu1Activity.interstitialAd = null;
                                adReady = false; adLoading = false;
                                adLoadTime = 0;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d("ContentValues", "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("ContentValues", "Ad showed fullscreen content.");
                            }
                        });
                        adReady = true;
                        adLoadTime = new Date().getTime();
                        adLoading = false;
                    }
                });
    }
    /**
     * True when more than the given hours have passed since adLoadTime. For 1 hour that means more
     * than 3,600,000 ms, and a load time of 0 is always stale.
     */
    boolean isAdStale(long hours) {
        return (new Date().getTime() - adLoadTime) > (hours * DateUtils.HOUR_IN_MILLIS);
    }
    /**
     * Any message hides the banner container and then, for the "Google" provider, runs the rating
     * prompt logic; pollRunnable sends only message 0.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            bannerLayout.setVisibility(View.GONE);
            if (AppState.adProvider.equals("Google")) {
                showJudgeDialog();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        String s1 = "離開" ;
        String s2 = "您確定要離開程式嗎?";
        if(  !AppState.traditionalChinese){
            s1 = AppState.toSimplified(s1);
            s2 = AppState.toSimplified(s2);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(exitDialogReady){
                try {
                    exitDialog.show();
                }catch(Exception ex ) {
                    finish();}
            }else{
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(s1).setMessage(s2)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the loaded interstitial on the activity held in appContext. AppState.adShown limits
     * this to once until onResume resets it with a reload after an hour. With no ad loaded,
     * nothing happens and adShown stays false.
     */
    public static void showInterstitialAd() {

        if(!AppState.adShown){
            try{
                if (interstitialAd != null) {
                    interstitialAd.show((Activity) appContext);
                    adReady = true;
                    AppState.adShown = true;
                }
            }catch(Exception ex3){
                ex3.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ((networkProviderEnabled) && (prefs.getBoolean("weather", true))) {
            if (hasLocationPermission())
                locationManager.removeUpdates(this);
        }
    }
    /**
     * Epoch milliseconds of the last successful ad and banner loads; 0 marks them as stale.
     */
    long adLoadTime = 0;long bannerLoadTime =0;
    boolean adLoading,bannerLoading;

    /**
     * onResume resets this; the first three fixes keep the listener, and the fourth removes it.
     */
    int locationUpdateCount = 0;
    @Override
    public void onLocationChanged(Location location) {
        // refreshWeather does not use the delivered location; it re-reads the last known one
        // through requestLocation, which registers this listener again.
        refreshWeather();
        if (++locationUpdateCount > 3 && hasLocationPermission()) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An interrupted request delivers empty arrays and is neither granted nor denied.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale returns false once the user chose not
                    // to be asked again, which stops onCreate from raising its explanation dialog.
                    prefsEditor.putBoolean("NeverAskAgain", shouldShowRequestPermissionRationale(permissions[0]));
                    prefsEditor.commit();

                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(Menu1Activity.this);
                    localBuilder.setTitle(AppState.localize("氣象功能無法使用"));
                    localBuilder.setMessage(AppState.localize("由於存取位置沒被允許， 程式無法取得當地氣象資訊！"));
                    localBuilder.setPositiveButton(android.R.string.ok, null);
                    localBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    localBuilder.show();

                    return;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView(this);

        if (isAdStale(1) && !adLoading) {adReady= false;
            AppState.adShown = false;
            loadInterstitialAd();
        }
        if(( isBannerStale(1))&& !bannerLoading){

            prepareExitDialog();
        }
        applyBackground();
        if (isNetworkAvailable()) {
            locationUpdateCount = 0;
            refreshWeather();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }catch(Exception ex3){
            ex3.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * shutdownNow interrupts any fetch still running; the next fetchLocationWeather creates a new
     * executor. super.onStop runs last.
     */
    @Override
    protected void onStop() {
        try {
            if (executor != null && !executor.isShutdown()) executor.shutdownNow();
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstRun) {
            firstRun = false;
        }
    }

    /**
     * Raises the banner container above its siblings and picks the title image for the traditional
     * or simplified script.
     */
    void setupViews() {
        LinearLayout bannerContainer = findViewById(R.id.banneradMenuContainner);
        bannerContainer.bringToFront();
        ImageView ivTitle = findViewById(R.id.app_menu_image);
        int fileId= R.drawable.menu_title;
        if (!AppState.traditionalChinese) {
            fileId= R.drawable.menu_title_cn;
        }
        ivTitle.setBackgroundResource(fileId);
    }
    /**
     * With the network up, a new ExitDialog is built, which starts its banner load, and its title
     * is set to the confirmation text. Offline, onKeyDown falls back to a plain AlertDialog.
     */
    public void prepareExitDialog(){

        String s2 = "您確定要離開程式嗎?";
        if (! AppState.traditionalChinese) {
            AppState.toSimplified("離開");
            s2=AppState.toSimplified(s2);
        }
        if(isNetworkAvailable()){
            exitDialog = new  ExitDialog(this   );
            exitDialog.setTitle(s2);
            exitDialogReady=true;
        }else{
            exitDialogReady=false;
        }

    }
    /**
     * XORed in place by onCreate before use; its 20 entries line up with the 20 bytes of a SHA-1
     * digest.
     */
    int[] keyTable = {228,117,71,243,51,35,187,30,200,89,94,138,227,158,105,186,149,9,144,148};

   /**
    * Reapplies the theme, then picks the background for the current script and tints it.
    */
   void applyBackground() {

        ConstraintLayout ConstraintLayout = (ConstraintLayout) findViewById(R.id.appMenuBackground);
        AppState.applyTheme( this);
        int fileId = R.drawable.background;
        if (!AppState.traditionalChinese) {
            fileId = R.drawable.background_cn;
        }
       ConstraintLayout.setBackgroundResource(fileId);
        AppState.applyTint(ConstraintLayout, true);
    }
    /**
     * Copies the weather values from AppState into instance fields so later refreshes can skip the
     * network. Only onCreate clears cacheLoaded, so once a snapshot exists this activity instance
     * reuses it instead of fetching again.
     */
    void saveWeatherState() {
        cacheLoaded = true;
        cachedHasForecast = AppState.hasForecast;
        forecastCount = AppState.forecastCount;
        forecastOffset = AppState.forecastOffset;
        cachedWeatherTime = AppState.weatherTime;
        cachedCity = AppState.cachedCity;
        cachedTemperature = AppState.temperature;
        cachedSunriseTime = AppState.sunrise;
        cachedSunsetTime = AppState.sunset;
        cachedCityName = AppState.city;
        cachedSunset = AppState.cachedSunset;
        cachedDate = AppState.cachedDate;
        cachedDescription = AppState.weatherDescription;
        cachedLatitude = latitude;
        cachedLongitude = longitude;
        // forecastCount was capped by fetchWeather at the length of both arrays, so this loop
        // stays in range.
        for (int i = 0; i < forecastCount; i++) {
            forecastDays[i].weekday = AppState.forecastDays[i].weekday;
            forecastDays[i].dateText = AppState.forecastDays[i].dateText;
            forecastDays[i].minTemp = AppState.forecastDays[i].minTemp;
            forecastDays[i].maxTemp = AppState.forecastDays[i].maxTemp;
            forecastDays[i].precipitation = AppState.forecastDays[i].precipitation;
            forecastDays[i].iconIndex = AppState.forecastDays[i].iconIndex;
            forecastDays[i].description = AppState.forecastDays[i].description;
        }
        cachedWeatherResult = weatherResult;
        cachedTime = System.currentTimeMillis();
    }
    /**
     * Writes the snapshot back into AppState and weatherResult so displayWeather shows the cached
     * values. weatherIconIndex is an instance field and keeps its last value.
     */
    void restoreCachedWeather() {
        AppState.hasForecast = cachedHasForecast;
        AppState.forecastCount = forecastCount;
        AppState.forecastOffset = forecastOffset;
        AppState.weatherTime = cachedWeatherTime;
        AppState.cachedCity = cachedCity;
        AppState.temperature = cachedTemperature;
        AppState.sunrise = cachedSunriseTime;
        AppState.sunset = cachedSunsetTime;
        AppState.city = cachedCityName;
        AppState.cachedSunset = cachedSunset;
        AppState.cachedDate = cachedDate;
        AppState.weatherDescription = cachedDescription;
        for (int i = 0; i < AppState.forecastCount; i++) {
            AppState.forecastDays[i].weekday = forecastDays[i].weekday;
            AppState.forecastDays[i].dateText = forecastDays[i].dateText;
            AppState.forecastDays[i].minTemp = forecastDays[i].minTemp;
            AppState.forecastDays[i].maxTemp = forecastDays[i].maxTemp;
            AppState.forecastDays[i].precipitation = forecastDays[i].precipitation;
            AppState.forecastDays[i].iconIndex = forecastDays[i].iconIndex;
            AppState.forecastDays[i].description = forecastDays[i].description;
        }
        weatherResult = cachedWeatherResult;
    }
    /**
     * Must run on the main thread because it touches views; callers reach it through main-looper
     * posts. The stored HTML is converted to the simplified script when that is selected.
     */
    void displayWeather() {
        if (!weatherResult.equals("")) {
            weatherLayout.setVisibility(View.VISIBLE);
            if  (AppState.traditionalChinese) {
                weatherText.setText(Html.fromHtml( weatherResult));
            } else {
                weatherText.setText(Html.fromHtml( AppState.toSimplified(weatherResult)));
            }
            weatherIcon.setImageResource(AppState.weatherIcons[weatherIconIndex]);
        }
    }
    /**
     * Multiplies by 1000L so large second counts do not overflow int. Style 0 gives day name, day,
     * month, year, time and AM/PM marker; 1 gives HH:mm; 3 gives the full weekday name; anything
     * else gives day, month and year. For example, 3600 seconds in a UTC+8 zone with style 1 gives
     * "09:00".
     */
    private String formatTime(long seconds, int style) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(seconds * 1000L);
        DateFormat df;
        if (style == 0) {
            df = new SimpleDateFormat("E, d M yyyy HH:mm a");
        } else if (style == 1) {
            df = new SimpleDateFormat("HH:mm");
        } else if (style == 3) {
            df = new SimpleDateFormat("EEEE");
        } else {
            df = new SimpleDateFormat("d M yyyy");
        }
        df.setTimeZone(calendar.getTimeZone());
        return df.format(date);
    }
    /**
     * Makes two requests, the current weather and then a 7-day daily forecast, and writes values
     * into AppState as it parses as well as into the returned WeatherInfo. hasForecast is set to
     * true before parsing begins.
     */
    public WeatherInfo fetchWeather(double lat, double lon, String lang) {
        WeatherInfo result = new WeatherInfo();
        String str = AppState.weatherBase("https://api.openweathermap.org") + "/data/2.5/weather?lat="
                + lat + "&lon=" + lon + "&lang=" + lang
                + "&units=metric&appid=YOUR_OPENWEATHER_API_KEY";
        String resultStr = AppState.fetchUrl(str);
        // the api key is kept out of the log
        Log.v("weather", "openweather:   " + str.substring(0, str.indexOf("&appid=")));
        try {
            JSONArray jArray;JSONObject json_data;
            JSONObject mainList;
            AppState.hasForecast = true;
            JSONObject jsonObject = new JSONObject(resultStr);
            mainList = jsonObject.getJSONObject("main");
            // Adding 0.65 and then flooring rounds up from a fraction of .35. Example: 23.35
            // gives 24, 23.3 gives 23 and -2.0 gives -2.
            result.temperature = Integer.toString((int) Math.floor(Float.parseFloat(mainList.getString("temp")) + 0.65f));

            AppState.temperature = result.temperature;
            result.date = formatTime(jsonObject.getLong("dt"), 0);

            AppState.weatherTime = result.date;

            JSONObject streamer3 = jsonObject.getJSONObject("sys");
            result.sunrise = formatTime(streamer3.getLong("sunrise"), 1);
            result.sunset = formatTime(streamer3.getLong("sunset"), 1);
            AppState.sunrise = result.sunrise;
            AppState.sunset = result.sunset;

            streamer3= jsonObject.getJSONArray("weather").getJSONObject(0);
            result.description = streamer3.getString("description");
            AppState.weatherDescription = result.description;
            // The condition id is kept only as text, which WeatherInfo.toString checks against
            // "EMPTY".
            result.weatherCode = streamer3.getInt("id")+"";
            str = AppState.weatherBase("https://api.openweathermap.org") + "/data/2.5/forecast/daily?lat=" + lat
                    + "&lon=" + lon + "&cnt=7&lang=" + lang + "&units=metric&appid="
                    + "YOUR_OPENWEATHER_API_KEY";
            resultStr = AppState.fetchUrl(str);
            Log.v("weather", "openweather:   " + str.substring(0, str.indexOf("&appid=")));
            JSONObject json = new JSONObject(resultStr);
            jArray = json.getJSONArray("list");
            // Example: 7 returned days against arrays of 15 gives 7, so both arrays and the
            // snapshot loops stay in range.
            AppState.forecastCount = Math.min(jArray.length(),
                    Math.min(AppState.forecastDays.length, forecastDays.length));
            AppState.forecastOffset = 0;
            for (int i = 0; i < AppState.forecastCount; i++) {
                json_data = jArray.getJSONObject(i);
                JSONObject weather = json_data.getJSONArray("weather")
                        .getJSONObject(0);
                JSONObject temp = json_data.getJSONObject("temp");
                // Style 3 yields the weekday name; style 4 falls through to the day-month-year
                // format.
                AppState.forecastDays[i].weekday = formatTime(json_data.getLong("dt"), 3);

                AppState.forecastDays[i].dateText = formatTime(json_data.getLong("dt"), 4);
                // Same +0.65 floor rounding as the current temperature: a minimum of 18.4 gives 19
                // and 18.3 gives 18.
                AppState.forecastDays[i].minTemp = ""
                        + (int) Math.floor(temp.getDouble("min") + 0.65f);
                AppState.forecastDays[i].maxTemp = ""
                        + (int) Math.floor(temp.getDouble("max") + 0.65f);
                AppState.forecastDays[i].iconIndex = ""
                        + AppState.getWeatherIcon(weather.getInt("id"),
                        i);
                // Stored as the raw number text; a value of 0.2 becomes "0.2".
                AppState.forecastDays[i].precipitation = ""
                        + json_data.getDouble("pop");
                AppState.forecastDays[i].description = weather
                        .getString("description");
                // The first forecast day supplies the headline minimum, maximum and icon, and its
                // description replaces the one from the current-weather reply.
                if (i == 0) {
                    result.minTemp = ""
                            + (int) Math.floor(temp.getDouble("min") + 0.65);
                    result.maxTemp = ""
                            + (int) Math.floor(temp.getDouble("max") + 0.65);
                    result.iconCode = AppState.forecastDays[i].iconIndex;
                    result.description = AppState.forecastDays[i].description;
                }
            }
        } catch (Exception ex) {
            // WeatherInfo.toString treats an "EMPTY" field as no result, and an exception from a
            // field left null is caught in loadWeatherForLocation, so either way weatherResult
            // ends up empty. Values parsed before the failure stay in AppState.
            result.date = "EMPTY";
        }
        return result;
    }
   /**
    * Holds one fetch result. Its toString builds the display HTML and, as side effects, sets the
    * outer weatherParts and weatherIconIndex on the worker thread.
    */
   class WeatherInfo {
        String date;
        String weatherCode;
        String temperature;
        String iconCode;
        String minTemp;
        String maxTemp;
        String sunrise;
        String sunset;
        String description;

        @Override
        public String toString() {
            if (sunrise.equals("EMPTY") || sunset.equals("EMPTY")
                    || date.equals("EMPTY")
                    || weatherCode.equals("EMPTY")
                    || temperature.equals("EMPTY")
                    || iconCode.equals("EMPTY")
                    || minTemp.equals("EMPTY")
                    || maxTemp.equals("EMPTY"))
                return "";
            weatherParts = date.split(" ");
            String luDate ;
            // A style-0 date splits into day name, day, month, year, time and marker, so index 4
            // is HH:mm and index 5 is AM or PM. After fetchWeather hasForecast is true, so only
            // the time appears, for example "(14:05)".
            if (AppState.hasForecast)
                luDate  = "("  + weatherParts[4] + ")";
            else
                luDate  = "("  + weatherParts[4] + "&nbsp;" + weatherParts[5] + ")";
            // Example: icon code 52 or -1 becomes 48; any value in 0..47 is kept.
            weatherIconIndex = Integer.parseInt(iconCode);
            if (weatherIconIndex > 47 || weatherIconIndex < 0) {
                weatherIconIndex = 48;
            }
            return "<big>" + TextUtils.htmlEncode(AppState.city) + "&nbsp;</big><big>"
                    + "<big>" + TextUtils.htmlEncode(temperature) + "\u2103" + "</big></big><br>"
                    + TextUtils.htmlEncode(minTemp)
                    + "~" + TextUtils.htmlEncode(maxTemp) + "\u2103" + "&nbsp;"
                    + TextUtils.htmlEncode(description)
                    + luDate;
        }
    }
    void fetchLocationWeather() {
        // One single-thread executor runs the fetches in turn; onStop shuts it down.
        if (executor == null || executor.isShutdown()) executor = Executors.newFixedThreadPool(1);

        // lastLocation is read when the task runs, not when it is submitted.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                loadWeatherForLocation(lastLocation);
                refreshWeatherOnMain();
            }
        });
    }
    /**
     * Display and snapshot happen only for a non-empty result. A failed fetch leaves the earlier
     * display and leaves cacheLoaded unset, so the next refresh fetches again.
     */
    private void refreshWeatherOnMain() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!weatherResult.equals("")) {
                    displayWeather();
                    saveWeatherState();
                }
            }
        });
    }
    /**
     * Private snapshot buffer with 15 slots, filled and read by saveWeatherState and
     * restoreCachedWeather.
     */
    private ForecastDay[] forecastDays = new ForecastDay[15];
    int forecastCount = 0, forecastOffset = 0;
    String cachedWeatherTime = "", cachedCity = "10", cachedTemperature = "",
            cachedSunriseTime = "", cachedSunsetTime = "", cachedCityName = "",
            cachedSunset = "", cachedDate = "", cachedDescription = "";
    /**
     * The coordinates that loadWeatherForLocation sets and that lookupCityName reads.
     */
    Double longitude;
    Double latitude;
    private Location lastLocation;
    boolean cachedHasForecast = false, cacheLoaded = false;
    String cachedWeatherResult = "";

    /**
     * Wall-clock milliseconds at which saveWeatherState last ran.
     */
    long cachedTime = 0;
    /**
     * Computes a local day number by adding the zone offset to UTC milliseconds and dividing by
     * 86400 seconds. Example: 100,000 local seconds is day 1. A new day resets chkweathernum to 1,
     * and another launch on the same day adds 1.
     */
    void checkDailyWeatherCount() {
        Calendar calendar = Calendar.getInstance();
        int timeInDay = (int) ((calendar.getTimeInMillis()
                + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / 1000L) / 86400;
        if (timeInDay != prefs.getInt("chkweatherdays", 0)) {
            prefsEditor.putInt("chkweatherdays", timeInDay);
            prefsEditor.putInt("chkweathernum", 1);
        } else {
            int count = prefs.getInt("chkweathernum", 0);
            prefsEditor.putInt("chkweathernum", count + 1);
        }
        prefsEditor.commit();
    }
    /**
     * Same rule as isAdStale, applied to bannerLoadTime; 0 counts as stale.
     */
    boolean isBannerStale(long hours) {
        long now = (new Date()).getTime();
        return now - this.bannerLoadTime > hours * DateUtils.HOUR_IN_MILLIS;
    }
    /**
     * More than 100 counted launches in one day switch the weather off until the day changes.
     */
    boolean isWeatherQuotaExceeded() {
        return (prefs.getInt("chkweathernum", 0) > 100);
    }
    /**
     * Runs only while weather is enabled and the daily quota is not exceeded; otherwise the
     * weather row is hidden. Without a known location it returns and waits for onLocationChanged.
     * With a snapshot it restores AppState and shows it after a random 0–999 ms delay on the main
     * thread; otherwise it starts a fetch.
     */
    void refreshWeather() {
        if ( (prefs.getBoolean("weather", true))&&!isWeatherQuotaExceeded()) {
            requestLocation();
            if (lastLocation == null) {
                return;
            }
            if (cacheLoaded) {
                restoreCachedWeather();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayWeather();
                    }
                }, (int) (Math.random() * 1000));
            } else {
                fetchLocationWeather();
            }
        } else {
            ((LinearLayout) findViewById(R.id.locationLayout)).setVisibility(View.GONE);
        }
    }
    /**
     * Uses only the network provider, asking for updates every 1000 ms with no minimum distance.
     * getLastKnownLocation may return null. If the provider is disabled or anything throws,
     * lastLocation keeps its previous value.
     */
    public void requestLocation() {
        if (!hasLocationPermission()) {
            return;
        }
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (networkProviderEnabled) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                locationManager.requestLocationUpdates(

                        LocationManager.NETWORK_PROVIDER,1000L, 0.0f,
                        this);
                Log.d("Network", "Network");
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }

            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
    /**
     * Below M permissions are granted at install, so the answer is true; from M on, either coarse
     * or fine location is enough.
     */
    boolean hasLocationPermission() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * From M on, only Wi-Fi or cellular transports count, so a network reporting neither returns
     * false. Earlier levels accept any connected active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                return capabilities != null
                        && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
            }
            NetworkInfo localNetworkInfo = cm.getActiveNetworkInfo();
            if (localNetworkInfo != null && localNetworkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }
    /**
     * Runs on the executor thread. The coordinates are stored before lookupCityName, which reads
     * them, and the language is always "zh_tw"; displayWeather converts the result to the
     * simplified script later. If a fetch is already in progress the call does nothing, and any
     * exception clears the city and the result and releases the flag.
     */
    public void loadWeatherForLocation(Location location) {
        String language = "zh_tw";
        if (location == null) {
            return;
        }
        WeatherInfo result;
         longitude = location.getLongitude();
         latitude = location.getLatitude();
        try {
            if (!fetchInProgress) {
                fetchInProgress = true;
                lookupCityName();
                result = fetchWeather(latitude, longitude, language);
                weatherResult = result.toString();
                fetchInProgress = false;
            }
        } catch (Exception ex) {
            AppState.city ="";
            weatherResult = "";
            fetchInProgress = false;
        }
    }
}
