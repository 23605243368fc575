// Stand-in for play-services-basement's AbstractSafeParcelable: subclasses write their fields with
// ParcelWriter in writeToParcel.
package safeparcel;

import android.os.Parcelable;

public abstract class SafeParcelBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
