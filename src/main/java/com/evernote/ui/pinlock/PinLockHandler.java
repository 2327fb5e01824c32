package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.util.AccountUtils;
import com.evernote.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

/**
 * Locks the pin-lockable screens (and the camera service): when the first of them starts after the
 * app has been away, its content is hidden and the pin screen is launched over it; once the PIN is
 * verified the hidden screens are shown again. A screen finishes when the user fails the passcode.
 */
public class PinLockHandler {

    public static final boolean DEBUG = AccountUtils.features().isEnabled();

    private static final Logger2 LOGGER = Logger2.forClass(PinLockHandler.class);

    private static final String ACTION_USER_FAILED_PASSCODE = "com.obnevio.action.USER_FAILED_PASSCODE";

    /** Lockable screens and services started and not yet stopped. */
    private static int sStartedCount;

    /** The screens hidden behind the pin screen until the PIN is verified. */
    private static final List<LockedActivityHider> sLockedActivities = new ArrayList<>();

    private BroadcastReceiver mFailedPasscodeReceiver;

    public void onCreate(final Activity activity) {
        mFailedPasscodeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LOGGER.info("user failed passcode; finishing " + activity.getClass().getSimpleName(), null);
                activity.finish();
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(mFailedPasscodeReceiver,
                new IntentFilter(ACTION_USER_FAILED_PASSCODE));
    }

    public void onDestroy(Activity activity) {
        if (mFailedPasscodeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mFailedPasscodeReceiver);
            mFailedPasscodeReceiver = null;
        }
        synchronized (sLockedActivities) {
            LockedActivityHider hider = findHider(activity);
            if (hider != null) {
                sLockedActivities.remove(hider);
            }
        }
    }

    public void onStart(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (onStart(activity, name, false)) {
            LockedActivityHider hider = new LockedActivityHider(activity);
            hider.addBlackoutView();
            synchronized (sLockedActivities) {
                sLockedActivities.add(hider);
            }
        }
    }

    /**
     * Counts the start and, when nothing lockable was started before and the PIN is due, launches
     * the pin screen. Returns whether it did.
     */
    public boolean onStart(Context context, String name, boolean launchedFromCamera) {
        boolean lock = false;
        synchronized (PinLockHandler.class) {
            if (sStartedCount == 0) {
                lock = PinLockHelper.isLockRequired("onStart/" + name);
                PinLockHelper.wipeGracePeriodIfExists();
            }
            sStartedCount++;
        }
        if (DEBUG) {
            LOGGER.debug("onStart - " + name + "; started = " + sStartedCount + "; lock = " + lock, null);
        }
        if (lock) {
            PinLockActivity.launch(context, name, launchedFromCamera);
        }
        return lock;
    }

    public void onStop(Activity activity) {
        onStop(activity.getClass().getSimpleName(), false);
    }

    public void onStop(String name, boolean launchedFromCamera) {
        synchronized (PinLockHandler.class) {
            if (sStartedCount > 0) {
                sStartedCount--;
            }
        }
        if (DEBUG) {
            LOGGER.debug("onStop - " + name + "; started = " + sStartedCount + "; camera = " + launchedFromCamera, null);
        }
    }

    /**
     * The pin screen's result belongs to the handler: the screen was unlocked (or, on failure,
     * finished by the failed-passcode broadcast), so nothing is left for the screen to do.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == PinLockActivity.PIN_LOCK_ACTIVITY_REQUEST_CODE;
    }

    /**
     * A screen paused by the pin screen puts its keyboard away, so it does not show over the pad.
     */
    public static void hideKeyboardOnPause(Activity activity) {
        if (isLocked(activity)) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    static boolean isLocked(Activity activity) {
        synchronized (sLockedActivities) {
            return findHider(activity) != null;
        }
    }

    private static LockedActivityHider findHider(Activity activity) {
        for (LockedActivityHider hider : sLockedActivities) {
            if (hider.getActivity() == activity) {
                return hider;
            }
        }
        return null;
    }

    /**
     * Shows the screens that were hidden behind the pin screen again.
     */
    public static void unlockCurrentActivityList() {
        synchronized (sLockedActivities) {
            for (LockedActivityHider hider : sLockedActivities) {
                hider.removeBlackoutView();
            }
            sLockedActivities.clear();
        }
    }
}
