package com.evernote.util;

import android.os.Parcel;

/** Booleans in a Parcel, stored as an int (1 = true, 0 = false). */
public final class ParcelUtil {

    private ParcelUtil() {
    }

    public static boolean readBoolean(Parcel p) {
        return p.readInt() != 0;
    }

    public static void writeBoolean(Parcel p, boolean value) {
        p.writeInt(value ? 1 : 0);
    }
}
