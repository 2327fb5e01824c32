/*
 * Builds a read-only map of common analytics fields from build, device, locale, connectivity,
 * session and account state. collectParams gathers each value, turning blanks into "unknown" or
 * dropping them through putIfPresent. It classifies connectivity with getNetworkSubtype and
 * networkTypeName, takes the session id from the shared SessionTracker, and for a logged-in
 * account adds user fields through addAccountParams. Failures while probing the network or the
 * account are swallowed, so a map is still returned. knownKeys lists every field name these
 * methods can emit.
 */
package analytics2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;

import buildinfo.BuildInfo;
import device.DeviceInfo;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* package */ final class AnalyticsParams {

    static Map<String, String> collectParams() {
        Context appContext = Evernote.getAppContext();
        HashMap<String, String> params = new HashMap<>();

        putIfPresent(params, "app_version", "10.8.89.2032064");

        String channel = BuildInfo.getInstance(appContext).getChannel();
        // Blankness is checked before trimming, so a whitespace-only channel trims to empty and
        // putIfPresent then drops the key; " Store-AN-CN " becomes "store-an-cn" and then "store".
        if (isBlank(channel)) {
            channel = "unknown";
        } else {
            channel = channel.trim().toLowerCase(Locale.US);
            channel = channel.replaceFirst("-an-cn$", "");
        }
        putIfPresent(params, "channel", channel);
        putIfPresent(params, "os", "Android");
        putIfPresent(params, "os_version", "Android " + orUnknown(Build.VERSION.RELEASE) + " (" + Build.VERSION.SDK_INT + ")");
        putIfPresent(params, "device_model", orUnknown(Build.MODEL));
        putIfPresent(params, "brand", orUnknown(Build.MANUFACTURER));

        Locale locale = Locale.getDefault();
        String language = "unknown";
        if (locale != null && !isBlank(locale.getLanguage())) {
            // Language "EN" with country "us" gives "en_US"; with no country it gives just "en"; a
            // missing locale or language stays "unknown".
            language = isBlank(locale.getCountry()) ? locale.getLanguage().toLowerCase(Locale.US) : locale.getLanguage().toLowerCase(Locale.US) + "_" + locale.getCountry().toUpperCase(Locale.US);
        }
        putIfPresent(params, "os_language", language);

        String netType = "unknown";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // From API 23 the active Network's capabilities are read, and null capabilities
                // count as offline; the cellular subtype is only looked up when a cellular
                // transport is present, otherwise 0 is passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (capabilities == null) {
                        netType = "offline";
                    } else {
                        boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                        boolean isEthernet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        boolean isCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                        int subtypeValue = isCellular ? getNetworkSubtype(appContext, connectivityManager) : 0;
                        netType = networkTypeName(true, isWifi, isEthernet, isCellular, subtypeValue);
                    }
                } else {
                    // Before API 23 the legacy type constants decide: mobile, mobile DUN and WiMAX
                    // all count as cellular, and the NetworkInfo subtype is used directly.
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        netType = "offline";
                    } else {
                        boolean isWifi = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                        boolean isEthernet = activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET;
                        boolean isCellular = activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX;
                        netType = networkTypeName(true, isWifi, isEthernet, isCellular, activeNetworkInfo.getSubtype());
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // Any exception while probing connectivity leaves the value at "unknown".
        putIfPresent(params, "network_type", netType);

        // getSessionId returns null while the tracker's gate is closed, and putIfPresent then
        // omits session_id.
        putIfPresent(params, "session_id", SessionTracker.Holder.INSTANCE.getSessionId());
        putIfPresent(params, "device_id", DeviceInfo.getDeviceId());

        try {
            // User fields are added only for a logged-in, valid account, with consent passed as
            // true; any exception just leaves them out.
            if (com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
                Account2 account = com.evernote.util.AccountUtils.accountManager().getCurrentAccount();
                if (account != null && account.isValid()) {
                    addAccountParams(
                            params,
                            true,
                            account.getAccountInfo()
                    );
                }
            }
        } catch (Exception ignore) {
        }

        // Callers get a read-only view, so put or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(params);
    }

    private static void putIfPresent(Map<String, String> params, String key, String value) {
        // Only null or zero-length strings are skipped; whitespace passes, and an existing key is
        // overwritten.
        if (!isBlank(key) && !isBlank(value)) {
            params.put(key, value);
        }
    }

    private static String orUnknown(String value) {
        return isBlank(value) ? "unknown" : value;
    }

    private static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    private static int getNetworkSubtype(Context context, ConnectivityManager connectivityManager) {
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // The NetworkInfo subtype is preferred when known. Otherwise TelephonyManager's data
            // network type is tried on API 24 and up, a SecurityException from it is swallowed,
            // and UNKNOWN is returned.
            if (activeNetworkInfo != null && activeNetworkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                return activeNetworkInfo.getSubtype();
            }
        } catch (Exception ignore) {
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return telephonyManager.getDataNetworkType();
            }
        } catch (SecurityException ignore) {
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    static String networkTypeName(boolean connected, boolean wifi, boolean ethernet, boolean cellular, int cellularType) {
        // The order of checks sets precedence, so a network reporting both Wi-Fi and cellular is
        // "wifi"; cellular names only NR and LTE (or 19), and every other subtype yields
        // "unknown".
        if (!connected) {
            return "offline";
        }
        if (wifi) {
            return "wifi";
        }
        if (ethernet) {
            return "ethernet";
        }
        if (!cellular) {
            return "unknown";
        }
        if (cellularType == TelephonyManager.NETWORK_TYPE_NR) {
            return "cellular_5g";
        }
        // 19 is LTE carrier aggregation
        if (cellularType == TelephonyManager.NETWORK_TYPE_LTE || cellularType == 19) {
            return "cellular_4g";
        }
        return "unknown";
    }

    /**
     * Field names that collectParams and addAccountParams can put into the map.
     */
    static final Set<String> knownKeys = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(
                    "app_version",
                    "channel",
                    "os",
                    "os_version",
                    "device_model",
                    "brand",
                    "os_language",
                    "network_type",
                    "user_id",
                    "user_level",
                    "user_age",
                    "service_host",
                    "session_id",
                    "device_id"
            )
    ));

    /* package */ static void addAccountParams(Map<String, String> params, boolean hasConsent, AccountInfo2 accountInfo) {
        if (!hasConsent || params == null || accountInfo == null) {
            return;
        }
        // A user id of 12345 gives "YX12345" on a regional account and "EN12345" otherwise.
        boolean regionalAccount = accountInfo.isChinaAccount();
        int eternalId = accountInfo.getUserId();
        String prefix = regionalAccount ? "YX" : "EN";
        putIfPresent(params, "user_id", prefix + eternalId);

        // Tiers are checked from highest down, so an account flagged both Pro and Premium is
        // reported as "Professional".
        String level = accountInfo.isSuperVip() ? "SVIP"
                : accountInfo.isPro() ? "Professional"
                : accountInfo.isPremium() ? "Premium"
                : accountInfo.isPlus() ? "Plus"
                : "Basic";
        putIfPresent(params, "user_level", level);

        long createdDate = accountInfo.getAccountCreatedDate();
        // Age is in whole seconds: an account created 90,500 ms ago gives "90". A non-positive or
        // future creation date leaves user_age out.
        long created = createdDate > 0L ? System.currentTimeMillis() - createdDate : 0L;
        if (created > 0L) {
            putIfPresent(params, "user_age", String.valueOf(created / 1000L));
        }

        String host = "";
        String url = accountInfo.getServiceUrl();
        if (!isBlank(url)) {
            try {
                String normalized = url.trim().toLowerCase(Locale.US);
                if (!normalized.contains("://")) {
                    normalized = "https://" + normalized;
                }
                URI uri = new URI(normalized);
                // A parse failure or a missing host leaves host empty, which matches nothing below
                // and yields "unknown".
                host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
            } catch (Exception ignore) {
                host = "";
            }
        }
        String serviceHost;
        if ("app.notes-one.example".equals(host)
                || "www.notes-one.example".equals(host)
                || "notes-one.example".equals(host)
                || "www.notes-two.example".equals(host)
                || "notes-two.example".equals(host)) {
            serviceHost = "product";
        } else if ("stage.notes-one.example".equals(host)) {
            serviceHost = "stage";
        } else {
            // Numbered staging hosts keep their number, so host "stage-12" under the pattern's
            // domain gives "stage-12".
            Matcher matcher = stagePattern.matcher(host);
            serviceHost = matcher.matches() ? "stage-" + matcher.group(1) : "unknown";
        }
        putIfPresent(params, "service_host", serviceHost);
    }

    private static final Pattern stagePattern = Pattern.compile("^stage-(\\d+)\\.notes-one\\.example$");
}
