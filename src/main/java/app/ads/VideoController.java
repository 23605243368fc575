/*
 * Holds lifecycle callbacks and a RemoteVideoController under one lock, so the callbacks reach the
 * controller once both exist, whichever is set first. Callbacks are wrapped in
 * VideoLifecycleCallbacksWrapper before they are handed over, and a RemoteException is logged, not
 * rethrown.
 */
package app.ads;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.Cr;

import client.RemoteVideoController;
import client.VideoLifecycleCallbacksWrapper;

public final class VideoController {
    private final Object lock = new Object();
    private LifecycleCallbacks lifecycleCallbacks;
    private RemoteVideoController controller;
    public abstract static class LifecycleCallbacks {

        public abstract void onVideoEnd();

        public abstract void onVideoPause();

        public abstract void onVideoPlay();

        /**
         * onVideoMute and onVideoStart default to doing nothing, so subclasses must override only
         * the other three.
         */
        public void onVideoMute(boolean isMuted) {
        }

        public void onVideoStart() {
        }
    }
    public void setVideoLifecycleCallbacks(LifecycleCallbacks callback) {
        synchronized (lock) {
            this.lifecycleCallbacks = callback;
            RemoteVideoController controller = this.controller;
            if (controller != null) {
                try {
                    // A null callback is forwarded as null, which clears the one on the controller
                    // instead of wrapping null.
                    controller.setVideoLifecycleCallbacks(callback == null ? null : new VideoLifecycleCallbacksWrapper(callback));
                } catch (RemoteException e) {
                    Cr.e("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    public final RemoteVideoController getController() {
        synchronized (lock) {
            return this.controller;
        }
    }

    public final void setController(RemoteVideoController controller) {
        synchronized (lock) {
            this.controller = controller;
            if (this.lifecycleCallbacks != null) {
                // Java monitors are reentrant, so this nested call can take lock again; it pushes
                // the stored callbacks to the new controller.
                setVideoLifecycleCallbacks(this.lifecycleCallbacks);
            }
        }
    }
}
