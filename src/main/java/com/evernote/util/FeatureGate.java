package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import app.collect.availability.AvailabilityResult;

import com.evernote.client.Account2;

/**
 * Feature and account checks behind one interface. Callers go through it, for example
 * AppServices.features().isInternalBuild(), instead of reading flags directly.
 */
public interface FeatureGate {

    enum FeatureType {
        VIDEO_CAPTURE,
        CAMERA,
        DALTETRO,
        MULTISHOT_CAMERA,
        PAGE_CAMERA,
        TYPE_AHEAD_SEARCH,
        POST_IT,
        WEB_CLIPPER,
        NEW_DRAWER,
        BUSINESS_CARD_CAMERA,
        OFFLINE_NOTEBOOK,
        CONTEXT,
        DOCUMENT_PDF_SEARCH,
        PDF_ANNOTATION,
        PRICING_DEBUG_LOGGING,
        RENAME_THREADS,
        AUTO_CAPTURE,
        LOCATION,
        RICH_LINKS,
        COLLECT,
        IN_NOTE_SEARCH,
        SMART_LOCK_SAVE,
        APP_INDEXING,
        OPENID_GOOGLE,
        CAMERA_PDF_CREATION,
        PUBLIC_LINKS,
        FINGERPRINT,
        WORKSPACES,
        RTE_SYNC_V2,
        PLUS_TIER
    }

    boolean isFeatureLocked(FeatureType feature);

    boolean isPremiumUser();

    boolean isBusinessUser();

    boolean isOfflineAllowed(Context context);

    boolean isNetworkFeatureAllowed(Context context);

    boolean isCameraFeatureEnabled();

    boolean isLocationServiceEnabled();

    boolean isFeatureSupported(Context context);

    boolean isTrialActive();

    boolean isTrialExpired();

    boolean isFeatureAvailable(Account2 account);

    boolean isAccountEligible(Account2 account);

    /**
     * The account may be null.
     */
    boolean canUseFeature(Context context, FeatureType featureType, @Nullable Account2 account);

    boolean isSyncEnabled();

    boolean isDebugFeatureEnabled();

    /**
     * May return null, so callers must check before use.
     */
    @Nullable
    AvailabilityResult getFeatureInfo();

    /**
     * Collect may run for this user: no availability rule holds it back (a non-null
     * {@link #getFeatureInfo()} is the reason it may not).
     */
    default boolean isCollectEligible() {
        return getFeatureInfo() == null;
    }

    /**
     * Collect is on for this user: available, or held back only for a while (the result's
     * showEntryPoint: account too new, blocked), so its entry point stays visible.
     */
    default boolean isCollectEnabled() {
        AvailabilityResult result = getFeatureInfo();
        return result == null || result.getShowEntryPoint();
    }

    boolean openFeatureLink(Context context, String source);

    void setRefreshInterval(long interval);

    boolean hasFetchedFeatureAccess();

    boolean isUpgradePending();

    void setFeatureState(boolean isEnabled, long expiry);

    boolean isFeatureOn(FeatureType featureType);

    boolean isEnabled();

    boolean isServiceAvailable();

    boolean isPromoVisible(Context context);

    boolean checkFeatureAccess(FeatureType featureType, @Nullable Account2 account);

    boolean showUpsell(Context context);

    /**
     * Gates debug-only paths such as the WebView logging helper and the one-time-password log
     * output.
     */
    boolean isInternalBuild();

    /**
     * Whether a mobile number may be verified by the carrier's one-tap identity check (the
     * bind-mobile dialog's quick path) instead of a text-message code.
     */
    boolean isMobileAuthEnabled();

    /** Whether the note editor offers its command palette (remote flag ce_command, off by default). */
    default boolean isCeCommandEnabled() {
        return com.evernote.client.gtm.GtmConfig.Flag.CE_COMMAND.isEnabled();
    }

    /** Whether the note editor's page goes through the editor loader (remote flag editor_loader, off by default). */
    default boolean isEditorLoaderEnabled() {
        return com.evernote.client.gtm.GtmConfig.Flag.EDITOR_LOADER.isEnabled();
    }

    /** Whether the user is told of a repaired database corruption (remote flag db_corruption_reporting, on by default). */
    default boolean isCorruptionReportingEnabled() {
        return com.evernote.client.gtm.GtmConfig.Flag.DB_CORRUPTION_REPORTING.isEnabled();
    }

    /** Whether the upsync failure notice is held back (remote flag upsync_failure_dialog_suppressed, off by default). */
    default boolean isUpsyncFailureDialogSuppressed() {
        return com.evernote.client.gtm.GtmConfig.Flag.UPSYNC_FAILURE_DIALOG_SUPPRESSED.isEnabled();
    }

    /** Whether the app still has the old (pre-Android 10) shared-storage access: below API 29, or kept by requestLegacyExternalStorage. */
    default boolean isLegacyStorage() {
        return android.os.Build.VERSION.SDK_INT < 29 || android.os.Environment.isExternalStorageLegacy();
    }

    /** Whether scoped storage is enforced: from API 30 on, once the legacy access is gone. */
    default boolean isScopedStorage() {
        return android.os.Build.VERSION.SDK_INT >= 30 && !android.os.Environment.isExternalStorageLegacy();
    }
}
