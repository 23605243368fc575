// Stand-in for Google Mobile Ads' internal remote video controller interface (IVideoController).
package client;

import android.os.RemoteException;

public interface RemoteVideoController {
    /** callbacks is null to clear them. */
    void setVideoLifecycleCallbacks(VideoLifecycleCallbacksWrapper callbacks) throws RemoteException;
}
