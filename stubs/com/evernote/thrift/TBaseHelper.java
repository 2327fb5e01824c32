// Stand-in for the service SDK's thrift TBaseHelper (com.evernote.thrift): comparisons used by
// generated structs.
package com.evernote.thrift;

public final class TBaseHelper {

    private TBaseHelper() {
    }

    /** Orders byte arrays by length, then bytewise (signed). */
    public static int compareTo(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return Integer.compare(a.length, b.length);
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Byte.compare(a[i], b[i]);
            }
        }
        return 0;
    }
}
