// Stand-in for play-services-basement's SafeParcelReader, a small working replacement reading what
// ParcelWriter writes: each read consumes exactly the size its header gives.
package safeparcel;

import android.os.IBinder;
import android.os.Parcel;

public final class ParcelReader {
    /** Thrown for a parcel that does not hold a well-formed object. */
    public static class ParseException extends RuntimeException {
        public ParseException(String message) {
            super(message);
        }
    }

    private ParcelReader() {
    }

    /** Reads the object header; returns the position where the object's fields end. */
    public static int validateObjectHeader(Parcel in) {
        int header = readHeader(in);
        int end = in.dataPosition() + getFieldSize(header);
        if (getFieldId(header) != ParcelWriter.OBJECT_HEADER || end > in.dataSize()) {
            throw new ParseException("Bad object header: " + Integer.toHexString(header));
        }
        return end;
    }

    public static int readHeader(Parcel in) {
        return in.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    /**
     * Size is always the high 16 bits here; the library reads the next int when they are all ones.
     */
    private static int getFieldSize(int header) {
        return header >>> 16;
    }

    public static boolean readBoolean(Parcel in, int header) {
        int start = in.dataPosition();
        boolean value = in.readInt() != 0;
        in.setDataPosition(start + getFieldSize(header));
        return value;
    }

    /** An empty field reads as null. */
    public static IBinder readIBinder(Parcel in, int header) {
        int start = in.dataPosition();
        if (getFieldSize(header) == 0) {
            return null;
        }
        IBinder binder = in.readStrongBinder();
        in.setDataPosition(start + getFieldSize(header));
        return binder;
    }

    public static void skipUnknownField(Parcel in, int header) {
        in.setDataPosition(in.dataPosition() + getFieldSize(header));
    }

    public static void ensureAtEnd(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new ParseException("Read ended at " + in.dataPosition() + ", object ends at " + end);
        }
    }
}
