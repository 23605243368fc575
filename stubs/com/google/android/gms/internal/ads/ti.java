// Stand-in for a Google Mobile Ads internal binder interface (obfuscated name ti).
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface ti extends IInterface {
}
