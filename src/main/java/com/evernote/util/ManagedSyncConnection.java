package com.evernote.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.android.multishotcamera.IImageProcessingService;
import logging2.Logger2;

/**
 * Binds to an image processing service and forwards photo saves to it. onServiceConnected stores
 * the service interface and wakes threads blocked in awaitConnection, which waits at most 10
 * seconds. savePhoto then calls savePhotoNative through the binder.
 */
public class ManagedSyncConnection implements ServiceConnection {
    protected static final Logger2 LOG = Logger2.forTag(ManagedSyncConnection.class.getSimpleName());
    private IImageProcessingService imageService;
    private volatile boolean connected;
    private final Object lock = new Object();

    /**
     * Returns false when no service has connected yet or when the remote call fails; a
     * RemoteException is logged and reported to CrashReporter.
     */
    public boolean savePhoto(String srcPath, String dstPath, int scale) {
        if (imageService != null) {
            try {
                return imageService.savePhotoNative(srcPath, dstPath, scale, false, false);
            } catch (RemoteException e) {
                LOG.error("Error calling method on ImageProcessingService", e);
                CrashReporter.reportException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Re-checking connected under the lock avoids waiting for a notify that already happened,
     * because the flag is set while holding the same lock. Returns after the signal or after 10000
     * ms, with no sign of which.
     */
    public void awaitConnection() throws InterruptedException {
        if (!connected) {
            synchronized (lock) {
                if (!connected) {
                    lock.wait(10000L);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        imageService = IImageProcessingService.Stub.asInterface(service);
        synchronized (lock) {
            lock.notifyAll();
            connected = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only clears the flag, so a later awaitConnection waits again.
        connected = false;
    }
}
