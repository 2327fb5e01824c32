/*
 * Links an app account to a Google account for Drive, gets OAuth tokens, opens Drive docs and
 * pickers, and fetches Drive file metadata. getAuthToken, openPicker and fetchMetadata each look
 * up the per-account DriveConnection and queue a DriveAction on that connection's executor.
 * RunDriveAction first links the Google account and tests access when the connection is not yet
 * connected, and only then calls the action's takeAction. An action that starts another activity
 * returns its request code, and the worker thread blocks in waitForResult until the static
 * onActivityResult relays the matching result into the connection's pendingResults map. Request
 * codes come from one shared counter, so each code belongs to exactly one waiting call.
 */
package com.evernote.note.composer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.network.http.HttpStatusException;
import com.evernote.note.composer.richtext.EditorResourceCache;
import logging2.Logger2;
import com.google.common.base.Preconditions;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.internal.drive.c1;
import com.obnevio.R;

import com.google.common.base.Joiner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A helper class which sits in front of all Google Drive code: connecting Google accounts,
 * fetching tokens, picking and opening Drive docs.
 * <p/>
 * Keeps one connection per account.
 */
public class DriveAuthHelper {

    protected final static Logger2 LOG = Logger2.forTag(DriveAuthHelper.class.getSimpleName());
    public static final Pattern DOC_URL_PATTERN = Pattern.compile("https:\\/\\/(docs|drive).google.com\\/[^\\s\"]+[\\/\\=]([^\\s\\/<#=%&@.]{20,120})([^\\\"\\<\\s&]*)");

    /**
     * Created lazily and reused across calls, so it is read and reset only while LOCK is held in
     * verifySignatures.
     */
    protected static MessageDigest digest = null;

