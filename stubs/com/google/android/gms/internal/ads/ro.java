// Stand-in for Google Mobile Ads' internal exception reporter (obfuscated name ro): c gives the
// reporter, b reports an error with the tag of its call site; the stand-in keeps the last report.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class ro {
    private static final ro INSTANCE = new ro();
    public Throwable lastError;
    public String lastTag;

    public static ro c(Context context) {
        return INSTANCE;
    }

    public void b(Throwable error, String tag) {
        lastError = error;
        lastTag = tag;
    }
}
