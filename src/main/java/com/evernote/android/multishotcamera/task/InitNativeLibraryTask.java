package com.evernote.android.multishotcamera.task;

import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamAvailability;
import com.evernote.android.pagecam.PageCamMode;

import net.vrallev.android.task.Task;

import logging2.Logger2;

/**
 * Loads the document engine (PageCam) off the main thread when the camera opens, so that the first
 * capture doesn't wait for it: a first session is opened and closed. The result tells whether the
 * engine is ready; false when the device can't run it (then page detection is skipped).
 */
public class InitNativeLibraryTask extends Task<Boolean> {

    @Override
    protected Boolean execute() {
        if (!PageCamAvailability.isAvailable()) {
            Logger2.logInfo("PageCam isn't available on this device");
            return false;
        }
        try {
            return PageCam.instance.runWithSession(PageCamMode.AUTO, false, session -> Boolean.TRUE).blockingGet();
        } catch (Exception e) {
            Logger2.logError(e, "Could not load PageCam");
            return false;
        }
    }
}
