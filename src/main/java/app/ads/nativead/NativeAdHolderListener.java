/*
 * Callback interface that is passed an AdHolder once that holder is bound.
 */
package app.ads.nativead;

import tw.alvenor.free.farmers.calendar.AdHolder;

public interface NativeAdHolderListener {
    void onHolderBound(AdHolder adHolder);
}
