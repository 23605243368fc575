/*
 * Rebuilds an AdOptionsParcel from a safe-parcel stream by reading field headers until the end
 * offset of the object. Field 1 becomes the flag and field 2 the binder. A field that is absent
 * keeps its default, false or null.
 */
package app.ads.nativead;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class AdOptionsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelReader.validateObjectHeader(in);
        boolean customControls = false;
        IBinder mediaBinder = null;
        while (in.dataPosition() < end) {
            int readHeader = ParcelReader.readHeader(in);
            int fieldId = ParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                customControls = ParcelReader.readBoolean(in, readHeader);
            } else if (fieldId != 2) {
                // Ids other than 1 and 2 are skipped rather than rejected, so a stream with extra
                // fields still reads.
                ParcelReader.skipUnknownField(in, readHeader);
            } else {
                mediaBinder = ParcelReader.readIBinder(in, readHeader);
            }
        }
        ParcelReader.ensureAtEnd(in, end);
        return new AdOptionsParcel(customControls, mediaBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of null elements with the requested length.
        return new AdOptionsParcel[size];
    }
}
