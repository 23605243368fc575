/*
 * Runnable that captures a context, ad unit id, request, orientation and listener. On run it
 * converts the request with toRequestConfig, builds a Yc from all of these, and calls its a().
 */
package app.task;

import android.content.Context;

import com.google.android.gms.internal.ads.Yc;
import com.google.android.gms.internal.ads.ro;

import app.ads.AdRequest;

public final class AppOpenAdTask implements Runnable {
    public final Context context;
    public final AdRequest adRequest;
    public final String adUnitId;
    public final AppOpenAdLoader.AppOpenAdListener listener;
    public final int orientation;

    /**
     * The fields are final, so the values fixed when the task is created are the ones used when it
     * runs.
     */
    public AppOpenAdTask(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoader.AppOpenAdListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.orientation = orientation;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // adRequest must be non-null. Only IllegalStateException is caught and handed on
            // with the "AppOpenAd.load" tag; other exceptions escape run.
            new Yc(context, adUnitId, adRequest.toRequestConfig(), orientation, listener).a();
        } catch (IllegalStateException e) {
            ro.c(context).b(e, "AppOpenAd.load");
        }
    }
}
