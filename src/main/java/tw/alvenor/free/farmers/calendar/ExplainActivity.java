/*
 * Shows a menu of explanation buttons that each open IntroduceActivity with a title and a "mode"
 * number, except the personal-days button, which opens ConvertDayActivity. Clicks share one
 * nextIntent built in onCreate, so extras put on it by one click stay on it for later clicks. When
 * a Wi-Fi or cellular network is present, an adaptive banner ad is loaded after layout, and every
 * fifth load uses the collapsible variant. onResume, onStart and onStop report the screen to
 * Google Analytics through GoogleAnalyticsApp.
 */
package tw.alvenor.free.farmers.calendar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ExplainActivity extends Activity {

    /**
     * Holds the most recently created banner, so onDestroy can release it.
     */
    AdView adView;

    /**
     * Reused by every click; putExtras merges into its existing extras rather than replacing them.
     */
    Intent nextIntent ;

    private SharedPreferences.Editor preferencesEditor;

    private SharedPreferences preferences;

    private FrameLayout adContainer;

    // 未使用的資源編號
    int[] buttonIds = {2131165380, 2131165306, 2131165538,
            2131165351};

    //定義menu button數
    private Button[] menuButtons = new Button[9];



    private View.OnClickListener buttonClickListener = new View.OnClickListener(){
        //按鈕單擊
        public void onClick(View v){
            Intent intent ;
            Bundle bundle3 = new Bundle();

            // Looks up the clicked view by its own id, which gives back the same Button.
            Button myBtn = (Button) findViewById(v.getId()) ;

            // The title is the button's label with CalendarData's suffix added.
            bundle3.putString("title",myBtn.getText().toString()+CalendarData.getTitleSuffix("解釋"));

            // Mode numbers: btnAbout 0, btnDuePred 1, btnSolarCal 2, btnDue2 3, btnDue3 4, btnDue6
            // 5, btnDue4 6.
            switch( v.getId()){
                case R.id.btnSolarCal:
                    bundle3.putInt("mode",2) ;
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;

                case R.id.btnDuePred:
                    bundle3.putInt("mode",1) ;
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;

                case R.id.btnAbout:
                    bundle3.putInt("mode",0) ;
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;
                case R.id.btnDue2:
                    bundle3.putInt("mode",3);
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;
                case R.id.btnDue3:
                    bundle3.putInt("mode",4);
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;
                case R.id.btnDue6:
                    bundle3.putInt("mode",5);
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;
                case R.id.btnDue4:
                    bundle3.putInt("mode",6);
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;
                case R.id.btnPersonalDays:
                    // This target gets a fresh intent, without the title bundle built above.
                    intent = new Intent( ExplainActivity.this, ConvertDayActivity.class);
                    break;
                default:
                    // No "mode" is put here, so the shared nextIntent keeps whatever mode an
                    // earlier click left on it.
                    nextIntent.putExtras(bundle3);
                    intent = nextIntent ;
                    break;
            }
            startActivity(intent);




        }

    };

    /**
     * Converts the container width from pixels to dp. If the container is not laid out yet (width
     * 0), the full screen width is used instead. For example, 1080 px at density 2.75 gives 392 dp
     * for the anchored adaptive banner.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The activity's Application must be a GoogleAnalyticsApp, or the cast fails. Each call sends
     * one screen view named after the activity class, such as "ExplainActivity".
     */
    public static void trackScreen(Activity activity) {
        Tracker tracker = ((GoogleAnalyticsApp) activity.getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        tracker.setScreenName(activity.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Replaces whatever the container held with a new AdView. The size is set after the view is
     * added and before loadAd, which the SDK requires.
     */
    private void loadBannerAd() {
        // Create an ad view and set the ad unit ID.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The AdView is configured to use an adaptive width banner size.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad with an adaptive banner.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadCollapsibleBannerAd() {
        // Create an ad view and set the ad unit ID.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The AdView is configured to use an adaptive width banner size.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad with an adaptive banner.
        // The extra asks for a collapsible banner anchored at the bottom.
        Bundle extras = new Bundle();
        // This network extra asks AdMob to show the banner as collapsible, anchored to the bottom.
        extras.putString("collapsible", "bottom");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Below Android 6.0, the legacy connected check is used. From 6.0 on, the active network must
     * report a Wi-Fi or cellular transport, so ethernet alone, or no active network, gives false.
     */
    public boolean isNetworkAvailable() {
        boolean outcome = false;


        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    outcome = true;
                }
            } else {

                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                boolean hasInternet = capabilities != null &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
                if (hasInternet) {
                    outcome = true;
                }
            }
        }

        return outcome;
    }

    /**
     * Closes this screen and returns to the one beneath it.
     */
    public void imgbtnReturn_Click(View v){

        finish();


    }

    /**
     * The layout is set after the interstitial call and before any findViewById. All listeners are
     * attached and nextIntent is created before onCreate returns, so no click can find nextIntent
     * null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Menu1Activity.showInterstitialAd();
        setContentView(R.layout.activity_explain);

        ConstraintLayout cl = (ConstraintLayout)findViewById(R.id.explain) ;
        AppState.applyTint(cl,false);
        menuButtons[0] = (Button)findViewById(R.id.btnAbout);

        menuButtons[1] = (Button)findViewById(R.id.btnDuePred);
        menuButtons[2] = (Button)findViewById(R.id.btnSolarCal);
        menuButtons[3] = (Button)findViewById(R.id.btnDue2);
        menuButtons[4] = (Button)findViewById(R.id.btnDue3);
        menuButtons[5] = (Button)findViewById(R.id.btnDue6);

        menuButtons[7] = (Button)findViewById(R.id.btnDue4);
        menuButtons[8] = (Button)findViewById(R.id.btnPersonalDays);

        //設定所有監聽
        for(int i=0;i<= 8;i++){
            // Slot 6 is never assigned and stays null, so it has to be skipped here.
            if(i==6 )continue;
            menuButtons[i].setOnClickListener(buttonClickListener);
        }

        nextIntent = new Intent();
        nextIntent.setClass(this, IntroduceActivity.class) ;

        preferences = getSharedPreferences("Config",MODE_PRIVATE);

        preferencesEditor = preferences.edit();



        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainer = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        if (isNetworkAvailable()) {
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The post-increment reads the shared AppState counter before bumping it.
                    // Values 1, 6, 11, … load the collapsible banner, and every other value loads
                    // a regular one.
                    if( AppState.adCounter++ %5 ==1) loadCollapsibleBannerAd();
                    else loadBannerAd();
                }
            });
        } else {
            // Offline, the ad area takes no space at all.
            adContainer.setVisibility(View.GONE);
        }

    }


    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // adView is null when no banner was ever loaded, as when the device was offline.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends one screen view each time the activity comes to the foreground.
        trackScreen(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
