package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evernote.AppPreferences;

import java.util.UUID;

import logging2.Logger2;

/**
 * The state of the pin lock: the stored PIN, whether the lock is on, whether the pad is locked
 * after too many failures, when the user was last active and the extra grace granted when the app
 * is left on purpose (camera, browser, purchase, rotation).
 *
 * The PIN is kept as AccountDbHelper's 5.5.1 upgrade writes it: under "PIN", the base64 of the
 * SHA-256 of the PIN xor-ed with "PIN_SECRET", hashed with that secret.
 */
public final class PinLockHelper {

    private static final Logger2 LOGGER = Logger2.forClass(PinLockHelper.class);

    private static final String PREF_PIN_ENABLED = "PIN_ENABLED";
    private static final String PREF_PIN = "PIN";
    private static final String PREF_PIN_SECRET = "PIN_SECRET";
    private static final String PREF_PIN_PAD_LOCKED = "PIN_PAD_LOCKED";
    private static final String PREF_TIME_LAST_ACTIVE = "PIN_LOCK_TIME_LAST_ACTIVE";

    /**
     * A lockable screen started within this time of the last activity counts as the same visit,
     * so the PIN is not asked for again (covers the hand-over between screens and the return to
     * the locked screen after an unlock).
     */
    static final long LOCK_DELAY_MILLIS = 5000L;

    /**
     * Extra time the app may be away without the PIN being asked for on return, by what took the
     * user away.
     */
    public enum PinLockBonus {
        SCREEN_ROTATION_WITH_RECREATE(10000L),
        CAMERA_PROCESS(120000L),
        PROFILE_TAKE_PICTURE(120000L),
        PROFILE_USE_PICTURE_FROM_GALLERY(120000L),
        CLIPPER_EDUCATION(300000L),
        TSD_PURCHASE(300000L);

        final long durationMillis;

        PinLockBonus(long durationMillis) {
            this.durationMillis = durationMillis;
        }
    }

    private static volatile boolean sPinLockActivityRunning;
    private static long sTimeLastActive = -1L;
    private static long sGracePeriodEnd = -1L;

    private PinLockHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return AppPreferences.getAppPreferences(context);
    }

    private static SharedPreferences prefs() {
        return AppPreferences.getDefaultPreferences();
    }

    /**
     * Whether the user has turned the pin lock on.
     */
    public static boolean isFeatureEnabled() {
        return prefs().getBoolean(PREF_PIN_ENABLED, false);
    }

    /**
     * Whether the pin lock is on and a PIN is stored, so screens must be locked. caller and
     * nonBlocking (a check whose lock the user may cancel) are logged.
     */
    public static boolean isEnabled(String caller, boolean nonBlocking) {
        SharedPreferences prefs = prefs();
        boolean enabled = prefs.getBoolean(PREF_PIN_ENABLED, false) && prefs.getString(PREF_PIN, null) != null;
        if (PinLockHandler.DEBUG) {
            LOGGER.debug("isEnabled - caller = " + caller + "; nonBlocking = " + nonBlocking + "; enabled = " + enabled, null);
        }
        return enabled;
    }

    public static boolean isPinSet(Context context) {
        return prefs(context).getString(PREF_PIN, null) != null;
    }

    /**
     * Stores the PIN and turns the pin lock on. A secret is made when none is stored yet.
     */
    public static void setPin(Context context, String pin) {
        SharedPreferences prefs = prefs(context);
        String secret = prefs.getString(PREF_PIN_SECRET, null);
        if (secret == null) {
            secret = UUID.randomUUID().toString();
        }
        prefs.edit()
                .putString(PREF_PIN_SECRET, secret)
                .putString(PREF_PIN, hash(pin, secret))
                .putBoolean(PREF_PIN_ENABLED, true)
                .apply();
    }

    public static boolean verifyPin(Context context, String pin) {
        SharedPreferences prefs = prefs(context);
        String stored = prefs.getString(PREF_PIN, null);
        String secret = prefs.getString(PREF_PIN_SECRET, null);
        if (stored == null || secret == null || pin == null) {
            return false;
        }
        return stored.equals(hash(pin, secret));
    }

    /**
     * Turns the pin lock off and forgets the PIN.
     */
    public static void disable(Context context) {
        prefs(context).edit().putBoolean(PREF_PIN_ENABLED, false).remove(PREF_PIN).remove(PREF_PIN_PAD_LOCKED).apply();
        wipeGracePeriodIfExists();
    }

    private static String hash(String pin, String secret) {
        byte[] xored = AppPreferences.xorEncrypt(pin, secret);
        byte[] hashed = AppPreferences.sha256Hash(new String(xored), secret);
        return hashed == null ? null : Base64.encodeToString(hashed, Base64.NO_WRAP);
    }

    /**
     * A locked pad asks for the account password instead of the PIN, until the lock is turned off.
     */
    public static void setLockPinPad(Context context, boolean locked) {
        prefs(context).edit().putBoolean(PREF_PIN_PAD_LOCKED, locked).apply();
    }

    public static boolean isPinPadLocked(Context context) {
        return prefs(context).getBoolean(PREF_PIN_PAD_LOCKED, false);
    }

    public static void setPinLockActivityRunning(boolean running) {
        sPinLockActivityRunning = running;
    }

    public static boolean isPinLockActivityRunning() {
        return sPinLockActivityRunning;
    }

    public static void refreshTimeLastActive(boolean persist) {
        refreshTimeLastActive(persist, false);
    }

    /**
     * Marks the user active now. While the pin screen runs only a forced refresh counts; persist
     * keeps the time across a restart of the process.
     */
    public static synchronized void refreshTimeLastActive(boolean persist, boolean force) {
        if (sPinLockActivityRunning && !force) {
            return;
        }
        sTimeLastActive = System.currentTimeMillis();
        if (persist) {
            prefs().edit().putLong(PREF_TIME_LAST_ACTIVE, sTimeLastActive).apply();
        }
    }

    /**
     * Called on every stop of a screen: the time counts as activity unless the screen is hidden
     * behind the pin screen.
     */
    public static void refreshTimeAppLastActive(Activity activity) {
        if (PinLockHandler.isLocked(activity)) {
            return;
        }
        refreshTimeLastActive(true);
    }

    public static synchronized void addBonusGracePeriod(PinLockBonus bonus) {
        long end = System.currentTimeMillis() + bonus.durationMillis;
        if (end > sGracePeriodEnd) {
            sGracePeriodEnd = end;
        }
        if (PinLockHandler.DEBUG) {
            LOGGER.debug("addBonusGracePeriod - " + bonus + " until " + sGracePeriodEnd, null);
        }
    }

    public static synchronized void wipeGracePeriodIfExists() {
        sGracePeriodEnd = -1L;
    }

    /**
     * Whether the PIN must be asked for now: the lock is on, the pin screen is not already up, no
     * grace is running and the user has been away longer than LOCK_DELAY_MILLIS.
     */
    static synchronized boolean isLockRequired(String caller) {
        if (sPinLockActivityRunning || !isEnabled(caller, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now < sGracePeriodEnd) {
            return false;
        }
        if (sTimeLastActive == -1L) {
            sTimeLastActive = prefs().getLong(PREF_TIME_LAST_ACTIVE, -1L);
        }
        return sTimeLastActive == -1L || now - sTimeLastActive > LOCK_DELAY_MILLIS;
    }
}
