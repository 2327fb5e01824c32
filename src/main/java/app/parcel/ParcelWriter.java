/*
 * Writes values into an Android Parcel as tagged fields. Each field starts with an int header that
 * holds the field id in its low 16 bits and the byte size in its high 16. When the size is 65535
 * or more, or is not known before writing, the high half is all ones and a separate length int
 * follows. Fixed-size values write their size up front; variable-size values reserve a zero length
 * with startHeader, write their data, then patch the length with fillHeaderLength. A whole object
 * is framed the same way by beginHeader and endHeader, with the position returned by the first
 * passed to the second.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {
    /**
     * start is the position just after the reserved length int, so start - 4 is that slot. E.g. a
     * header begun at 100 returns 108; if 20 bytes follow, end is 128, 20 is written at 104 and
     * the position returns to 128 so later writes append.
     */
    private static void fillHeaderLength(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static void writeHeader(Parcel parcel, int fieldId, int size) {
        // Sizes of 65535 or more take the long form: field 3 with size 70,000 writes 0xFFFF0003
        // and then 70,000.
        if(size >= 65535) {
            parcel.writeInt(fieldId | 0xFFFF0000);
            parcel.writeInt(size);
        }
        else {
            // The short form packs both values into one int, so field 3 with size 4 becomes
            // 0x00040003. fieldId must fit in 16 bits, or its upper bits merge with the size.
            parcel.writeInt(fieldId | size << 16);
        }
    }

    /**
     * Opens the outer object frame with a fixed id; the returned position must be passed to
     * endHeader after the last field.
     */
    public static int beginHeader(Parcel parcel) {
        return ParcelWriter.startHeader(parcel, 20293);
    }

    public static void endHeader(Parcel parcel, int start) {
        ParcelWriter.fillHeaderLength(parcel, start);
    }

    public static void writeBoolean(Parcel parcel, int fieldId, boolean value) {
        ParcelWriter.writeHeader(parcel, fieldId, 4);
        // Booleans are stored as a 4-byte int, 1 for true and 0 for false.
        int intValue = !value ? 0 : 1;
        parcel.writeInt(intValue);
    }

    public static void writeBooleanObject(Parcel parcel, int fieldId, Boolean value, boolean writeNull) {
        // A null value writes a size-0 header when writeNull is set, and nothing at all otherwise,
        // which leaves the field absent; every nullable writer in this class follows this rule.
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            ParcelWriter.writeHeader(parcel, fieldId, 4);
            int intValue = value.booleanValue() ? 1 : 0;
            parcel.writeInt(intValue);
        }
    }

    public static void writeBundle(Parcel parcel, int fieldId, Bundle value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            // The bundle's encoded size is not known in advance, so it sits inside a reserved
            // length that is patched afterwards.
            int start = ParcelWriter.startHeader(parcel, fieldId);
            parcel.writeBundle(value);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeByteArray(Parcel parcel, int fieldId, byte[] value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            parcel.writeByteArray(value);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeByteArrayArray(Parcel parcel, int fieldId, byte[][] value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            int length = value.length;
            // The element count comes first, then each inner array through Parcel.writeByteArray,
            // which adds its own length prefix.
            parcel.writeInt(length);
            int i;
            for(i = 0; i < length; ++i) {
                parcel.writeByteArray(value[i]);
            }

            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    /**
     * Doubles and longs declare an 8-byte size and floats and ints 4, all in the short header
     * form.
     */
    public static void writeDouble(Parcel parcel, int fieldId, double value) {
        ParcelWriter.writeHeader(parcel, fieldId, 8);
        parcel.writeDouble(value);
    }

    public static void writeDoubleObject(Parcel parcel, int fieldId, Double value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            ParcelWriter.writeHeader(parcel, fieldId, 8);
            parcel.writeDouble(value.doubleValue());
        }
    }

    public static void writeFloat(Parcel parcel, int fieldId, float value) {
        ParcelWriter.writeHeader(parcel, fieldId, 4);
        parcel.writeFloat(value);
    }

    public static void writeBinder(Parcel parcel, int fieldId, IBinder value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            // The binder is written as a strong binder reference inside a length frame.
            parcel.writeStrongBinder(value);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeInt(Parcel parcel, int fieldId, int value) {
        ParcelWriter.writeHeader(parcel, fieldId, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(Parcel parcel, int fieldId, int[] value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            parcel.writeIntArray(value);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeIntList(Parcel parcel, int fieldId, List<Integer> value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            int size = value.size();
            parcel.writeInt(size);
            int i;
            for(i = 0; i < size; ++i) {
                // Each element is unboxed to an int after the count; a null element throws
                // NullPointerException during unboxing.
                parcel.writeInt(value.get(i).intValue());
            }

            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeIntegerObject(Parcel parcel, int fieldId, Integer value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            ParcelWriter.writeHeader(parcel, fieldId, 4);
            parcel.writeInt(value);
        }
    }

    public static void writeLong(Parcel parcel, int fieldId, long value) {
        ParcelWriter.writeHeader(parcel, fieldId, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(Parcel parcel, int fieldId, Long value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            ParcelWriter.writeHeader(parcel, fieldId, 8);
            parcel.writeLong(value);
        }
    }

    public static void writeParcel(Parcel parcel, int fieldId, Parcel value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            // Copies all of the other parcel's bytes, from 0 to its data size, whatever its
            // current position is.
            parcel.appendFrom(value, 0, value.dataSize());
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable value, int flags, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            // The parcelable writes itself with the caller's flags; if it calls beginHeader
            // internally, that nested frame patches its own length independently of this one.
            value.writeToParcel(parcel, flags);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeString(Parcel parcel, int fieldId, String value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            parcel.writeString(value);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeStringArray(Parcel parcel, int fieldId, String[] value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            parcel.writeStringArray(value);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static void writeStringList(Parcel parcel, int fieldId, List<String> value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            parcel.writeStringList(value);
            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int fieldId, T[] value, int flags, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            int length = value.length;
            // The element count comes first; each element then writes either a single 0 for null
            // or a length-prefixed item from writeNestedParcelable.
            parcel.writeInt(length);
            int i;
            for(i = 0; i < length; ++i) {
                Parcelable item = value[i];
                if(item == null) {
                    parcel.writeInt(0);
                }
                else {
                    ParcelWriter.writeNestedParcelable(parcel, item, flags);
                }
            }

            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int fieldId, List<T> value, boolean writeNull) {
        if(value == null) {
            if(writeNull) {
                ParcelWriter.writeHeader(parcel, fieldId, 0);
            }
        }
        else {
            int start = ParcelWriter.startHeader(parcel, fieldId);
            int size = value.size();
            parcel.writeInt(size);
            int i;
            for(i = 0; i < size; ++i) {
                Parcelable item = value.get(i);
                if(item == null) {
                    parcel.writeInt(0);
                }
                else {
                    // List elements are always written with flags 0, since this method takes no
                    // flags parameter.
                    ParcelWriter.writeNestedParcelable(parcel, item, 0);
                }
            }

            ParcelWriter.fillHeaderLength(parcel, start);
        }
    }

    // Writes a header with a placeholder length and returns the position right after it
    private static int startHeader(Parcel parcel, int fieldId) {
        // The all-ones high half marks the long form, so the second int is the length that
        // fillHeaderLength writes later.
        parcel.writeInt(fieldId | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Writes a presence marker followed by the parcelable, then patches the marker with its length
    private static <T extends Parcelable> void writeNestedParcelable(Parcel parcel, T value, int flags) {
        int markerPosition = parcel.dataPosition();
        // 1 is written as a placeholder and replaced by the item's byte length once the item is
        // written. E.g. with the marker at 200 and item bytes from 204 to 216, 12 is written at
        // 200 and the position returns to 216.
        parcel.writeInt(1);
        int dataStart = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int dataEnd = parcel.dataPosition();
        parcel.setDataPosition(markerPosition);
        parcel.writeInt(dataEnd - dataStart);
        parcel.setDataPosition(dataEnd);
    }
}
