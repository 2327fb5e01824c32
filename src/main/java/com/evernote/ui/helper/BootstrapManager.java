/*
 * Holds the process-wide bootstrap state: the last bootstrap info result, which of its service
 * profiles is selected, lifecycle flags, and feature flags keyed by integer.
 * setLastBootstrapInfoWrapper stores a new result, resets the selection to index 0 and pushes the
 * selected profile into a replaying relay, which getProfileObservable exposes. That observable
 * also starts a background bootstrap fetch while no result is stored. The profile questions, such
 * as service host, China profile, and the login and register checks, all read through
 * getSelectedBootstrapProfile, which falls back to index 0 when the stored index is out of range.
 * The lifecycle flags are read and written under the instance lock, while the wrapper, the index,
 * offline mode, configured and the feature flags are accessed without it.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.util.SparseBooleanArray;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.BootstrapConfig;
import com.evernote.client.BootstrapSession.BootstrapInfoResult;
import com.evernote.client.EvernoteService;
import com.evernote.util.LocaleUtils2;

import app.auth.rpc.ActivityEvent;
import bootstrap.BootstrapProfile;
import bootstrap.BootstrapSettings;
import app.ext.BroadcastKt;
import io.reactivex.Observable;
import schedulers.RxSchedulers;

import logging2.Logger2;

import java.util.List;

public final class BootstrapManager {
    protected static final Logger2 LOG = Logger2.forTag(BootstrapManager.class.getSimpleName());
    private BootstrapInfoResult bootstrapWrapper;
    private boolean configured = false;
    private boolean dirty = false;
    /**
     * Keys that were never set read as false, because SparseBooleanArray.get defaults to false.
     */
    private SparseBooleanArray featureFlags = new SparseBooleanArray();
    private boolean initialized = false;
    private boolean offlineMode = false;
    private boolean paused = false;
    private boolean preloaded = false;
    /**
     * BehaviorRelay replays the latest profile to each new subscriber, and toSerialized lets
     * accept be called from several threads.
     */
    private final com.jakewharton.rxrelay2.Relay<BootstrapProfile> profileRelay = com.jakewharton.rxrelay2.BehaviorRelay.<BootstrapProfile>create().toSerialized();
    /**
     * Index into the current result's profile list. It is not range-checked when set, so readers
     * clamp it.
     */
    private int selectedProfileIndex;
    private boolean stopped = false;
    private boolean syncPending = false;
    /** The login answered that the account signs in through its business's SSO. */
    private boolean ssoRequired = false;

    /**
     * Holder idiom: the JVM creates INSTANCE once, lazily and thread-safely, the first time the
     * holder class is used.
     */
    private static final class InstanceHolder {
        static final BootstrapManager INSTANCE = new BootstrapManager();
    }

    public static com.evernote.ui.helper.BootstrapManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BootstrapManager() {
    }

    public synchronized void setSyncPending(boolean syncPending2) {
        this.syncPending = syncPending2;
    }

    public synchronized void setPaused(boolean paused2) {
        this.paused = paused2;
    }

    public synchronized void setStopped(boolean stopped2) {
        this.stopped = stopped2;
    }

    public synchronized void setSsoRequired(boolean ssoRequired2) {
        this.ssoRequired = ssoRequired2;
    }

    public synchronized boolean isSsoRequired() {
        return this.ssoRequired;
    }

    public synchronized void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }

    public void setFeatureFlag(int name, boolean enabled) {
        this.featureFlags.put(name, enabled);
    }

    public synchronized boolean isPreloaded() {
        return this.preloaded;
    }

    /**
     * Clears only the four run-state flags; initialized, configured, preloaded and ssoRequired
     * keep their values, unlike reset.
     */
    public synchronized void clearFlags() {
        this.syncPending = false;
        this.paused = false;
        this.stopped = false;
        this.dirty = false;
    }

    public synchronized boolean isDirty() {
        return this.dirty;
    }

    /**
     * Re-applies the selection on the singleton. It keeps the current index unless no profile
     * resolves or the resolved one is the China profile, and in those cases it selects index 0. It
     * returns false when AppPrefs.googleLoginUnderGoint is set or an exception is thrown, and true
     * otherwise, including when there is no profile list at all.
     */
    public boolean applyDefaultProfile() {
        if (AppPrefs.googleLoginUnderGoint.getValue()) {
            return false;
        }
        try {
            BootstrapInfoResult bw = InstanceHolder.INSTANCE.bootstrapWrapper;
            if (!(bw == null || bw.getProfileInfo() == null || bw.getProfileInfo().getProfiles() == null)) {
                BootstrapProfile profile = InstanceHolder.INSTANCE.getSelectedBootstrapProfile();
                int index;
                if (profile != null && !"Evernote-China".equals(profile.getName())) {
                    index = InstanceHolder.INSTANCE.selectedProfileIndex;
                } else {
                    BootstrapConfig.Mode mode = BootstrapConfig.DEFAULT_MODE;
                    index = 0;
                }
                // selectBootstrapProfile broadcasts only when the index actually changes, so
                // re-applying the same index sends nothing.
                InstanceHolder.INSTANCE.selectBootstrapProfile(index);
            }
            return true;
        } catch (Exception e) {
            LOG.error("Error setting bootstrap profile", e);
            return false;
        }
    }

    public com.evernote.client.BootstrapSession.BootstrapInfoResult getBootstrapWrapper() {
        return this.bootstrapWrapper;
    }

    public synchronized boolean isPaused() {
        return this.paused;
    }

    public BootstrapProfile getSelectedBootstrapProfile() {
        BootstrapInfoResult wrapper = this.bootstrapWrapper;
        if (wrapper == null) {
            LOG.debug("getSelectedBootstrapProfile :: wrapper is null", null);
            return null;
        }
        ActivityEvent info = wrapper.getProfileInfo();
        if (info == null) {
            LOG.debug("getSelectedBootstrapProfile :: wrapper.getBootstrapInfo() is null", null);
            return null;
        }
        List<BootstrapProfile> profiles = info.getProfiles();
        if (profiles == null) {
            LOG.debug("getSelectedBootstrapProfile :: info.getProfiles() is null", null);
            return null;
        }
        // The index is used only when there are at least two profiles and it is below the size.
        // Example: with 3 profiles and index 5, profile 0 is returned; with a single profile,
        // index 0 is always used. On an empty list, get(0) throws IndexOutOfBoundsException per
        // the List contract.
        BootstrapProfile p = profiles.size() > 1 ? info.getProfiles().get(this.selectedProfileIndex < profiles.size() ? this.selectedProfileIndex : 0) : info.getProfiles().get(0);
        LOG.debug(new StringBuilder("getSelectedBootstrapProfile :: selected profile is ")
                .append(BootstrapConfig.describe(p)).toString(), null);
        return p;
    }

    /**
     * The bootstrap answer offers more than one service profile, so a login or reset refused by this
     * service may be retried on the other one (switchService; the landing screens' dialog 1653).
     */
    public boolean canSwitchService() {
        BootstrapInfoResult wrapper = this.bootstrapWrapper;
        ActivityEvent info = wrapper == null ? null : wrapper.getProfileInfo();
        List<BootstrapProfile> profiles = info == null ? null : info.getProfiles();
        // A null anywhere in the wrapper, info or list chain yields false rather than an
        // exception.
        return profiles != null && profiles.size() > 1;
    }

    public int getSelectedProfileIndex() {
        return this.selectedProfileIndex;
    }

    /** The selected profile's service URL (scheme and host), or null while no profile is selected. */
    public String getServiceUrl() {
        // The URL is the scheme from EvernoteService.getServiceScheme() joined directly to the
        // host, with nothing inserted between them.
        String host = getServiceHost();
        return host != null ? EvernoteService.getServiceScheme() + host : null;
    }

    public String getServiceHost() {
        BootstrapSettings settings;
        BootstrapProfile p = getSelectedBootstrapProfile();
        if (!(p == null || (settings = p.getSettings()) == null)) {
            return settings.getServiceHost();
        }
        return null;
    }

    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    public boolean isFeatureEnabled(int name) {
        return this.featureFlags.get(name);
    }

    public boolean isEnLoginOnly() {
        // Requires a resolved profile with settings. The result is true only when the login view
        // is shown and the register view is not.
        BootstrapSettings settings = getSelectedBootstrapProfile().getSettings();
        return settings.isIsShowENLogin() && !settings.isIsShowENRegister();
    }

    /**
     * True when the selected profile carries a register message (the note to sign up with the
     * other service) and the app is online to act on it.
     */
    public boolean isRegisterMsgEnabled() {
        BootstrapProfile p = getSelectedBootstrapProfile();
        BootstrapSettings settings = p == null ? null : p.getSettings();
        // Offline mode suppresses the message even when the settings carry one.
        return !isOfflineMode() && settings != null && settings.getYXRegisterViewMsg() != null;
    }

    /**
     * True when the selected profile offers no registration here, so sign-up is redirected to the
     * other service.
     */
    public boolean isSignupRedirectEnabled() {
        BootstrapProfile p = getSelectedBootstrapProfile();
        BootstrapSettings settings = p == null ? null : p.getSettings();
        // A missing profile or missing settings counts as no redirect.
        return settings != null && !settings.isIsShowENRegister();
    }

    public synchronized boolean isInitialized() {
        return this.initialized;
    }

    /** A login the landing screen sent (LandingActivity.loginAction / loginOpenId) has not been answered yet. */
    public synchronized boolean isLoginInProgress() {
        return this.initialized;
    }

    public boolean isConfigured() {
        return this.configured;
    }

    public synchronized boolean isSyncPending() {
        return this.syncPending;
    }

    public synchronized boolean isStopped() {
        return this.stopped;
    }

    public boolean isChinaProfile() {
        BootstrapProfile selectedProfile = getSelectedBootstrapProfile();
        if (selectedProfile == null) {
            // Before any profile resolves, the device locale decides.
            return LocaleUtils2.isChinese();
        }
        return "Evernote-China".equals(selectedProfile.getName());
    }

    public Observable<BootstrapProfile> getProfileObservable() {
        if (this.bootstrapWrapper == null) {
            // This fetch is fire-and-forget on the io scheduler, and its result is not read here.
            // The returned observable emits only when setLastBootstrapInfoWrapper accepts a
            // profile.
            EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null).subscribeOn(RxSchedulers.io()).subscribe();
        }
        // hide() keeps callers from pushing values into the relay themselves.
        return this.profileRelay.hide();
    }

    /**
     * Clears every boolean flag except offline mode. The wrapper, the selected index, offline mode
     * and the feature flags are kept.
     */
    public synchronized void reset() {
        LOG.debug("reset()", null);
        this.initialized = false;
        this.syncPending = false;
        this.paused = false;
        this.stopped = false;
        this.dirty = false;
        this.configured = false;
        this.preloaded = false;
        this.ssoRequired = false;
    }

    /**
     * Does nothing while AppPrefs.googleLoginUnderGoint is set. The index is stored without a
     * range check, because getSelectedBootstrapProfile clamps it.
     */
    public void selectBootstrapProfile(int select) {
        if (AppPrefs.googleLoginUnderGoint.getValue()) {
            return;
        }
        LOG.debug("selectBootstrapProfile(): select:" + select, null);
        boolean changed = this.selectedProfileIndex != select;
        this.selectedProfileIndex = select;
        if (changed) {
            // Lets other components react to the selection change through an app broadcast.
            BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        }
    }

    public synchronized void setPreloaded(boolean preloaded2) {
        this.preloaded = preloaded2;
    }

    public void setOfflineMode(boolean offlineMode2) {
        this.offlineMode = offlineMode2;
    }

    /**
     * Resets the selection to index 0 before reading the profile, so the relay receives the first
     * profile of the new list. If the Google-login preference blocks selection, the old index is
     * kept and clamped. When no profile resolves, nothing is emitted and subscribers keep the
     * previous profile.
     */
    public void setLastBootstrapInfoWrapper(BootstrapInfoResult wrapper) {
        LOG.debug("setLastBootstrapInfoWrapper(): " + wrapper, null);
        this.bootstrapWrapper = wrapper;
        selectBootstrapProfile(0);
        BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile != null) {
            profileRelay.accept(profile);
        }
    }

    public synchronized void setInitialized(boolean initialized2) {
        this.initialized = initialized2;
    }

    public void setConfigured(boolean configured2) {
        this.configured = configured2;
    }
}
