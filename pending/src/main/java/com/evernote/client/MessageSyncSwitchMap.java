/*
 * Builds a static int table, sized to the length of the array that b_2.a() returns, whose first
 * three slots hold 1, 2 and 3.
 */
package com.evernote.client;

/* synthetic */ class MessageSyncSwitchMap {
    static final int[] switchMap = new int[androidx.appcompat.app.b_2.a().length];

    static {
        try {
            switchMap[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            switchMap[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            switchMap[2] = 3;
        } catch (NoSuchFieldError unused3) {
        }
    }
}
