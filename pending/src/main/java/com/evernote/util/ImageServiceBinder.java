/*
 * Binds ImageProcessingService and calls awaitConnection on the new ManagedSyncConnection before
 * handing it back. It returns null when bindService refuses the binding or when the wait is
 * interrupted.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.ImageProcessingService;

import logging2.Logger2;

public class ImageServiceBinder {
    protected static final Logger2 log = Logger2.forTag(ImageServiceBinder.class.getSimpleName());

    public static ManagedSyncConnection bindImageProcessingService(Context context) {
        ManagedSyncConnection connection = new ManagedSyncConnection();
        if (context.bindService(new Intent(context, ImageProcessingService.class), connection, 1)) {
            try {
                connection.awaitConnection();
                return connection;
            } catch (InterruptedException e) {
                log.error("Error waiting for connection to ImageProcessingService", (Throwable) e);
                CrashReporter.reportException(e);
                // The binding did succeed here, so it is released before returning null, because
                // the caller receives no connection it could unbind.
                context.unbindService(connection);
                return null;
            }
        } else {
            log.error("Error connecting to ImageProcessingService", (Throwable) null);
            return null;
        }
    }
}