    // SHA-1 fingerprints of the accepted Google Drive app signing certificates
    protected static final Set<String> CERT_HASHES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            // Entries are lowercased because verifySignatures compares them to the lowercased,
            // colon-separated output of toHex. Any fingerprint added here must keep that colon
            // form or it will never match.
            add("38:91:8A:45:3D:07:19:93:54:F8:B1:9A:F0:5E:C6:56:2C:ED:57:88".toLowerCase());
            add("58:E1:C4:13:3F:74:41:EC:3D:2C:27:02:70:A1:48:02:DA:47:BA:0E".toLowerCase());
        }
    });

    /**
     * Guards the shared digest, so two threads never interleave update and reset on it.
     */
    protected static final Object LOCK = new Object();

    /**
     * Shared by every connection and advanced atomically in nextRequestCode. The first code handed
     * out is 2207, and codes never repeat across accounts.
     */
    protected static AtomicInteger requestCounter = new AtomicInteger(2206);

    // one connection per account, keyed by the account id
    protected static SparseArray<DriveConnection> connections = new SparseArray<>();

    /**
     * Implementations may be called off the caller's thread: from a connection's executor thread,
     * from the thread openPicker starts for link-only picks, or from the metadata callback.
     */
    public interface DriveCallback {
        /**
         * The value becomes the analytics event label when an account is linked. getAuthToken
         * falls back to "pasted_link_connect" when it is null.
         */
        String getLabel(); // for analytics code

        /**
         * Receives every failure code, and the SUCCESS result carrying a token from getAuthToken.
         */
        void onResult(DriveResult result);

        /**
         * Called only by fetchMetadata, and only when the metadata fetch reports success.
         */
        void onMetadata(com.google.android.gms.internal.drive.b metadata);

        /**
         * Called only on openPicker's link-only path, with the htmlUri value returned by the Drive
         * app's content provider.
         */
        void onDocLink(String url);
    }

    /**
     * Contract between queued actions and RunDriveAction. RunDriveAction reads getLabel and
     * shouldRequestAuth while connecting, then calls takeAction, then calls onActivityResult only
     * if takeAction asked to wait.
     */
    private interface DriveActionCallback {
        public String getLabel();

        boolean shouldRequestAuth();

        /**
         * A return value above zero is a request code to block on until its result arrives. Zero
         * or less ends the action at once.
         */
        int takeAction(com.google.android.gms.common.api.e_2 apiClient);

        /**
         * Called on the executor thread after waitForResult returns, while the pendingResults
         * monitor is held.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * No-op defaults for the optional callbacks, so subclasses only implement onResult. The null
     * label makes getAuthToken use its own fallback label.
     */
    public static abstract class EmptyDriveCallback implements DriveCallback {
        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public void onMetadata(com.google.android.gms.internal.drive.b metadata) {
        }

        @Override
        public void onDocLink(String url) {

        }
    }

    /**
     * Carries the outcome to DriveCallback.onResult. In the shown code, getAuthToken is the only
     * path that builds a SUCCESS result.
     */
    public static class DriveResult {
        public enum ResultCode {
            SUCCESS,
            NO_AUTH,
            ERROR_FAILED_AUTH,
            ERROR_NETWORK,
            ERROR_ACTION,
            ERROR_NO_ACCESS,
            ERROR_SHUTDOWN,
        }

        public ResultCode status;
        /**
         * Set only on getAuthToken's success path; it is null for every other result.
         */
        public String authToken;

        public DriveResult(ResultCode status) {
            this.status = status;
        }
    }

    /**
     * Opens a Drive URL. When the URL matches DOC_URL_PATTERN and exactly one verified Drive app
     * activity handles the canonical open link, that activity is targeted directly. In every other
     * case a plain VIEW intent for the original URL is started instead.
     */
    public static void openDriveDoc(final Activity activity, @NonNull final Account2 account, String url) throws Exception {
        AnalyticsTracker.trackEvent("google_integration", "open_doc", "click_doc", 0L);
        LOG.info("Open google drive doc", null);
        Matcher m = DOC_URL_PATTERN.matcher(url);
        if (m.matches()) {
            String id = m.group(2);
            Uri openUri = Uri.parse("https://drive.google.com/open?id=" + id);
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, openUri);
            // Only the Drive package whose signing certificate is in CERT_HASHES can be returned.
            // This is a VIEW intent, so no minimum version is checked.
            List<ResolveInfo> resolveResult = queryVerifiedDriveApps(activity, viewIntent);
            // Zero matches, or more than one, falls through to the generic VIEW intent below.
            if (resolveResult.size() == 1) {
                ResolveInfo resolveInfo = resolveResult.get(0);

                // The account name is attached only when EditorResourceCache has an entry for this
                // URL. The value may be null if this connection has not linked a Google account
                // yet.
                if (EditorResourceCache.INSTANCE.get(url) != null) {
                    DriveConnection connection = getConnection(account);
                    viewIntent.putExtra("accountName", connection.accountName);
                }

                viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // An explicit component sends the intent to the verified activity rather than to
                // whatever the system would choose.
                viewIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name));
                activity.startActivity(viewIntent);
                return;
            }
        }
        LOG.info("Open google drive doc - not specific", null);
        // The fallback uses the original URL unchanged, so a non-matching URL still opens in any
        // app that handles it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Gets an auth token for the account's Google account on the connection's worker thread
     * and reports it to the callback.
     *
     * @param context     the context to show UI for the connection
     * @param account     the account with which to connect
     * @param forceRetry  if true, the cached auth token is cleared first
     * @param requestAuth if true, the user may be asked to authorize access
     * @param callback    callback with result of API call
     */
    public static void getAuthToken(final Context context,
                                    @NonNull final Account2 account,
                                    boolean forceRetry,
                                    final boolean requestAuth,
                                    final DriveCallback callback) {
        LOG.debug("getAuthToken - forceRefresh = " + forceRetry + "; requestAuth = " + requestAuth, null);

        // Lookup by account id, so this and the lookup below return the same connection object.
        final DriveConnection connection = getConnection(account);

        // Both actions go to the same executor, which runs one task at a time in submission order.
        // The token clearing therefore finishes before the token request below starts.
        if (forceRetry) {
            DriveConnection connectionForClearingTokens = getConnection(account);

            // The context is passed both as the action's context and as the context for clearing.
            // The callback is null, so failures of this step are only logged.
            ClearTokensAction runnable = new ClearTokensAction(
                    context,
                    null,
                    context,
                    connectionForClearingTokens);
            connectionForClearingTokens.executor.execute(connectionForClearingTokens.new RunDriveAction(runnable));
        }

        DriveAction a = new DriveAction(context, callback) {
            @Override
            public String getLabel() {
                LOG.debug("getAuthToken/getAuthLabel - called", null);

                // A callback label wins; otherwise the fixed label is used for analytics when the
                // account is linked.
                DriveCallback callback = getCallback();
                if (callback != null && callback.getLabel() != null) {
                    return callback.getLabel();
                } else {
                    return "pasted_link_connect";
                }
            }

            @Override
            public boolean shouldRequestAuth() {
                LOG.debug("getAuthToken/shouldRequestAuth - returning " + requestAuth, null);
                // With false, RunDriveAction reports NO_AUTH instead of showing the account
                // chooser or consent screens.
                return requestAuth;
            }

            @Override
            public int takeAction(com.google.android.gms.common.api.e_2 apiClient) {
                LOG.debug("getAuthToken/takeAction - called", null);

                try {
                    // Scope string has the form "oauth2:" followed by the space-separated
                    // DRIVE_SCOPES, including a trailing space.
                    String scopes = "oauth2:" + getScopesString();

                    LOG.debug("getAuthToken - getting new auth token", null);

                    // Runs on the connection's executor thread. Its return value is handed to the
                    // callback as the auth token.
                    String token = com.google.android.gms.auth.b.c(context.getApplicationContext(), connection.accountName, scopes);

                    DriveCallback callback = getCallback();
                    if (callback != null) {
                        DriveResult result = new DriveResult(DriveResult.ResultCode.SUCCESS);
                        result.authToken = token;
                        callback.onResult(result);
                    } else {
                        LOG.warn("getAuthToken/takeAction - callback was null; not calling onResult", null);
                    }
                } catch (Exception e) {
                    LOG.error("getAuthToken - exception thrown: ", e);

                    DriveCallback callback = getCallback();
                    if (callback != null) {
                        DriveResult result = new DriveResult(DriveResult.ResultCode.ERROR_FAILED_AUTH);
                        callback.onResult(result);
                    } else {
                        LOG.warn("getAuthToken/takeAction - callback was null; not calling onResult in " +
                                "exception catch block", null);
                    }
                }

                // Zero means RunDriveAction does not wait for an activity result.
                return 0;
            }
        };

        connection.executor.execute(connection.new RunDriveAction(a));
    }

    /**
     * Lets the user choose a Drive file. The Drive app's own picker is tried first; if it cannot
     * be started, the Play Services picker is used. The outcome arrives later in onActivityResult
     * on the executor thread.
     */
    public static void openPicker(final Activity activity, @NonNull final Account2 account, final DriveCallback callback) {
        final DriveConnection connection = getConnection(account);

        DriveAction a = new DriveAction(activity, callback) {
            // Set only when the Drive app picker was started. It decides how onActivityResult
            // reads the returned intent.
            boolean linkOnly = false;
            // Holds the last code this action started an activity with.
            int requestCode;

            @Override
            public String getLabel() {
                return "google_drive_icon";
            }

            @Override
            public int takeAction(com.google.android.gms.common.api.e_2 apiClient) {
                if (!apiClient.o()) {
                    // When o() on the client returns false, connect is called with requestAuth
                    // true before any picker is started. Its result code is not checked here.
                    connection.connect(activity, true);
                }

                try {
                    // first, try the Drive app's own picker
                    final Intent pickerIntent = new Intent(Intent.ACTION_PICK);
                    // Explicit class so that only the Drive app's picker activity can match.
                    // queryVerifiedDriveApps then also applies the certificate check and, since
                    // this is a PICK intent, the minimum version.
                    pickerIntent.setClassName("com.google.android.apps.docs", "com.google.android.apps.docs.app.PickActivity");

                    List<ResolveInfo> resolveResult = queryVerifiedDriveApps(activity, pickerIntent);
                    if (resolveResult.size() == 1) {
                        pickerIntent.putExtra("linkOnly", true);
                        pickerIntent.putExtra("accountName", connection.accountName);
                        // The code is taken before the activity starts so that the result can be
                        // matched to this wait.
                        requestCode = connection.nextRequestCode();

                        // startActivityForResult returns ERROR_ACTION when the action's context is
                        // not an Activity. Execution then falls through to the Play Services
                        // picker.
                        DriveResult.ResultCode code = connection.startActivityForResult(activity, pickerIntent, requestCode);
                        if (code == DriveResult.ResultCode.SUCCESS) {
                            linkOnly = true;
                            // Returning the code makes RunDriveAction block until the picker's
                            // result is relayed.
                            return requestCode;
                        }
                    }
                } catch (Exception e) {
                    // Failures here are only logged so that the fallback below still runs.
                    LOG.warn("Couldn't find drive app to handle picker", e);
                }

                try {
                    IntentSender intent;
                    try {
                        // otherwise, fall back to the Play Services file picker
                        intent = new com.google.android.gms.drive.d_2().a(apiClient);
                        // A new code for the fallback, so a late result from the Drive app picker
                        // cannot be taken for this one.
                        requestCode = connection.nextRequestCode();
                        // Returns -1 when there is no activity. RunDriveAction only waits on codes
                        // above zero, so it then ends the action with no callback.
                        return connection.startIntentSender(activity, intent, null, 0, 0,
                                0, null, requestCode);
                    } catch (IllegalStateException e) {
                        // Relinks the account with a forced refresh, then retries the Play
                        // Services picker on the connection's client with a new request code.
                        String accountName = connection.connectAccount(activity, true, true, "google_drive_icon");
                        // A null name means relinking failed. The action returns 0 and the
                        // callback is not invoked.
                        if (accountName != null) {
                            connection.connect(activity, true);
                            // This retry uses the connection's current client rather than the
                            // apiClient argument.
                            intent = new com.google.android.gms.drive.d_2().a(connection.googleApiClient);
                            requestCode = connection.nextRequestCode();
                            return connection.startIntentSender(activity, intent, null, 0, 0,
                                    0, null, requestCode);
                        } else {
                            return 0;
                        }
                    }
                } catch (Exception e) {
                    // SendIntentException and any other failure on either attempt end here as
                    // ERROR_ACTION.
                    LOG.error("Unable to send intent", e);
                    DriveCallback callback = getCallback();
                    if (callback != null) {
                        DriveResult result = new DriveResult(DriveResult.ResultCode.ERROR_ACTION);
                        callback.onResult(result);
                    }
                    return 0;
                }
            }

            // Runs on the executor thread while the pendingResults monitor is held. Lengthy work
            // is therefore handed to a separate thread on the link-only path.
            public void onActivityResult(int requestCode, int resultCode, final Intent data) {
                LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
                final DriveCallback activeCallback = getCallback();
                // Without a callback nobody can receive the file, so the result is dropped.
                if (activeCallback == null) {
                    return;
                }
                // Any result other than RESULT_OK, including a cancelled picker, is reported as
                // ERROR_ACTION.
                if (resultCode != Activity.RESULT_OK) {
                    LOG.error("Didn't get file from picker", null);
                    DriveResult result = new DriveResult(DriveResult.ResultCode.ERROR_ACTION);
                    activeCallback.onResult(result);
                } else if (data != null) {
                    if (linkOnly) {
                        // The Drive app picker returns a content Uri in EXTRA_STREAM rather than a
                        // DriveId.
                        final Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable(Intent.EXTRA_STREAM, uri);
                                    // A null bundle from the provider call throws on the next line
                                    // and is reported as ERROR_ACTION by the catch below, the same
                                    // as an empty htmlUri.
                                    Bundle result = activity.getContentResolver().call(uri, "documentInfo", null, bundle);
                                    if (TextUtils.isEmpty(result.getString("htmlUri"))) {
                                        DriveResult result1 = new DriveResult(DriveResult.ResultCode.ERROR_ACTION);
                                        activeCallback.onResult(result1);
                                    } else {
                                        AnalyticsTracker.trackEvent("google_integration", "add_doc", "picker", 0L);
                                        activeCallback.onDocLink(result.getString("htmlUri"));
                                    }
                                } catch (Exception e) {
                                    DriveResult result = new DriveResult(DriveResult.ResultCode.ERROR_ACTION);
                                    activeCallback.onResult(result);
                                }
                            }
                        };
                        t.start();
                    } else {
                        // The Play Services picker returns the chosen file in this extra.
                        DriveId driveId = data.getParcelableExtra("response_drive_id");
                        if (driveId != null) {
                            LOG.debug("got Drive Id back, now fetch file info: " + driveId.encodeToString(), null);
                            AnalyticsTracker.trackEvent("google_integration", "add_doc", "picker", 0L);
                            // fetchMetadata queues on this same single-thread executor, so the
                            // metadata request runs only after this action finishes.
                            DriveAuthHelper.fetchMetadata(getActivity(), account, driveId, activeCallback);
                        } else {
                            LOG.error("Got OK response from picker, but driveId extra: ", null);
                            // All extras are logged to show what the picker returned instead.
                            Bundle extras = data.getExtras();
                            for (String key : extras.keySet()) {
                                LOG.error("key=" + key + " value=" + extras.get(key), null);
                            }

                            DriveResult result = new DriveResult(DriveResult.ResultCode.ERROR_ACTION);
                            activeCallback.onResult(result);
                        }
                    }
                } else {
                    LOG.error("Got OK response from picker, but null data intent", null);
                    DriveResult result = new DriveResult(DriveResult.ResultCode.ERROR_ACTION);
                    activeCallback.onResult(result);
                }
            }
        };

        connection.executor.execute(connection.new RunDriveAction(a));
    }

    /**
     * Looks up a Drive file's metadata and reports it through onMetadata, or reports ERROR_ACTION
     * through onResult.
     */
    public static void fetchMetadata(Context context, @NonNull Account2 account, final DriveId driveId, DriveCallback callback) {
        final DriveConnection connection = getConnection(account);

        DriveAction a = new DriveAction(context, callback) {
            @Override
            public int takeAction(com.google.android.gms.common.api.e_2 apiClient) {
                // The result is handled in the registered callback rather than on the executor
                // thread. takeAction returns 0, so RunDriveAction does not wait for it.
                driveId.G().a(apiClient).c(new com.google.android.gms.common.api.k_2() {
                    @Override
                    public void a(@NonNull com.google.android.gms.common.api.j_2 result) {
                        com.google.android.gms.drive.c metadataResult = (com.google.android.gms.drive.c) result;
                        // When c().a0() on the result is true, the metadata is passed on.
                        // Otherwise ERROR_ACTION is reported.
                        if (metadataResult.c().a0()) {
                            com.google.android.gms.internal.drive.b metadata = metadataResult.getMetadata();
                            LOG.debug("Metadata successfully fetched for driveId: " + metadata.a(c1.a), null);
                            DriveCallback callback = getCallback();
                            if (callback != null) {
                                callback.onMetadata(metadata);
                            }
                        } else {
                            LOG.error("Problem while trying to fetch metadata", null);
                            DriveCallback callback = getCallback();
                            if (callback != null) {
                                DriveResult result2 = new DriveResult(DriveResult.ResultCode.ERROR_ACTION);
                                callback.onResult(result2);
                            }
                        }
                    }
                });

                return 0;
            }
        };

        connection.executor.execute(connection.new RunDriveAction(a));
    }

    @NonNull
    private static synchronized DriveConnection getConnection(Account2 account) {
        if (connections.get(account.getId()) == null) {
            connections.put(account.getId(), new DriveConnection(account));
        }
        return connections.get(account.getId());
    }

    /**
     * Creates the connection if needed. Returns null until this connection has linked or stored a
     * Google account name during this process, even if the account info already holds one.
     */
    public static String getAccountName(@NonNull Account2 account) {
        DriveConnection connection = getConnection(account);
        return connection.accountName;
    }

    /**
     * Clears the cached OAuth token of the connection's Google account.
     *
     * @param context the Context whose Application Context is used
     */
    protected static void clearAccountTokens(Context context, DriveConnection conn) {
        LOG.info("clearAccountTokens", null);
        try {
            String scopes = "oauth2:" + getScopesString();

            LOG.debug("getAuthToken getting old authtoken", null);

            String oldToken = com.google.android.gms.auth.b.c(context.getApplicationContext(),
                    conn.accountName, scopes);

            LOG.debug("getAuthToken clearing old authtoken", null);

            com.google.android.gms.auth.i_2.a(
                    context.getApplicationContext(),
                    oldToken);
        } catch (Exception e) {
            LOG.warn("Error", e);
        }
    }

    /**
     * Each byte becomes two lowercase hex digits; toHexString gives lowercase, and values below 16
     * get a leading zero. With includeColons, bytes {0x0A, 0xFF} build "0a:ff:", and the final
     * deleteCharAt drops the trailing colon to give "0a:ff". Null input returns an empty string
     * before reaching deleteCharAt.
     */
    private static String toHex(@Nullable byte[] bytes, boolean includeColons) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) return sb.toString();

        for (byte b : bytes) {
            int c = b & 0xFF;
            if (c < 16) sb.append('0');
            sb.append(Integer.toHexString(c));
            if (includeColons) sb.append(':');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Queries the specified intent for activities that are part of the Google Drive app
     * and whose certificates match one of the pre-defined values. For pick intents the
     * Drive app must also have at least the minimum supported version.
     *
     * @param intent the intent to query
     * @return the matching activities of the Drive app
     */
    protected static List<ResolveInfo> queryVerifiedDriveApps(Context context, Intent intent) {
        // An empty list is the result whenever Drive is unsupported, nothing verified matches, or
        // scanning fails.
        List<ResolveInfo> driveApps = new ArrayList<>();

        if (!AccountUtils.isDriveSupported()) {
            return driveApps;
        }

        try {
            // Only PICK intents require the minimum Drive app version; VIEW intents accept any
            // version.
            boolean minVersionRequired = Intent.ACTION_PICK.equals(intent.getAction());
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                // Signatures are needed for verifySignatures. A lookup failure throws into the
                // catch below.
                PackageInfo packageinfo = pm.getPackageInfo(info.activityInfo.packageName, PackageManager.GET_SIGNATURES);
                // Both the package name and a CERT_HASHES certificate must match, so another app
                // that claims the intent filter is not returned.
                if ("com.google.android.apps.docs".equals(packageinfo.packageName) &&
                        verifySignatures(packageinfo.signatures, CERT_HASHES)) {
                    if (!minVersionRequired || isVersionAtLeast(packageinfo.versionName, "2.3.474.23.35")) {
                        driveApps.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the scan, so activities after the failing one are not checked.
            // Matches found before it are still returned.
            LOG.warn("Failed to find verified Drive App: " + e, null);
        }
        if (driveApps.isEmpty()) {
            LOG.info("Failed to find verified Drive App", null);
        }
        return driveApps;
    }

    /**
     * Compares dotted version strings part by part as integers. A part that is not an integer
     * throws NumberFormatException to the caller.
     */
    private static boolean isVersionAtLeast(String currentParam, String minimum) {
        String[] current = currentParam.split("\\.");
        String[] min = minimum.split("\\.");

        int i = 0;
        // Skips the leading parts that are textually equal and leaves i at the first part that
        // differs.
        for (; i < current.length
                && i < min.length
                && current[i].equals(min[i]); i++) ;

        int comparison;
        if (i < current.length && i < min.length) {
            // For "2.10" against "2.9", i is 1 and 10 compared with 9 gives 1, so the result is
            // true; a plain string comparison would have said false.
            comparison = Integer.signum(Integer.valueOf(current[i]).compareTo(Integer.valueOf(min[i])));
        } else {
            // One string is a prefix of the other, so the longer one counts as newer. For "2.3"
            // against "2.3.474.23.35", i is 2 and signum(2 - 5) is -1, so the result is false.
            // Equal strings give 0 and pass.
            comparison = Integer.signum(current.length - min.length);
        }

        boolean result = comparison >= 0;
        if (!result) {
            LOG.warn("drive: version is too low: " + currentParam, null);
        }
        return result;
    }

    /**
     * One relayed activity result, stored in pendingResults under its request code.
     */
    private static class PendingResult {
        public int requestCode;
        public int resultCode;
        public Intent data;

        public PendingResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Per-account Drive state: the linked Google account name, the client, the connected flag,
     * relayed activity results and the single worker thread. Every action for the account runs on
     * that worker, so connection state is changed by one action at a time.
     */
    static class DriveConnection implements com.google.android.gms.common.api.e_2.b, com.google.android.gms.common.api.e_2.c {
        final Account2 account;
        /**
         * Built from DRIVE_SCOPES in the same order. connectAndAuthAccount passes the first one
         * separately from the rest.
         */
        final Scope[] scopes;
        final String scopeString;
        /**
         * Null until the account is linked or the stored name is loaded by connectAccount. Set
         * back to null while relinking is in progress.
         */
        String accountName;
        /**
         * Set to true only in testJavaApi, and never reset in this class. Once it is true,
         * RunDriveAction skips the whole connect sequence for the rest of the process.
         */
        boolean connected;
        /**
         * Keyed by request code and guarded by its own monitor. onActivityResult fills it and
         * waitForResult reads it.
         */
        final Map<Integer, PendingResult> pendingResults = new HashMap<>();
        /**
         * Assigned only in connectAccount, and only when it is still null. A client, once built,
         * keeps the account name it was built with.
         */
        com.google.android.gms.common.api.e_2 googleApiClient;
        /**
         * No core thread and at most one thread, over an unbounded queue. ThreadPoolExecutor still
         * starts a worker when none exists, so tasks run one at a time in submission order, and an
         * idle worker exits after 5 seconds.
         */
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        public DriveConnection(Account2 account) {
            this.account = account;

            // DRIVE_SCOPES has four entries, so the array always has four Scope objects.
            scopes = new Scope[DRIVE_SCOPES.size()];
            int i = 0;
            for (String str : DRIVE_SCOPES) {
                scopes[i] = new Scope(str);
                i += 1;
            }

            scopeString = "oauth2:server:client_id:" + clientId + ":api_scope:" + getScopesString();
        }

        // runs a Drive action on the connection's executor thread
        private class RunDriveAction implements Runnable {
            /**
             * Must be a DriveAction, because run casts it to one to reach getActivity and
             * getCallback. Every action queued in this class is a DriveAction.
             */
            private DriveActionCallback action;

            public RunDriveAction(DriveActionCallback action) {
                this.action = action;
            }

            @Override
            public void run() {
                // Reported if connectJavaApi throws before assigning a code.
                DriveResult.ResultCode errorCode = DriveResult.ResultCode.NO_AUTH;

                LOG.debug("RunDriveAction/run - processActions thread", null);

                if (!connected) {
                    LOG.debug("RunDriveAction/run - not connected", null);

                    // The name is null on the first run and after a failed link. A name found
                    // earlier skips straight to the access test.
                    if (accountName == null) {
                        try {
                            // With shouldRequestAuth false this only reads the stored name and
                            // never prompts. forceRefresh is false here, so a stored name is used
                            // as is.
                            accountName = connectAccount(
                                    ((DriveAction) action).getActivity(),
                                    action.shouldRequestAuth(),
                                    false,
                                    action.getLabel());
                        } catch (Exception e) {
                            LOG.warn("RunDriveAction/run - error connecting account: ", e);
                            DriveCallback callback = ((DriveAction) action).getCallback();
                            if (callback != null) {
                                DriveResult result = new DriveResult(DriveResult.ResultCode.NO_AUTH);
                                callback.onResult(result);
                            }
                            return;
                        }

                        // No stored name and no successful prompt means NO_AUTH, and takeAction is
                        // never reached.
                        if (accountName == null) {
                            LOG.warn("RunDriveAction/run - no account connected, returning", null);
                            DriveCallback callback = ((DriveAction) action).getCallback();
                            if (callback != null) {
                                DriveResult result = new DriveResult(DriveResult.ResultCode.NO_AUTH);
                                callback.onResult(result);
                            }
                            return;
                        }
                    }

                    try {
                        // Sets connected on success as a side effect. The action runs only if
                        // connected is true afterwards, whatever code is returned.
                        errorCode = connectJavaApi(((DriveAction) action).getActivity(), action.shouldRequestAuth(), action.getLabel());
                        LOG.debug("RunDriveAction/run - after connectJavaApi status = " + errorCode.name(), null);
                    } catch (Exception e) {
                        LOG.error("RunDriveAction/run - error connecting: ", e);
                    }

                    if (!connected) {
                        DriveCallback callback = ((DriveAction) action).getCallback();
                        if (callback != null) {
                            DriveResult result = new DriveResult(errorCode);
                            callback.onResult(result);
                        } else {
                            LOG.warn("RunDriveAction/run - callback is null; no one to call back to; returning", null);
                        }
                        return;
                    } else {
                        LOG.debug("RunDriveAction/run - after connect call, mIsConnected is true", null);
                    }
                }

                // The client may be null if connectAccount never built one. A positive return
                // value makes this thread block below.
                int waitingFor = action.takeAction(googleApiClient);
                if (waitingFor > 0) {
                    // The monitor is held while the action handles its result. wait inside
                    // waitForResult releases it, so onActivityResult can still store results while
                    // this thread waits.
                    synchronized (pendingResults) {
                        PendingResult result = waitForResult(waitingFor);
                        action.onActivityResult(result.requestCode, result.resultCode, result.data);
                    }
                }
            }
        }

        /**
         * Tests access once. On failure with one of the first caught exception types, and only
         * when requestAuth is true, it forces a relink through connectAccount and tests again. An
         * IOException maps to ERROR_NETWORK; any other failure maps to ERROR_FAILED_AUTH.
         */
        protected DriveResult.ResultCode connectJavaApi(Activity activity, boolean requestAuth, String eventLabel) {
            LOG.debug("connectJavaApi - requestAuthIfNecessary = " + requestAuth, null);

            // first try to use Java API to see if the Drive API is already authorized
            try {
                testJavaApi();
                LOG.debug("connectJavaApi - initial call to testJavaApi succeeded; returning SUCCESS", null);
                return com.evernote.note.composer.DriveAuthHelper.DriveResult.ResultCode.SUCCESS;
            } catch (h.i.b.a.b.b.a.b.a.c | com.google.android.gms.auth.d_2 e) {
                // With requestAuth false the user is not asked, and the caller receives NO_AUTH.
                if (requestAuth) {
                    // Force refresh always prompts: the single device account is used directly, or
                    // the chooser is shown, followed by the sign-in consent.
                    accountName = connectAccount(activity, true, true, eventLabel);
                } else {
                    return com.evernote.note.composer.DriveAuthHelper.DriveResult.ResultCode.NO_AUTH;
                }

                if (accountName == null) {
                    LOG.warn("connectJavaApi - after connectAccount call mAccountName is null; returning ERROR_FAILED_AUTH", null);
                    return com.evernote.note.composer.DriveAuthHelper.DriveResult.ResultCode.ERROR_FAILED_AUTH;
                }

                try {
                    // The second test uses the account name just linked. Any failure now, network
                    // failures included, is ERROR_FAILED_AUTH.
                    testJavaApi();
                    LOG.debug("connectJavaApi - testJavaApi called without exception thrown; returning SUCCESS", null);
                    return com.evernote.note.composer.DriveAuthHelper.DriveResult.ResultCode.SUCCESS;
                } catch (Exception e2) {
                    LOG.error("connectJavaApi - failed to call api: ", e2);
                    return com.evernote.note.composer.DriveAuthHelper.DriveResult.ResultCode.ERROR_FAILED_AUTH;
                }
            } catch (IOException e) {
                LOG.error("connectJavaApi - failed to call api due to network: ", e);
                return com.evernote.note.composer.DriveAuthHelper.DriveResult.ResultCode.ERROR_NETWORK;
            } catch (Exception e) {
                LOG.error("connectJavaApi - failed to call api: ", e);
                return com.evernote.note.composer.DriveAuthHelper.DriveResult.ResultCode.ERROR_FAILED_AUTH;
            }
        }

        /**
         * Throws whatever the token call throws. connected is set only when that call returns
         * normally, so the flag records a successful test.
         */
        private void testJavaApi() throws Exception {
            LOG.debug("test JavaApi", null);
            String scopes = "oauth2:" + getScopesString();
            com.google.android.gms.auth.b.c(Evernote.getAppContext(), accountName, scopes);
            connected = true;
            LOG.debug("Successfully connected to Java API", null);
        }

        /**
         * Stores the result and wakes every waiting thread. Each waiter rechecks only its own
         * code. Entries are not removed, and a second result with the same code replaces the
         * first.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            LOG.debug("onActivityResult -  requestCode = " + requestCode + "; resultCode = " + resultCode, null);

            synchronized (pendingResults) {
                pendingResults.put(requestCode,
                        new PendingResult(requestCode, resultCode, data));
                pendingResults.notifyAll();
            }
        }

        /**
         * Blocks the calling thread with no timeout until a result for this code is stored.
         * Interrupts are ignored and the loop rechecks after each wake, so spurious wakeups and
         * results for other codes do not end the wait.
         */
        protected PendingResult waitForResult(int waitingFor) {
            synchronized (pendingResults) {
                PendingResult result = pendingResults.get(waitingFor);
                while (result == null) {
                    LOG.debug("waitForResult - no result yet for requestCode = " + waitingFor, null);
                    try {
                        pendingResults.wait();
                    } catch (InterruptedException e) {
                        // continue
                    }
                    result = pendingResults.get(waitingFor);
                }
                return result;
            }
        }

        /**
         * A blocking call to prompt the user to select an account and gives us an access token for that account.
         *
         * @return the accountName of the account that was authorized, or null if none
         */
        public String connectAccount(Activity activity, boolean promptIfNecessary, boolean forceRefresh, String eventLabel) {
            LOG.debug("connectAccount - promptIfNecessary = " + promptIfNecessary +
                    "; force = " + forceRefresh + "; eventLabel = " + eventLabel, null);

            // Returns an empty string, not null, without reading or changing any state.
            // RunDriveAction treats that as a name and continues.
            if (!AccountUtils.isDriveSupported()) {
                return "";
            }

            // Starts from the name stored in the account info. The prompt below runs only when
            // prompting is allowed and either a refresh is forced or nothing is stored.
            String accountName = account.info().getGoogleDriveAccount();

            if (promptIfNecessary && (forceRefresh || accountName == null)) {
                AccountManager mgr = AccountManager.get(Evernote.getAppContext());
                Account[] accounts = mgr.getAccountsByType("com.google");
                // With exactly one Google account on the device, it is used without showing the
                // chooser. With zero or several, the user chooses.
                if (accounts != null && accounts.length == 1) {
                    accountName = accounts[0].name;
                    setGoogleAccountName(accountName);
                } else {
                    accountName = askUserForAccountToLink(activity);
                }
                if (accountName != null && AccountUtils.isDriveSupported()) {
                    // connectAndAuthAccount can still return null, for example when the sign-in
                    // result fails or no activity is available.
                    accountName = connectAndAuthAccount(activity, accountName, eventLabel);
                } else {
                    LOG.warn("connectAndAuthAccount - accountName is null; aborting", null);
                    accountName = null;
                }
            }

            // The client is built only once per connection, and only when a name is known.
            if (googleApiClient == null && accountName != null) {
                Context context = Evernote.getAppContext();

                Collection<String> scopes = DRIVE_SCOPES;
                Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
                String list = String.valueOf(Joiner.on(' ').join(scopes));
                h.i.b.a.b.b.a.b.a.a credential =
                        new h.i.b.a.b.b.a.b.a.a(context, ((list.length() != 0) ? "oauth2: " : new String("oauth2: ")).concat(list));

                credential.a(new h.i.b.a.f.i_2());
                credential.b(accountName);

                com.google.android.gms.common.api.e_2.a builder = new com.google.android.gms.common.api.e_2.a(Evernote.getAppContext());
                builder.c(this);
                builder.d(this);
                builder.h(accountName);
                builder.e(com.google.android.gms.drive.a.e);
                builder.e(com.google.android.gms.drive.a.f);
                builder.a(com.google.android.gms.drive.a.g);
                googleApiClient = builder.f();
            }

            LOG.debug("connectAccount - at end of call (accountName == null) = " + (accountName == null), null);

            return accountName;
        }

        /**
         * On failure with requestAuth set, the account is linked again, its cached token is
         * cleared, and connect is retried with requestAuth false. The retry therefore never
         * prompts and is not retried again. Throwable is caught so that any failure,
         * including a missing client, ends as ERROR_ACTION.
         */
        public DriveResult.ResultCode connect(Activity activity, boolean requestAuth) {
            try {
                LOG.debug("connect() - calling Connect", null);
                // The returned ConnectionResult decides the outcome: SUCCESS when its a0() is
                // true.
                ConnectionResult result = googleApiClient.d();
                LOG.debug("connect() - called Connect - result: " + result, null);
                if (result.a0()) {
                    return DriveResult.ResultCode.SUCCESS;
                } else {
                    LOG.debug("connect() - failed, code: " + result.G() + " reason: " + result.H(), null);
                    // A G() value of SIGN_IN_REQUIRED with requestAuth false gives NO_AUTH. Any
                    // other failure with requestAuth false falls through to ERROR_ACTION.
                    if (result.G() == ConnectionResult.SIGN_IN_REQUIRED
                            && !requestAuth) {
                        LOG.debug("connect() - no auth, and !authIfNecessary", null);
                        return DriveResult.ResultCode.NO_AUTH;
                    } else if (requestAuth) {
                        // The label "picker" is used for analytics when this relinks the account.
                        String accountName = connectAccount(activity, requestAuth, true, "picker");
                        if (accountName != null) {
                            clearAccountTokens(activity, this);
                            // The retry passes false, so it cannot recurse again.
                            return connect(activity, false);
                        }
                    }
                }
            } catch (Throwable e) {
                LOG.error("error trying to connect", e);
            }
            return DriveResult.ResultCode.ERROR_ACTION;
        }

        /**
         * Starts the intent sender for a result.
         *
         * @return the outstanding request code (or -1 if there is no activity)
         */
        public int startIntentSender(Activity activity, IntentSender intent, final
        @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle bundle, int outstandingRequest) throws IntentSender.SendIntentException {
            // -1 is below the positive threshold RunDriveAction waits on, so a missing activity
            // ends the action instead of blocking forever.
            if (activity == null) {
                LOG.error("startActivityForResult - No activity", null);
                return -1;
            }

            activity.startIntentSenderForResult(intent, outstandingRequest, null, flagsMask, flagsValues, extraFlags, null);

            return outstandingRequest;
        }

        /**
         * Draws from the static counter, so codes are unique across all connections and a relayed
         * result wakes only its own waiter.
         */
        private int nextRequestCode() {
            return requestCounter.incrementAndGet();
        }

        // returns ERROR_ACTION if there is no activity to start from
        private DriveResult.ResultCode startActivityForResult(Activity activity, Intent intent, int requestCode) {
            if (activity == null) {
                LOG.error("startActivityForResult - No activity", null);
                return DriveResult.ResultCode.ERROR_ACTION;
            }

            LOG.error("startActivityForResult - " + intent.getAction(), null);
            activity.startActivityForResult(intent, requestCode);

            return DriveResult.ResultCode.SUCCESS;
        }

        /**
         * Updates both the stored account info and the field. Without account info, neither
         * changes, and the field keeps its old value.
         */
        public void setGoogleAccountName(String s) {
            if (!account.hasInfo()) {
                LOG.warn("setGoogleAccountName - accountInfo is null; aborting", null);
                return;
            }

            LOG.debug("setGoogleAccountName - setting account name on accountInfo", null);

            account.info().setGoogleDriveAccount(s);
            accountName = s;
        }

        /**
         * A blocking call to have the user authorize the app for the given Google account
         * and send the resulting auth code to the server.
         */
        private String connectAndAuthAccount(Activity activity, String accountName, String eventLabel) {
            LOG.debug("connectAndAuthAccount - called", null);

            // Clears the stored link first. If sign-in fails or no activity is available, the
            // account is left unlinked.
            setGoogleAccountName(null);

            GoogleSignInOptions.a gsoBuilder = new GoogleSignInOptions.a(GoogleSignInOptions.o);
            // The first scope is passed separately from the rest, which requires at least one
            // scope; DRIVE_SCOPES supplies four.
            gsoBuilder.f(scopes[0], Arrays.copyOfRange(scopes, 1, scopes.length));
            gsoBuilder.h(clientId, true);
            gsoBuilder.i(accountName);
            gsoBuilder.b();
            GoogleSignInOptions gso = gsoBuilder.a();

            com.google.android.gms.common.api.e_2.a clientBuilder = new com.google.android.gms.common.api.e_2.a(Evernote.getAppContext());

            clientBuilder.c(this);
            clientBuilder.d(this);
            clientBuilder.b(com.google.android.gms.auth.e.a.f, gso);
            Intent signInIntent;
            com.google.android.gms.common.api.e_2 googleSignInClient = clientBuilder.f();
            signInIntent = com.google.android.gms.auth.e.a.h.a(googleSignInClient);

            // The code is drawn before starting, so the result relayed for it can be matched by
            // waitForResult below.
            int outstandingRequest = nextRequestCode();

            DriveResult.ResultCode code = startActivityForResult(activity, signInIntent, outstandingRequest);
            LOG.debug("connectAndAuthAccount - outstandingRequest = " + outstandingRequest + "; code = " + code.name(), null);

            if (code != DriveResult.ResultCode.SUCCESS) {
                LOG.warn("connectAndAuthAccount - status code is not SUCCESS; returning null", null);
                accountName = null;
            } else {
                LOG.debug("connectAndAuthAccount - calling waitForResult", null);
                // Blocks the executor thread until the sign-in activity's result is relayed.
                PendingResult result = waitForResult(outstandingRequest);
                LOG.debug("connectAndAuthAccount - done with waitForResult", null);

                com.google.android.gms.auth.api.signin.d_2 signInResult =
                        com.google.android.gms.auth.api.signin.internal.h_2.a(result.data);

                LOG.debug("connectAndAuthAccount - onActivityResult:GET_AUTH_CODE:success: " + signInResult.c().a0(), null);
                String authCode = null;
                // The account counts as linked only when d() is true and an account object is
                // present. Its Y() value is sent to the server.
                if (signInResult.d() && signInResult.b() != null) {
                    GoogleSignInAccount signInAccount = signInResult.b();
                    authCode = signInAccount.Y();
                    try {
                        // A failure to send is logged only. The account is still stored and linked
                        // locally below.
                        sendAuthCode(activity, account, authCode);
                    } catch (Exception e) {
                        LOG.error("connectAndAuthAccount - failed to send auth code to server", e);
                    }
                    setGoogleAccountName(accountName);
                    AnalyticsTracker.trackEvent("google_integration", "authenticate", eventLabel, 0L);
                } else {
                    // A failed sign-in returns null, and the name stays cleared from the earlier
                    // reset.
                    accountName = null;
                }
                LOG.debug("connectAndAuthAccount - drive auth - " + (signInResult.d() ? "successfully linked" : "failed to link") + " an account", null);
            }

            return accountName;
        }

        /**
         * A blocking call to ask the user to choose an account
         */
        private String askUserForAccountToLink(Activity activity) {
            LOG.debug("askUserForAccountToLink - called", null);
            String accountName = null;

            // Restricts the chooser to Google accounts.
            String[] accountTypes = new String[]{"com.google"};
            Intent intent = new Intent();

            Intent pickAccountIntent;
            Preconditions.checkArgument(true, "We only support hostedDomain filter for account chip styled account picker");
            intent.setAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
            // Extras not needed are set explicitly to null, false or 0.
            intent.setPackage("com.google.android.gms");
            intent.putExtra("allowableAccounts", (Serializable) null);
            intent.putExtra("allowableAccountTypes", accountTypes);
            intent.putExtra("addAccountOptions", (Bundle) null);
            intent.putExtra("selectedAccount", (Parcelable) null);
            intent.putExtra("alwaysPromptForAccount", false);
            intent.putExtra("descriptionTextOverride", (String) null);
            intent.putExtra("authTokenType", (String) null);
            intent.putExtra("addAccountRequiredFeatures", (String[]) null);
            intent.putExtra("setGmsCoreAccount", false);
            intent.putExtra("overrideTheme", 0);
            intent.putExtra("overrideCustomTheme", 0);
            intent.putExtra("hostedDomainFilter", (String) null);
            pickAccountIntent = intent;

            // Drawn just before starting so that this wait matches only the chooser's result.
            int outstandingRequest = nextRequestCode();

            DriveResult.ResultCode code = startActivityForResult(activity, pickAccountIntent, outstandingRequest);

            if (code != DriveResult.ResultCode.SUCCESS) {
                LOG.debug("askUserForAccountToLink - code is not SUCCESS; returning null", null);
            } else {
                LOG.debug("askUserForAccountToLink - waiting for result with outstandingRequest = " + outstandingRequest, null);
                PendingResult result = waitForResult(outstandingRequest);
                LOG.debug("askUserForAccountToLink - done waiting for result", null);

                // A cancelled chooser may return no data. The name then stays null and nothing is
                // stored.
                if (result.data != null) {
                    LOG.debug("askUserForAccountToLink - result.data is not null", null);
                    // On success the chosen name is stored at once, before connectAndAuthAccount
                    // clears it and links it again.
                    accountName = result.data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        LOG.debug("askUserForAccountToLink - found non-null accountName so setting it", null);
                        setGoogleAccountName(accountName);
                    }
                }
                if (accountName == null) {
                    LOG.debug("askUserForAccountToLink - didn't get account name", null);
                } else {
                    LOG.debug("askUserForAccountToLink - got an account name", null);
                }
                LOG.debug("askUserForAccountToLink - end", null);
            }
            return accountName;
        }

        @Override
        public void onConnected(Bundle bundle) {
            LOG.debug("onConnected", null);
        }

        @Override
        public void onConnectionSuspended(int resultId) {
            LOG.debug("onConnectionSuspended", null);
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Only logs. connect handles failures through the result it returns.
            LOG.error("onConnectionFailed: " + connectionResult, null);
        }
    }

    /**
     * Pairs each Drive MIME type with the icon shown for it.
     */
    public enum DriveDocType {
        DOCS("application/vnd.google-apps.document", R.drawable.google_drive_docs_icon),
        SHEETS("application/vnd.google-apps.spreadsheet", R.drawable.google_drive_sheets_icon);

        private String mime;
        private int iconResourceId;

        DriveDocType(String mime, int iconResourceId) {
            this.mime = mime;
            this.iconResourceId = iconResourceId;
        }

        public int getIcon() {
            return iconResourceId;
        }

        public String getMime() {
            return mime;
        }
    }

    /**
     * Base for queued work. It holds the caller's context and callback and supplies the defaults:
     * request auth, a fixed label, and no handling of activity results.
     */
    abstract static class DriveAction implements DriveActionCallback {
        /**
         * Held weakly, so the action does not keep the context alive. A collected context behaves
         * like a missing activity.
         */
        private WeakReference<Context> contextRef;
        private DriveCallback callback;

        public DriveAction(Context context, DriveCallback callback) {
            this.callback = callback;
            contextRef = new WeakReference<>(context);
        }

        /**
         * Returns null for a non-Activity context or one already collected. The start methods then
         * return ERROR_ACTION or -1 instead of starting anything.
         */
        public Activity getActivity() {
            Context activity = contextRef.get();
            if (activity instanceof Activity) return (Activity) activity;
            return null;
        }

        public DriveCallback getCallback() {
            return callback;
        }

        @Override
        public String getLabel() {
            // Default analytics label, used when a subclass does not override it.
            return "pasted_link_connect";
        }

        @Override
        public boolean shouldRequestAuth() {
            // By default a queued action may show the account chooser and consent screens while
            // connecting.
            return true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    /**
     * Also sets the order of the scopes array in each DriveConnection, which passes the first
     * entry separately.
     */
    public static final List<String> DRIVE_SCOPES;

    static {
        DRIVE_SCOPES = Collections.unmodifiableList(Arrays.asList(
                com.google.android.gms.drive.a.e.toString(),
                com.google.android.gms.drive.a.f.toString(),
                "https://www.googleapis.com/auth/drive",
                "https://www.googleapis.com/auth/drive.apps"));
    }

    /**
     * Joins the scopes with a space after each one, trailing space included. Scopes "x" and "y"
     * give "x y ". Callers add "oauth2:" in front.
     */
    protected static String getScopesString() {
        String scopes = "";
        for (String scope : DRIVE_SCOPES) {
            scopes = scopes + scope + " ";
        }
        return scopes;
    }

    public static boolean isDriveDocUrl(String url) {
        // A null URL gives false. Otherwise the whole URL must match, the same test openDriveDoc
        // uses before it extracts an id.
        return url != null && DOC_URL_PATTERN.matcher(url).matches();
    }

    protected static String clientId;
    static {
        // Decided once, when the class is loaded. A later change to the feature flag is not seen
        // until the process restarts.
        if (AccountUtils.features().useAlternateGoogleClientId()) {
            clientId = "YOUR_ALTERNATE_CLIENT_ID.apps.googleusercontent.com";
        } else {
            clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
        }
    }

    /**
     * Returns true as soon as any certificate's lowercase colon-separated SHA-1 is in
     * allowedHashes. An empty array, no match, or any exception gives false. The whole check holds
     * LOCK because the digest is shared.
     */
    public static boolean verifySignatures(Signature[] signatures, Set<String> allowedHashes) {
        synchronized (LOCK) {
            try {
                // Created on first use, then reused by every later call.
                if (digest == null) {
                    digest = MessageDigest.getInstance("SHA1");
                }

                for (Signature sig : signatures) {
                    // Each signature is parsed as an X.509 certificate, and the digest is taken of
                    // its encoded form.
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    InputStream in = new ByteArrayInputStream(sig.toByteArray());
                    Certificate cert = cf.generateCertificate(in);
                    String hash = toHex(digest.digest(cert.getEncoded()), true).toLowerCase();

                    if (allowedHashes.contains(hash)) {
                        return true;
                    }
                    // Reset between certificates so that each hash covers only one certificate.
                    digest.reset();
                }
            } catch (Exception e) {
                LOG.warn("Failed to compare cert hashes: " + e, null);
            } finally {
                // Resetting here also covers the early return and the exception path, so the next
                // call starts from a clean digest.
                if (digest != null) {
                    digest.reset();
                }
            }
            return false;
        }
    }

    // sends the Google auth code to the server so that it can store a refresh token
    protected static void sendAuthCode(Activity activity, @NonNull final Account2 account, String authCode) throws Exception {
        // Kept outside the try so that the catch can close a body obtained before a failure.
        ResponseBody responseBody = null;
        LOG.info("attempting to get auth code for server", null);

        // check to see if we have to do this at all
        if (null != AuthRepository.INSTANCE.getAuthFromThrift(ServiceType.GOOGLE_DRIVE, account).getToken()) {
            LOG.info("No need to send, already has valid token", null);
            return;
        }

        // The auth code is URL-encoded because it is appended as a query parameter.
        String url = account.info().getServiceUrl() + "/GoogleData.action?storeRefreshToken&driveOnly=true&code=" + Uri.encode(authCode);
        final String at = EvernoteService.forAccount(account).getAuthenticationToken();
        LOG.info("sending auth code to server", null);

        try {
            Request.Builder request = new Request.Builder();
            request.url(url);
            // The service auth token is sent as a cookie rather than as a query parameter.
            request.addHeader("Cookie", "auth=" + at);
            Response response = AccountUtils.httpClient().newCall(request.build()).execute();
            responseBody = response.body();
            // A non-2xx status or a missing body is thrown as an HttpStatusException. The catch
            // below wraps it into a new HttpStatusException.
            if (!response.isSuccessful()) {
                throw new HttpStatusException("HTTP Response code: " + response.code());
            }
            if (null == responseBody) {
                throw new HttpStatusException("Response body was null");
            }
            LOG.info("successfully sent auth code to server", null);
            // Closed on success. On failure the catch closes it instead.
            okhttp3.internal.Util.closeQuietly(responseBody);
        } catch (Exception ex) {
            okhttp3.internal.Util.closeQuietly(responseBody);
            LOG.info("Failure trying to send auth code to server : " + ex.getMessage(), ex);
            // Every failure reaches the caller as an HttpStatusException. connectAndAuthAccount
            // logs it and still links the account.
            throw new HttpStatusException(ex);
        }
    }

    /**
     * Must receive every activity result the app gets, because a worker waiting in waitForResult
     * wakes only when its code is relayed here. Synchronized on the class, the same lock as
     * getConnection, and it creates connections for accounts that had none.
     */
    public static synchronized void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

        // the result is handed to every account's connection; each one only waits for its own request codes
        for (Account2 account : AccountUtils.accountManager().getAccounts()) {
            DriveConnection connection = getConnection(account);

            connection.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the connection's cached token as a queued action. Because it goes through
     * RunDriveAction, an unconnected connection first runs the normal connect steps, with
     * prompting allowed and no callback.
     */
    static class ClearTokensAction extends DriveAction {

        public ClearTokensAction(Context activity, DriveCallback callback, Context deleteTokensCtx, DriveConnection connection) {
            super(activity, callback);
            // Kept apart from the weakly held context, so the clearing context is held strongly
            // until the action runs.
            this.deleteTokensCtx = deleteTokensCtx;
            this.connection = connection;
        }

        private Context deleteTokensCtx;
        private DriveConnection connection;

        @Override
        public String getLabel() {
            return super.getLabel();
        }

        @Override
        public boolean shouldRequestAuth() {
            return super.shouldRequestAuth();
        }

        @Override
        public int takeAction(com.google.android.gms.common.api.e_2 apiClient) {
            // Uses the connection given at construction rather than the client argument.
            DriveConnection connection = this.connection;
            clearAccountTokens(deleteTokensCtx, connection);
            // Zero, so RunDriveAction does not wait after clearing.
            return 0;
        }
    }

    /**
     * Shows one message for ERROR_NETWORK and a general connection error for every other code,
     * SUCCESS included.
     */
    public static void showConnectionError(final DriveResult result) {
        if (result == null) {
            LOG.warn("showConnectionErrorToast - result is null; aborting", null);
            return;
        }

        ToastUtils.show(result.status == DriveResult.ResultCode.ERROR_NETWORK ?
                R.string.connecting_account_network_error : R.string.connecting_account_error, 1, 0);
    }
}
