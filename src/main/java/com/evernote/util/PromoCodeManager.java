/*
 * Decides which device promotions apply to this phone and activates them with the service. The
 * private constructor, reached through getInstance, gathers device traits (model hash, SIM MCC and
 * MNC, TAC hash, preload flag) and settles a device id, which it persists under DEVICE_ID. Inner
 * Promo objects compare their MCC, MNC, TAC, model and preload rules against those fields. Promo
 * definitions are parsed once by loadPromos and then filtered by getPromos, getApplicablePromos2,
 * getUnverifiedPromos and getUnusedPromos. Per-promo state lives in the promo preferences under
 * keys built from the promo key plus the device id, so a new device id points every promo at a
 * fresh set of entries.
 */
package com.evernote.util;

import device.DeviceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs.TestPrefs;
import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;
import com.obnevio.privacy.PrivacyPolicy;

import codec.Base64Codec;
import logging2.Logger2;
import app.image.ServiceLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton. The device fields below are filled by the constructor and afterwards
 * only read, except deviceId and needsDeviceIdUpdate, which updateDeviceIdIfNeeded may change.
 */
public class PromoCodeManager {

    protected static final Logger2 LOG = Logger2.forClass(PromoCodeManager.class);
    /**
     * parseStringArray returns this for a missing or null array, so a length of zero in a Promo
     * means that rule imposes no condition.
     */
    private static final String[] EMPTY_STRINGS = new String[0];
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PromoCodeManager instance;
    /**
     * SIM codes, taken from the test preferences or else split from the SIM operator string.
     * Promo.matchesDevice compares against them and getUserAgent sends them.
     */
    protected String mcc;
    protected String mnc;
    /**
     * Base64 of the MD5 of the first eight IMEI characters, matched against each promo's "c" list.
     */
    protected String tacHash;
    /**
     * Base64 of the MD5 of the model name (the test value or Build.MODEL), matched against each
     * promo's "i" list.
     */
    protected String modelHash;
    private Context context;
    private String imei;
    protected SharedPreferences prefs;
    private String model;
    private String macAddress;
    private String deviceId;
    /**
     * Null until the constructor fills it from the test preferences or from fetchPreloadFlag.
     * matchesDevice treats null as not preloaded.
     */
    protected Boolean preloadFlag;
    /**
     * Set when no id could be chosen during construction, so that updateDeviceIdIfNeeded assigns
     * the ANDROID_ID-based id later.
     */
    private Boolean needsDeviceIdUpdate = false;
    /**
     * Cache for getApplicablePromos2, reset by clearPromoCache.
     */
    private List<Promo> applicablePromos;
    /**
     * Parsed promo list, cached by loadPromos for the life of this instance. clearPromoCache
     * leaves it in place.
     */
    private List<Promo> cachedPromos;

