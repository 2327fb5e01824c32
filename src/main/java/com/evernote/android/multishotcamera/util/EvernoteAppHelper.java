/*
 * Links an activity to a bound in-app service over a Binder interface and answers account and
 * feature queries by asking the live service first, then falling back to a parcelable snapshot of
 * its values. The constructor restores the snapshot and level from saved state or from a
 * process-wide static copy, registers application lifecycle callbacks and a level-change receiver,
 * and starts binding. For the owning activity only, the lifecycle callbacks rebind on start,
 * unbind on stop and unregister everything on destroy. Level changes from the connection and from
 * the broadcast receiver both pass through onNewServiceLevel, which posts them to the callback on
 * the UI thread.
 */
package com.evernote.android.multishotcamera.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.ServiceLevelReceiver;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.AccountUtils;
import com.evernote.util.ScanCardLauncher;

import app.image.ServiceLevel;

import java.util.List;
import java.util.Objects;

import logging2.Logger2;
import scan.ScanEntryPoint;

public class EvernoteAppHelper {

    /**
     * Level changes arrive on the UI thread through onNewServiceLevel; connection changes are
     * reported straight from the service connection's callbacks.
     */
    public static interface Callback {

        void onServiceLevelChanged(@NonNull ServiceLevel newLevel, @Nullable ServiceLevel oldLevel);

        void onServiceConnectionChanged(boolean connected);
    }

    /**
     * Immutable snapshot of every service value, read in one pass and parcelable so it survives in
     * saved instance state; the parcel reader must consume fields in exactly the order and widths
     * the writer produces.
     */
    private static class PrefetchedCache implements Parcelable {

        /**
         * Used when the service reports a level value that findByValue does not map, or when the
         * parcel's presence flag says no level was written.
         */
        private static final ServiceLevel DEFAULT_SERVICE_LEVEL = ServiceLevel.BASIC;

        private final ServiceLevel mServiceLevel;

        private final boolean mLinkedInTrialActive;
        private final boolean mLinkedInSignedIn;
        private final Bundle mSmartTagNames;
        private final boolean mSaveToGalleryEnabled;
        private final long mMaxNoteSize;
        private final boolean mAutoCaptureEnabled;
        private final ResultType mResultType;
        private final boolean mPdfCreationAllowed;
        private final boolean mHideLinkedIn;
        private final boolean mShowIncentive;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A one-byte presence flag precedes each nullable field, and the parcel constructor
            // checks the same flag before reading the value.
            if (mServiceLevel != null) {
                dest.writeByte((byte) 1);
                dest.writeInt(mServiceLevel.getValue());
            } else {
                dest.writeByte((byte) 0);
            }
            // Booleans are written as ints except mPdfCreationAllowed, which is a byte; changing a
            // width on one side only would shift every later read.
            dest.writeInt(mLinkedInTrialActive ? 1 : 0);
            dest.writeInt(mLinkedInSignedIn ? 1 : 0);
            if (mSmartTagNames != null) {
                dest.writeByte((byte) 1);
                dest.writeBundle(mSmartTagNames);
            } else {
                dest.writeByte((byte) 0);
            }
            dest.writeInt(mSaveToGalleryEnabled ? 1 : 0);
            dest.writeLong(mMaxNoteSize);
            dest.writeInt(mAutoCaptureEnabled ? 1 : 0);
            dest.writeInt(mResultType.ordinal());
            dest.writeByte((byte) (mPdfCreationAllowed ? 1 : 0));
            dest.writeInt(mHideLinkedIn ? 1 : 0);
            dest.writeInt(mShowIncentive ? 1 : 0);
        }

        /**
         * Issues one remote call per field, so a RemoteException from any call aborts construction
         * and no partly filled snapshot exists. A null tag bundle becomes an empty one, so a
         * snapshot built here never hands getSmartTagNames a null.
         */
        public PrefetchedCache(IMagicCameraAppService service) throws RemoteException {
            ServiceLevel serviceLevel = ServiceLevel.findByValue(service.getServiceLevelValue());
            mServiceLevel = serviceLevel == null ? DEFAULT_SERVICE_LEVEL : serviceLevel;

            mLinkedInTrialActive = service.isLinkedInTrialActive();
            mLinkedInSignedIn = service.isLinkedInSignedIn();
            Bundle smartTagNames = service.getSmartTagNames();
            mSmartTagNames = smartTagNames == null ? new Bundle() : smartTagNames;
            mSaveToGalleryEnabled = service.isSaveToGalleryEnabled();
            mMaxNoteSize = service.getMaxNoteSize();
            mAutoCaptureEnabled = service.isAutoCaptureEnabled();
            mResultType = ResultType.fromId(service.getPreferredResultTypeValue());
            mPdfCreationAllowed = service.isPdfCreationAllowed();
            mHideLinkedIn = service.hideLinkedIn();
            mShowIncentive = service.showIncentive();
        }

