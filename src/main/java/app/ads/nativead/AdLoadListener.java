/*
 * Single-method callback interface that is handed the loaded ad argument.
 */
package app.ads.nativead;

import com.google.android.gms.internal.ads.Wh;

public interface AdLoadListener {
    void onAdLoaded(Wh ad);
}
