/*
 * Immutable parcelable value holding a custom-controls flag, an optional video controller and an
 * optional media binder, serialized as safe-parcel fields 1, 2 and 3 that
 * MediaOptionsParcelCreator reads back with the same numbering. The controller binder is wrapped
 * once in the constructor through VideoControllerStub.asInterface and turned back into a binder
 * with asBinder when written. The media binder is stored as it arrived and wrapped through si.D5
 * on every getMediaInterface call, with null returned when it is absent.
 */
package app.ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.ti;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelBase;
import video.VideoControllerInterface;
import video.VideoControllerStub;

public final class MediaOptionsParcel extends SafeParcelBase {

    public static final Parcelable.Creator<MediaOptionsParcel> CREATOR =
            new MediaOptionsParcelCreator();

    private final boolean customControls;

    private final VideoControllerInterface videoController;

    private final IBinder mediaBinder;

    MediaOptionsParcel(boolean customControls, IBinder videoControllerBinder, IBinder mediaBinder) {
        this.customControls = customControls;
        // A null binder gives a null controller, and writeToParcel then writes null for field 2,
        // so the absence survives a round trip.
        this.videoController = videoControllerBinder != null ? VideoControllerStub.asInterface(videoControllerBinder) : null;
        this.mediaBinder = mediaBinder;
    }

    public final VideoControllerInterface getVideoController() {
        return videoController;
    }

    public final ti getMediaInterface() {
        if (mediaBinder == null) {
            return null;
        }
        return si.D5(mediaBinder);
    }

    public final boolean getCustomControls() {
        return customControls;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeBoolean(out, 1, customControls);
        // Field numbers must stay in step with MediaOptionsParcelCreator: 1 flag, 2 controller
        // binder, 3 media binder.
        ParcelWriter.writeIBinder(out, 2, videoController == null ? null : videoController.asBinder(), false);
        ParcelWriter.writeIBinder(out, 3, mediaBinder, false);
        ParcelWriter.finishObjectHeader(out, start);
    }
}