        /**
         * Mirrors writeToParcel field for field; keep both in step when adding a field.
         */
        private PrefetchedCache(Parcel in) {
            if (in.readByte() == 1) {
                mServiceLevel = ServiceLevel.findByValue(in.readInt());
            } else {
                mServiceLevel = DEFAULT_SERVICE_LEVEL;
            }
            mLinkedInTrialActive = in.readInt() == 1;
            mLinkedInSignedIn = in.readInt() == 1;
            if (in.readByte() == 1) {
                // Passing this class's loader lets the bundle's values be unmarshalled.
                mSmartTagNames = in.readBundle(getClass().getClassLoader());
            } else {
                mSmartTagNames = new Bundle();
            }
            mSaveToGalleryEnabled = in.readInt() == 1;
            mMaxNoteSize = in.readLong();
            mAutoCaptureEnabled = in.readInt() == 1;
            mResultType = ResultType.fromId(in.readInt());
            mPdfCreationAllowed = in.readByte() == 1;
            mHideLinkedIn = in.readInt() == 1;
            mShowIncentive = in.readInt() == 1;
        }

        public static final Parcelable.Creator<PrefetchedCache> CREATOR = new Parcelable.Creator<PrefetchedCache>() {
            @Override
            public PrefetchedCache createFromParcel(Parcel source) {
                return new PrefetchedCache(source);
            }

            @Override
            public PrefetchedCache[] newArray(int size) {
                return new PrefetchedCache[size];
            }
        };
    }

    /**
     * Keys under which onSaveInstanceState stores state and the constructor reads it back.
     */
    private static final String KEY_CACHE = "KEY_CACHE";
    private static final String KEY_SERVICE_LEVEL = "KEY_SERVICE_LEVEL";
    private static final String KEY_LINKED_IN_TRIAL_ACTIVE = "KEY_LINKED_IN_TRIAL_ACTIVE";

    /**
     * Snapshot from the latest successful connection, shared by every instance in the process, so
     * a helper created without saved state reports isInitialized true as soon as any earlier
     * helper has connected.
     */
    private static PrefetchedCache prefetchedCache;

    protected final Activity mActivity;
    protected final Callback mCallback;
    /**
     * Starts from saved state or the constructor argument and is then replaced by each
     * onNewServiceLevel call.
     */
    protected ServiceLevel mServiceLevel;
    protected ServiceLevelReceiver mServiceLevelReceiver;

    protected final ServiceConnection mEvernoteAppServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.logDebug("Service connected");
            // Cleared first so that the unbindService call below does a real unbind instead of
            // setting the deferred flag again.
            mEvernoteAppServiceConnecting = false;
            mEvernoteAppService = IMagicCameraAppService.Stub.asInterface(service);
            TrackingHelper.instance(EvernoteAppHelper.this, mEvernoteAppService);
            try {
                // Widget launches skip the pin lock here, matching the skipped pinLockOnStop in
                // unbindService.
                if (!mIsFromWidget) {
                    mEvernoteAppService.pinLockOnStart(mActivity.getLocalClassName());
                }
            } catch (RemoteException e) {
                Logger2.logError(e);
            }

            PermissionHelper.getInstance().addTracker(getTrackingHelper().mPermissionTracker);

            // A stop that arrived while binding only set this flag; the deferred unbind runs now,
            // after pinLockOnStart and addTracker, so its pinLockOnStop and removeTracker have
            // matching calls. The flag is cleared first because unbindService does nothing while
            // it is set.
            if (mEvernoteAppServiceDisconnecting) {
                mEvernoteAppServiceDisconnecting = false;
                unbindService();
                return;
            }

            try {
                // Stored both per instance and statically; if a remote call throws, the old
                // snapshot stays and neither the level nor the callback is updated.
                mCache = new PrefetchedCache(mEvernoteAppService);
                prefetchedCache = mCache;
                // The current mServiceLevel is passed as the old value, so the callback fires even
                // when the level has not changed.
                onNewServiceLevel(mCache.mServiceLevel, mServiceLevel);
                getTrackingHelper().consumeEvents(mEvernoteAppService);
                if (mCallback != null) {
                    mCallback.onServiceConnectionChanged(true);
                }
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.logDebug("Service disconnected");
            if (mCallback != null) {
                mCallback.onServiceConnectionChanged(false);
            }
        }
    };
    /**
     * True from bindService until onServiceConnected; while true, unbindService only records a
     * deferred unbind.
     */
    private boolean mEvernoteAppServiceConnecting;
    /**
     * Set when a stop arrives during a pending bind; onServiceConnected reads it to undo the new
     * connection at once.
     */
    private boolean mEvernoteAppServiceDisconnecting;
    private IMagicCameraAppService mEvernoteAppService;
    /**
     * Registered on the Application, so these callbacks fire for every activity in the app; each
     * handler acts only when the activity equals mActivity.
     */
    protected final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // registerReceiver is a no-op when a receiver already exists, and bindService is a
            // no-op while connecting or connected.
            if (activity.equals(mActivity)) {
                registerReceiver(mServiceLevel);
                bindService();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.equals(mActivity)) {
                unbindService();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removing itself lets the Application stop referencing this helper once its activity
            // is gone.
            if (activity.equals(mActivity)) {
                unregisterReceiver();
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };
    /**
     * Comes from saved state, the static snapshot or the latest connection; stays null until one
     * of these exists, which is what isInitialized reports.
     */
    private PrefetchedCache mCache;
    /**
     * Local override set only by setLinkedInTrialActive or saved state; when true, both trial and
     * sign-in queries return true without asking the service.
     */
    private boolean mLinkedInTrialActive;
    private boolean mIsFromWidget;

    /**
     * Uses no callback, BASIC as the starting level and a non-widget launch.
     */
    public EvernoteAppHelper(@NonNull Activity activity, Bundle savedInstanceState) {
        this(activity, null, ServiceLevel.BASIC, savedInstanceState);
    }

    public EvernoteAppHelper(@NonNull Activity activity, @Nullable Callback callback, @NonNull ServiceLevel serviceLevel, @Nullable Bundle savedInstanceState) {
        this(activity, callback, serviceLevel, savedInstanceState, false);
    }

    public EvernoteAppHelper(@NonNull Activity activity, @Nullable Callback callback, @NonNull ServiceLevel serviceLevel, @Nullable Bundle savedInstanceState, boolean isFromWidget) {
        mActivity = activity;
        mCallback = callback;
        mIsFromWidget = isFromWidget;
        if (savedInstanceState != null) {
            // Saved values take priority; the level argument and the static snapshot are used only
            // for what the bundle lacks.
            mCache = savedInstanceState.getParcelable(KEY_CACHE);
            mServiceLevel = (ServiceLevel) savedInstanceState.getSerializable(KEY_SERVICE_LEVEL);
            mLinkedInTrialActive = savedInstanceState.getBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, false);
        }
        if (mServiceLevel == null) {
            mServiceLevel = serviceLevel;
        }
        if (mCache == null) {
            mCache = prefetchedCache;
        }
        Logger2.logDebug("Created with serviceLevel %s", mServiceLevel);
        // Binding starts here, before onStart; the onActivityStarted call that follows finds the
        // bind pending and does nothing.
        activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        registerReceiver(mServiceLevel);
        bindService();
    }

    protected void bindService() {
        // Prevents a second bind while one is pending or a connection exists.
        if (!mEvernoteAppServiceConnecting && mEvernoteAppService == null) {
            // The intent names the service class as its action and is limited to this app's own
            // package.
            final Intent intent = new Intent(MagicCameraAppService.class.getName());
            intent.setPackage(mActivity.getPackageName());
            ScanEntryPoint scanEntryPoint = ScanEntryPoint.Companion.getInstance(mActivity);
            Intent activityIntent = mActivity.getIntent();
            Objects.requireNonNull((ScanCardLauncher) scanEntryPoint);
            AccountUtils.switchAccountFromIntent(activityIntent, intent);
            mActivity.bindService(intent, mEvernoteAppServiceConnection, Context.BIND_AUTO_CREATE);
            // Set only after bindService is called; onServiceConnected clears it.
            mEvernoteAppServiceConnecting = true;
            Logger2.logDebug("Service start connection");
        }
    }

    /**
     * Three cases: while a bind is pending it only defers, while a deferred unbind is outstanding
     * it does nothing, and otherwise it releases a live connection.
     */
    protected void unbindService() {
        if (mEvernoteAppServiceConnecting) {
            mEvernoteAppServiceDisconnecting = true;
            return;
        }

        if (!mEvernoteAppServiceDisconnecting && mEvernoteAppService != null) {
            try {
                if (!mIsFromWidget) {
                    mEvernoteAppService.pinLockOnStop(mActivity.getLocalClassName());
                }
            } catch (RemoteException e) {
                Logger2.logError(e);
            }

            PermissionHelper.getInstance().removeTracker(getTrackingHelper().mPermissionTracker);
            mActivity.unbindService(mEvernoteAppServiceConnection);
            Logger2.logDebug("Service stop connection");
            // With the service nulled, every query falls back to mCache, and bindService will bind
            // again on the next start.
            mEvernoteAppService = null;
            TrackingHelper.instance(this, null);
        }
    }

    /**
     * At most one receiver per helper; it is seeded with the given level, and its level changes
     * are routed to onNewServiceLevel while its connection callback is left empty.
     */
    protected void registerReceiver(ServiceLevel serviceLevel) {
        if (mServiceLevelReceiver == null) {
            mServiceLevelReceiver = new ServiceLevelReceiver(serviceLevel, new Callback() {
                @Override
                public void onServiceLevelChanged(@NonNull ServiceLevel newLevel, @Nullable ServiceLevel oldLevel) {
                    onNewServiceLevel(newLevel, oldLevel);
                }

                @Override
                public void onServiceConnectionChanged(boolean connected) {

                }
            });
            IntentFilter filter = new IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED");
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(mServiceLevelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(mServiceLevelReceiver, filter);
            }
            Logger2.logDebug("Receiver registered");
        }
    }

    protected void unregisterReceiver() {
        // The null check makes repeat calls harmless, and clearing the field lets a later
        // registerReceiver create a fresh receiver.
        if (mServiceLevelReceiver != null) {
            mActivity.unregisterReceiver(mServiceLevelReceiver);
            mServiceLevelReceiver = null;
            Logger2.logDebug("Receiver unregistered");
        }
    }

    /**
     * Updates mServiceLevel at once on the calling thread, so getServiceLevel reflects the change
     * before the posted callback runs with the captured values.
     */
    protected void onNewServiceLevel(@NonNull final ServiceLevel newServiceLevel, @Nullable final ServiceLevel oldServiceLevel) {
        Logger2.logDebug("onNewServiceLevel %s, old %s", newServiceLevel, oldServiceLevel);
        mServiceLevel = newServiceLevel;
        if (mCallback != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onServiceLevelChanged(newServiceLevel, oldServiceLevel);
                }
            });
        }
    }

    /**
     * Writes the keys the constructor reads back; the snapshot and level are skipped when null, so
     * the constructor's fallbacks apply.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mCache != null) {
            outState.putParcelable(KEY_CACHE, mCache);
        }
        if (mServiceLevel != null) {
            outState.putSerializable(KEY_SERVICE_LEVEL, mServiceLevel);
        }
        outState.putBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, mLinkedInTrialActive);
    }

    public ServiceLevel getServiceLevel() {
        return mServiceLevel;
    }

    /**
     * When scanning is available, the answer comes from the account manager: super VIP, a level
     * above BASIC, business card access or no business card restriction each allow it. For
     * example, a BASIC non-VIP account with no access and a restriction gets false. Otherwise it
     * falls back to isPremium or the trial flag.
     */
    public boolean isBusinessCardAllowed(ScanEntryPoint scanEntryPoint) {
        // The cast requires the entry point to be a ScanCardLauncher; any other implementation
        // throws ClassCastException.
        ScanCardLauncher scanCardLauncher = (ScanCardLauncher) scanEntryPoint;
        if (scanCardLauncher.isScanAvailable()) {
            boolean passiveScanSwitch = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip();
            boolean premiumService = com.evernote.util.AccountUtils.accountManager().getAccount().getInfo().getServiceLevel().getValue() > ServiceLevel.BASIC.getValue();
            boolean switchOn = passiveScanSwitch || premiumService;
            return switchOn || com.evernote.util.AccountUtils.accountManager().getAccount().getInfo().hasBusinessCardAccess() || !com.evernote.util.AccountUtils.accountManager().getAccount().getInfo().isBusinessCardRestricted();
        } else {
            return isPremium() || isLinkedInTrialActive();
        }
    }

    /**
     * Returns true once service data has been fetched or restored from a cache.
     *
     * @return whether a cache is available
     */
    public boolean isInitialized() {
        return mCache != null;
    }

    public boolean isPremium() {
        // PREMIUM, BUSINESS and PRO count as premium; BASIC, any other level and null do not.
        return ServiceLevel.PREMIUM == mServiceLevel || ServiceLevel.BUSINESS == mServiceLevel || ServiceLevel.PRO == mServiceLevel;
    }

    /**
     * Query pattern used below: the live service answers when bound; a RemoteException is logged
     * and falls through to the snapshot, and without a snapshot the answer is false.
     */
    public boolean isSaveToGalleryEnabled() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isSaveToGalleryEnabled();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        return mCache != null && mCache.mSaveToGalleryEnabled;
    }

    public Bundle getSmartTagNames() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.getSmartTagNames();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        // Null only when there is no snapshot and no live answer.
        return mCache != null ? mCache.mSmartTagNames : null;
    }

    public TrackingHelper getTrackingHelper() {
        // Each call passes the current service, so after unbindService the tracking helper is
        // given null.
        return TrackingHelper.instance(this, mEvernoteAppService);
    }

    public boolean isLinkedInSignedIn() {
        // The local override wins over both the service and the snapshot.
        if (mLinkedInTrialActive) {
            return true;
        }
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isLinkedInSignedIn();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        return mCache != null && mCache.mLinkedInSignedIn;
    }

    public boolean showIncentive() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.showIncentive();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        return mCache != null && mCache.mShowIncentive;
    }

    public boolean isLinkedInTrialActive() {
        if (mLinkedInTrialActive) {
            return true;
        }
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isLinkedInTrialActive();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        return mCache != null && mCache.mLinkedInTrialActive;
    }

    public long getMaxNoteSize() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.getMaxNoteSize();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        // Without a snapshot the limit is Long.MAX_VALUE >> 1, which is 4611686018427387903, so
        // size checks against it effectively pass.
        return mCache != null ? mCache.mMaxNoteSize : Long.MAX_VALUE >> 1;
    }

    public boolean isAutoCaptureEnabled() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isAutoCaptureEnabled();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        // Unlike the other flags, auto-capture defaults to true when there is no snapshot.
        return mCache == null || mCache.mAutoCaptureEnabled;
    }

    public boolean isPdfCreationAllowed() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isPdfCreationAllowed();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        return mCache != null && mCache.mPdfCreationAllowed;
    }

    public ResultType getPreferredResultType() {
        if (mEvernoteAppService != null) {
            try {
                return ResultType.fromId(mEvernoteAppService.getPreferredResultTypeValue());
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        // ResultType.DEFAULT is used only when there is neither a live answer nor a snapshot.
        return mCache != null ? mCache.mResultType : ResultType.DEFAULT;
    }

    public void setPreferredResultType(ResultType resultType) {
        // A null type or no connection is silently ignored, and the snapshot is not updated, so
        // offline reads still return the value captured at connect time.
        if (resultType != null && mEvernoteAppService != null) {
            try {
                mEvernoteAppService.setPreferredResultType(resultType.ordinal());
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
    }

    /**
     * Kept only in this helper and saved state; the service is never told.
     */
    public void setLinkedInTrialActive(boolean linkedInTrialActive) {
        mLinkedInTrialActive = linkedInTrialActive;
    }

    public boolean hideLinkedIn() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.hideLinkedIn();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
        }
        return mCache != null && mCache.mHideLinkedIn;
    }

    @Nullable
    public Intent createAlbumIntent() {
        Intent intent = null;

        try {
            if (mEvernoteAppService != null) {
                intent = mEvernoteAppService.createAlbumIntent();
            }
        } catch (RemoteException e) {
            Logger2.logError(e);
        }

        return intent;
    }

    @Nullable
    public Intent createScannerPromotionIntent() {
        Intent intent = null;

        try {
            if (mEvernoteAppService != null) {
                intent = mEvernoteAppService.createScannerPromotionIntent();
            }
        } catch (RemoteException e) {
            Logger2.logError(e);
        }

        return intent;
    }

    @Nullable
    public List<String> getAlbumResultPaths(Intent intent) {
        List<String> result = null;

        try {
            if (mEvernoteAppService != null) {
                result = mEvernoteAppService.getAlbumResultPaths(intent);
            }
        } catch (RemoteException e) {
            Logger2.logError(e);
        }

        return result;
    }

    /**
     * False when disconnected or when the remote call fails.
     */
    public boolean underChannelReview() {
        try {
            if (mEvernoteAppService != null) {
                return mEvernoteAppService.underChannelReview();
            }
        } catch (RemoteException e) {
            Logger2.logError(e);
        }
        return false;
    }
}
