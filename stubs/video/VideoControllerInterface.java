// Stand-in for Google Mobile Ads' internal video controller binder interface.
package video;

import android.os.IInterface;

public interface VideoControllerInterface extends IInterface {
}
