/*
 * Works out who this device is and which bundled promotions it qualifies for, then asks the server
 * to check or activate one. A single shared manager, built by getInstance, gathers carrier codes,
 * an MD5 model hash, an MD5 TAC hash, a persisted device id and a preload flag once, at
 * construction. loadPromos parses promotion definitions from cached JSON or a raw resource and
 * keeps them in memory. The list methods filter them with Promo.matchesDevice and with per-promo
 * state held in SharedPreferences under keys built from prefix plus device id. activate and
 * checkPromo send that full id to the session, and parseActivateResponse maps the reply and writes
 * months, points and level back into the Promo.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.helper.ValueBuilders;
import com.evernote.AppPrefs;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.encryption.EncryptionUtils;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import logging2.Logger2;
import app.image.ServiceLevel;
import com.obnevio.R;

import java.io.ByteArrayOutputStream;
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

import static app.helper.ValueBuilders.appendThreeParts;
import static app.helper.ValueBuilders.concatTwo;
import static app.helper.ValueBuilders.logBuilderDetail;
import static app.helper.ValueBuilders.newBuilderConcat;
import static app.helper.ValueBuilders.newBuilderFrom;

public class PCodeManager {

    /**
     * Returned by parseStringArray when a key is absent or null; a zero-length list is what
     * matchesDevice reads as "this criterion is not set".
     */
    private static final String[] EMPTY = new String[0];
    /**
     * volatile so that the unlocked first check in getInstance sees a fully built instance from
     * another thread.
     */
    private static volatile PCodeManager instance;
    /**
     * JSON keys read from the server reply by parseActivateResponse.
     */
    final String RESPONSE_CODE = "responseCode";
    final String PREMIUM_MONTHS = "premiumMonths";
    final String POINT_VALUE = "pointValue";
    final String SERVICE_LEVEL = "serviceLevel";
    final String DONT_CACHE_RESPONSE_CODE = "dontCacheResponseCode";
    /**
     * Promo preferences; every Promo method reads and writes its per-device state here.
     */
    protected SharedPreferences preferences;
    /**
     * Mobile network code, from a test override or from the SIM operator string; compared to each
     * promo's "b" list.
     */
    protected String mnc;
    /**
     * Mobile country code, from a test override or from the first three SIM operator digits;
     * compared to each promo's "a" list.
     */
    protected String mcc;
    private String deviceId;
    private String model;
    /**
     * Hex MD5 of the model string; promo "i" entries are hashed the same way by parseStringArray
     * so the two can be compared.
     */
    protected String modelHash;
    private String imei;
    private String macAddress;
    /**
     * Hex MD5 of the first eight IMEI characters; set only on the IMEI route of the constructor
     * and compared to the hashed "c" list.
     */
    protected String tacHash;
    /**
     * Boolean rather than boolean because null means not yet known; matchesDevice treats null as
     * false.
     */
    protected Boolean preloadFlag;
    /**
     * Parsed promotions, built once by loadPromos and then returned as-is; the same Promo objects
     * are handed to every caller.
     */
    private List<Promo> promos;
    /**
     * Memo of getApplicablePromos2; it stays in place until clearApplicablePromos sets it back to
     * null.
     */
    private List<Promo> applicablePromos;
    private Context context;

    protected static final Logger2 logger = Logger2.forClass(PCodeManager.class);

    /**
     * Built with a full id (prefix plus device id) by Promo, and with the SIM operator string by
     * migrateOldPromo2.
     */
    protected static String verifiedPromoKey(String promoId) {
        return concatTwo("PROMO_VERIFIED_", promoId);
    }

    protected static String usedPromoKey(String promoId) {
        return concatTwo("PROMO_USED_", promoId);
    }

    /**
     * The next getInstance call then builds a new manager, which runs device detection again and
     * starts with empty promo caches.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both constructing one.
     */
    public static PCodeManager getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (PCodeManager.class) {
                if (instance == null) {
                    // Only the application context is kept, so the manager holds no reference to
                    // an activity.
                    instance = new PCodeManager(applicationContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Fills the device identity fields in a fixed order: test overrides, then model hash, then
     * carrier codes, then the preload flag, then the device id. Every later step assigns a value
     * only when its field is still empty, so a non-empty test override always wins. Failures are
     * caught and logged, so construction never throws and may leave some fields null.
     */
    @SuppressLint("MissingPermission")
    private PCodeManager(Context c) {
        context = c;
        preferences = DealActivator.getPromoPreferences(context);
        if (DealActivator.DEBUG) {
            logger.info("PCodeManager - constructing", null);
        }
        try {
            // Passed to migrateOldPromo2 later as the store that holds old operator-keyed promo
            // flags.
            SharedPreferences debugPrefs = AppPreferences.getAppPreferences(context);
            // With either feature on, every identity field can be preset from test preferences;
            // empty ones are filled from the device below.
            if ((AccountUtils.features().isCameraFeatureEnabled() || AccountUtils.features().isTrialExpired())) {
                logger.info("PCodeManager - pulling information from test preferences for CI/Dev build", null);
                imei = AppPrefs.TestPrefs.testImei.getValue();
                mcc = AppPrefs.TestPrefs.testMcc.getValue();
                mnc = AppPrefs.TestPrefs.testMnc.getValue();
                model = AppPrefs.TestPrefs.testModel.getValue();
                macAddress = AppPrefs.TestPrefs.testMacAddress.getValue();
                preloadFlag = AppPrefs.TestPrefs.TEST_PRELOAD_FLAG.getValue();

                logger.info("Overidden device params:", null);
                if (imei != null) {
                    logger.info("Imei: " + imei, null);
                }
                if (mcc != null) {
                    logger.info("MCC: " + mcc, null);
                }
                if (mnc != null) {
                    logger.info("MNC: " + mnc, null);
                }
                if (model != null) {
                    logger.info("Model: " + model, null);
                }
                if (macAddress != null) {
                    logger.info("Mac Address: " + macAddress, null);
                }
                if (preloadFlag != null) {
                    logger.info("Preload flag set? : " + preloadFlag, null);
                }
            }

            // May be null on devices without telephony, which sends the id lookup down the Wi-Fi
            // MAC route.
            TelephonyManager tManager = (TelephonyManager) context.getSystemService("phone");
            // Left null if MD5 is not available; the IMEI route checks for null before it computes
            // the TAC hash.
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                // An empty override falls back to Build.MODEL, so the hash always comes from some
                // model name when MD5 works.
                model = TextUtils.isEmpty(model) ? Build.MODEL : model;
                modelHash = EncryptionUtils.toHexString(messageDigest.digest(model.getBytes("UTF-8")));
            } catch (Exception e) {
                if (DealActivator.DEBUG) {
                    logger.error("Error getting model", e);
                }
            }
            String netOperator = null;

            if (tManager != null) {
                try {
                    netOperator = tManager.getSimOperator();
                    if (!TextUtils.isEmpty(netOperator)) {
                        // The operator string holds the MCC and then the MNC; for example "310260"
                        // gives mcc "310" and mnc "260". A string shorter than three characters
                        // throws here and is caught below, leaving both fields unset.
                        mcc = TextUtils.isEmpty(mcc) ? netOperator.substring(0, 3) : mcc;
                        mnc = TextUtils.isEmpty(mnc) ? netOperator.substring(3, netOperator.length()) : mnc;
                    }
                    if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
                        if (DealActivator.DEBUG) {
                            logger.info("Couldn't get MCC, MNC", null);
                        }
                    }
                    if (DealActivator.DEBUG) {
                        logger.info("Phone type=" + tManager.getPhoneType(), null);
                    }
                } catch (Exception e) {
                    if (DealActivator.DEBUG) {
                        logger.error("PCodeManager()::Couldn't get MCC or MNC", e);
                    }
                }
            } else {
                if (DealActivator.DEBUG) {
                    logger.info("No Telephony Manager", null);
                }
            }


            /*
             *  Look up the device id only once; after that it is read back from a shared pref,
             *  so any one user keeps the same device id.
             */
            SharedPreferences prefs = DealActivator.getPromoPreferences(context);
            // Resolved before the early return below, so the persisted-id path also ends up with a
            // preload flag.
            if (preloadFlag == null) {
               preloadFlag = fetchPreloadFlag(false);
            }
            // Once an id has been stored, it is reused and the method returns before the IMEI
            // step, so tacHash is not computed on this path.
            if (prefs.contains("DEVICE_ID")) {
                deviceId = prefs.getString("DEVICE_ID", null);
                if (deviceId != null) {
                    if (DealActivator.DEBUG) {
                        logger.info("Using persisted device id", null);
                    }
                    logDeviceInfo();
                    return;
                }
            }

            try {
                // The IMEI route needs telephony, the phone permission, a non-empty device id and
                // no MAC override.
                if (((tManager != null) && (PermissionHelper.getInstance().hasPermission(Permission.PHONE)) && (!TextUtils.isEmpty(tManager.getDeviceId())) && TextUtils.isEmpty(macAddress))) {
                    if (DealActivator.DEBUG) {
                        logger.info("Went IMEI Route", null);
                    }

                    // An IMEI override takes priority over the one reported by the telephony
                    // manager.
                    imei = TextUtils.isEmpty(imei) ? tManager.getDeviceId() : imei;
                    if (messageDigest != null) {
                        // The TAC is the first eight IMEI characters; a shorter value throws, is
                        // caught at the end of this try, and leaves no id persisted.
                        tacHash = EncryptionUtils.toHexString(messageDigest.digest(imei.substring(0, 8).getBytes("UTF-8")));
                    } else {
                        if (DealActivator.DEBUG) {
                            logger.error("Message digest was null, so no TAC hash", null);
                        }
                    }

                    if (!TextUtils.isEmpty(imei)) {
                        // Moves promo flags that were stored under the SIM operator string to keys
                        // built from deviceId.
                        migrateOldPromo2(netOperator, debugPrefs);
                    } else {
                        if (DealActivator.DEBUG) {
                            logger.info("Couldn't get IMEI", null);
                        }
                    }
                    deviceId = imei;
                } else if ((tManager == null) && (!ErrorReporter.isMacAddressUnavailable())) {
                    if (DealActivator.DEBUG) {
                        logger.info("Went Wifi mac address Route", null);
                    }

                    WifiManager wManager;
                    WifiInfo wInfo;

                    wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    wInfo = wManager.getConnectionInfo();
                    macAddress = TextUtils.isEmpty(macAddress) ? wInfo.getMacAddress() : macAddress;
                    if (TextUtils.isEmpty(macAddress)) {
                        if (DealActivator.DEBUG) {
                            logger.info("Couldn't get MAC address", null);
                        }
                    }
                    deviceId = macAddress;

                } else {
                    // Fallback id is "V1" plus ANDROID_ID; if an IMEI override exists it becomes
                    // "V1" plus that value, e.g. imei "123" gives "V1123".
                    deviceId = "V1" + Settings.Secure.getString(Evernote.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    deviceId = TextUtils.isEmpty(imei) ? deviceId : "V1" + imei;
                }

                // Stored only when no exception occurred above, so the next construction finds it
                // at the DEVICE_ID check and keeps the same id.
                prefs.edit().putString("DEVICE_ID", deviceId).apply();
            } catch (Exception e) {
                if (DealActivator.DEBUG) {
                    logger.error("PCodeManager()::Failed trying to find device id ", e);
                }
            }

        } catch (Exception e) {
            if (DealActivator.DEBUG) {
                logger.error("PCodeManager()::Failed somewhere ", e);
            }
        }
        // Also reached after the outer catch, so device info is logged even when detection failed.
        logDeviceInfo();
    }

    /**
     * Returns true when this app is a system app, or when its signature matches a helper package
     * that is itself a system app. The result is cached under PRELOAD_FLAG_PREF and reused unless
     * force is true. If a lookup throws before the flag is set, the method returns false and
     * persists nothing.
     */
    public static boolean fetchPreloadFlag(boolean force) {
        boolean preloadFlag = false;
        boolean systemApp = false;
        boolean signedWithSame = false;

        SharedPreferences prefs = DealActivator.getPromoPreferences(Evernote.getAppContext());
        if (force || !prefs.contains("PRELOAD_FLAG_PREF")) {
            try {

                Context context = Evernote.getAppContext();
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
                systemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                if (!systemApp) {
                    // The && short-circuits, so the helper's ApplicationInfo is looked up only
                    // after checkSignatures returns SIGNATURE_MATCH.
                    int result = pm.checkSignatures(Evernote.getAppContext().getPackageName(), "com.evernote.promohelper");
                    if (result == PackageManager.SIGNATURE_MATCH
                            && (pm.getApplicationInfo("com.evernote.promohelper", 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        signedWithSame = true;
                    }
                }

                if (systemApp || signedWithSame) {
                    preloadFlag = true;
                }

                if (DealActivator.DEBUG)
                    logger.info("preload flag = " + preloadFlag, null);

                prefs.edit().putBoolean("PRELOAD_FLAG_PREF", preloadFlag).apply();
            } catch (Throwable e) {
                logger.error("failed to fetch preload flag", e);
            }
        } else {
            preloadFlag = prefs.getBoolean("PRELOAD_FLAG_PREF", false);
            if (DealActivator.DEBUG) {
                logger.info("Using persisted preload flag", null);
            }
        }
        return preloadFlag;
    }

    /**
     * Reads a JSON string array under key; returns EMPTY when the key is missing or null. With
     * crypt set, each entry is replaced by its hex MD5 so it can be compared with modelHash or
     * tacHash. Without it, null entries stay null.
     */
    private String[] parseStringArray(JSONObject obj, String key, boolean crypt) throws JSONException {
        if (!obj.isNull(key)) {
            JSONArray list = obj.getJSONArray(key);
            String[] sArray = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {

                String val = null;
                if (crypt) {
                    if (!list.isNull(i)) {
                        val = list.getString(i);
                    }
                    sArray[i] = EncryptionUtils.toHexString(EncryptionUtils.md5(val));

                } else {
                    if (!list.isNull(i)) {
                        val = list.getString(i);
                    }
                    sArray[i] = val;
                }
            }
            return sArray;
        } else {
            return EMPTY;
        }
    }

    /**
     * Builds the promotion list once and returns the same list afterwards. The source is the
     * CACHED_PROMOS string in the cache preferences, or the raw status resource when that key is
     * missing; test promos are appended when either feature flag is on. Because promos is assigned
     * before parsing, an exception in reading propagates to the caller, but later calls return the
     * empty or partly filled list. A bad entry is logged and skipped while the others are kept.
     */
    private synchronized List<Promo> loadPromos(Context ctx) throws Exception {

        if (promos != null) {
            return promos;
        }
        promos = new ArrayList<>();

        // look at what's saved in shared prefs

        SharedPreferences localSettings = DealActivator.getPromoCachePreferences(ctx);
        JSONArray promoData = null;
        if (localSettings.contains("CACHED_PROMOS")) {
            String savedPromosJSON = localSettings.getString("CACHED_PROMOS", null);
            promoData = new JSONArray(savedPromosJSON);
        } else {
            promoData = readPromosFromStream(context.getResources().openRawResource(R.raw.status));
        }

        if ((AccountUtils.features().isCameraFeatureEnabled() || AccountUtils.features().isTrialExpired())) {
            JSONArray thetestPromo = loadTestPromos();
            if (thetestPromo != null) {
                for (int j = 0; j < thetestPromo.length(); j++) {
                    logger.debug("\nAdding test promo:\n" + thetestPromo.get(j), null);
                    promoData.put(thetestPromo.get(j));
                }
            }
        }

        // Create objects
        for (int i = 0; i < promoData.length(); i++) {
            try {
                JSONObject obj = promoData.getJSONObject(i);
                // Short keys map to fields: a = MCCs, b = MNCs, c = TACs (hashed), i = models
                // (hashed), d = key, e = prefix, f = title, k = name, g = months, h = flagged, j =
                // preload check.
                String[] mccs = parseStringArray(obj, "a", false);
                String[] mncs = parseStringArray(obj, "b", false);
                String[] tacs = parseStringArray(obj, "c", true);
                String[] models = parseStringArray(obj, "i", true);

                String promoKey = obj.isNull("d") ? null : obj.getString("d");
                String promoId = obj.isNull("e") ? null : obj.getString("e");
                String promoTitle = obj.isNull("f") ? null : obj.getString("f");
                String promoName = obj.isNull("k") ? null : obj.getString("k");
                // A missing or null "g" gives 0 months; missing booleans give false.
                int promoMonths = obj.isNull("g") ? 0 : obj.getInt("g");
                boolean flagged = !obj.isNull("h") && obj.getBoolean("h");
                boolean preloadFlag = !obj.isNull("j") && obj.getBoolean("j");

                promos.add(new Promo(promoName, mncs, mccs, tacs, models, promoKey, promoId, promoTitle, promoMonths, flagged, preloadFlag));
            } catch (Exception e) {
                logger.error("Couldn't parse promo::", e);
            }
        }

        return promos;
    }

    /**
     * Copies the stream into memory in chunks the size of available(), at least one byte, until
     * read returns -1. It decodes the bytes with the platform default charset and parses them as a
     * JSON array. Returns null on any failure, and always tries to close the stream.
     */
    private JSONArray readPromosFromStream(InputStream is) {
        JSONArray promoData = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[Math.max(is.available(), 1)];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            promoData = new JSONArray(new String(out.toByteArray()));
        } catch (Exception e) {
            logger.error("Error in readPromos", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                }
            }
        }
        return promoData;
    }

    /**
     * Reads test_promo.json from the account base path; returns null when the file is missing or
     * unreadable.
     */
    private JSONArray loadTestPromos() {
        File testFile;
        JSONArray thetestPromo = null;
        try {
            String testFileLoc = AccountUtils.file().getBasePath() + "/test_promo.json";
            if (DealActivator.DEBUG) {
                logger.debug("looking for test file in " + testFileLoc, null);
            }
            testFile = new File(testFileLoc);
            if (testFile.exists()) {
                thetestPromo = readPromosFromStream(new FileInputStream(testFile));
            }
        } catch (FileNotFoundException e) {
            if (DealActivator.DEBUG) {
                logger.error("Couldn't load test promos due to fnfe", null);
            }
        }

        return thetestPromo;
    }

    /**
     * Filters only on matchesDevice and ignores verified or used state. Returns a new list each
     * call, or an empty immutable list if loading fails before filtering starts.
     */
    public synchronized List<Promo> getEnabledPromos() {
        List<Promo> enabled = Collections.emptyList();
        try {
            List<Promo> allPromos = loadPromos(context);
            if (allPromos == null) {
                return enabled;
            }
            enabled = new ArrayList<>();
            for (Promo promo : allPromos) {
                if (promo.matchesDevice()) {
                    enabled.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return enabled;
    }

    /**
     * Keeps promos whose verified key exists and that are not marked used. loadState refreshes
     * months, points, level and email state from preferences on the shared cached objects, so
     * other holders of the same Promo see the update.
     */
    public synchronized List<Promo> getPendingPromos() {
        List<Promo> pending = new ArrayList<>();
        try {
            List<Promo> allPromos = loadPromos(context);
            if (allPromos == null) {
                return pending;
            }
            for (Promo promo : allPromos) {
                if (promo.isUnused()) {
                    promo.loadState();
                    pending.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return pending;
    }

    /**
     * Compares against prefix (the "e" value), not the full id, and returns the first match with
     * its stored state loaded.
     */
    public synchronized Promo findPromo(String promoId) {
        try {
            List<Promo> allPromos = loadPromos(context);
            if (allPromos == null) {
                return null;
            }
            for (Promo promo : allPromos) {
                if (promo.prefix.equals(promoId)) {
                    promo.loadState();
                    return promo;
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return null;
    }

    /**
     * Get all of the promos that apply to this device and are not marked as unverified.
     *
     * @return a list of promos
     */
    public synchronized List<Promo> getApplicablePromos2() {
        if (applicablePromos != null) {
            return applicablePromos;
        }
        List<Promo> applicable = Collections.emptyList();
        try {
            List<Promo> allPromos = loadPromos(context);
            if (allPromos == null) {
                return applicable;
            }
            applicable = new ArrayList<Promo>();
            for (Promo promo : allPromos) {
                if (promo.isApplicable()) {
                    applicable.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("Couldn't load promos", e);
        }
        applicablePromos = applicable;
        return applicable;
    }

    public synchronized void clearApplicablePromos() {
        applicablePromos = null;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    String getModel() {
        return model;
    }

    /**
     * Builds a string in which each short tag precedes its value, in the order mnc, mcc,
     * modelHash, tacHash, deviceId, preload flag, with "; " between parts. StringBuilder.append
     * writes a null preloadFlag as "null".
     */
    public String getUserAgent() {

        StringBuilder sb = newBuilderFrom("b/");

        appendThreeParts(sb, mnc, "; ", "a/");
        appendThreeParts(sb, mcc, "; ", "i/");
        appendThreeParts(sb, modelHash, "; ", "c/");
        appendThreeParts(sb, tacHash, "; ", "device_id/");
        appendThreeParts(sb, deviceId, "; ", "preload/");
        sb.append(preloadFlag);

        if (DealActivator.DEBUG) {
            logger.info(newBuilderFrom("getOEMUserAgent - returning: ").append(sb.toString()).toString(), null);
        }

        return sb.toString();
    }

    /**
     * Does nothing unless DEBUG is on.
     */
    private void logDeviceInfo() {
        if (!DealActivator.DEBUG) {
            return;
        }
        logBuilderDetail(newBuilderFrom("PCodeManager::Model Number="), model, logger, null);
        logBuilderDetail(newBuilderFrom("PCodeManager::Model Number Hash="), modelHash, logger, null);
        logBuilderDetail(newBuilderFrom("PCodeManager::MNC Number="), mnc, logger, null);
        logBuilderDetail(newBuilderFrom("PCodeManager::MCC Number="), mcc, logger, null);
        logBuilderDetail(newBuilderFrom("PCodeManager::IMEI Number="), imei, logger, null);
        logBuilderDetail(newBuilderFrom("PCodeManager::TAC Number="), tacHash, logger, null);
        logBuilderDetail(newBuilderFrom("PCodeManager::Mac Address="), macAddress, logger, null);
        logBuilderDetail(newBuilderFrom("PCodeManager::DeviceId="), deviceId, logger, null);
        logger.info(newBuilderFrom("PCodeManager::Preload Flag Set?=").append(preloadFlag).toString(), null);
    }

    /**
     * For each of the verified and used flags stored under the operator-based key in the given
     * preferences, copies the boolean to the matching key built from the current deviceId in promo
     * preferences, then removes the old key from app preferences. Keys that are absent are left
     * alone.
     */
    public void migrateOldPromo2(String netOperator, SharedPreferences preferences) {
        if (DealActivator.DEBUG) {
            ValueBuilders.logPairDetail("migrateOldPromo(): checking for old to migrate simOperator=", netOperator, logger, null);
        }

        String vPromoKey = verifiedPromoKey(netOperator);
        if (preferences.contains(vPromoKey)) {
            if (DealActivator.DEBUG) {
                ValueBuilders.logPairDetail("migrateOldPromo(): moving verified simOperator=", netOperator, logger, null);
            }

            String kNew = verifiedPromoKey(deviceId);
            Boolean val = preferences.getBoolean(vPromoKey, false);

            DealActivator.getPromoPreferences(Evernote.getAppContext()).edit().putBoolean(kNew, val).apply();
            AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().remove(vPromoKey).apply();
        }

        String kUsed = usedPromoKey(netOperator);
        if (preferences.contains((kUsed))) {
            if (DealActivator.DEBUG) {
                ValueBuilders.logPairDetail("migrateOldPromo(): moving used simOperator=", netOperator, logger, null);
            }

            String kNew = usedPromoKey(deviceId);
            Boolean val = preferences.getBoolean(kUsed, false);
            DealActivator.getPromoPreferences(context).edit().putBoolean(kNew, val).apply();
            AppPreferences.getAppPreferences(context).edit().remove(kUsed).apply();
        }
    }

    /**
     * Results of activate and checkPromo; parseActivateResponse picks one from the server response
     * code, and Retry is used for a missing account or any exception.
     */
    public enum ActivateResponse {
        Activated, Invalid, Retry, InUse, Ineligible, Eligible
    }

    /**
     * Inner class, so every Promo reads the outer manager's deviceId, preferences and device
     * fields. Its identity is the full id, prefix plus device id, which both equals and hashCode
     * use.
     */
    public class Promo {
        public String promoKey;
        public String title;
        public boolean isTest;
        String prefix;
        String name;
        protected int months;
        protected int points;
        protected ServiceLevel serviceLevel;
        protected boolean isEmail;
        private boolean flagged;
        private boolean checkPreloadFlag;
        private String[] mncs;
        private String[] mccs;
        private String[] tacs;
        private String[] modelHashes;

        /**
         * Used by createTestPromo; it leaves the match lists and prefix unset for the caller to
         * fill in.
         */
        public Promo(ServiceLevel serviceLevel) {
            this.serviceLevel = serviceLevel;
        }

        protected Promo(String promoName, String[] promoMnc, String[] promoMcc, String[] promoTacs, String[] promoModels,
                     String promoKey, String promoPrefix, String promoTitle, int promoMonths, boolean promoFlagged, boolean preloadFlag) {
            name = promoName;
            mncs = promoMnc;
            mccs = promoMcc;
            tacs = promoTacs;
            modelHashes = promoModels;
            this.promoKey = promoKey;
            prefix = promoPrefix;
            title = promoTitle;
            months = promoMonths;
            flagged = promoFlagged;
            checkPreloadFlag = preloadFlag;
            // -1 means no point value is known yet; hasPoints needs a value above zero.
            points = -1;
        }

        public int getMonths() {
            return months;
        }

        public int getPoints() {
            return points;
        }

        /**
         * Plain string concatenation: prefix "abc" with device id "V1xyz" gives "abcV1xyz", and a
         * null device id is written as "null".
         */
        @NonNull
        public String getFullId() {
            return prefix + getDeviceId();
        }

        public boolean hasPoints() {
            return points > 0;
        }

        public void markHidden() {
            preferences.edit().putBoolean("PROMO_HIDDEN_" + getFullId(), true).apply();
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof Promo) {
                return ((Promo) other).getFullId().equals(getFullId());
            }
            return false;
        }

        /**
         * The verified key defaults to true, so a promo that has never been checked stays
         * applicable; only an explicit false stored by saveState excludes it.
         */
        boolean isApplicable() {
            if (!matchesDevice()) {
                return false;
            }

            boolean val = preferences.getBoolean(verifiedPromoKey(getFullId()), true);

            if (!val && DealActivator.DEBUG) {
                logger.info(newBuilderFrom("Promo: ").append(this.prefix).append(" not applicable").toString(), null);
            }
            return val;
        }

        public boolean isEmailPromo() {
            return isEmail;
        }

        public boolean isPlusLevel() {
            return serviceLevel == ServiceLevel.PLUS;
        }

        @Override
        public int hashCode() {
            return getFullId().hashCode();
        }

        /**
         * Every criterion that is set must hold. MCC and MNC must each be in their lists. When
         * either the TAC list or the model list is set, a match in either one is enough. When the
         * preload check is on, the device must be preloaded. Empty lists add no condition.
         * Example: mccs ["310"], no MNCs, models [H]: a device with mcc "310" and modelHash H
         * matches, and mcc "311" does not.
         */
        boolean matchesDevice() {

            boolean isSetMnc = mncs.length > 0;
            boolean isSetMcc = mccs.length > 0;
            boolean isSetTacs = tacs.length > 0;
            boolean isSetModels = modelHashes.length > 0;
            boolean isSetCheckPreloadFlag = checkPreloadFlag;
            boolean containsMnc = isSetMnc && Arrays.asList(mncs).contains(mnc);
            boolean containsMcc = isSetMcc && Arrays.asList(mccs).contains(mcc);
            boolean containsTac = isSetTacs && Arrays.asList(tacs).contains(tacHash);
            boolean containsModel = isSetModels && Arrays.asList(modelHashes).contains(modelHash);
            // A null preloadFlag counts as not preloaded.
            boolean containsPreloadFlag = isSetCheckPreloadFlag && preloadFlag != null && preloadFlag ? true : false;

            if (DealActivator.DEBUG) {
                StringBuilder sb = newBuilderConcat("isPromoApplicable -", " prefix=").append(prefix)
                        .append(" containsMCC=").append((containsMcc  ? "YES" : "NO"))
                        .append(" containsMNC=").append((containsMnc ? "YES" : "NO"))
                        .append(" containsTAC=").append((containsTac ? "YES" : "NO"))
                        .append(" containsModel=").append((containsModel ? "YES" : "NO"))
                        .append(" containsPreloadFlag=").append((containsPreloadFlag ? "YES" : "NO"))
                        .append(" isSetMCC=").append((isSetMcc ? "YES" : "NO"))
                        .append(" isSetMNC=").append((isSetMnc ? "YES" : "NO"))
                        .append(" isSetTAC=").append((isSetTacs ? "YES" : "NO"))
                        .append(" isSetModel=").append((isSetModels ? "YES" : "NO"))
                        .append(" isSetCheckPreloadFlag=").append((!isSetCheckPreloadFlag ? "NO" : "YES"));
                logger.info(sb.toString(), null);
            }

            boolean matches = !((!containsMcc && isSetMcc) || (!containsMnc && isSetMnc) || (((isSetTacs || isSetModels) && (!containsTac && !containsModel)) || (!containsPreloadFlag && isSetCheckPreloadFlag)));
            if (DealActivator.DEBUG && matches) {
                logger.info("isPromoApplicable - **************** MATCH ****************", null);
            }

            return matches;
        }

        /**
         * True when a verified key exists, whatever its value, and the used key is not set to
         * true.
         */
        boolean isUnused() {
            return preferences.contains(verifiedPromoKey(getFullId())) && !preferences.getBoolean(usedPromoKey(getFullId()), false);
        }

        boolean isFlagged() {
            return this.flagged;
        }

        /**
         * Loads saved values for this full id, with -1 for points and months when they are
         * missing. A stored level name is converted with ServiceLevel.valueOf, which throws on an
         * unknown name. With no stored level, a promo with months above zero and no points becomes
         * PREMIUM.
         */
        protected Promo loadState() {
            String promoFullId = getFullId();
            points = preferences.getInt("PROMO_POINTS_" + promoFullId, -1);
            months = preferences.getInt("PROMO_MONTHS_" + promoFullId, -1);
            String level = preferences.getString("PROMO_SERVICE_LEVEL_" + promoFullId, null);
            if (!TextUtils.isEmpty(level)) {
                this.serviceLevel = ServiceLevel.valueOf(level);
            } else if (points < 0 && months > 0) {
                this.serviceLevel = ServiceLevel.PREMIUM;
            }
            isEmail = preferences.getBoolean("PROMO_IS_EMAIL_" + promoFullId, false);

            return this;
        }

        public void markUsed() {
            preferences.edit().putBoolean(usedPromoKey(getFullId()), true).apply();
        }

        /**
         * When verified is true, writes months, points, level (if not null) and the email flag.
         * The verified flag is written in every case, and all of these go out in one apply.
         */
        void saveState(boolean verified) {
            String promoFullId = getFullId();
            SharedPreferences.Editor prefEdit = preferences.edit();

            if (verified) {
                prefEdit.putInt(concatTwo("PROMO_MONTHS_", promoFullId), months);
                prefEdit.putInt(concatTwo("PROMO_POINTS_", promoFullId), points);
                if (serviceLevel != null) {
                    prefEdit.putString(concatTwo("PROMO_SERVICE_LEVEL_", promoFullId), serviceLevel.name());
                }
                prefEdit.putBoolean(concatTwo("PROMO_IS_EMAIL_", promoFullId), isEmail);
            }

            prefEdit.putBoolean(verifiedPromoKey(promoFullId), verified).apply();
        }

        @Override
        public String toString() {
            return name + ", " + prefix + ", " + title + ", " + months + ", " + points;
        }
    }

    /**
     * With no account info, the error is logged and the pending list is returned unfiltered. A
     * promo-excluded account gets an empty list. A points account keeps only promos with points
     * above zero, and any other account keeps only promos with more than zero months. Missing
     * stored values load as -1, so those promos drop out.
     */
    public synchronized List<Promo> getUnusedVerifiedPromos(@NonNull Account2 acct) {
        List<Promo> promos = getPendingPromos();
        AccountInfo2 account = acct.info();
        if (account == null) {
            logger.error("Not logged in", null);

        } else if (account.isPromoExcluded()) {
            return new ArrayList<>();
        } else if (account.isPointsAccount()) {
            Iterator<Promo> it = promos.iterator();
            while (it.hasNext()) {
                Promo promo = it.next();
                if (!promo.hasPoints()) {
                    it.remove();
                }
            }
        } else {
            Iterator<Promo> it = promos.iterator();
            while (it.hasNext()) {
                Promo promo = it.next();
                if (promo.months <= 0) {
                    it.remove();
                }
            }
        }
        return promos;
    }

    /**
     * Goes through the memoized getApplicablePromos2, so the answer can be stale until
     * clearApplicablePromos is called.
     */
    public boolean hasApplicablePromo() {
        try {
            if (DealActivator.DEBUG) {
                logger.info("hasApplicablePromo - getApplicablePromos().size() = " + getApplicablePromos2().size(), null);
            }

            return this.getApplicablePromos2().size() > 0;
        } catch (Exception e) {
            logger.error("Couldn't check for applicable promos", e);
            return false;
        }
    }

    public boolean hasUnusedVerifiedApplicablePromo(Account2 account) {
        try {
            List<Promo> promos = getUnusedVerifiedPromos(account);
            boolean result = promos.size() > 0;

            if (DealActivator.DEBUG) {
                logger.debug("hasUnusedVerifiedApplicablePromo - returning " + result, null);
            }

            return result;
        } catch (Exception e) {
            logger.error("Couldn't check for unused verified applicable promos", e);
            return false;
        }
    }

    /**
     * Returns null in offline mode or when the feature is off. Otherwise builds a 99-month promo
     * with prefix "test_promotion_" plus the level name, e.g. "test_promotion_PLUS".
     */
    public Promo createTestPromo(ServiceLevel level) {
        if (Evernote.isOfflineMode()) {
            return null;
        } else if (AccountUtils.features().isEnabled()) {
            Promo test = new Promo(level);
            test.prefix = newBuilderFrom("test_promotion_").append(level.name()).toString();
            test.months = 99;
            test.title = "Test Options";
            test.isTest = true;
            return test;
        } else {
            return null;
        }
    }

    /**
     * Attempt to activate through the Evernote servers.
     */
    public ActivateResponse activate(Promo promo) {
        if (!hasApplicablePromo()) {
            if (DealActivator.DEBUG) {
                logger.info("activate - no applicable promotion; returning ActivateResponse.Invalid", null);
            }

            return ActivateResponse.Invalid;
        }

        try {
            AccountInfo2 account = AccountUtils.accountManager().getAccount().info();

            if (account == null) {
                if (DealActivator.DEBUG) {
                    logger.info("activate - null AppAccountInfo; returning ActivateResponse.Retry", null);
                }

                return ActivateResponse.Retry;
            }

            // Sends the full id, promo name, model and preload flag; the response string is parsed
            // as JSON below.
            String resp = EvernoteService.getSession(context, account).readPurchaseCodeAction(promo.getFullId(), promo.name, model, preloadFlag, false);
            logger.info("activate - got response: " + resp, null);
            return parseActivateResponse(resp, promo);
        } catch (Exception e) {
            logger.info("activate - check promotion check failed:", e);
            try {
            	ErrorReporter.report(e);
			} catch (Exception e2) {
			}
            return ActivateResponse.Retry;
        }
    }

    /**
     * Same request and handling as activate, but with the last flag set to true.
     */
    public ActivateResponse checkPromo(Promo promo) {
        if (!hasApplicablePromo()) {
            return ActivateResponse.Invalid;
        }
        try {

            AccountInfo2 account = AccountUtils.accountManager().getAccount().info();
            if (account == null) {
                return ActivateResponse.Retry;
            }

            String response = EvernoteService.getSession(context, account).readPurchaseCodeAction(promo.getFullId(), promo.name, model, preloadFlag, true);
            logger.info("Got response:" + response, null);
            return parseActivateResponse(response, promo);
        } catch (Exception e) {
            try {
            	ErrorReporter.report(e);
			} catch (Exception e2) {
			}
            logger.info("Check promotion check failed.", e);
            return ActivateResponse.Retry;
        }
    }

    /**
     * Reads responseCode as a string and parses it to an int. A missing key or non-numeric value
     * throws, which the callers turn into Retry. The codes map as follows: -103 Ineligible, -102
     * InUse, 100 or 104 Activated, any other unlisted code Invalid. For 200, 204 and 205 it copies
     * months, points and service level from the reply into the promo and returns Eligible.
     */
    private ActivateResponse parseActivateResponse(String response, Promo promo) throws JSONException {
        JSONObject respObj = new JSONObject(response);
        if (respObj.has(DONT_CACHE_RESPONSE_CODE)) {
           respObj.getBoolean(DONT_CACHE_RESPONSE_CODE);
        }

        int responseCode = Integer.parseInt(respObj.getString(RESPONSE_CODE));
        switch (responseCode) {
            case -103:
                return ActivateResponse.Ineligible;
            case -102:
                return ActivateResponse.InUse;
            case 200:
            case 204:
            case 205:
                // Only code 205 marks the promo as an email promo; 200 and 204 leave isEmail as it
                // was.
                if (responseCode == 205) {
                    promo.isEmail = true;
                    logger.debug("promo.isEmail = true", null);
                }

                if (respObj.has(PREMIUM_MONTHS)) {
                    String premiumMonths = respObj.getString(PREMIUM_MONTHS);
                    if (!TextUtils.isEmpty(premiumMonths)) {
                        // A non-numeric value throws here, after earlier fields may already have
                        // been changed on the promo.
                        promo.months = Integer.parseInt(premiumMonths);
                    }
                }
                if (respObj.has(POINT_VALUE)) {
                    String points = respObj.getString(POINT_VALUE);
                    if (!TextUtils.isEmpty(points)) {
                        promo.points = Integer.parseInt(points);
                    }
                }

                if (respObj.has(SERVICE_LEVEL)) {
                    String level = respObj.getString(SERVICE_LEVEL);
                    if (!TextUtils.isEmpty(level)) {
                        // valueOf throws IllegalArgumentException for a level name that
                        // ServiceLevel does not define.
                        promo.serviceLevel = ServiceLevel.valueOf(level);
                    }
                }
                // Debug option on: treat the promotion as an email promotion
                if (AppPrefs.TestPrefs.FORCE_EMAIL_PROMO.getValue()) {
                    logger.warn("DEBUG OPTION ON -- forcing promo as email promo", null);
                    promo.isEmail = true;
                }
                return ActivateResponse.Eligible;
            case 100:
            case 104:
                return ActivateResponse.Activated;
            // Unlisted codes leave the switch and end up as Invalid below.
            default:
        }
        return ActivateResponse.Invalid;
    }
}
