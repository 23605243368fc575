/*
 * Callback interface handed an ad argument and a string naming an event.
 */
package app.ads.nativead;

import com.google.android.gms.internal.ads.Wh;

public interface AdEventListener {
    void onAdEvent(Wh ad, String adEvent);
}
