// Stand-in for Google Mobile Ads' internal video controller Stub: asInterface wraps the binder.
package video;

import android.os.IBinder;

public abstract class VideoControllerStub {
    public static VideoControllerInterface asInterface(final IBinder binder) {
        return () -> binder;
    }
}