    /**
     * Builds the device profile in a fixed order: test overrides first, then model hash, MCC and
     * MNC, preload flag and finally the device id. The order matters because each later step fills
     * a field only when it is still empty, which keeps any overridden value. Any exception is
     * logged only when debugging is on, leaving the fields reached so far set and the rest null.
     */
    @SuppressLint("MissingPermission")
    private PromoCodeManager(Context context) {
        this.context = context;
        prefs = PromoUtil.getPromoSharedPreferences(context);
        if (PromoUtil.DEBUG_ENABLED) {
            LOG.info("PCodeManager - constructing", null);
        }
        try {
            SharedPreferences appPrefs = AppPreferences.getAppPreferences(context);
            // The test preference values are loaded only when this features check returns true.
            // Each may be null, which leaves the real device value to be used below.
            if (AccountUtils.features().isTrialExpired()) {
                LOG.info("PCodeManager - pulling information from test preferences for CI/Dev build", null);
                imei = TestPrefs.testImei.getValue();
                mcc = TestPrefs.testMcc.getValue();
                mnc = TestPrefs.testMnc.getValue();
                model = TestPrefs.testModel.getValue();
                macAddress = TestPrefs.testMacAddress.getValue();
                preloadFlag = TestPrefs.TEST_PRELOAD_FLAG.getValue();
                LOG.info("Overidden device params:", null);
                if (imei != null) {
                    LOG.info("Imei: " + imei, null);
                }
                if (mcc != null) {
                    LOG.info("MCC: " + mcc, null);
                }
                if (mnc != null) {
                    LOG.info("MNC: " + mnc, null);
                }
                if (model != null) {
                    LOG.info("Model: " + model, null);
                }
                if (macAddress != null) {
                    LOG.info("Mac Address: " + macAddress, null);
                }
                if (preloadFlag != null) {
                    LOG.info("Preload flag set? : " + preloadFlag, null);
                }
            }

            // digest stays null only if the MD5 lookup fails. The TAC steps below test for null
            // and skip the hash instead of failing.
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                model = TextUtils.isEmpty(model) ? Build.MODEL : model;
                modelHash = Base64Codec.encode(digest.digest(model.getBytes("UTF-8")));
            } catch (Exception e) {
                if (PromoUtil.DEBUG_ENABLED) {
                    LOG.error("Error getting model", e);
                }
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = null;

            if (tm != null) {
                try {
                    // The SIM operator is read only when PrivacyPolicy.shouldShowUpdateNotice()
                    // returns true. Otherwise simOperator stays null and MCC and MNC keep their
                    // test values or stay null.
                    if (PrivacyPolicy.shouldShowUpdateNotice()) {
                        simOperator = tm.getSimOperator();
                    }
                    if (!TextUtils.isEmpty(simOperator)) {
                        // Example: an operator string "123456" gives mcc "123" and mnc "456". A
                        // string shorter than three characters throws and lands in the catch
                        // below.
                        mcc = TextUtils.isEmpty(mcc) ? simOperator.substring(0, 3) : mcc;
                        mnc = TextUtils.isEmpty(mnc) ? simOperator.substring(3, simOperator.length()) : mnc;
                    }
                    if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
                        if (PromoUtil.DEBUG_ENABLED) {
                            LOG.info("Couldn't get MCC, MNC", null);
                        }
                    }
                    if (PromoUtil.DEBUG_ENABLED) {
                        LOG.info("Phone type=" + tm.getPhoneType(), null);
                    }
                } catch (Exception e) {
                    if (PromoUtil.DEBUG_ENABLED) {
                        LOG.error("PCodeManager()::Couldn't get MCC or MNC", e);
                    }
                }
            } else {
                if (PromoUtil.DEBUG_ENABLED) {
                    LOG.info("No Telephony Manager", null);
                }
            }
            SharedPreferences sharedPreferences = PromoUtil.getPromoSharedPreferences(context);
            // A test override wins. Otherwise the flag comes from the promo preferences, or is
            // computed and stored by fetchPreloadFlag.
            if (this.preloadFlag == null) {
                this.preloadFlag = fetchPreloadFlag(false);
            }

            // A persisted id is reused as it is, which keeps the id stable across launches. Once
            // an id has been stored, the IMEI route below never runs again.
            if (sharedPreferences.contains("DEVICE_ID")) {
                deviceId = sharedPreferences.getString("DEVICE_ID", null);
                if (deviceId != null) {
                    if (PromoUtil.DEBUG_ENABLED) {
                        LOG.info("Using persisted device id", null);
                    }
                    // An id without the "V1" prefix came from the IMEI route, so the TAC hash is
                    // rebuilt from it.
                    if (digest != null && !deviceId.startsWith("V1")) {
                        tacHash = Base64Codec.encode(digest.digest(deviceId.substring(0, 8).getBytes("UTF-8")));
                    }
                    // Logged here because the return skips the logDeviceInfo call at the end of
                    // the constructor.
                    logDeviceInfo();
                    return;
                }
            }
            try {
                // The IMEI route needs three things: the PHONE permission, a non-empty device id
                // from the TelephonyManager, and no overridden MAC address. An overridden MAC
                // therefore forces the "V1" routes below.
                if (tm != null
                        && PermissionHelper.getInstance().hasPermission(Permission.PHONE)
                        && !TextUtils.isEmpty(tm.getDeviceId())
                        && TextUtils.isEmpty(macAddress)) {
                    if (PromoUtil.DEBUG_ENABLED) {
                        LOG.info("Went IMEI Route", null);
                    }
                    // an overridden IMEI takes precedence over the phone's one
                    String phoneImei = tm.getDeviceId();
                    imei = TextUtils.isEmpty(imei) ? phoneImei : imei;
                    if (digest != null) {
                        // Example: for an IMEI "123456789012345" the first eight characters
                        // "12345678" are hashed. An IMEI shorter than eight characters throws and
                        // is caught below, and then no device id is stored.
                        tacHash = Base64Codec.encode(digest.digest(imei.substring(0, 8).getBytes("UTF-8")));

                    } else {
                        if (PromoUtil.DEBUG_ENABLED) {
                            LOG.error("Message digest was null, so no TAC hash", null);
                        }
                    }
                    if (!TextUtils.isEmpty(imei)) {
                        deviceId = imei;
                        // deviceId is set on the line above so that migrateOldPromo2 builds its
                        // new keys from the IMEI. The SIM operator string is passed as the old id.
                        migrateOldPromo2(simOperator, appPrefs);
                    } else {
                        if (PromoUtil.DEBUG_ENABLED) {
                            LOG.info("Couldn't get IMEI", null);
                        }
                    }
                    deviceId = imei;
                    needsDeviceIdUpdate = false;
                } else if (!TextUtils.isEmpty(imei)) {
                    deviceId = "V1" + imei;
                    needsDeviceIdUpdate = false;
                } else {
                    if (PrivacyPolicy.shouldShowUpdateNotice()) {
                        LOG.debug("get ANDROID_ID", null);
                        // and now we commit the ANDROID_ID to the deviceId
                        // with a V1 at the beginning of it
                        deviceId = "V1" + DeviceInfo.getDeviceId();
                        needsDeviceIdUpdate = false;
                    } else {
                        // Without the notice condition no id is chosen yet. deviceId stays null,
                        // and updateDeviceIdIfNeeded has to be called later to assign one.
                        needsDeviceIdUpdate = true;
                    }
                }
                // Runs after every route, including the deferred one.
                sharedPreferences.edit().putString("DEVICE_ID", deviceId).apply();
            } catch (Exception e) {
                if (PromoUtil.DEBUG_ENABLED) {
                    LOG.error("PCodeManager()::Failed trying to find device id ", e);
                }
            }
        } catch (Exception e) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.error("PCodeManager()::Failed somewhere ", e);
            }
        }
        logDeviceInfo();
    }

    /**
     * The next getInstance call then builds a fresh instance, which reads the device traits again
     * and reloads the promos.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * The argument is usually Promo.getKey, so promoUsedKey("springV1abc") gives
     * "PROMO_USED_springV1abc".
     */
    protected static String promoUsedKey(String deviceId) {
        return "PROMO_USED_" + deviceId;
    }

    /**
     * Returns one entry per JSON array element. Without hash, a JSON null element is kept as null.
     * With hash, each element goes through Base64Codec decode and then encode, which gives it the
     * same encoder form as modelHash and tacHash when they are compared. A missing or JSON-null
     * key yields EMPTY_STRINGS.
     */
    private String[] parseStringArray(JSONObject obj, String key, boolean hash) throws JSONException {
        String[] ret;
        if (!obj.isNull(key)) {
            JSONArray arr = obj.getJSONArray(key);
            ret = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                if (hash) {
                    ret[i] = Base64Codec.encode(Base64Codec.decode(arr.isNull(i) ? null : arr.getString(i)));
                } else {
                    ret[i] = arr.isNull(i) ? null : arr.getString(i);
                }
            }
        } else {
            ret = EMPTY_STRINGS;
        }
        return ret;
    }

    /**
     * Get the singleton instance, creating it if necessary
     */
    public static PromoCodeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoCodeManager.class) {
                if (instance == null) {
                    // Stores the application context, so the singleton does not keep the caller's
                    // context.
                    instance = new PromoCodeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The first call fills cachedPromos and later calls return it. The source is the CACHED_PROMOS
     * string in the cache preferences when present, otherwise the bundled R.raw.status resource.
     * Short JSON keys map to Promo fields: "a" MCCs, "b" MNCs, "c" TAC hashes, "i" model hashes,
     * "d" code, "e" key, "f" title, "k" name, "g" months, "h" hidden, "j" requires preload. A
     * missing value becomes null, 0 or false.
     */
    private synchronized List<Promo> loadPromos(Context context) throws Exception {
        if (cachedPromos != null) {
            return cachedPromos;
        }
        // Assigned before parsing, so if a step below throws, the empty or partial list stays
        // cached and later calls return it.
        cachedPromos = new ArrayList<Promo>();
        JSONArray arr;
        SharedPreferences sp = PromoUtil.getCacheSharedPreferences(context);
        if (sp.contains("CACHED_PROMOS")) {
            String jsonString = sp.getString("CACHED_PROMOS", null);
            arr = new JSONArray(jsonString);
        } else {
            arr = readPromosJson(this.context.getResources().openRawResource(R.raw.status));
        }

        // Under the same features check as the constructor, entries from test_promo.json are
        // appended after the regular ones.
        if (AccountUtils.features().isTrialExpired()) {
            JSONArray test = loadTestPromos();
            if (test != null) {
                for (int i = 0; i < test.length(); i++) {
                    LOG.debug("\nAdding test promo:\n" + test.get(i), null);
                    arr.put(test.get(i));
                }
            }
        }

        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = arr.getJSONObject(i);
                String[] mccs = parseStringArray(obj, "a", false);
                String[] mncs = parseStringArray(obj, "b", false);
                String[] imeis = parseStringArray(obj, "c", true);
                String[] models = parseStringArray(obj, "i", true);
                String code = obj.isNull("d") ? null : obj.getString("d");
                String key = obj.isNull("e") ? null : obj.getString("e");
                String title = obj.isNull("f") ? null : obj.getString("f");
                String name = obj.isNull("k") ? null : obj.getString("k");
                int months = obj.isNull("g") ? 0 : obj.getInt("g");
                boolean hidden = obj.isNull("h") ? false : obj.getBoolean("h");
                boolean requiresPreload = obj.isNull("j") ? false : obj.getBoolean("j");
                cachedPromos.add(new Promo(name, mncs, mccs, imeis, models, code, key, title, months, hidden, requiresPreload));
            } catch (Exception e) {
                LOG.error("Couldn't parse promo::", e);
            }
        }
        return cachedPromos;
    }

    /**
     * Returns null when the file is missing, cannot be opened or does not parse. loadPromos treats
     * null as no test promos.
     */
    private JSONArray loadTestPromos() {
        try {
            String testFileName = AccountUtils.file().getRootPath() + "/test_promo.json";
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.debug("looking for test file in " + testFileName, null);
            }
            File testFile = new File(testFileName);
            if (testFile.exists()) {
                return readPromosJson(new FileInputStream(testFile));
            }
        } catch (FileNotFoundException e) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.error("Couldn't load test promos due to fnfe", null);
            }
        }
        return null;
    }

    protected static String promoVerifiedKey(String deviceId) {
        return "PROMO_VERIFIED_" + deviceId;
    }

    /**
     * Uses the stored PRELOAD_FLAG_PREF unless forceFresh is true or nothing has been stored yet.
     * A fresh check returns true when this app is a system app. It also returns true when
     * com.evernote.promohelper has a matching signature and is itself a system app. Any failure is
     * logged and returns false without storing a value, so the next call checks again.
     */
    public static boolean fetchPreloadFlag(boolean forceFresh) {
        SharedPreferences prefs = PromoUtil.getPromoSharedPreferences(Evernote.getAppContext());
        boolean isPreloaded = false;
        if (forceFresh || !prefs.contains("PRELOAD_FLAG_PREF")) {
            try {
                Context context = Evernote.getAppContext();
                PackageManager packageManager = context.getPackageManager();
                int flags = packageManager.getApplicationInfo(context.getPackageName(), 0).flags;
                boolean isSystem1 = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (isSystem1) {
                    // installed as a system app
                    isPreloaded = true;
                } else {
                    // otherwise the helper package must share our signature and be a system app
                    boolean isSignedBySystem = packageManager.checkSignatures(
                            Evernote.getAppContext().getPackageName(),
                            "com.evernote.promohelper") == PackageManager.SIGNATURE_MATCH;
                    if (isSignedBySystem) {
                        flags = packageManager.getApplicationInfo("com.evernote.promohelper", 0).flags;
                        boolean isSystem2 = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        if (isSystem2) {
                            isPreloaded = true;
                        }
                    }
                }
                if (PromoUtil.DEBUG_ENABLED) {
                    LOG.info("preload flag = " + isPreloaded, null);
                }
                prefs.edit().putBoolean("PRELOAD_FLAG_PREF", isPreloaded).apply();
            } catch (Throwable tx) {
                LOG.error("failed to fetch preload flag", tx);
            }
        } else {
            isPreloaded = prefs.getBoolean("PRELOAD_FLAG_PREF", false);
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.info("Using persisted preload flag", null);
            }
        }

        return isPreloaded;
    }

    // Maps the service's response code to an activation result
    private int parseResponse(String response, Promo promo) throws JSONException {
        // Mapping: -103 gives 5, -102 gives 4, 100 and 104 give 1, 200, 204 and 205 give 6, and
        // any other code gives 2. The call throws, and both callers turn the exception into 3,
        // when responseCode is missing or not numeric, when a months or points value is not
        // numeric, or when the service level name is unknown to valueOf.
        JSONObject obj = new JSONObject(response);
        if (obj.has("dontCacheResponseCode")) {
            obj.getBoolean("dontCacheResponseCode");
        }
        int code = Integer.parseInt(obj.getString("responseCode"));
        switch (code) {
            case -103:
                return 5;
            case -102:
                return 4;
            case 100:
            case 104:
                return 1;
            // 205 marks the promo as an email promo and then falls through into the 200/204
            // handling. That handling copies months, points and service level from the response
            // onto the promo object.
            case 205:
                promo.isEmail = true;
                LOG.debug("promo.isEmail = true", null);
                 /*intentional*/
            case 200:
            case 204:
                if (obj.has("premiumMonths")) {
                    String months = obj.getString("premiumMonths");
                    if (!TextUtils.isEmpty(months)) {
                        promo.months = Integer.parseInt(months);
                    }
                }
                if (obj.has("pointValue")) {
                    String points = obj.getString("pointValue");
                    if (!TextUtils.isEmpty(points)) {
                        promo.points = Integer.parseInt(points);
                    }
                }
                if (obj.has("serviceLevel")) {
                    String serviceLevelName = obj.getString("serviceLevel");
                    if (!TextUtils.isEmpty(serviceLevelName)) {
                        promo.serviceLevel = ServiceLevel.valueOf(serviceLevelName);
                    }
                }

                // A test preference can force the email flag on for any of these success codes.
                if (TestPrefs.FORCE_EMAIL_PROMO.getValue()) {
                    LOG.warn("DEBUG OPTION ON -- forcing promo as email promo", null);
                    promo.isEmail = true;
                }
                return 6;
            default:
                return 2;
        }
    }

    private void logDeviceInfo() {
        if (!PromoUtil.DEBUG_ENABLED) {
            return;
        }
        LOG.info("PCodeManager::Model Number=" + model, null);
        LOG.info("PCodeManager::Model Number Hash=" + modelHash, null);
        LOG.info("PCodeManager::MNC Number=" + mnc, null);
        LOG.info("PCodeManager::MCC Number=" + mcc, null);
        LOG.info("PCodeManager::IMEI Number=" + imei, null);
        LOG.info("PCodeManager::TAC Number=" + tacHash, null);
        LOG.info("PCodeManager::Mac Address=" + macAddress, null);
        LOG.info("PCodeManager::DeviceId=" + deviceId, null);
        LOG.info("PCodeManager::Preload Flag Set?=" + preloadFlag, null);
    }

    /**
     * Reads as many bytes as available() reports, decodes them with the platform default charset
     * and parses a JSON array. Returns null on any error, and the finally block always closes the
     * stream.
     */
    private JSONArray readPromosJson(InputStream stream) {
        JSONArray arr = null;
        try {
            byte buff[] = new byte[stream.available()];
            int offset = 0;
            int read;
            // read may return fewer bytes than requested, so the loop goes on until the buffer is
            // full or the stream ends.
            while (offset < buff.length && (read = stream.read(buff, offset, buff.length - offset)) != -1) {
                offset += read;
            }
            String s = new String(buff);
            arr = new JSONArray(s);
        } catch (Exception e) {
            LOG.error("Error in readPromos", e);
        } finally {
            try {
                stream.close();
            } catch (Exception eio) {
            }
        }
        return arr;
    }

    /**
     * Does nothing unless the constructor deferred the id. The new id replaces deviceId in place,
     * so later getKey calls, and every preference key built from them, use it.
     */
    public void updateDeviceIdIfNeeded() {
        LOG.info("PCodeManager::updateDeviceIdIfNeeded", null);
        if (needsDeviceIdUpdate) {
            LOG.info("PCodeManager::updateDeviceId", null);
            needsDeviceIdUpdate = false;

            // and now we'll commit the ANDROID_ID
            // to the deviceId with a V1 at the beginning of it
            deviceId = "V1" + DeviceInfo.getDeviceId();
            SharedPreferences sharedPreferences = PromoUtil.getPromoSharedPreferences(context);
            sharedPreferences.edit().putString("DEVICE_ID", deviceId).apply();
            LOG.info("PCodeManager::DeviceId=" + deviceId, null);
        }
    }

    /**
     * Activates the promo with the service. Returns 2 when no promo applies and 3 when the
     * activation should be retried.
     */
    public int activate(Promo promo) {
        if (!hasApplicablePromo()) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.info("activate - no applicable promotion; returning ActivateResponse.Invalid", null);
            }
            return 2;
        }
        AccountInfo2 info = null;
        try {
            info = AccountUtils.accountManager().getAccount().getInfo();
            if (info == null) {
                if (PromoUtil.DEBUG_ENABLED) {
                    LOG.info("activate - null AppAccountInfo; returning ActivateResponse.Retry", null);
                }
                return 3;
            }

            // The request sends the device-specific promo key, and its final false argument
            // differs from checkPromo's true.
            String responseString = EvernoteService.getSession(context, info).readPurchaseCodeAction(promo.getKey(), promo.name, model, preloadFlag, false);
            LOG.info("activate - got response: " + responseString, null);
            // parseResponse may change the promo's months, points, service level and email flag in
            // place. activate itself does not persist them.
            return parseResponse(responseString, promo);
        } catch (Exception e) {
            LOG.info("activate - check promotion check failed:", e);
            try {
                CrashReporter.reportException(e);
            } catch (Exception e1) {
            }
            return 3;
        }
    }

    /**
     * Returns null in offline mode or when the features check is disabled. Example:
     * ServiceLevel.PLUS gives key "test_promotion_PLUS", and getKey appends the device id to it.
     * points stays 0 because this constructor does not set it.
     */
    public Promo createTestPromo(ServiceLevel serviceLevel) {
        if (Evernote.isOfflineMode() || !AccountUtils.features().isEnabled()) {
            return null;
        }
        Promo promo = new Promo(serviceLevel);
        promo.key = "test_promotion_" + serviceLevel.name();
        promo.months = 99;
        promo.title = "Test Options";
        promo.isTest = true;
        return promo;
    }

    /**
     * The result is cached in applicablePromos until clearPromoCache, and an empty result is
     * cached too. If filtering throws, the list built so far is cached and returned.
     */
    public synchronized List<Promo> getApplicablePromos2() {
        if (applicablePromos != null) {
            return applicablePromos;
        }
        List<Promo> promos;
        promos = Collections.emptyList();
        try {
            List<Promo> tmp = loadPromos(context);
            if (tmp == null) {
                return promos;
            }
            promos = new ArrayList<Promo>();
            for (Promo promo : tmp) {
                if (promo.isApplicable()) {
                    promos.add(promo);
                }
            }
        } catch (Exception e) {
            LOG.error("Couldn't load promos", e);
        }
        applicablePromos = promos;
        return promos;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    String getModel() {
        return model;
    }

    /**
     * Returns the OEM user agent string
     */
    public String getUserAgent() {
        // Example result: "b/456; a/123; i/<model hash>; c/<tac hash>; device_id/V1abc;
        // preload/true". A null field appears as the text null, for example "c/null" when no TAC
        // hash was built.
        StringBuilder ret = new StringBuilder();
        ret.append("b/").append(mnc).append("; ");
        ret.append("a/").append(mcc).append("; ");
        ret.append("i/").append(modelHash).append("; ");
        ret.append("c/").append(tacHash).append("; ");
        ret.append("device_id/").append(deviceId).append("; ");
        ret.append("preload/").append(preloadFlag);
        if (PromoUtil.DEBUG_ENABLED) {
            LOG.info("getOEMUserAgent - returning: " + ret.toString(), null);
        }
        return ret.toString();
    }

    /**
     * A non-static inner class: it reads the enclosing manager's prefs, device fields and
     * deviceId, so each Promo belongs to the manager that parsed it.
     */
    public class Promo {

        String name;
        public boolean isTest;
        private String[] mccs;
        private String[] mncs;
        private String[] tacs;
        private String[] models;
        public String code;
        String key;
        public String title;
        protected int months;
        protected int points;
        protected ServiceLevel serviceLevel;
        protected boolean isEmail;
        private boolean hidden;
        private boolean requiresPreload;

        public Promo(ServiceLevel serviceLevel) {
            this.serviceLevel = serviceLevel;
        }

        public int getMonths() {
            return months;
        }

        public int getPoints() {
            return points;
        }

        @NonNull
        public String getKey() {
            // Example: key "spring" with deviceId "V1abc" gives "springV1abc". A null key or id
            // appears as the text null. This value is the base of every per-promo preference key
            // and of equals and hashCode.
            return key + getDeviceId();
        }

        public boolean hasPoints() {
            return points > 0;
        }

        /**
         * Stores a marker under "PROMO_HIDDEN_" plus getKey. isHidden reads only the hidden value
         * parsed from JSON, not this preference.
         */
        public void hide() {
            prefs.edit().putBoolean("PROMO_HIDDEN_" + getKey(), true).apply();
        }

        protected Promo(String name, String[] mncs, String[] mccs, String[] tacs, String[] models, String code,
                        String key, String title, int months, boolean hidden, boolean requiresPreload) {
            this.name = name;
            this.mncs = mncs;
            this.mccs = mccs;
            this.tacs = tacs;
            this.models = models;
            this.code = code;
            this.key = key;
            this.title = title;
            this.months = months;
            this.hidden = hidden;
            this.requiresPreload = requiresPreload;
            // -1 means no points are known yet. hasPoints stays false until a response or
            // loadState supplies a positive value.
            this.points = -1;

        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Promo) {
                // Compares device-specific keys, matching hashCode, so promos with the same JSON
                // key under the same manager are equal.
                return ((Promo) o).getKey().equals(getKey());
            }
            return false;
        }

        /**
         * Returns true if the promo matches the current device and has not been stored as
         * failing verification. A promo that has not been verified yet counts as applicable.
         */
        boolean isApplicable() {
            if (!matchesDevice()) {
                return false;
            }
            // Defaults to true, so a promo with no stored verification result counts as
            // applicable. Only a stored false excludes it.
            boolean applicable = prefs.getBoolean(promoVerifiedKey(getKey()), true);
            if (PromoUtil.DEBUG_ENABLED && !applicable) {
                LOG.info("Promo: " + key + " not applicable", null);
            }
            return applicable;
        }

        public boolean isEmailPromo() {
            return isEmail;
        }

        public boolean isPlus() {
            return serviceLevel == ServiceLevel.PLUS;
        }

        @Override
        public int hashCode() {
            return this.getKey().hashCode();
        }

        /**
         * Returns true if the promo's MCC, MNC, TAC/model and preload rules match the current device
         */
        boolean matchesDevice() {
            // An empty list means that rule is not set. Every set MCC and MNC list must contain
            // the device value. TAC and model lists are alternatives: if either is set, at least
            // one of the two must match. requiresPreload needs preloadFlag to be true. Example:
            // mccs ["123"] with tacs set, models empty, device mcc "123" and a different TAC hash
            // gives false. A promo with all lists empty and requiresPreload false matches any
            // device.
            boolean isSetMCC = mccs.length > 0;
            boolean isSetMNC = mncs.length > 0;
            boolean isSetTAC = tacs.length > 0;
            boolean isSetModel = models.length > 0;
            boolean isSetCheckPreloadFlag = requiresPreload;
            /*
             * Go through all the possible ways that the promo did not apply to the user, and if
             * none of these were true, then the promo did apply to the user
             */


            boolean containsMCC = isSetMCC && Arrays.asList(mccs).contains(mcc);
            boolean containsMNC = isSetMNC && Arrays.asList(mncs).contains(mnc);
            boolean containsTAC = isSetTAC && Arrays.asList(tacs).contains(tacHash);
            boolean containsModel = isSetModel && Arrays.asList(models).contains(modelHash);
            boolean containsPreloadFlag = isSetCheckPreloadFlag && (preloadFlag != null) && preloadFlag;
            boolean matches = !((!containsMCC && isSetMCC) ||
                    (!containsMNC && isSetMNC) ||
                    ((isSetTAC || isSetModel) && (!containsTAC && !containsModel)) ||
                    (!containsPreloadFlag && isSetCheckPreloadFlag));

            if (PromoUtil.DEBUG_ENABLED) {
                StringBuilder sb = new StringBuilder();
                String YES = "YES";
                String NO = "NO";
                sb.append("isPromoApplicable -");
                sb.append(" prefix=").append(key);
                sb.append(" containsMCC=").append(containsMCC ? YES : NO);
                sb.append(" containsMNC=").append(containsMNC ? YES : NO);
                sb.append(" containsTAC=").append(containsTAC ? YES : NO);
                sb.append(" containsModel=").append(containsModel ? YES : NO);
                sb.append(" containsPreloadFlag=").append(containsPreloadFlag ? YES : NO);
                sb.append(" isSetMCC=").append(isSetMCC ? YES : NO);
                sb.append(" isSetMNC=").append(isSetMNC ? YES : NO);
                sb.append(" isSetTAC=").append(isSetTAC ? YES : NO);
                sb.append(" isSetModel=").append(isSetModel ? YES : NO);
                sb.append(" isSetCheckPreloadFlag=").append(isSetCheckPreloadFlag ? YES : NO);
                LOG.info(sb.toString(), null);
            }

            if (PromoUtil.DEBUG_ENABLED) {
                if (matches) {
                    LOG.info("isPromoApplicable - **************** MATCH ****************", null);
                }
            }

            return matches;
        }

        /**
         * Only the presence of a verification entry is checked, so a stored false also counts. The
         * promo must also not have been marked used.
         */
        boolean isUnused() {
            return prefs.contains(promoVerifiedKey(getKey()))
                    && !prefs.getBoolean(promoUsedKey(getKey()), false);
        }

        boolean isHidden() {
            return hidden;
        }

        /**
         * Replaces points and months with the stored values, using -1 for absent ones, so the
         * months parsed from JSON are overwritten. An unknown stored level name makes valueOf
         * throw. Returns this, so callers can add the result straight to a list.
         */
        protected Promo loadState() {
            String key = getKey();
            points = prefs.getInt("PROMO_POINTS_" + key, -1);
            months = prefs.getInt("PROMO_MONTHS_" + key, -1);
            String levelName = prefs.getString("PROMO_SERVICE_LEVEL_" + key, null);
            if (!TextUtils.isEmpty(levelName)) {
                serviceLevel = ServiceLevel.valueOf(levelName);
            } else if (points < 0 && months > 0) {
                // without a stored level, a months-only promo is treated as Premium
                serviceLevel = ServiceLevel.PREMIUM;
            }
            isEmail = prefs.getBoolean("PROMO_IS_EMAIL_" + key, false);
            return this;
        }

        /**
         * After this, isUnused returns false and the promo drops out of getUnverifiedPromos and
         * getUnusedPromos.
         */
        public void markUsed() {
            prefs.edit().putBoolean(promoUsedKey(getKey()), true).apply();
        }

        /**
         * Save the state of the promo. The verified flag is always stored; months, points,
         * service level and the email flag are stored only for a verified promo.
         */
        void saveState(boolean verified) {
            // All values go through one editor with a single apply, so the stored values and the
            // verified flag are written together.
            String key = getKey();
            SharedPreferences.Editor editor = prefs.edit();
            if (verified) {
                editor.putInt("PROMO_MONTHS_" + key, months).putInt("PROMO_POINTS_" + key, points);
                if (serviceLevel != null) {
                    editor.putString("PROMO_SERVICE_LEVEL_" + key, serviceLevel.name());
                }
                editor.putBoolean("PROMO_IS_EMAIL_" + key, isEmail);
            }
            editor.putBoolean(promoVerifiedKey(key), verified).apply();
        }

        @Override
        public String toString() {
            return name + ", " + key + ", " + title + ", " + months + ", " + points;
        }
    }

    /**
     * Unlike getApplicablePromos2, this applies only the device rules, ignores stored verification
     * and rebuilds the list on every call.
     */
    public synchronized List<Promo> getPromos() {
        List<Promo> promos = Collections.emptyList();
        try {
            List<Promo> tmp = loadPromos(context);
            if (tmp != null) {
                promos = new ArrayList<Promo>();
                for (Promo promo : tmp) {
                    if (promo.matchesDevice()) {
                        promos.add(promo);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("error getting promos", e);
        }
        return promos;
    }

    /**
     * Compares the raw JSON key, not getKey. It loads the stored state into the cached Promo
     * object itself, so every later reader of the cached list sees those values. Returns null when
     * nothing matches or loading fails.
     */
    public synchronized Promo getPromoByKey(String key) {
        try {
            List<Promo> tmp = loadPromos(context);
            if (tmp != null) {
                for (Promo promo : tmp) {
                    if (promo.key.equals(key)) {
                        return promo.loadState();
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("error getting promos", e);
        }
        return null;
    }

    /**
     * Returns the verified, unused promos that fit the given account
     */
    public synchronized List<Promo> getUnusedPromos(@NonNull Account2 account) {
        // Starts from getUnverifiedPromos, whose promos already have their stored state loaded.
        // Without account info the list is returned unfiltered, and an opted-out account gets an
        // empty list. Otherwise accounts that use promo points keep only promos with points above
        // 0, and all other accounts keep only promos with months above 0.
        List<Promo> ret = getUnverifiedPromos();
        AccountInfo2 accountInfo = account.getInfo();
        if (accountInfo == null) {
            LOG.error("Not logged in", null);
            return ret;
        }

        if (accountInfo.isPromotionOptedOut()) {
            return new ArrayList<>();
        }

        for (Iterator<Promo> iterator = ret.iterator(); iterator.hasNext(); ) {
            Promo p = iterator.next();
            if (accountInfo.usesPromoPoints()) {
                if (!p.hasPoints()) {
                    iterator.remove();
                }
            } else {
                if (p.months <= 0) {
                    iterator.remove();
                }
            }
        }
        return ret;
    }

    /**
     * Collects the promos for which isUnused holds and loads their stored state. If loading fails,
     * whatever was collected so far is returned.
     */
    public synchronized List<Promo> getUnverifiedPromos() {
        List<Promo> ret = new ArrayList<>();
        try {
            List<Promo> tmp = loadPromos(context);
            if (tmp != null) {
                for (Promo promo : tmp) {
                    if (promo.isUnused()) {
                        ret.add(promo.loadState());
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("error getting promos", e);
        }
        return ret;
    }

    /**
     * The debug branch calls getApplicablePromos2 a second time, which returns the cached list.
     * Any exception gives false.
     */
    public boolean hasApplicablePromo() {
        try {
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.info("hasApplicablePromo - getApplicablePromos().size() = " + getApplicablePromos2().size(), null);
            }
            return getApplicablePromos2().size() > 0;
        } catch (Exception e) {
            LOG.error("Couldn't check for applicable promos", e);
            return false;
        }
    }

    public boolean hasUnusedVerifiedApplicablePromo(Account2 account) {
        try {
            boolean retVal = getUnusedPromos(account).size() > 0;
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.debug("hasUnusedVerifiedApplicablePromo - returning " + retVal, null);
            }
            return retVal;
        } catch (Exception e) {
            LOG.error("Couldn't check for unused verified applicable promos", e);
            return false;
        }
    }

    /**
     * Copies the verified and used flags stored under the old id to keys built from the current
     * deviceId. The constructor sets deviceId before calling. Values are read from the passed
     * preferences and written to the promo preferences, and the old keys are removed from the app
     * preferences. Example: oldDeviceId "123456" moves "PROMO_VERIFIED_123456" to
     * "PROMO_VERIFIED_" plus the IMEI.
     */
    public void migrateOldPromo2(String oldDeviceId, SharedPreferences sharedPreferences) {
        if (PromoUtil.DEBUG_ENABLED) {
            LOG.info("migrateOldPromo(): checking for old to migrate simOperator=" + oldDeviceId, null);
        }
        if (sharedPreferences.contains(PromoCodeManager.promoVerifiedKey(oldDeviceId))) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.info("migrateOldPromo(): moving verified simOperator=" + oldDeviceId, null);
            }
            String newKey = PromoCodeManager.promoVerifiedKey(deviceId);
            String oldKey = PromoCodeManager.promoVerifiedKey(oldDeviceId);
            Boolean isVerified = sharedPreferences.getBoolean(oldKey, false);
            PromoUtil.getPromoSharedPreferences(Evernote.getAppContext()).edit().putBoolean(newKey, isVerified).apply();
            AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().remove(oldKey).apply();
        }
        if (sharedPreferences.contains(PromoCodeManager.promoUsedKey(oldDeviceId))) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOG.info("migrateOldPromo(): moving used simOperator=" + oldDeviceId, null);
            }
            String newKey = PromoCodeManager.promoUsedKey(deviceId);
            String oldKey = PromoCodeManager.promoUsedKey(oldDeviceId);
            Boolean isUsed = sharedPreferences.getBoolean(oldKey, false);
            PromoUtil.getPromoSharedPreferences(context).edit().putBoolean(newKey, isUsed).apply();
            AppPreferences.getAppPreferences(context).edit().remove(oldKey).apply();
        }
    }

    /**
     * Drops only the applicable list. The next getApplicablePromos2 call re-evaluates the same
     * parsed promos against the current preferences.
     */
    public synchronized void clearPromoCache() {
        applicablePromos = null;
    }

    /**
     * Follows the same flow as activate but passes true as the last request argument. Returns 2
     * when no promo applies, and 3 when account info is missing or any step fails.
     */
    public int checkPromo(Promo promo) {
        if (!hasApplicablePromo()) {
            return 2;
        }
        AccountInfo2 info = null;
        try {
            info = AccountUtils.accountManager().getAccount().getInfo();
            if (info == null) {
                return 3;
            }

            String responseString = EvernoteService.getSession(context, info).readPurchaseCodeAction(promo.getKey(), promo.name, model, preloadFlag, true);
            LOG.info("Got response:" + responseString, null);

            return parseResponse(responseString, promo);
        } catch (Exception e) {
            try {
                CrashReporter.reportException(e);
            } catch (Exception e2) {
            }
            LOG.info("Check promotion check failed.", e);
        }
        return 3;
    }
}
