// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (the stand-ins never fail).
package com.google.android.gms.ads;

/**
 * No code, message or domain, unlike the library's AdError.
 */
public class AdError {
}
