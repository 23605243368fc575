/*
 * Rebuilds a MediaOptionsParcel from a safe-parcel stream by reading field headers until the end
 * offset of the object. Field 1 is the flag, field 2 the controller binder and field 3 the media
 * binder. Fields that never appear keep false or null, and the constructor turns a null controller
 * binder into a null controller.
 */
package app.ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class MediaOptionsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelReader.validateObjectHeader(in);
        boolean customControls = false;
        IBinder videoControllerBinder = null;
        IBinder mediaBinder = null;
        while (in.dataPosition() < end) {
            int readHeader = ParcelReader.readHeader(in);
            int fieldId = ParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                customControls = ParcelReader.readBoolean(in, readHeader);
            } else if (fieldId == 2) {
                videoControllerBinder = ParcelReader.readIBinder(in, readHeader);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(in, readHeader);
            } else {
                mediaBinder = ParcelReader.readIBinder(in, readHeader);
            }
        }
        ParcelReader.ensureAtEnd(in, end);
        // The raw controller binder is passed on, and the constructor wraps it.
        return new MediaOptionsParcel(customControls, videoControllerBinder, mediaBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaOptionsParcel[size];
    }
}
