// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (the stand-ins never fail).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
