// Stand-in for Google Mobile Ads' internal client logger (obfuscated name Cr); e logs an error.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class Cr {
    public static void e(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
