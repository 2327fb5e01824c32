package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import app.image.ServiceLevel;

import java.util.List;

/**
 * The app side of {@link IMagicCameraAppService}: the camera binds it with an intent whose action is
 * this class's name (EvernoteAppHelper.bindService), and each call is answered by the app's
 * subclass (MultiShotCameraService).
 */
public abstract class MagicCameraAppService extends Service {

    private final IMagicCameraAppService.Stub mBinder = new IMagicCameraAppService.Stub() {
        @Override
        public int getServiceLevelValue() {
            return getServiceLevel().getValue();
        }

        @Override
        public boolean isLinkedInTrialActive() {
            return MagicCameraAppService.this.isLinkedInTrialActive();
        }

        @Override
        public boolean isLinkedInSignedIn() {
            return MagicCameraAppService.this.isLinkedInSignedIn();
        }

        @Override
        public Bundle getSmartTagNames() {
            return MagicCameraAppService.this.getSmartTagNames();
        }

        @Override
        public boolean isSaveToGalleryEnabled() {
            return MagicCameraAppService.this.isSaveToGalleryEnabled();
        }

        @Override
        public long getMaxNoteSize() {
            return MagicCameraAppService.this.getMaxNoteSize();
        }

        @Override
        public boolean isAutoCaptureEnabled() {
            return MagicCameraAppService.this.isAutoCaptureEnabled();
        }

        @Override
        public int getPreferredResultTypeValue() {
            return getPreferredResultType().ordinal();
        }

        @Override
        public void setPreferredResultType(int resultTypeValue) {
            MagicCameraAppService.this.setPreferredResultType(ResultType.fromId(resultTypeValue));
        }

        @Override
        public boolean isPdfCreationAllowed() {
            return MagicCameraAppService.this.isPdfCreationAllowed();
        }

        @Override
        public boolean hideLinkedIn() {
            return MagicCameraAppService.this.hideLinkedIn();
        }

        @Override
        public boolean showIncentive() {
            return MagicCameraAppService.this.showIncentive();
        }

        @Override
        public void pinLockOnStart(String activityName) {
            MagicCameraAppService.this.pinLockOnStart(activityName);
        }

        @Override
        public void pinLockOnStop(String activityName) {
            MagicCameraAppService.this.pinLockOnStop(activityName);
        }

        @Override
        public Intent createAlbumIntent() {
            return MagicCameraAppService.this.createAlbumIntent();
        }

        @Override
        public Intent createScannerPromotionIntent() {
            return MagicCameraAppService.this.createScannerPromotionIntent();
        }

        @Override
        public List<String> getAlbumResultPaths(Intent intent) {
            return MagicCameraAppService.this.getAlbumResultPaths(intent);
        }

        @Override
        public boolean underChannelReview() {
            return MagicCameraAppService.this.underChannelReview();
        }

        @Override
        public void trackEvent(String category, String action, String label, long value) {
            MagicCameraAppService.this.trackEvent(category, action, label, value);
        }

        @Override
        public void trackPageView(String page) {
            MagicCameraAppService.this.trackPageView(page);
        }

        @Override
        public void trackDataWarehouseEvent(String category, String action, String label) {
            MagicCameraAppService.this.trackDataWarehouseEvent(category, action, label);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    protected abstract ServiceLevel getServiceLevel();

    protected abstract boolean isLinkedInTrialActive();

    protected abstract boolean isLinkedInSignedIn();

    protected abstract Bundle getSmartTagNames();

    protected abstract boolean isSaveToGalleryEnabled();

    protected abstract long getMaxNoteSize();

    protected abstract boolean isAutoCaptureEnabled();

    @NonNull
    protected abstract ResultType getPreferredResultType();

    protected abstract void setPreferredResultType(@NonNull ResultType resultType);

    protected abstract boolean isPdfCreationAllowed();

    protected abstract boolean hideLinkedIn();

    protected abstract boolean showIncentive();

    protected abstract void pinLockOnStart(String activityName);

    protected abstract void pinLockOnStop(String activityName);

    protected abstract Intent createAlbumIntent();

    protected abstract Intent createScannerPromotionIntent();

    protected abstract List<String> getAlbumResultPaths(Intent intent);

    protected abstract boolean underChannelReview();

    protected abstract void trackEvent(String category, String action, String label, long value);

    protected abstract void trackPageView(String page);

    protected abstract void trackDataWarehouseEvent(String category, String action, String label);
}
