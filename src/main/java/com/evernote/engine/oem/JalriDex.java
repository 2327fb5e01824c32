package com.evernote.engine.oem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import deeplink.BaseEngine;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;
import messaging.MessageHost;
import placement.PlacementType;

/**
 * The OEM engine: keeps the most recent OEM response (an html message for the device maker's
 * users, and whether it blocks the app's own promotions) until a screen shows it. Screens register
 * a JalriDexInterface while on screen; after a refresh the interfaces are told, the last registered
 * first, until one shows the response. HomeActivity holds the launch while a response waits (also
 * known to it as OemBlocker). Its state lives in the "jalri_dex" preferences, which the test
 * settings can wipe.
 */
public class JalriDex extends BaseEngine<JalriDex.JalriDexInterface> {

    /** A screen that can show the OEM response. */
    public interface JalriDexInterface {
        /** Called on the main thread after a refresh; true when the response was shown. */
        boolean refreshDone();
    }

    protected static final Logger2 log = Logger2.forClass(JalriDex.class);

    private static final String PREFS = "jalri_dex";
    private static final String KEY_RESPONSE = "oem_response_html";
    private static final String KEY_NATIVE_PROMO_BLOCKED = "native_promo_blocked";

    private static JalriDex instance;

    private SharedPreferences prefs;

    public static synchronized JalriDex getInstance() {
        if (instance == null) {
            instance = new JalriDex();
        }
        return instance;
    }

    @Override
    protected Logger2 getLogger() {
        return log;
    }

    @Override
    public synchronized void initialize(Context context) {
        if (context == null) {
            log.warn("initialize - context is null; aborting");
            return;
        }
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        initialized = true;
    }

    private synchronized SharedPreferences prefs(Context context) {
        if (prefs == null && context != null) {
            initialize(context);
        }
        return prefs;
    }

    public void registerInterfacer(String key, JalriDexInterface interfacer) {
        registerCallback(key, interfacer);
    }

    public void deregisterInterfacer(String key) {
        unregisterCallback(key);
    }

    public synchronized boolean hasCachedResponse() {
        return prefs != null && prefs.getString(KEY_RESPONSE, null) != null;
    }

    public synchronized boolean isNativePromoBlocked() {
        return prefs != null && prefs.getBoolean(KEY_NATIVE_PROMO_BLOCKED, false);
    }

    /** The launch waits (HomeActivity, at most 5 s) while a response waits to be shown. */
    public boolean shouldExtendLaunch(Context context) {
        prefs(context);
        return hasCachedResponse();
    }

    /**
     * Reads the engine's state off the main thread, tells the registered interfaces on the main
     * thread, and emits whether a response waits to be shown.
     */
    public Observable<Boolean> refresh(Context context, String tag, boolean force) {
        return Observable.fromCallable(() -> {
            prefs(context);
            boolean hasResponse = hasCachedResponse();
            log.debug("refresh - caller = " + tag + "; force = " + force + "; hasResponse = " + hasResponse);
            if (hasResponse) {
                new Handler(Looper.getMainLooper()).post(this::notifyRefreshDone);
            }
            return hasResponse;
        }).subscribeOn(Schedulers.io());
    }

    /** Emits whether a response waits to be shown (HomeActivity's message check). */
    public Observable<Boolean> createNetworkCheck(Context context) {
        return Observable.fromCallable(() -> {
            prefs(context);
            return hasCachedResponse();
        }).subscribeOn(Schedulers.io());
    }

    private void notifyRefreshDone() {
        List<JalriDexInterface> interfacers = getCallbacks();
        Collections.reverse(interfacers);
        for (JalriDexInterface interfacer : interfacers) {
            if (interfacer.refreshDone()) {
                return;
            }
        }
        log.debug("notifyRefreshDone - no interface showed the response");
    }

    /**
     * Shows the cached response full screen in the activity (a MessageHost); a shown response is
     * dropped from the cache.
     */
    public boolean showMostRecentOEMResponse(Activity activity, String tag) {
        String html;
        synchronized (this) {
            SharedPreferences preferences = prefs(activity);
            html = preferences == null ? null : preferences.getString(KEY_RESPONSE, null);
        }
        if (html == null || !(activity instanceof MessageHost)) {
            log.debug("showMostRecentOEMResponse - nothing shown; caller = " + tag);
            return false;
        }
        if (!((MessageHost) activity).show(PlacementType.FULLSCREEN, html, null)) {
            return false;
        }
        synchronized (this) {
            prefs.edit().remove(KEY_RESPONSE).apply();
        }
        return true;
    }

    public synchronized void wipeJalriDexState() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }
}
