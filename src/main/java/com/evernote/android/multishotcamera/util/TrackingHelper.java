package com.evernote.android.multishotcamera.util;

import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

/**
 * Sends the camera's tracking events to the app through {@link IMagicCameraAppService}. Events
 * tracked while no service is bound (or when a call fails) are kept in order and sent by
 * {@link #consumeEvents(IMagicCameraAppService)} once EvernoteAppHelper is connected again.
 */
public final class TrackingHelper {

    /**
     * What the business card upsell shows; the label is the tracked action (the app's
     * saw/dismissed/accepted_upsell actions) and the upgrade's offer code.
     */
    public enum UpSellEvent {
        SAW_UPSELL("saw_upsell"),
        DISMISSED_UPSELL("dismissed_upsell"),
        ACCEPTED_UPSELL("accepted_upsell"),
        UNLOCKED_FEATURE("unlocked_feature");

        private final String mLabel;

        UpSellEvent(String label) {
            mLabel = label;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    private static final String CATEGORY_UPSELL = "business_card_camera";
    /** The app's category of permission events (see client.analytics.PermissionStateListener). */
    private static final String CATEGORY_PERMISSIONS = "internal_android_permissions";

    private static TrackingHelper sInstance;

    /**
     * @param appHelper the helper whose connection {@code service} is
     * @param service   the bound service, null once appHelper unbinds
     */
    public static synchronized TrackingHelper instance(@NonNull EvernoteAppHelper appHelper, @Nullable IMagicCameraAppService service) {
        if (sInstance == null) {
            sInstance = new TrackingHelper();
        }
        sInstance.setService(appHelper, service);
        return sInstance;
    }

    /**
     * Tracks the permission changes that PermissionHelper reports while EvernoteAppHelper is
     * connected (it adds and removes this callback).
     */
    final PermissionHelper.PermissionCallback mPermissionTracker = new PermissionHelper.PermissionCallback() {
        @Override
        public void onAskForPermission(Permission permission) {
        }

        @Override
        public void onPermissionStateChange(Permission permission, PermissionHelper.PermissionResult result) {
            String action;
            switch (result) {
                case GRANTED:
                    action = "permission_granted";
                    break;
                case DENIED:
                    action = "permission_denied";
                    break;
                case EXPLAIN:
                    action = "permission_explained";
                    break;
                default:
                    return;
            }
            trackDataWarehouseEvent(CATEGORY_PERMISSIONS, action, permissionLabel(permission));
        }
    };

    private final List<Event> mPendingEvents = new ArrayList<>();
    private IMagicCameraAppService mService;
    private EvernoteAppHelper mServiceOwner;

    private TrackingHelper() {
    }

    private synchronized void setService(EvernoteAppHelper appHelper, @Nullable IMagicCameraAppService service) {
        if (service != null) {
            mService = service;
            mServiceOwner = appHelper;
        } else if (appHelper == mServiceOwner) {
            // only the helper that connected the service clears it
            mService = null;
            mServiceOwner = null;
        }
    }

    public void trackEvent(String category, String action, String label, long value) {
        send(new Event(category, action, label, value, false));
    }

    public void trackUpSell(@NonNull UpSellEvent event) {
        trackEvent(CATEGORY_UPSELL, event.getLabel(), null, 0L);
    }

    public void trackPermissionGranted(@NonNull Permission permission) {
        trackDataWarehouseEvent(CATEGORY_PERMISSIONS, "permission_granted", permissionLabel(permission));
    }

    private void trackDataWarehouseEvent(String category, String action, String label) {
        send(new Event(category, action, label, 0L, true));
    }

    /**
     * Sends the events kept while no service was bound, oldest first; stops at a failing call and
     * keeps the rest.
     */
    public synchronized void consumeEvents(@NonNull IMagicCameraAppService service) {
        while (!mPendingEvents.isEmpty()) {
            try {
                mPendingEvents.get(0).send(service);
            } catch (RemoteException e) {
                Logger2.logError(e);
                return;
            }
            mPendingEvents.remove(0);
        }
    }

    private synchronized void send(Event event) {
        if (mService != null && mPendingEvents.isEmpty()) {
            try {
                event.send(mService);
                return;
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        mPendingEvents.add(event);
    }

    /** The app's labels of the permissions (as PermissionStateListener names them). */
    private static String permissionLabel(Permission permission) {
        switch (permission) {
            case MICROPHONE:
                return "permissions_voice";
            case PHONE:
                return "permissions_phone_state";
            default:
                return "permissions_" + permission.name().toLowerCase(java.util.Locale.US);
        }
    }

    private static final class Event {
        private final String mCategory;
        private final String mAction;
        private final String mLabel;
        private final long mValue;
        private final boolean mDataWarehouse;

        Event(String category, String action, String label, long value, boolean dataWarehouse) {
            mCategory = category;
            mAction = action;
            mLabel = label;
            mValue = value;
            mDataWarehouse = dataWarehouse;
        }

        void send(IMagicCameraAppService service) throws RemoteException {
            if (mDataWarehouse) {
                service.trackDataWarehouseEvent(mCategory, mAction, mLabel);
            } else {
                service.trackEvent(mCategory, mAction, mLabel, mValue);
            }
        }
    }
}
