// Stand-in for Google Mobile Ads' internal native ad object (obfuscated name Wh); type only.
package com.google.android.gms.internal.ads;

public interface Wh {
}
