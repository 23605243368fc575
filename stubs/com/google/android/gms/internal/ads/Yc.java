// Stand-in for Google Mobile Ads' internal app-open ad loader (obfuscated name Yc): a starts the
// load. The stand-in loads nothing; a load without an ad unit id is refused (IllegalStateException).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import app.task.AppOpenAdLoader;

public final class Yc {
    private final String adUnitId;

    public Yc(Context context, String adUnitId, Bundle requestConfig, int orientation, AppOpenAdLoader.AppOpenAdListener listener) {
        this.adUnitId = adUnitId;
    }

    public void a() {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loading.");
        }
    }
}
