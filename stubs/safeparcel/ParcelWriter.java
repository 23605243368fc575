// Stand-in for play-services-basement's SafeParcelWriter, a small working replacement. Layout: an
// object header, then per field a header and its value. Every header is one int: the size in bytes
// of what follows it in the high 16 bits, the field id in the low 16 bits; the object header has the
// id OBJECT_HEADER and the size of all its fields.
package safeparcel;

import android.os.IBinder;
import android.os.Parcel;

public final class ParcelWriter {
    static final int OBJECT_HEADER = 0x4F45;

    private ParcelWriter() {
    }

    /** Writes a placeholder header; returns the start that finishObjectHeader takes. */
    public static int beginObjectHeader(Parcel out) {
        return beginField(out, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel out, int start) {
        finishField(out, start);
    }

    public static void writeBoolean(Parcel out, int id, boolean value) {
        int start = beginField(out, id);
        out.writeInt(value ? 1 : 0);
        finishField(out, start);
    }

    /** A null binder is left out, or written as an empty field when writeNull is set. */
    public static void writeIBinder(Parcel out, int id, IBinder binder, boolean writeNull) {
        if (binder == null && !writeNull) {
            return;
        }
        int start = beginField(out, id);
        if (binder != null) {
            out.writeStrongBinder(binder);
        }
        finishField(out, start);
    }

    private static int beginField(Parcel out, int id) {
        out.writeInt(id);
        return out.dataPosition();
    }

    private static void finishField(Parcel out, int start) {
        int end = out.dataPosition();
        // The library allows larger fields by writing the size as a separate int; this writer
        // cannot.
        if (end - start > 0xFFFF) {
            throw new IllegalStateException("Field larger than 65535 bytes");
        }
        out.setDataPosition(start - 4);
        int id = out.readInt();
        out.setDataPosition(start - 4);
        out.writeInt((end - start) << 16 | id);
        out.setDataPosition(end);
    }
}
