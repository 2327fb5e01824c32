/*
 * Supplies the app-specific hooks of a multi-shot camera service: album picking, scanner
 * promotion, note-size and service-level limits, result-type preference, smart tag names, LinkedIn
 * card-scan state, pin lock and event tracking. Most answers come from the account field, which
 * starts as the active account and is replaced in onBind by the account named in the binding
 * intent. Failures in the optional lookups are reported and turned into empty or false results.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.gtm.tests.GtmTestGroup;
import com.evernote.client.gtm.tests.GtmTestManager;
import com.evernote.client.gtm.tests.GtmTestComponent;
import com.evernote.client.tracker.Tracker;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;

import app.component.ComponentResolver;
import app.config2.ConfigManager;
import lifecycle.ServiceBindings;
import logging2.Logger2;
import app.image.ServiceLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiShotCameraService extends MagicCameraAppService {
    /**
     * Injected in onBind, so hideLinkedIn must not be called before the service is bound.
     */
    GtmTestManager gtmTests;
    /**
     * Set at construction as a fallback. onBind overwrites it, so getters called after binding use
     * the bound account.
     */
    private Account2 account = AccountUtils.accountManager().getActiveAccountOrDefault();
    private PinLockHandler pinLockHandler = new PinLockHandler();
    protected static final Logger2 logger = Logger2.forTag("MultiShotCameraService");

    @Override
    protected Intent createAlbumIntent() {
        return new Intent(Evernote.getAppContext(), AlbumActivity.class);
    }

    @Override
    protected Intent createScannerPromotionIntent() {
        Context appContext = Evernote.getAppContext();
        // getPackageInfo throws when the package is absent, so reaching the next line means the
        // scanner app is installed. Any exception leaves the value false.
        boolean scannerInstalled = false;
        try {
            appContext.getPackageManager().getPackageInfo("com.obnevio.scannable", 0);
            scannerInstalled = true;
        } catch (Exception e) {
        }
        // Example: with the scanner installed, the account's service URL gets
        // /page/scanner-download?isInstalledScanner=true appended.
        return WebActivity.createHeaderCookieIntent(appContext, Uri.parse(this.account.getAccountInfo().getServiceUrl() + "/page/scanner-download?isInstalledScanner=" + scannerInstalled), true, true);
    }

    @Override
    protected List<String> getAlbumResultPaths(Intent intent) {
        ArrayList arrayList = new ArrayList();
        // The class loader must be set before reading the list so the AlbumFile parcelables can be
        // unmarshalled.
        intent.setExtrasClassLoader(AlbumFile.class.getClassLoader());
        ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
        // A missing or empty selection yields an empty list, never null.
        if (parcelableArrayListExtra != null && parcelableArrayListExtra.size() != 0) {
            Iterator iterator = parcelableArrayListExtra.iterator();
            while (iterator.hasNext()) {
                arrayList.add(((AlbumFile) iterator.next()).getPath());
            }
        }
        return arrayList;
    }

    @Override
    protected long getMaxNoteSize() {
        long maxNoteSize = this.account.getAccountInfo().getMaxNoteSize();
        // Zero is replaced by 26214400, which is 25 × 1024 × 1024.
        return maxNoteSize == 0 ? 26214400L : maxNoteSize;
    }

    @Override
    @NonNull
    protected ResultType getPreferredResultType() {
        String resultTypeId = AppPrefs.cameraResultType.getValue();
        // The preference holds a number as a string. Null maps to -1 before ResultType.fromId
        // chooses the type, and a non-numeric value would make parseInt throw.
        return ResultType.fromId(resultTypeId == null ? -1 : Integer.parseInt(resultTypeId));
    }

    @Override
    protected ServiceLevel getServiceLevel() {
        return this.account.getAccountInfo().getServiceLevel();
    }

    @Override
    protected Bundle getSmartTagNames() {
        Bundle bundle;
        try {
            SmartNotebookSettingsActivity.StickerIds stickerIds = SmartNotebookSettingsActivity.StickerIds.findForAccount(this.account);
            if (stickerIds != null) {
                bundle = stickerIds.toBundle();
            } else {
                bundle = new Bundle();
            }
            return bundle;
        } catch (Throwable th) {
            // Any Throwable, not just an Exception, is reported and turned into an empty Bundle,
            // so callers always get a non-null result.
            CrashReporter.reportException(th);
            logger.error("Couldn't load smart tag names", th);
            return new Bundle();
        }
    }

    @Override
    protected boolean hideLinkedIn() {
        return this.gtmTests.getGroup() == GtmTestGroup.B_NO_LINKED_IN;
    }

    @Override
    protected boolean isAutoCaptureEnabled() {
        // Auto capture needs both the multi-shot camera feature and permission for offline use.
        return AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.MULTISHOT_CAMERA, null) && AccountUtils.features().isOfflineAllowed(Evernote.getAppContext());
    }

    @Override
    protected boolean isLinkedInSignedIn() {
        try {
            return CardscanManagerHelper.createManager(this, this.account).isLinkedInSignedIn();
        } catch (Throwable th) {
            // Errors while building the card-scan manager or querying it are reported, and the
            // method answers false.
            CrashReporter.reportException(th);
            logger.error("Couldn't check if user was signed in to LinkedIn", th);
            return false;
        }
    }

    @Override
    protected boolean isLinkedInTrialActive() {
        try {
            return CardscanManagerHelper.createManager(this, this.account).isLinkedInTrialActive();
        } catch (Throwable th) {
            CrashReporter.reportException(th);
            logger.error("Couldn't check if user isLinkedInTrialActive", th);
            return false;
        }
    }

    @Override
    protected boolean isPdfCreationAllowed() {
        return AccountUtils.features().isFeatureOn(FeatureGate.FeatureType.CAMERA_PDF_CREATION);
    }

    @Override
    protected boolean isSaveToGalleryEnabled() {
        return AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("SAVE_TO_PHOTO_GALLERY", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AccountManager2 accountManager = AccountUtils.accountManager();
        Account2 accountFromIntent = accountManager.getAccountFromIntent(intent);
        if (accountFromIntent == null) {
            accountFromIntent = accountManager.getActiveAccountOrDefault();
        }
        this.account = accountFromIntent;
        ServiceBindings.bound();
        // The account is set and gtmTests injected before super.onBind, so any overridden hook
        // reached during binding already sees the bound account and test group.
        ComponentResolver.INSTANCE.getFromContext(this, GtmTestComponent.class).inject(this);
        IBinder onBind = super.onBind(intent);
        // Starts a prefetch of sticker ids for the bound account once the base binding has
        // returned.
        SmartNotebookSettingsActivity.StickerIds.forAccount(this.account).prefetch();
        return onBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Pairs with the ServiceBindings.bound() call in onBind.
        ServiceBindings.unbound();
        return super.onUnbind(intent);
    }

    @Override
    protected void pinLockOnStart(String activityName) {
        this.pinLockHandler.onStart(this, activityName, true);
    }

    @Override
    protected void pinLockOnStop(String activityName) {
        this.pinLockHandler.onStop(activityName, true);
        // After stopping, adds the camera-process bonus to the pin-lock grace period.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    protected void setPreferredResultType(@NonNull ResultType resultType) {
        // Stores the ordinal as a decimal string, the form getPreferredResultType parses back.
        AppPrefs.cameraResultType.setValue(String.valueOf(resultType.ordinal()));
    }

    @Override
    protected void trackDataWarehouseEvent(String category, String action, String label) {
        // A tracking Exception is logged and swallowed so it does not reach the camera code. The
        // two methods below do the same.
        try {
            Tracker.trackEvent(category, action, label);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackEvent(String category, String action, String label, long value) {
        try {
            Tracker.trackEvent(category, action, label, value);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void trackPageView(String page) {
        try {
            Tracker.trackPageView(page);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected boolean underChannelReview() {
        return ConfigManager.getInstance().isUnderChannelReview();
    }

    @Override
    protected boolean showIncentive() {
        return false;
    }
}
