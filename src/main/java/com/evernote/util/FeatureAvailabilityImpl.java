/*
 * Answers feature and build-type questions for the FeatureGate interface, mostly by reading the
 * given or active account, BuildInfo, GtmConfig flags and package-manager features. canUseFeature
 * is the central switch: checkFeatureAccess routes to it with the application context, and
 * isFeatureLocked and isFeatureOn fold it over every account as an any-match and an all-match.
 * Several boolean methods return only a build-type test (dev, QA, automation, release, beta), and
 * isEnabled and isInternalBuild combine them. Three int fields cache package-manager or
 * view-configuration answers as 0 unknown, 1 yes, 2 no. biometricManager has to be assigned after
 * construction, as the factory does, before FINGERPRINT is asked.
 */
package com.evernote.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.AppPreferences;
import com.evernote.ApplicationComponent;
import com.evernote.Evernote;
import com.evernote.AppPrefs.TestPrefs;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountManager2;
import com.evernote.client.BootstrapConfig;
import com.evernote.client.gtm.GtmConfig;
import com.evernote.ui.helper.BootstrapManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.image.ServiceLevel;
import app.collect.availability.AvailabilityResult;
import buildinfo.BuildInfo;
import app.component.ComponentResolver;
import logging2.Logger2;
import broadcast.EvernoteBroadcaster;
import com.evernote.client.EvernoteService;
import com.evernote.android.arch.common.MainThreadGuard;

public class FeatureAvailabilityImpl implements FeatureGate
{
    /**
     * Tagged with the interface's simple name, so log lines from this class appear under
     * FeatureGate.
     */
    protected static final Logger2 LOG = Logger2.forTag(FeatureGate.class.getSimpleName());

    /**
     * Not set by the constructor; the factory assigns it right after construction, and
     * canUseFeature(FINGERPRINT) calls supported() on it, so it must be set before that case is
     * asked.
     */
    @VisibleForTesting
    public BiometricAuthenticator biometricManager;
    /**
     * The only constructor argument kept; its availability result decides RICH_LINKS,
     * OPENID_GOOGLE and APP_INDEXING.
     */
    private final PlayServicesChecker firebaseConfig;

    /**
     * Permanent-menu-key answer for isFeatureSupported: 0 not yet asked, 1 present, 2 absent, with
     * tablets stored as absent.
     */
    private int menuKeyState = 0;

    /**
     * Microphone answer for showUpsell in the same 0/1/2 coding; it is static, so one answer is
     * shared by every instance, while the camera and menu-key caches belong to each instance.
     */
    private static int micState = 0;

    /**
     * Camera answer for isNetworkFeatureAllowed in the same 0/1/2 coding; once set to 1 or 2 it is
     * not recomputed for this instance.
     */
    private int cameraState = 0;


    /**
     * Only firebaseConfig is stored; the context and MainThreadGuard arguments are not kept.
     */
    public FeatureAvailabilityImpl(Context context, MainThreadGuard appConfig, PlayServicesChecker firebaseConfig) {

        this.firebaseConfig = firebaseConfig;
    }

    private boolean isAmazonKindleFire() {
        // True only when the manufacturer string matches exactly and the model is in a one-element
        // list, which is built anew on each call.
        return Build.MANUFACTURER.equals("Amazon") && new ArrayList<String>() {{
            add("KFTT");
        }}.contains(Build.MODEL);
    }

    /**
     * Checks whether the device reports any camera (back, front or any other).
     * Automation builds running on an emulator report no camera.
     *
     * @param context the context used to reach the package manager
     * @return true if a camera is available
     */
    private boolean hasCameraFeature(Context context) {
        if (isCameraFeatureEnabled()) {
            if (CrashReporter.isEmulator()) {
                return false;
            }
        }

        final PackageManager pm = context.getPackageManager();
        // Any of the three camera features counts, whereas hasCamera below checks only
        // FEATURE_CAMERA.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void setRefreshInterval(long intervalInMillis) {
        // The testpHttpSlow preference becomes the enabled flag, so the interval is used as a
        // sleep length only when that preference is true.
        setFeatureState(TestPrefs.testpHttpSlow.getValue(), intervalInMillis);
    }

