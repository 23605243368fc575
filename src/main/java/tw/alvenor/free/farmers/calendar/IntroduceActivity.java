/*
 * Shows one introduction text under a banner ad and reports screen views to Analytics. The integer
 * "mode" extra picks which CalendarData array is joined, and the "title" extra sets the heading.
 * The result is converted and rendered as HTML. The adView field is shared by the two ad loaders
 * and the lifecycle methods: each loader destroys the previous AdView and stores the new one, so
 * onPause, onResume and onDestroy only touch the banner stored there. computeAdSize reads
 * adContainer, so the loaders can only run after onCreate has assigned it.
 */
package tw.alvenor.free.farmers.calendar;

import com.google.android.gms.analytics.HitBuilders;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class IntroduceActivity extends Activity {
	
	/**
	 * Reused: it holds the title view first, then the body view.
	 */
	TextView textView;
	/**
	 * Values 0 to 6 pick a text in onCreate; any other value leaves the body empty.
	 */
	int mode;
	// AdView用
	AdView adView;
	/**
	 * Holds the banner; it is assigned in onCreate before either loader or computeAdSize runs.
	 */
	private FrameLayout adContainer;
	
	/**
	 * Converts the container width from pixels to dp for an adaptive banner, e.g. 1080 px at
	 * density 2.75 gives 392 dp after the cast truncates.
	 */
	private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // A view that has not been laid out yet reports width 0, so the full screen width is used
        // instead.
        if(adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
	
	//取出Activity前面的類別名稱，不加package path
	public static void trackScreen(Activity activity) {
		// Any exception is swallowed, including a ClassCastException when the application is not a
		// GoogleAnalyticsApp, so tracking can never break the caller.
		try {
		String ctxName = activity.getClass().getSimpleName();
			Tracker t = ((GoogleAnalyticsApp) activity.getApplication()).getTracker(
					GoogleAnalyticsApp.TrackerId.APP_TRACKER);
			// Set screen name.
			t.setScreenName(ctxName);
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}catch(Exception e) {}
	    }

	/**
	 * Each call destroys and replaces whatever AdView the container held, so the adView field
	 * always points at the one live banner that the lifecycle calls below reach.
	 */
	private void loadBannerAd() {
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);
    }
	
	/**
	 * Same steps as loadBannerAd, but the request carries an AdMob network-extras bundle asking
	 * for a collapsible banner with the value "bottom".
	 */
	private void loadCollapsibleBannerAd() {
        // [START create_collapsible_strip]
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        Bundle extras = new Bundle();
        extras.putString("collapsible", "bottom");
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
        adView.loadAd(adRequest);
        // [END create_collapsible_strip]
    }
	
	/**
	 * On API 23 and later, only an active network with Wi-Fi or cellular transport counts, so
	 * other transports return false. Older versions accept any connected active network. A missing
	 * manager or network gives false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean returnValue = false;
		if(cm == null) return false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
     		NetworkCapabilities actNw = cm.getNetworkCapabilities(cm.getActiveNetwork());
	     	if(actNw == null) returnValue = false;
	     	else if ( actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                           || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                          returnValue = true;
                }
	     } else {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (networkInfo != null) {
				returnValue = networkInfo.isConnected();
			}
		}
			
		
		
		return returnValue;
	}

	/**
	 * Layout click handler; like imgbtnReturn_Click, it just closes the activity.
	 */
	public void btnFinishn_Click(View view) {
		finish();
	}
	
	public void imgbtnReturn_Click(View view) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		LinearLayout linLayAd = (LinearLayout) findViewById(R.id.linLayAd);
		AppState.setLayoutVisible(linLayAd, false);
		
	     // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        adContainer = (FrameLayout) findViewById(R.id.frameLayoutAd);
        // Posting delays the load until after onCreate returns, so computeAdSize can read the
        // container's real width instead of 0.
        if (isNetworkAvailable()) {
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    // AppState.adCounter is shared and incremented on every load. The collapsible
                    // banner is chosen when the value before the increment has remainder 1 mod 5,
                    // e.g. 1, 6 or 11; every other value gets the plain banner.
                    if (AppState.adCounter++ % 5 == 1) loadCollapsibleBannerAd();
                    else loadBannerAd();

                }
            });
        } else
            adContainer.setVisibility(View.GONE);

        // This runs whether or not the network check passed. It adds a banner straight away, and
        // loadBannerAd then destroys it and puts in its own AdView.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adContainer.addView(adView);
        // Runs during onCreate, so computeAdSize most likely takes the screen-width fallback here.
        // If the posted runnable runs later, it destroys this AdView and replaces it.
        loadBannerAd();
		
		
		 // The launching intent must carry extras with an int "mode" and a string "title"; getInt
		 // yields 0 if "mode" is absent.
		 Bundle extras = getIntent().getExtras(); 
		 mode=extras.getInt("mode");
		 textView=(TextView) findViewById(R.id.textViewTitle);
		 textView.setText(extras.getString("title"));
		 textView=(TextView) findViewById(R.id.textViewIntroduce);	
		 String mytext = "";
		 // Cases 1 and 2 pass their array's full length, while the others pass a fixed count.
		 switch (mode) {
		 	case 0:mytext=CalendarData.joinEntries(CalendarData.introGeneral,22);break;
		 	case 1:mytext=CalendarData.joinEntries(CalendarData.introLunar,CalendarData.introLunar.length);break;
		 	case 2:mytext=CalendarData.joinEntries(CalendarData.introSolarTerms,CalendarData.introSolarTerms.length);break;
		 	case 3:mytext=CalendarData.joinEntries(CalendarData.introActivities,8);break;
		 	case 4:mytext=CalendarData.joinEntries(CalendarData.introGods,17);break;
		 	case 5:mytext=CalendarData.joinEntries(CalendarData.introClash,22);break;
		 	case 6:mytext=CalendarData.joinEntries(CalendarData.introFetusGod,13);break;
		 	}
		 // The text goes through CalendarData.convert before Html.fromHtml, so any markup in the
		 // entries is rendered.
		 textView.setText(Html.fromHtml(CalendarData.convert(mytext)));
		 
		}
	
	
	
	
		



	//以下為AdView用
		@Override
	    protected void onDestroy() {
	        if (adView != null) {
	        	 // Earlier AdViews were destroyed when they were replaced.
	        	 adView.destroy();
	        }
	        super.onDestroy();
	    }

	    /** Called when leaving the activity */
	    @Override
	    protected void onPause() {
	        // The banner is paused before the superclass call, and in onResume it is resumed after
	        // it.
	        if (adView != null) {
	        	 adView.pause();
	        }
	        super.onPause();
	    }

	    /** Called when returning to the activity */
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Runs on every resume, so coming back to this screen sends another screen view.
	    	trackScreen(this);
	        if (adView != null) {
	        	 adView.resume();
	        }
	    }
	    
//Google Analytics	    
	    @Override
	    protected void onStart() {
	      super.onStart();
	      // reportActivityStart here pairs with reportActivityStop in onStop for Analytics
	      // activity reporting.
	      GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    }

	    @Override
	    protected void onStop() {
	      super.onStop();
	      GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }

}
