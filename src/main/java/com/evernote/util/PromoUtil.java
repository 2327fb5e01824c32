/*
 * Manages promotion offers: it downloads a JSON list of promos at most once a day, checks its
 * shape and caches it, then asks PromoCodeManager which cached promos apply and records whether
 * each is eligible, announcing the outcome with local broadcasts. Promo flags and timestamps live
 * in two private preference files, and migratePreferences moves older copies out of the app-wide
 * preferences before any of them is read. checkPromos drives the flow: throttle, download, reload
 * the PromoCodeManager instance, then check each unverified promo on the calling thread or on new
 * threads. Separately, showPromo and launchPromoIntent open the education screen and hand
 * activation to PromoActivateRunnable on a background thread, while a static set remembers promos
 * activated in this process.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.oem.JalriDex;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.util.PromoCodeManager.Promo;

import buildinfo.BuildInfo;
import app.component.ComponentResolver;
import com.evernote.android.multishotcamera.util.IoUtil;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoUtil {

    /**
     * Name of the preference file that holds the downloaded promo JSON under CACHED_PROMOS; flags
     * and timestamps stay in the separate PromoUtil.pref file.
     */
    private static final String CACHED_PROMOS_PREFS = "PromoUtilCache.pref";

    public static final String PROMO_USED_PREFIX = "PROMO_USED_";
    public static final String PROMO_VERIFIED_PREFIX = "PROMO_VERIFIED_";
    public static final String PROMO_HIDDEN_PREFIX = "PROMO_HIDDEN_";
    public static final String PROMO_POINTS_PREFIX = "PROMO_POINTS_";
    public static final String PROMO_MONTHS_PREFIX = "PROMO_MONTHS_";
    public static final String PROMO_SERVICE_LEVEL_PREFIX = "PROMO_SERVICE_LEVEL_";
    public static final String PROMO_IS_EMAIL_PREFIX = "PROMO_IS_EMAIL_";

    public static boolean checkedFlag = false;

    protected static final Logger2 LOG = Logger2.forClass(PromoUtil.class);

    /**
     * Activation status (PromoCodeManager.activate, 1..6) to the result handled by
     * PromoActivateRunnable: 1 already active (no dialog), 2 invalid/ineligible, 3 retry (network),
     * 4 service error -102, 5 in use -103, 6 activated. ordinals[status - 1] is the switch label.
     */
    static final class ResultSwitchMap {
        static final int[] ordinals = {1, 2, 5, 4, 3, 6};
    }

    public String promoText = null;
    public String promoCode = null;
    /**
     * Computed once when the class loads; in this class it gates only extra log output.
     */
    public static final boolean DEBUG_ENABLED = AccountUtils.features().isInternalBuild()
            || !TextUtils.isEmpty(BuildInfo.from(Evernote.getAppContext()).getProperty("testBuild"));

    /**
     * Fetched lazily from PromoCodeManager.getInstance, and reset to null after a verified
     * download so the next use calls getInstance again.
     */
    protected PromoCodeManager promoStore = null;

    /**
     * Epoch milliseconds of the last daily promo check; removing it lets the next checkPromos call
     * run at once.
     */
    public static final String PROMO_CODE_LAST_SERVER_CHECKED = "PROMO_CODE_LAST_SERVER_CHECKED";

    /**
     * Epoch milliseconds of the last status download, used for a separate one-day throttle in
     * downloadNewPromos2.
     */
    private static final String PROMOS_LAST_DOWNLOADED = "PROMOS_LAST_DOWNLOADED";
    private static final String CACHED_PROMOS = "CACHED_PROMOS";

    /**
     * Key prefixes that migratePreferences moves out of the app-wide preferences; none is a prefix
     * of another, so each key matches at most one entry.
     */
    public static final String[] PROMO_PREFIXES = new String[]{
        PROMO_USED_PREFIX,
        PROMO_VERIFIED_PREFIX,
        PROMO_HIDDEN_PREFIX,
        PROMO_POINTS_PREFIX,
        PROMO_MONTHS_PREFIX,
        PROMO_SERVICE_LEVEL_PREFIX,
        PROMO_IS_EMAIL_PREFIX
    };

    /**
     * Both getters run the migration first, so callers read a file only after older values have
     * been moved into it.
     */
    public static SharedPreferences getCacheSharedPreferences(Context context) {
        migratePreferences(context);
        return context.getSharedPreferences(CACHED_PROMOS_PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPromoSharedPreferences(Context context) {
        migratePreferences(context);
        return context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE);
    }

    /**
     * Accounts that AccountUtils.features() marks eligible get the staging status file; all others
     * get the regular one.
     */
    public static String getStatusUrl(Account2 account) {
        final String fileName = AccountUtils.features().isAccountEligible(account)
                ? "status_stage.json"
                : "status.json";
        return "https://update.app-host.example/public/ENAndroid/" + fileName;
    }

    // the promos that have been activated during this session
    private static Set<Promo> activatedPromos = new HashSet<>();

    /**
     * Has the given {@link Promo} been activated during this session?
     *
     * @param promo the {@link Promo} of which activation status being questioned
     * @return boolean indicating whether or not the {@code promo} has been activated
     * <ul>
     *     <li>If the {@code promo} is null or doesn't exist in the {@link #activatedPromos} set, then
     *     return false</li>
     *     <li>If the {@code promo} exists in the {@link #activatedPromos} set, then
     *     return true</li>
     * </ul>
     */
    public static boolean isPromoActivated(final @Nullable Promo promo) {
        if (promo == null) {
            if (DEBUG_ENABLED) {
                LOG.warn("hasPromoBeenActivated - trying to check for null in activated set;"
                        + " returning false", null);
            }
            return false;
        }
        final boolean alreadyActivated = activatedPromos.contains(promo);
        if (DEBUG_ENABLED) {
            LOG.debug("hasPromoBeenActivated - alreadyActivated = " + alreadyActivated, null);
        }
        return alreadyActivated;
    }

    /**
     * Opens PromoEducationActivity for the promo on the main thread, unless JalriDex blocks native
     * promos.
     */
    public static void launchPromoIntent(final Context context, final Promo promo) {
        if (DEBUG_ENABLED) {
            LOG.debug("launchPromoIntent - called", null);
        }

        if (JalriDex.getInstance().isNativePromoBlocked()) {
            if (DEBUG_ENABLED) {
                LOG.warn("launchPromoIntent - blockNativePromoActivation returned true;"
                        + " aborting", null);
            }
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(context, PromoEducationActivity.class);
                // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK
                // on Android; without it startActivity throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                try {
                    // A null promo builds the intent but starts nothing, and any exception from
                    // startActivity is swallowed.
                    if (promo != null) {
                        intent.putExtra("promo_prefix", promo.key);
                        context.startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }
        };

        // An Activity runs it through runOnUiThread, a caller already on the main looper runs it
        // directly, and any other thread posts it to a main-looper Handler.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Moves promo state out of the app-wide preferences: the last-check time goes to
     * PromoUtil.pref, the cached JSON to the cache file, and every key with a PROMO_PREFIXES
     * prefix to PromoUtil.pref, after which the moved keys are removed from the app-wide file.
     */
    private static void migratePreferences(Context context) {
        SharedPreferences appPreferences = AppPreferences.getAppPreferences(context.getApplicationContext());
        SharedPreferences promoPreferences = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE);
        // The migration runs only when the app-wide file still has the last-check time or
        // PromoUtil.pref still has cached JSON; otherwise the call returns here.
        if (!appPreferences.contains(PROMO_CODE_LAST_SERVER_CHECKED) &&
                !promoPreferences.contains(CACHED_PROMOS)) {
            return; // nothing to migrate
        }

        SharedPreferences.Editor promoEditor = promoPreferences.edit();

        final SharedPreferences cachedPreferences = context.getSharedPreferences(CACHED_PROMOS_PREFS, Context.MODE_PRIVATE);

        if (appPreferences.contains(PROMO_CODE_LAST_SERVER_CHECKED)) {
            promoEditor.putLong(PROMO_CODE_LAST_SERVER_CHECKED,
                    appPreferences.getLong(PROMO_CODE_LAST_SERVER_CHECKED, 0L));
        }

        // cache the cached promos
        if (appPreferences.contains(CACHED_PROMOS)) {
            // A copy in the app-wide file wins; a copy in PromoUtil.pref is used only when the
            // app-wide one is absent, and is then removed from PromoUtil.pref.
            cachedPreferences.edit().putString(CACHED_PROMOS,
                    appPreferences.getString(CACHED_PROMOS, null)).apply();
        } else if (promoPreferences.contains(CACHED_PROMOS)) {
            cachedPreferences.edit().putString(CACHED_PROMOS,
                    promoPreferences.getString(CACHED_PROMOS, null)).apply();
            promoEditor.remove(CACHED_PROMOS);
        }

        // copy over all the promo flags
        final Map<String, ?> keyMap = appPreferences.getAll();
        ArrayList<String> keysToMove = new ArrayList<>();
        for (String key : keyMap.keySet()) {
            for (String prefix : PROMO_PREFIXES) {
                // The comparison below uses identity, which holds because prefix comes from
                // PROMO_PREFIXES, built from these same constants; points and months are copied as
                // ints, every other prefix as a boolean.
                if (key.startsWith(prefix)) {
                    //noinspection StringEquality
                    if (prefix == PROMO_POINTS_PREFIX || prefix == PROMO_MONTHS_PREFIX) {
                        promoEditor.putInt(key, appPreferences.getInt(key, 0));
                    } else {
                        promoEditor.putBoolean(key, appPreferences.getBoolean(key, false));
                    }
                    keysToMove.add(key);
                }
            }
        }

        promoEditor.apply();

        // remove the preferences

        SharedPreferences.Editor appEditor = appPreferences.edit();

        for (String key : keysToMove) {
            appEditor.remove(key);
        }

        // Removing these two keys lets later calls take the early return above, as long as
        // PromoUtil.pref holds no cached JSON either.
        appEditor.remove(PROMO_CODE_LAST_SERVER_CHECKED).remove(CACHED_PROMOS).apply();
    }

    /**
     * Mark a Promo as having been activated during this session.
     *
     * @param promo the Promo that has been activated
     */
    public static void markPromoActivated(final @Nullable Promo promo) {
        if (promo == null) {
            if (DEBUG_ENABLED) {
                LOG.warn("promoActivated - trying to add a null Promo to activated set;"
                        + " aborting", null);
            }
            return;
        }

        if (DEBUG_ENABLED) {
            LOG.debug("promoActivated - adding promo to activated set: " + promo.toString(), null);
        }
        // The set is static and is not written to storage, so it lasts only as long as the
        // process.
        activatedPromos.add(promo);
    }

    public static void trackUpgradeClick(Promo promo, String subCategory, boolean isHateClick) {
        if (promo == null) {
            return;
        }

        // The tracking label depends only on whether the promo is a Plus promo; hate clicks use
        // the three-argument trackEvent, other clicks the four-argument one with a null value.
        String ritasName = promo.isPlus() ? "rglr_promotion_carousel_plus" : "rglr_promotion_carousel_premium";

        if (isHateClick) {
            Tracker.trackEvent("upgrade_basic", subCategory, ritasName);
        } else {
            Tracker.trackEvent("upgrade_basic", subCategory, ritasName, null);
        }
    }

    /**
     * volatile makes a write here visible to other threads, such as the activation thread that
     * showPromo starts with this instance.
     */
    protected volatile PromoEducationActivity promoActivity;

    public void showPromo(PromoEducationActivity activity, Promo promo, int actionId) {
        PluralFormatter pluralFormatter = ComponentResolver.INSTANCE
                .getFromContext(activity, PluralFormatterProvider.class)
                .getFormatter();
        // Test promos return before any state is stored, dialog shown or thread started; a null
        // promo goes on to activation.
        if (promo != null && promo.isTest) {
            return;
        }

        this.promoActivity = activity;

        if (promoStore == null) {
            promoStore = PromoCodeManager.getInstance(this.promoActivity.getApplicationContext());
        }
        PromoEducationActivity current;
        current = promoActivity;
        // Dialog 828 is shown only while the activity is alive; the activation itself runs on a
        // new thread with the formatter resolved above.
        if (current != null && !current.isFinishing() && !current.wasDestroyed()) {
            current.showDialog(828);
        }
        Thread t = new Thread(new PromoActivateRunnable(this, promo, actionId, pluralFormatter));
        t.start();
    }

    /**
     * Returns at once for null account info, an opted-out user, a check made less than a day ago
     * or an unreachable network.
     */
    public void checkPromos(final Context context, AccountInfo2 ai, final boolean checkImmediate) {
        if (ai == null) {
            return;
        }

        if (ai.isPromotionOptedOut()) {
            return;
        }


        migratePreferences(context);


        migratePreferences(context);

        final SharedPreferences prefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE);

        // Example: last check at 08:00 Monday; a call at 07:00 Tuesday adds one day to the stored
        // time, gets 08:00 Tuesday, which is later than now, and returns.
        long now = System.currentTimeMillis();
        // we handle state locally for daily checks
        if (prefs.getLong(PROMO_CODE_LAST_SERVER_CHECKED, 0) + TimeUtils.daysToMillis(1) > now) {
            return;
        }
        if (DisplayUtils.isNetworkUnreachable(context)) {
            return;
        }
        // The time is stored before the download, so a failing download still counts as today's
        // check unless a retry result removes it.
        prefs.edit().putLong(PROMO_CODE_LAST_SERVER_CHECKED, now).apply();
        // Runs synchronously on the calling thread with its own one-day throttle; a verified
        // download clears PromoCodeManager and sets promoStore to null, so the lookup below
        // fetches a new instance.
        downloadNewPromos2(ai.getAccount(), context, false);


        if (promoStore == null) {
            promoStore = PromoCodeManager.getInstance(context);
        }
        List<Promo> promos = promoStore.getApplicablePromos2();

        for (final Promo p : promos) {
            final String key = PromoCodeManager.promoVerifiedKey(p.getKey());
            // Promos with a stored verified key are skipped; the rest are checked on this thread
            // when checkImmediate is true, or each on its own new thread otherwise.
            if (promoStore.prefs.contains(key)) {
                if (DEBUG_ENABLED) {
                    LOG.debug("Promo already checked", null);
                }
            } else {
                if (checkImmediate) {
                    checkApplicablePromo(context, prefs, p);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkApplicablePromo(context, prefs, p);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Decides a promo's eligibility, saves it on the promo and announces it with a local
     * broadcast.
     */
    protected void checkApplicablePromo(Context context, SharedPreferences promoPrefs, Promo p) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);

        // A promo carrying a non-empty code is treated as eligible without asking promoStore.
        final int checkResult = TextUtils.isEmpty(p.code) ? promoStore.checkPromo(p) : 6;
        if (DEBUG_ENABLED) {
            LOG.debug("checkApplicablePromos()::prefix+id=" + p.getKey() + " + Model=" + promoStore.modelHash, null);
        }

        // check results: 6 eligible, 2/4/5 invalid, 3 retry later
        switch (checkResult) {
            case 3:
                Tracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Retry", 1L);
                // Removing the last-check time lets the next checkPromos call pass its daily
                // throttle at once.
                promoPrefs.edit().remove(PROMO_CODE_LAST_SERVER_CHECKED).apply();
                break;
            case 5:
            case 4:
            case 2:
                // check failed; user is out of luck
                Tracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Invalid", 1L);
                p.saveState(false);
                // tell the interwebs we're no longer a valid promo
                lbm.sendBroadcast(new Intent("com.obnevio.action.ACTION_PROMO_DISABLED"));
                break;
            case 6:
                Tracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Eligible", 1L);
                p.saveState(true);
                // After the eligible state is saved, the feature discovery flag is reset, the
                // promo cache is cleared and MessageManager is asked to refresh.
                AppPreferences.getAppPreferences(context).edit().putBoolean("feature_discovery_viewed", false).apply();
                promoStore.clearPromoCache();
                // and advise the interwebs of our state change
                lbm.sendBroadcast(new Intent("com.obnevio.action.ACTION_PROMO_ENABLED"));
                MessageManager.getInstance().refreshFromEvent(false, false);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the status JSON over HTTP, verifies its shape and stores it in the cache file;
     * failures are logged and swallowed.
     */
    public void downloadNewPromos2(Account2 mAccount, Context context, boolean ignoreTimer) {
        migratePreferences(context);
        SharedPreferences prefs = context.getSharedPreferences("PromoUtil.pref",
                Context.MODE_PRIVATE);
        final long now = System.currentTimeMillis();
        final long promosLastDownloaded = prefs.getLong(PROMOS_LAST_DOWNLOADED, 0);
        // ignoreTimer skips only the one-day throttle; an unreachable network still returns early.
        if (((!ignoreTimer) && promosLastDownloaded + TimeUtils.daysToMillis(1) > now)
                || DisplayUtils.isNetworkUnreachable(context)) {
            if (DEBUG_ENABLED) {
                LOG.debug("downloadNewPromos(): " + (promosLastDownloaded + TimeUtils
                        .daysToMillis(1) > now ? "too soon" : "no network"), null);
            }
            return;
        }
        // Stamped before the request, so a failed request also waits a day unless ignoreTimer is
        // set.
        prefs.edit().putLong(PROMOS_LAST_DOWNLOADED, now).apply();

        okhttp3.Response response;
        ResponseBody responseBody = null;
        try {
            final String url = getStatusUrl(mAccount);

            if (DEBUG_ENABLED) {
                LOG.info("downloadNewPromos(): trying to download with URL: " + url, null);
            }
            Request request = HttpRequestHelper.createRequestBuilder(url).build();
            Call call = AccountUtils.httpClient().newCall(request);
            response = call.execute();
            responseBody = response.body();

            // A non-2xx code or a missing body becomes an exception, sending control to the catch
            // block with the cache untouched.
            if (!response.isSuccessful()) {
                throw new Exception("Failed to retrieve status JSON url, HTTP Response code: " + response.code());
            }
            if (responseBody == null) {
                throw new Exception("Failed to retrieve status JSON url, response body was null");
            }
            String strResponse = responseBody.string();

            if (DEBUG_ENABLED) {
                LOG.info("downloadNewPromos(), downloaded promos" + strResponse, null);
            }
            if (verifyStatusJson(strResponse)) {
                if (DEBUG_ENABLED) {
                    LOG.info("downloadNewPromos(), verified downloaded promos", null);
                }
                final SharedPreferences sharedPreferences = getCacheSharedPreferences(context);
                sharedPreferences.edit().putString(CACHED_PROMOS, strResponse).apply();
                // Clearing the PromoCodeManager singleton and this instance's promoStore makes the
                // next use call getInstance again instead of reusing the old object.
                PromoCodeManager.clearInstance();
                promoStore = null;
            }
        } catch (Exception e) {
            LOG.error("Couldn't Download new JSON Status", null);
            if (DEBUG_ENABLED) {
                LOG.error(" ", e);
            }
        } finally {
            IoUtil.close(responseBody);
        }
    }

    public void setActivity(PromoEducationActivity promoEducationActivity) {
        promoActivity = promoEducationActivity;
    }

    /**
     * Returns true when the text is a JSON array whose objects each have string arrays a, b and c,
     * strings d, e and f, an int g and, if present, a boolean h; values are read only so that a
     * missing or mistyped field throws and yields false.
     */
    public boolean verifyStatusJson(String jsonString) {
        try {
            JSONArray promos = new JSONArray(jsonString);

            for (int i = 0; i < promos.length(); i++) {

                JSONObject obj = promos.getJSONObject(i);
                JSONArray aValues = obj.getJSONArray("a");

                for (int j = 0; j < aValues.length(); j++) {
                    aValues.getString(j);
                }
                JSONArray bValues = obj.getJSONArray("b");
                for (int j = 0; j < bValues.length(); j++) {
                    bValues.getString(j);
                }
                JSONArray cValues = obj.getJSONArray("c");
                for (int j = 0; j < cValues.length(); j++) {
                    cValues.getString(j);
                }
                obj.getString("d");
                obj.getString("e");
                obj.getString("f");
                obj.getInt("g");
                if (obj.has("h")) {
                    obj.getBoolean("h");
                }
            }
            // Example: an empty array [] passes with no objects to check, while an object with
            // "g": "x" makes getInt throw and the method return false.
            return true;
        } catch (Exception e) {
            if (DEBUG_ENABLED) {
                LOG.error("promo verification failed", e);
            }
            LOG.error("verifyStatusJSON failed", null);
            return false;
        }
    }
}
