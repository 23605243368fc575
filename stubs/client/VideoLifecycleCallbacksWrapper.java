// Stand-in for Google Mobile Ads' internal wrapper that hands remote video events to the app's
// VideoController.LifecycleCallbacks.
package client;

import app.ads.VideoController;

public final class VideoLifecycleCallbacksWrapper {
    private final VideoController.LifecycleCallbacks callbacks;

    public VideoLifecycleCallbacksWrapper(VideoController.LifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onVideoStart() {
        callbacks.onVideoStart();
    }

    public void onVideoPlay() {
        callbacks.onVideoPlay();
    }

    public void onVideoPause() {
        callbacks.onVideoPause();
    }

    public void onVideoEnd() {
        callbacks.onVideoEnd();
    }

    public void onVideoMute(boolean isMuted) {
        callbacks.onVideoMute(isMuted);
    }
}
