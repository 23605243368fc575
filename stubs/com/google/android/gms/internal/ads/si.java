// Stand-in for a Google Mobile Ads internal binder Stub (obfuscated name si): D5 is asInterface.
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public abstract class si {
    public static ti D5(final IBinder binder) {
        return () -> binder;
    }
}
