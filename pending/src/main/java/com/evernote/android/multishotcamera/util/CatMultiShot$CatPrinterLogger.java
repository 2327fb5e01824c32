/*
 * Bridges the logging library's printer interface to the CatMultiShot that owns it. Each line goes
 * to the owner's per-tag logger at a level mapped from the Android priority. When the owner was
 * built with its flag on, a throwable is present and the static adapter is set, the message is
 * also written to Android's log under the owner's tag and the throwable is reported through that
 * adapter.
 */
package com.evernote.android.multishotcamera.util;

import android.util.Log;

import net.b.a.a.b.b_2;

import org.apache.b.l;
import org.apache.b.n;

class CatMultiShot$CatPrinterLogger implements b_2 {
    final CatMultiShot catMultiShot;

    CatMultiShot$CatPrinterLogger(CatMultiShot catmultishot) {
        catMultiShot = catmultishot;
    }

    @Override
    public void println(int priority, String tag, String message, Throwable throwable) {
        if(catMultiShot.mHockeyAppEnabled && CatMultiShot.statelessAdapter != null && throwable != null) {
            android.util.Log.println(priority, catMultiShot.getTag(), message);
            CatMultiShot.statelessAdapter.reportThrowable(throwable, false);
        }
        // Null when the static adapter is unset, because the owner's cache then creates no logger,
        // so the line is dropped here.
        final n logger = catMultiShot.getLogger();
        if (logger != null) {
            logger.a(fromPriority(priority), message, throwable);
        }
    }

    private l fromPriority(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return l.h;
            case Log.DEBUG:
                return l.f;
            case Log.INFO:
                return l.e;
            case Log.WARN:
                return l.d;
            case Log.ERROR:
                return l.c;
        }

        // Any other priority, such as Log.ASSERT (7), is flagged under the "Cat" tag and then
        // logged at the same level as INFO.
        Log.e("Cat", "Missing priority " + priority);
        return l.e;
    }
}
