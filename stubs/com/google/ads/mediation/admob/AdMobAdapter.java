// Stand-in for Google Mobile Ads' AdMob mediation adapter, used only as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
