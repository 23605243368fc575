/*
 * Immutable parcelable value that holds a custom-controls flag and an optional binder, and writes
 * them as safe-parcel fields 1 and 2 for AdOptionsParcelCreator to read back. getMediaInterface
 * returns null when no binder was stored; otherwise it wraps the stored binder through si.D5 again
 * on each call, so callers that need one wrapper should keep the returned value.
 */
package app.ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.ti;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelBase;

public final class AdOptionsParcel extends SafeParcelBase {

    public static final Parcelable.Creator<AdOptionsParcel> CREATOR =
            new AdOptionsParcelCreator();
    private final boolean customControls;

    public boolean getCustomControls() {
        return customControls;
    }

    private final IBinder mediaBinder;

    AdOptionsParcel(boolean customControls, IBinder mediaBinder) {
        this.customControls = customControls;
        this.mediaBinder = mediaBinder;
    }

    public final ti getMediaInterface() {
        if (mediaBinder == null) {
            return null;
        }
        return si.D5(mediaBinder);
    }


    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginObjectHeader(out);
        // Field ids 1 and 2 must match the ids AdOptionsParcelCreator checks, or the reader skips
        // or misassigns the value.
        ParcelWriter.writeBoolean(out, 1, getCustomControls());
        ParcelWriter.writeIBinder(out, 2, this.mediaBinder, false);
        // The offset returned by beginObjectHeader has to be passed back here to close the object
        // that was opened.
        ParcelWriter.finishObjectHeader(out, start);
    }
}