    @Override
    public boolean canUseFeature(Context context, FeatureType feature, @Nullable Account2 account2) {
        // A null account is replaced by the active one; later cases call methods on account2, so
        // this relies on an active account existing.
        if (account2 == null) {
            account2 = AccountUtils.accountManager().getAccount();
        }
        switch (feature) {
            case SMART_LOCK_SAVE:
                // isEnabled holds on dev or QA builds only, and China accounts are excluded even
                // there.
                return isEnabled() && !account2.getAccountInfo().isChinaAccount();
            case RTE_SYNC_V2:
                return GtmConfig.Flag.RTE_SYNC_V2.isEnabled();
            case LOCATION:
                // Either provider suffices, GPS or network, but each counts only if it exists and
                // is enabled.
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                return (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null &&
                        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) ||
                        (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null &&
                                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            case CAMERA:
                return hasCameraFeature(context);
            case DALTETRO:
                return true;
            case MULTISHOT_CAMERA:
                // Goes through the cached camera answer in cameraState and uses the application
                // context, not the passed one.
                return isNetworkFeatureAllowed(Evernote.getAppContext());
            case PAGE_CAMERA:
                // Page, business card and post-it cameras (and isPromoVisible) share one rule:
                // FEATURE_CAMERA present and not the device matched by the manufacturer/model
                // check.
                return hasCamera(context) && !isAmazonKindleFire();
            case BUSINESS_CARD_CAMERA:
                return hasCamera(context) && !isAmazonKindleFire();
            case WEB_CLIPPER:
            case PRICING_DEBUG_LOGGING:
                return true;
            case TYPE_AHEAD_SEARCH:
                return true;
            case POST_IT:
                return hasCamera(context) && !isAmazonKindleFire();
            case CAMERA_PDF_CREATION:
                // isPremiumUser is a release-build test, so this is true on every build that is
                // not a release build.
                return !isPremiumUser();
            case IN_NOTE_SEARCH:
                return true;
            case CONTEXT: {
                // Reads the active account, not account2. China accounts get context with super
                // VIP, a service level above BASIC, context access or sync turned off; other
                // accounts only with sync turned off. Example: a non-China account with sync
                // enabled gives false.
                boolean syncEnabled = AccountUtils.accountManager().getAccount().getAccountInfo().isSyncEnabled();
                boolean contextAvailable = false;
                if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                    if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip()
                            || AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().getValue() > ServiceLevel.BASIC.getValue()
                            || AccountUtils.accountManager().getAccount().getAccountInfo().hasContextAccess()
                            || !syncEnabled) {
                        contextAvailable = true;
                    }
                } else {
                    contextAvailable = !syncEnabled;
                }
                return contextAvailable;
            }
            case RICH_LINKS: {
                // All three must hold: the current editor reports isCe, PlayServicesChecker
                // reports support, and the account is not China; the debug line is skipped on dev,
                // automation and QA builds.
                final boolean useTalroLinPrefValue = ComponentResolver.INSTANCE.getFromContext(context, ApplicationComponent.class).getCeComponent().getCurrentEditor().isCe();
                final boolean hasPlayServices = firebaseConfig.getAvailability().getSupported();
                final boolean isChina = account2.getAccountInfo().isChinaAccount();
                if (!isInternalBuild()) {
                    LOG.debug("isFeatureAvailable - RICH_LINKS - useTalroLinPrefValue = " + useTalroLinPrefValue + "; hasPlayServices = " + hasPlayServices + "; isChina " + isChina, null);
                }
                return useTalroLinPrefValue && hasPlayServices && !isChina;
            }
            case AUTO_CAPTURE:
                return true;
            case FINGERPRINT:
                return biometricManager.supported();
            case OFFLINE_NOTEBOOK:
                return account2.getAccountInfo().canUseOfflineNotebooks();
            case OPENID_GOOGLE: {
                // Account info must be non-null or requireNonNull throws; the result itself
                // ignores the account and depends only on the bootstrap China profile and
                // PlayServicesChecker support.
                Objects.requireNonNull(account2.getAccountInfo());
                boolean cpHiddenForTimeId = BootstrapManager.getInstance().isChinaProfile();
                boolean hasPlayServices = firebaseConfig.getAvailability().getSupported();
                final boolean result = !cpHiddenForTimeId && hasPlayServices;
                LOG.debug("isOpenIdAvailable = " + result + ", isChinaProfile = " + cpHiddenForTimeId + ", hasPlayServices = " + hasPlayServices, null);
                return result;
            }
            case PLUS_TIER: {
                // Either the account is Plus or the PLUS_TIER flag is on.
                boolean xplanEnabled = GtmConfig.Flag.PLUS_TIER.isEnabled();
                return account2.getAccountInfo().isPlus() || xplanEnabled;
            }
            case VIDEO_CAPTURE:
                AccountInfo2 accountInfo = account2.getAccountInfo();
                // hasCamera here is the cached camera answer. On dev builds the offer check is
                // skipped and stays true; otherwise it needs account info, at least one hidden
                // promo, and sync disabled. Example: a non-dev build with sync enabled makes
                // userNotPurchased false, so the result is false whatever the camera.
                boolean hasCamera = isNetworkFeatureAllowed(context);
                boolean isOfferEnabled = true;
                if (!isTrialExpired()) {
                    isOfferEnabled = false;
                    if (accountInfo != null) {
                        boolean userNotPurchased = !accountInfo.isSyncEnabled();
                        boolean debugEnabled = PromoUtil.DEBUG_ENABLED;
                        PromoCodeManager mgr = PromoCodeManager.getInstance(context);
                        for (PromoCodeManager.Promo p : mgr.getPromos()) {
                            if (p.isHidden()) {
                                isOfferEnabled = true;
                                break;
                            }
                        }
                        isOfferEnabled &= userNotPurchased;
                    }
                }
                return hasCamera & isOfferEnabled;
            case WORKSPACES:
                // Only an active account is checked; the force-enable test preference wins, else
                // the stats tracker value decides, and any exception is logged and ends in false.
                if (account2.isActive()) {
                    try {
                        return TestPrefs.forceEnableWorkspaces.getValue() || account2.getStatsTracker().canAccessWorkspace.getValue();
                    } catch (Exception e) {
                        LOG.error("isFeatureAvailable: encountered exception:", e);
                    }
                }
                return false;
            case PUBLIC_LINKS:
                return !account2.getAccountInfo().isChinaAccount();
            case APP_INDEXING:
                final boolean appIndexingEnabled = GtmConfig.Flag.APP_INDEXING.isEnabled();
                // The flag, PlayServicesChecker support and a non-China account are all required.
                return appIndexingEnabled && firebaseConfig.getAvailability().getSupported() && !account2.getAccountInfo().isChinaAccount();
            case NEW_DRAWER:
                return true;
            case PDF_ANNOTATION:
            case DOCUMENT_PDF_SEARCH:
                return account2.getAccountInfo().canUsePdfFeatures();
            // Any feature without a case here is reported unavailable.
            default:
                return false;
        }
    }

    @Override
    public void setFeatureState(boolean enabled, long refreshInterval) {
        try {
            // Sleeps only on dev or QA builds when enabled. An interrupt restores the thread's
            // interrupt flag and any other exception is swallowed, so the call just returns early.
            if (isTrialExpired() || isLocationServiceEnabled()) {
                if (enabled) {
                    LOG.warn("sleepForTesting - called from: " + CrashReporter.getStackTraceText(6), null);
                    // Blocks the calling thread for refreshInterval milliseconds; a negative
                    // interval makes sleep throw IllegalArgumentException, which the second catch
                    // swallows.
                    Thread.sleep(refreshInterval);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e2) {
        }
    }

    @Override
    public boolean isFeatureAvailable(Account2 account) {
        return false;
    }

    @Override
    public boolean isTrialActive() {
        String manufacturer = Build.MANUFACTURER;
        // True when the manufacturer equals the string ignoring case, or when the package manager
        // reports the named device-management system feature.
        return (manufacturer != null && "chromium".equalsIgnoreCase(manufacturer)) ||
                Evernote.getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    @Override
    public boolean isUpgradePending() {
        return false;
    }

    @Override
    public boolean isAccountEligible(Account2 account2) {
        // A service host containing "stage" or "app.preprod" qualifies. If reading the host throws
        // or gives null, the bootstrap override host is tested the same way instead. Only for any
        // other host is the test user type preference read; it must parse to 7, and a non-numeric
        // value makes parseInt throw NumberFormatException out of this method. Example: host
        // "api.stage.example" gives true.
        boolean isAllowed = false;
        String stage;
        try {
            stage = account2.getAccountInfo().getServiceHost();
        } catch (Exception e) {
            stage = null;
        }

        if (stage == null) {
            final BootstrapConfig.BootstrapOverrides overrides = BootstrapConfig.getOverrides();
            if (overrides != null && overrides.getHost() != null && (overrides.getHost().contains("stage") ||
                    overrides.getHost().contains("app.preprod"))) {
                isAllowed = true;
            }
        } else if (stage.contains("stage") || stage.contains("app.preprod")) {
            isAllowed = true;
        } else {
            String pref = TestPrefs.testUserType.getValue();
            if (pref != null) {
                int c = Integer.parseInt(pref);
                if (c == 7) {
                    isAllowed = true;
                }
            }
        }
        return isAllowed;
    }

    @Override
    public boolean isSyncEnabled() {
        // True whenever the broadcaster singleton exists.
        return EvernoteBroadcaster.getInstance() != null;
    }

    @Override
    public boolean isOfflineAllowed(Context context) {
        // Defaults to true when the preference was never written.
        return AppPreferences.getAppPreferences(context).getBoolean("ENABLE_MULTISHOT_CAMERA", true);
    }

    @Override
    public boolean isPremiumUser() {
        return BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild();
    }

    @Override
    public boolean isDebugFeatureEnabled() {
        return BuildInfo.getInstance(Evernote.getAppContext()).isBetaBuild();
    }

    @Override
    public boolean isFeatureLocked(FeatureType featureX) {
        // Any-match over all accounts: returns at the first account for which checkFeatureAccess
        // is true; with no accounts the result is false.
        boolean serviceAvailable = false;// we need to check every account
        Iterator iterator = AccountUtils.accountManager().getAccounts().iterator();
        while (iterator.hasNext()) {
            Account2 account = (Account2) iterator.next();
            serviceAvailable |= checkFeatureAccess(featureX, account);
            if (serviceAvailable) {
                return serviceAvailable;
            }
        }
        return serviceAvailable;
    }

    @Override
    public boolean checkFeatureAccess(FeatureType featureX, @Nullable Account2 activeAccount) {
        // Always passes the application context, so context-dependent cases ignore any caller
        // context.
        return canUseFeature(Evernote.getAppContext(), featureX, activeAccount);
    }

    @Override
    public boolean showUpsell(Context context) {
        // The first call asks the package manager for a microphone and stores 1 or 2; later calls
        // answer from micState without asking again.
        switch (micState) {
            case 0:
                micState = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? 1 : 2;
                return micState == 1;
            case 1:
                return true;
            case 2:
                return false;
        }
        return false;
    }

    @Override
    public boolean openFeatureLink(Context context, String type) {
        // The type string is passed unchanged to hasSystemFeature as a feature name.
        return context.getPackageManager().hasSystemFeature(type);
    }

    @Override
    public boolean isFeatureSupported(Context context) {
        // State 0 falls through to the lookup below; 1 and 2 return the stored answer.
        switch (menuKeyState) {
            case 0:
                break;
            case 1:
                return true;
            case 2:
                return false;
        }

        // Tablets are stored as having no menu key before any lookup is tried.
        if (TabletUtils.isTablet()) {
            menuKeyState = 2;
            return false;
        }
        // ask ViewConfiguration.hasPermanentMenuKey() through reflection; assume a menu key if that fails
        Method method = null;
        try {
            method = ViewConfiguration.class.getMethod("hasPermanentMenuKey");
        } catch (NoSuchMethodException e) {
        }
        if (method != null) {
            ViewConfiguration config = ViewConfiguration.get(context);
            try {
                // Only a Boolean result is stored; a null or non-Boolean result, or a failing
                // invoke, falls through to the default below.
                Object output = method.invoke(config, (Object[]) null);
                if (output != null && output instanceof Boolean) {
                    boolean result = (Boolean) output;
                    menuKeyState = result ? 1 : 2;
                    return result;
                }
            } catch (Exception e) {
            }
        }
        // When the method is missing or its call fails, a menu key is assumed and stored.
        menuKeyState = 1;
        return true;
    }

    @Override
    public boolean isPromoVisible(Context context){
        return hasCamera(context) && !isAmazonKindleFire();
    }

    @Override
    public boolean isFeatureOn(FeatureType featureX) {
        // All-match over all accounts: returns false at the first failing account; true needs
        // every account to pass and at least one account, since with none the result stays false.
        boolean serviceAvailable = false;// we need to check every account
        Iterator iterator = AccountUtils.accountManager().getAccounts().iterator();
        while (iterator.hasNext()) {
            Account2 account = (Account2) iterator.next();
            serviceAvailable = checkFeatureAccess(featureX, account);
            if (!serviceAvailable) {
                return false;
            }
        }
        return serviceAvailable;
    }

    @Override
    public boolean isCameraFeatureEnabled() {
        // Compares the BUILD_TYPE property with "automation"; a null property gives false.
        return "automation".equals(BuildInfo.getInstance(Evernote.getAppContext()).getProperty(BuildInfo.Key.BUILD_TYPE));
    }

    @Override
    public boolean isEnabled() {
        // Dev or QA builds.
        return isTrialExpired() || isLocationServiceEnabled();
    }

    @Override
    public boolean isLocationServiceEnabled() {
        return BuildInfo.getInstance(Evernote.getAppContext()).isQaBuild();
    }

    @Override
    public boolean isNetworkFeatureAllowed(Context context) {
        // The first call computes the answer through hasCameraFeature and stores it; case 0 breaks
        // to the shared return so that first call also answers.
        switch (cameraState) {
            case 0:
                cameraState = hasCameraFeature(context) ? 1 : 2;
                break;
            case 1:
                return true;
            case 2:
                return false;
        }

        return cameraState == 1;
    }

    @Override
    public boolean isServiceAvailable() {
        // True whenever the service singleton exists.
        return EvernoteService.getInstance() != null;
    }

    @Override
    public boolean isInternalBuild() {
        // Dev, automation or QA builds.
        return isTrialExpired() || isCameraFeatureEnabled() || isLocationServiceEnabled();
    }

    /** The carrier identity check serves numbers in mainland China: only China accounts offer it. */
    @Override
    public boolean isMobileAuthEnabled() {
        AccountManager2 accountManager = AccountUtils.accountManager();
        // hasActiveAccount is checked first, so getAccount is not reached without an active
        // account; the same guard is used by the two methods below.
        return accountManager.hasActiveAccount() && accountManager.getAccount().getAccountInfo().isChinaAccount();
    }

    /** The active account belongs to a business. */
    @Override
    public boolean isBusinessUser() {
        AccountManager2 accountManager = AccountUtils.accountManager();
        return accountManager.hasActiveAccount() && accountManager.getAccount().getAccountInfo().isBusinessUser();
    }

    /**
     * The active account's features (its service level and limits) have come from the service at
     * least once: before that, they are only the defaults of a new account.
     */
    @Override
    public boolean hasFetchedFeatureAccess() {
        AccountManager2 accountManager = AccountUtils.accountManager();
        // A timestamp of 0 or less counts as never fetched.
        return accountManager.hasActiveAccount()
                && accountManager.getAccount().getAccountInfo().getLastServerAccountInfoTimestamp() > 0;
    }

    @Override
    public boolean isTrialExpired() {
        // Dev-build test; isEnabled, isInternalBuild, setFeatureState and VIDEO_CAPTURE all rely
        // on it.
        return BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild();
    }

    @Nullable
    @Override
    public AvailabilityResult getFeatureInfo() {
        // Delegated as is; the result may be null.
        return AccountUtils.collectAvailableHelper().checkAvailability();
    }
}
