package com.evernote.android.multishotcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import app.image.ServiceLevel;

/**
 * Receives the app's "com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED" broadcast (sent by
 * SyncEvent2.ServiceLevelChanged with the new level's value in EXTRA_SERVICE_LEVEL_NEW) and tells
 * the callback when the level differs from the last one it knew.
 */
public class ServiceLevelReceiver extends BroadcastReceiver {

    private ServiceLevel mServiceLevel;
    private final EvernoteAppHelper.Callback mCallback;

    public ServiceLevelReceiver(ServiceLevel serviceLevel, @NonNull EvernoteAppHelper.Callback callback) {
        mServiceLevel = serviceLevel;
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED".equals(intent.getAction())) {
            return;
        }
        ServiceLevel newLevel = ServiceLevel.findByValue(intent.getIntExtra("EXTRA_SERVICE_LEVEL_NEW", -1));
        if (newLevel == null || newLevel == mServiceLevel) {
            return;
        }
        ServiceLevel oldLevel = mServiceLevel;
        mServiceLevel = newLevel;
        mCallback.onServiceLevelChanged(newLevel, oldLevel);
    }
}
