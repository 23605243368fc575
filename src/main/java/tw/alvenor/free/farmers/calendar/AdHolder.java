/*
 * RecyclerView view holder that finds the NativeAdView inside its item view and registers each
 * child asset view with it, looking each one up by resource id. Registration is done once, when
 * the holder is built. An ad later placed into getAdView then fills these registered views.
 */
package tw.alvenor.free.farmers.calendar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdHolder extends RecyclerView.ViewHolder {
    private NativeAdView adView;
    public NativeAdView getAdView() {
        return adView;
    }

    AdHolder(View view) {
        super(view);
        // The item layout must contain a NativeAdView with id ad_view; otherwise the cast throws
        // ClassCastException, or findViewById gives null and the next line throws
        // NullPointerException.
        adView = (NativeAdView) view.findViewById(R.id.ad_view);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }
}
