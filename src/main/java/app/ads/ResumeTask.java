/*
 * Runnable that resumes the AdView's delegate; an IllegalStateException is passed on with the
 * view's context and the "BaseAdView.resume" tag.
 */
package app.ads;

import com.google.android.gms.internal.ads.ro;

public final class ResumeTask implements Runnable {
    public final AdView adView;

    public ResumeTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        try {
            adView.delegate.resume();
        } catch (IllegalStateException e) {
            ro.c(adView.getContext()).b(e, "BaseAdView.resume");
        }
    }
}
