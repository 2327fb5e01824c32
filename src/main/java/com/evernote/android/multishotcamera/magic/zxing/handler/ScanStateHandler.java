/*
 * Keeps one scan-state listener in a static weak reference and forwards integer states to it.
 * handleState drops the state when no listener was set or the listener has been collected.
 * getExceptionInfo returns an empty string for null and otherwise the exception's message.
 */
package com.evernote.android.multishotcamera.magic.zxing.handler;

import com.evernote.android.multishotcamera.magic.zxing.interfaces.IScanStateListener;

import java.lang.ref.WeakReference;

import logging2.Logger2;

public class ScanStateHandler {
    private static WeakReference<IScanStateListener> mScanStateRef;

    public static void setScanStateListener(IScanStateListener listener) {
        mScanStateRef = new WeakReference<IScanStateListener>(listener);
    }

    public static void handleState(int state) {
        Logger2.logDebug("handleState state %d", state);
        // The field is read once into a local so the null check and get() act on the same
        // reference.
        WeakReference<IScanStateListener> ref = mScanStateRef;
        IScanStateListener listener = ref != null ? ref.get() : null;
        if (listener != null) {
            listener.onState(state);
        }
    }

    public static String getExceptionInfo(Exception e) {
        if (e == null) {
            return "";
        }
        return e.getMessage();
    }
}
