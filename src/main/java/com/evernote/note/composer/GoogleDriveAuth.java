/*
 * Links a Google account to each app account and runs Google Drive work for it: fetching tokens,
 * letting the user pick a file, reading file metadata and opening document links. Each public
 * entry point gets or creates the per-user DriveClient and queues a DriveAction on that client's
 * one-thread executor. ActionRunnable first links and authenticates the client when it is not
 * connected, then calls takeAction; a positive request code makes it block until onActivityResult
 * routes the matching result through deliverResult. Callers learn the outcome through
 * ResultCallback with the integer statuses 1 to 5. Static helpers check the Drive app's signing
 * certificate and version, match Drive URLs and upload a server auth code.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.richtext.EditorResourceCache;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AccountUtils;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ToastUtils;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.Joiner;
import com.google.api.client.util.Preconditions;
import com.obnevio.R;

import com.evernote.android.multishotcamera.util.IoUtil;
import logging2.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

public class GoogleDriveAuth {

  protected static final Logger2 LOG = Logger2.forTag(GoogleDriveAuth.class.getSimpleName());

  /**
   * Writes each byte as two lowercase hex digits, padding values under 16 with a leading zero, and
   * with filler puts a colon after every pair; the last character is then deleted, which with
   * filler is the trailing colon. Example: {0x0a, 0xff} with filler becomes "0a:ff:" and then
   * "0a:ff". A null array gives an empty string at once.
   */
  private static String toHex(@Nullable byte[] data, boolean filler) {
    StringBuilder sb = new StringBuilder();
    if (data == null) {
      return sb.toString();
    }
    for (byte b : data) {
      int val = b & 0xff;
      if (val < 16) {
        sb.append('0');
      }
      sb.append(Integer.toHexString(val));
      if (filler) {
        sb.append(':');
      }
    }
    sb.deleteCharAt(sb.length() - 1);
    return sb.toString();
  }

  /**
   * onResult gets the status codes 1 to 5; a non-null label replaces the default tracking label,
   * but only for getAuthToken jobs.
   */
  public interface ResultCallback {
    String getLabel();

    void onResult(AuthResult status);

    /**
     * Will only be called on a status of SUCCESS
     */
    void onUrl(String url);

    /**
     * Will only be called on a status of SUCCESS
     */
    void onMetadata(Metadata metadata);

  }

  /**
   * Supplies a null label and empty onUrl and onMetadata, so only onResult is left to implement.
   */
  public abstract static class NoOpResultCallback implements ResultCallback {
    @Override
    public String getLabel() {
      return null;
    }

    @Override
    public void onUrl(String url) {
    }

    @Override
    public void onMetadata(Metadata metadata) {

    }
  }

  /**
   * Holds information on completion of google drive auth / actions.
   */
  public static class AuthResult {
    /**
     * Uses the codes of connect and connectJavaApi: 1 success, 2 auth needed but not allowed, 3
     * failed auth, 4 network error, 5 other failure.
     */
    public int status;
    /**
     * Set only by the getAuthToken job on success; null in every other result.
     */
    public String token;

    public AuthResult(int status) {
      this.status = status;
    }
  }

  /**
   * ActionRunnable runs every implementation on its client's executor and calls takeAction only
   * after the client is connected, passing it the client's api client.
   */
  private static interface DriveAction {
    /**
     * The code to run once connected
     *
     * @return a positive request code to wait for a result on, otherwise nothing is awaited
     */
    public int takeAction(GoogleApiClient gApiClient);

    /**
     * @return true if auth is allowed to be requested if needed
     */
    public boolean shouldRequestAuth();

    /**
     * Receives the result for the request code returned by {@link #takeAction}.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return the label the event should be tracked under
     */
    public String getAuthLabel();
  }

  /**
   * Holds the context weakly so a queued action does not keep it from being collected. getActivity
   * is null once the context is gone or when it is not an Activity, and starting an activity then
   * yields status 5.
   */
  abstract static class BaseDriveAction implements DriveAction {
    private WeakReference<Context> contextRef;
    private ResultCallback callback;

    public BaseDriveAction(Context context, ResultCallback cb) {
      this.callback = cb;
      this.contextRef = new WeakReference<>(context);
    }

    public Activity getActivity() {
      Context c = contextRef.get();
      if (c instanceof Activity) {
        return (Activity) c;
      }
      return null;
    }

    public ResultCallback getCallback() {
      return this.callback;
    }

    @Override
    public String getAuthLabel() {
      return "pasted_link_connect";
    }

    @Override
    public boolean shouldRequestAuth() {
      // SaveTask actions never prompt the user while linking; every other action may.
      return !(this instanceof SaveTask);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
  }

  /**
   * Per-user state: the linked Google account name, a connection flag, the Drive api client and a
   * map of awaited activity results. Methods that prompt the user block in waitForResult, so they
   * run on the executor thread while results arrive on another thread through deliverResult.
   */
  static class DriveClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    String accountName;
    final Account2 account;
    final Scope[] scopes;
    /**
     * Only testJavaApi sets this, after a token fetch succeeds; nothing in this class resets it,
     * so later actions skip linking and go straight to takeAction.
     */
    boolean connected;
    GoogleApiClient apiClient;

    /**
     * With zero core threads, at most one thread and an unbounded queue, actions run one at a time
     * in the order they were queued, on one worker that ends after five idle seconds. This order
     * lets a task queued first finish before the next one starts.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public DriveClient(Account2 account) {
      this.account = account;
      // Turns each scope string of driveScopes, in list order, into a Scope for the sign-in
      // options.
      scopes = new Scope[driveScopes.size()];
      int ii = 0;
      for (String scope : driveScopes) {
        scopes[ii++] = new Scope(scope);
      }
      buildScopeString();
    }

    private class ActivityResultHolder {
      public int requestCode;
      public int resultCode;
      public Intent data;

      public ActivityResultHolder(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
      }
    }

    /**
     * Results keyed by request code; the map is also the monitor for wait and notifyAll.
     * deliverResult stores into it and waitForResult reads from it, and a later result with the
     * same code replaces the earlier one.
     */
    final Map<Integer, ActivityResultHolder> results = new HashMap<>();

    /**
     * Draws from the static counter shared by all clients, so codes stay distinct even though
     * every client receives every result.
     */
    private int nextRequestCode() {
      return requestCounter.incrementAndGet();
    }

    /**
     * @return 1 for success, 5 when there is no activity
     */
    private int startActivityForResult(Activity activity, Intent intent, int requestCode) {
      if (activity == null) {
        LOG.error("startActivityForResult - No activity", null);
        return 5;
      }
      LOG.error("startActivityForResult - " + intent.getAction(), null);
      activity.startActivityForResult(intent, requestCode);
      return 1;
    }

    /**
     * A successful token fetch for the stored name with every Drive scope counts as proof the
     * account is usable; any failure propagates and leaves connected as it was.
     */
    private void testJavaApi() throws Exception {
      LOG.debug("test JavaApi", null);
      GoogleAuthUtil.getToken(Evernote.getAppContext(), accountName, "oauth2:" + buildScopeString());
      connected = true;
      LOG.debug("Successfully connected to Java API", null);

    }

    /**
     * Returns the Google account name to use and, once a name exists, builds the api client a
     * single time. It prompts only when user-initiated and the picker is allowed or no name is
     * stored. A device with exactly one Google account uses that account, otherwise the chooser is
     * shown, and the name then goes through sign-in. Example: userInitiated true, allowPicker
     * false, a stored name present: no prompt, and the stored name is used. Calls that are not
     * user-initiated just return the stored name, which may be null.
     */
    public String connectAccount(Activity activity, boolean userInitiated,
        boolean allowPicker, String flowSource) {
      LOG.debug("connectAccount - promptIfNecessary = " + userInitiated + "; force = " + allowPicker
          + "; eventLabel = " + flowSource, null);

      if (!LocaleUtil.isGoogleAvailable()) {
        return "";
      }

      String name = account.getAccountInfo().getGoogleDriveAccount();
      boolean nameRequest = name == null;
      if (userInitiated && (allowPicker || nameRequest)) {
        Account[] accounts = AccountManager.get(Evernote.getAppContext()).getAccountsByType("com.google");
        if (accounts != null && accounts.length == 1) {
          name = accounts[0].name;
          setAccountName(name);
        } else {
          name = askUserForAccountToLink(activity);
        }

        // Availability is checked again before sign-in; sign-in turns the name into null when it
        // fails or cannot start.
        if (name != null && LocaleUtil.isGoogleAvailable()) {
          name = connectAndAuthAccount(activity, flowSource, name);

        } else {
          LOG.warn("connectAndAuthAccount - accountName is null; aborting", null);
          name = null;
        }
      }
      // The client is built once per DriveClient, so a later call with another name keeps the
      // first client and its account. It asks only for the file and appfolder scopes, while
      // sign-in requests all four.
      if (this.apiClient == null && name != null) {
        Context context = Evernote.getAppContext();
        Collection<String> coolScopes = GoogleDriveAuth.driveScopes;
        Preconditions.checkArgument(coolScopes != null && coolScopes.iterator().hasNext());
        String coolScopeString = String.valueOf(Joiner.on(' ').join(coolScopes));
        String coolScopeAuth;
        if (coolScopeString.length() != 0) {
          coolScopeAuth = "oauth2: ".concat(coolScopeString);
        } else {
          coolScopeAuth = new String("oauth2: ");
        }
        final GoogleAccountCredential credential = new GoogleAccountCredential(context, coolScopeAuth);
        credential.setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(name);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(Evernote.getAppContext());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.setAccountName(name);
        builder.addScope(Drive.SCOPE_FILE);
        builder.addScope(Drive.SCOPE_APPFOLDER);
        builder.addApi(Drive.API);
        this.apiClient = builder.build();
      }
      LOG.debug("connectAccount - at end of call (accountName == null) = " + (name == null), null);
      return name;
    }

    /**
     * Asks the user to pick the Google account to link.
     *
     * @return the chosen account name, or null
     */
    @Nullable
    private String askUserForAccountToLink(Activity activity) {
      // Shows the chooser from Google Play services, limited to Google accounts, and blocks until
      // the matching result arrives. A name that comes back is stored at once through
      // setAccountName; a result without data or without a name gives null and leaves the stored
      // name untouched.
      LOG.debug("askUserForAccountToLink - called", null);
      String accountName = null;
      final Intent chooseAccountIntent = new Intent();
      chooseAccountIntent.setAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
      chooseAccountIntent.setPackage("com.google.android.gms");
      chooseAccountIntent.putExtra("allowableAccounts", (Serializable) null);
      chooseAccountIntent.putExtra("allowableAccountTypes", new String[]{"com.google"});
      chooseAccountIntent.putExtra("addAccountOptions", (Bundle) null);
      chooseAccountIntent.putExtra("selectedAccount", (Parcelable) null);
      chooseAccountIntent.putExtra("alwaysPromptForAccount", false);
      chooseAccountIntent.putExtra("descriptionTextOverride", (String) null);
      chooseAccountIntent.putExtra("authTokenType", (String) null);
      chooseAccountIntent.putExtra("addAccountRequiredFeatures", (String[]) null);
      chooseAccountIntent.putExtra("setGmsCoreAccount", false);
      chooseAccountIntent.putExtra("overrideTheme", 0);
      chooseAccountIntent.putExtra("overrideCustomTheme", 0);
      chooseAccountIntent.putExtra("hostedDomainFilter", (String) null);
      int code;
      int outstandingRequest = nextRequestCode();
      // Status 5 means there was no activity, so nothing was started and waiting would never end.
      if (1 != (code = startActivityForResult(activity, chooseAccountIntent, outstandingRequest))) {
        LOG.debug("askUserForAccountToLink - code is not SUCCESS; returning null", null);
        return null;
      }

      LOG.debug("askUserForAccountToLink - waiting for result with outstandingRequest = " + outstandingRequest, null);
      // Blocks this thread until deliverResult stores a result under this code, so this must not
      // run on the thread that delivers activity results.
      ActivityResultHolder activityResult = waitForResult(outstandingRequest);
      LOG.debug("askUserForAccountToLink - done waiting for result", null);

      if (activityResult.data != null) {
        LOG.debug("askUserForAccountToLink - result.data is not null", null);
        accountName = activityResult.data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName != null) {
          LOG.debug("askUserForAccountToLink - found non-null accountName so setting it", null);
          setAccountName(accountName);
        }
      }
      if (accountName == null) {
        LOG.debug("askUserForAccountToLink - didn't get account name", null);
      } else {
        LOG.debug("askUserForAccountToLink - got an account name", null);
      }
      LOG.debug("askUserForAccountToLink - end", null);
      return accountName;
    }

    /**
     * @return the account name, or null when the sign-in activity could not be started
     */
    @Nullable
    private String connectAndAuthAccount(Activity activity, String flowSource, String name) {
      LOG.debug("connectAndAuthAccount - called", null);
      // Clears the stored name first so a failed sign-in leaves none behind; it is set again only
      // after a successful sign-in. The returned name is null when the sign-in screen could not be
      // started or the sign-in failed.
      setAccountName(null);

      // Requests all four Drive scopes, the email and a server auth code for clientId, with the
      // flag set so the code can be exchanged for a refresh token. The first scope is the required
      // argument and the rest go as varargs, so scopes must not be empty.
      GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
      builder.requestScopes(scopes[0], Arrays.copyOfRange(scopes, 1, scopes.length));
      builder.requestServerAuthCode(clientId, true);

      builder.setAccountName(name);
      builder.requestEmail();
      com.google.android.gms.auth.api.signin.GoogleSignInOptions options = builder.build();

      GoogleApiClient.Builder googleApiBuilder = new GoogleApiClient.Builder(Evernote.getAppContext());
      googleApiBuilder.addConnectionCallbacks(this);
      googleApiBuilder.addOnConnectionFailedListener(this);
      googleApiBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, options);
      GoogleApiClient signinClient = googleApiBuilder.build();

      Intent intent = Auth.GoogleSignInApi.getSignInIntent(signinClient);
      int oldRequestCode = nextRequestCode();
      int code = startActivityForResult(activity, intent, oldRequestCode);
      LOG.debug("connectAndAuthAccount - outstandingRequest = " + oldRequestCode + "; code = " + code, null);
      if (1 != code) {
        LOG.warn("connectAndAuthAccount - status code is not SUCCESS; returning null", null);
        name = null;
      } else {
        LOG.debug("connectAndAuthAccount - calling waitForResult", null);
        ActivityResultHolder googleAuthResultHolder = waitForResult(oldRequestCode);
        LOG.debug("connectAndAuthAccount - done with waitForResult", null);
        final Intent googleAuthResultIntent = googleAuthResultHolder.data;
        GoogleSignInResult result;
        // The result is built from the intent extras here: any returned account counts as success
        // whatever status came with it, and an intent with neither extra counts as canceled.
        if (googleAuthResultIntent != null && (googleAuthResultIntent.hasExtra("googleSignInStatus") || googleAuthResultIntent.hasExtra("googleSignInAccount"))) {
          GoogleSignInAccount signInAccount = (GoogleSignInAccount)
              googleAuthResultIntent.getParcelableExtra("googleSignInAccount");
          Status status = (Status)
              googleAuthResultIntent.getParcelableExtra("googleSignInStatus");
          if (signInAccount != null) {
            status = Status.RESULT_SUCCESS;
          }
          result = new GoogleSignInResult(signInAccount, status);
        } else {
          result = new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        LOG.debug("connectAndAuthAccount - onActivityResult:GET_AUTH_CODE:success: " + result.getStatus().isSuccess(), null);
        if (result.isSuccess() && result.getSignInAccount() != null) {
          GoogleSignInAccount acct = result.getSignInAccount();
          try {
            // A failed upload is only logged and does not undo the link; the name is still stored
            // and the event still tracked.
            sendAuthCode(account, acct.getServerAuthCode());
          } catch (Exception e) {
            LOG.error("connectAndAuthAccount - failed to send auth code to server", e);
          }
          setAccountName(name);
          Tracker.trackEvent("google_integration", "authenticate", flowSource);
        } else {
          name = null;
        }
        LOG.debug("connectAndAuthAccount - drive auth - " + (result.isSuccess() ? "successfully linked" : "failed to link") + " an account", null);
      }
      return name;
    }

    /**
     * Does nothing when the account is inactive, which leaves both the account info and
     * accountName unchanged; otherwise it writes both, so a null name clears the link.
     */
    public void setAccountName(String name) {
      if (!account.isActive()) {
        LOG.warn("setGoogleAccountName - accountInfo is null; aborting", null);
        return;
      }
      LOG.debug("setGoogleAccountName - setting account name on accountInfo", null);
      account.getAccountInfo().setGoogleDriveAccount(name);
      accountName = name;
    }


    /**
     * Connects the api client, linking the account again when allowed.
     *
     * @return 1 on success, 2 when auth is needed but not allowed, 5 on failure
     */
    public int connect(Activity activity, boolean userInitiated) {
      try {
        LOG.debug("connect() - calling Connect", null);
        // Blocks the calling thread, normally the executor thread, until the client connects or
        // fails.
        final ConnectionResult result = apiClient.blockingConnect();
        LOG.debug("connect() - called Connect - result: " + result, null);
        if (result.isSuccess()) {
          return 1;
        }
        LOG.debug("connect() - failed, code: " + result.getErrorCode() + " reason: " + result.getErrorMessage(), null);
        // Error code 4 without user action returns 2 at once. Any failure when the user started
        // this relinks the account and clears the cached token so the retry fetches a fresh one.
        // The retry passes false so it cannot prompt or relink again.
        if (userInitiated) {
          if (connectAccount(activity, userInitiated, true, "picker") != null) {
            //clear auth
            GoogleDriveAuth.clearAccountTokens(activity, this);
            return connect(activity, false);
          }
        } else if (result.getErrorCode() == 4) {
          LOG.debug("connect() - no auth, and !authIfNecessary", null);
          return 2;
        }
      } catch (Throwable e) {
        LOG.error("error trying to connect", e);
      }
      // Reached on any exception, on a failed relink, and on any failure other than code 4 when
      // the user did not start the call.
      return 5;
    }

    /**
     * Starts an {@link Activity} for result from an {@link IntentSender}.
     *
     * @return The request code, which is needed for filtering responses in a combined Activity. Or
     * if this method failed to start the Activity it will return -1.
     * @throws IntentSender.SendIntentException
     */
    public int startIntentSender(Activity activity,
        IntentSender intentSender,
        @Nullable Intent intent, int flagsMask, int flagsValues, int extraFlags,
        Bundle options, int originatingRequestCode)
        throws IntentSender.SendIntentException {
      // Returns -1 without an activity; ActionRunnable then waits for nothing, because it waits
      // only on positive codes.
      if (activity == null) {
        LOG.error("startActivityForResult - No activity", null);
        return -1;
      }
      activity.startIntentSenderForResult(intentSender, originatingRequestCode, null,
          flagsMask, flagsValues, extraFlags, null);
      return originatingRequestCode;
    }


    /**
     * Verifies that a token can be fetched for the account, linking the account again when allowed.
     *
     * @param userInitiated true if this call was initiated by the user. Allows pulling up dialogs for
     *                      account selection or auth of a certain scope.
     * @param eventLabel    the label the authentication event is tracked under
     * @return 1 on success, 2 when permission is needed, 3 on failed auth, 4 on network error.
     */
    protected int connectJavaApi(Activity activity, boolean userInitiated, String eventLabel) {
      LOG.debug("connectJavaApi - requestAuthIfNecessary = " + userInitiated, null);

      // The user-recoverable catch must come before the IOException catch, because
      // UserRecoverableAuthIOException is itself an IOException. Other IO failures map to 4 and
      // any other exception to 3.
      try {
        testJavaApi();
        LOG.debug("connectJavaApi - initial call to testJavaApi succeeded; returning SUCCESS", null);
        return 1;
      } catch (UserRecoverableAuthIOException | UserRecoverableAuthException le) {
        // fix the bad authToken and start over
        if (userInitiated) {
          // The result of the relink replaces accountName even when it is null, so after a failed
          // relink the next action links again.
          accountName = connectAccount(activity, true, true, eventLabel);
          if (accountName == null) {
            LOG.warn("connectJavaApi - after connectAccount call mAccountName is null; returning ERROR_FAILED_AUTH", null);
            return 3;
          } else {
            try {
              testJavaApi();
              LOG.debug("connectJavaApi - testJavaApi called without exception thrown; returning SUCCESS", null);
              return 1;
            } catch (Exception e) {
              LOG.error("connectJavaApi - failed to call api: ", e);
              return 3;
            }
          }
        }
        // Not user-initiated: report that permission is needed instead of prompting.
        return 2;
      } catch (IOException e) {
        LOG.error("connectJavaApi - failed to call api due to network: ", e);
        return 4;
      } catch (Exception e) {
        LOG.error("connectJavaApi - failed to call api: ", e);
        return 3;
      }
    }

    /**
     * Stores the result and wakes up the threads waiting for it.
     */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
      // Each client receives every result, so codes owned by other clients are stored here too and
      // are never read.
      LOG.debug("onActivityResult -  requestCode = " + requestCode + "; " + "resultCode = " + resultCode, null);
      synchronized (results) {
        results.put(requestCode, new ActivityResultHolder(requestCode, resultCode, data));
        results.notifyAll();
      }
    }

    /**
     * Rechecks the map after each wake, because notifyAll wakes every waiter and the result may be
     * for another code. The result stays in the map after it is read.
     */
    protected ActivityResultHolder waitForResult(int outstandingRequest) {
      ActivityResultHolder googleAuthResultHolder;
      synchronized (results) {
        googleAuthResultHolder = results.get(outstandingRequest);
        while (googleAuthResultHolder == null) {
          //wait for result
          LOG.debug("waitForResult - no result yet for requestCode = " + outstandingRequest, null);
          try {
            results.wait();
          } catch (InterruptedException e) {
            // interrupts are ignored; keep waiting
          }
          googleAuthResultHolder = results.get(outstandingRequest);
        }
      }
      return googleAuthResultHolder;
    }

    /**
     * Runs one action on the executor thread. When the client is not connected, it links and
     * authenticates first; if that fails, it reports the status through the callback and stops.
     * Otherwise it calls takeAction, and for a positive request code it blocks for that result and
     * hands it to the action's onActivityResult.
     */
    private class ActionRunnable implements Runnable {

      private DriveAction action;

      public ActionRunnable(DriveAction action) {
        this.action = action;
      }

      @Override
      public void run() {
        LOG.debug("RunDriveAction/run - processActions thread", null);

        if (!DriveClient.this.connected) {

          LOG.debug("RunDriveAction/run - not connected", null);

          // Links only when no name is cached. It prompts only if the action allows it and the
          // account info stores no name, because the picker is not allowed here.
          if (accountName == null) {
            try {
              accountName = connectAccount(((BaseDriveAction) action).getActivity(),
                  action.shouldRequestAuth(), false, action.getAuthLabel());
            } catch (Exception e) {
              LOG.warn("RunDriveAction/run - error connecting account: ", e);
              ResultCallback callback = ((BaseDriveAction) action).getCallback();
              if (callback != null) {
                callback.onResult(new AuthResult(2));
              }
              return;
            }
            if (accountName == null) {
              LOG.warn("RunDriveAction/run - no account connected, returning", null);
              ResultCallback callback = ((BaseDriveAction) action).getCallback();
              if (callback != null) {
                callback.onResult(new AuthResult(2));
              }
              return;
            }
          }
          // Defaults to 2 so that an exception from connectJavaApi is reported as auth needed.
          int connectAction = 2;
          try {
            connectAction = connectJavaApi(((BaseDriveAction) action).getActivity(),
                action.shouldRequestAuth(), action.getAuthLabel());
            LOG.debug("RunDriveAction/run - after connectJavaApi status = " + connectAction, null);
          } catch (Exception e) {
            LOG.error("RunDriveAction/run - error connecting: ", e);
          }

          // Any status other than 1 leaves connected false and goes to the callback; on success
          // execution falls through to takeAction.
          if (!connected) {
            ResultCallback callback = ((BaseDriveAction) action).getCallback();
            if (callback != null) {
              callback.onResult(new AuthResult(connectAction));
            } else {
              LOG.warn("RunDriveAction/run - callback is null; no one to call back to; returning", null);
            }
            return;
          }
          LOG.debug("RunDriveAction/run - after connect call, mIsConnected is true", null);

        }
        int rCode = action.takeAction(apiClient);

        if (rCode > 0) {
          // Waiting while holding the monitor works because the lock is reentrant and wait
          // releases it. onActivityResult runs on this executor thread, so an action it queues
          // runs only after this one returns.
          synchronized (results) {
            ActivityResultHolder driveHolder = waitForResult(rCode);
            action.onActivityResult(driveHolder.requestCode, driveHolder.resultCode, driveHolder.data);
          }
        }

      }

    }

    /**
     * These callbacks only log; connect relies on the value returned by blockingConnect.
     */
    @Override
    public void onConnected(Bundle bundle) {
      LOG.debug("onConnected", null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
      LOG.error("onConnectionFailed: " + connectionResult, null);
    }

    @Override
    public void onConnectionSuspended(int i) {
      LOG.debug("onConnectionSuspended", null);
    }
  }

  /**
   * OAuth client id passed to requestServerAuthCode; the static block below sets it once by build
   * type.
   */
  protected static String clientId;

  /**
   * Lowercased so entries compare equal to the lowercase, colon-separated SHA-1 strings that
   * signaturesMatch builds with toHex.
   */
  protected static final Set<String> TRUSTED_CERT_HASHES = Collections.unmodifiableSet(new HashSet<String>() {{
    add("38:91:8A:45:3D:07:19:93:54:F8:B1:9A:F0:5E:C6:56:2C:ED:57:88".toLowerCase());
    add("58:E1:C4:13:3F:74:41:EC:3D:2C:27:02:70:A1:48:02:DA:47:BA:0E".toLowerCase());
  }});

  /**
   * One SHA-1 instance shared by every signaturesMatch call, created lazily and guarded by lock,
   * since a MessageDigest keeps state between updates.
   */
  protected static MessageDigest digest = null;

  protected static final Object lock = new Object();

  /**
   * Source of activity request codes for all clients; each code is one more than the previous.
   */
  protected static AtomicInteger requestCounter = new AtomicInteger(2206);

  /**
   * Maps a user id to its DriveClient; it is read and written only through the synchronized
   * getClient.
   */
  protected static SparseArray<DriveClient> clients = new SparseArray<>();

  static {
    // Internal (debug-signed) builds need the OAuth client registered for their signing key.
    if (AccountUtils.features().isInternalBuild()) {
      clientId = "454968347884-f76sq7tgokecaobgcr0d5bp2eo8uqkpf.apps.googleusercontent.com";
    } else {
      clientId = "447407681759.apps.googleusercontent.com";
    }
  }

  /**
   * Fixed-order scope list from which buildScopeString, the sign-in scopes and the server token
   * lookup are all derived.
   */
  public static final List<String> driveScopes = Collections.unmodifiableList(Arrays.asList(
      Drive.SCOPE_FILE.toString(),
      Drive.SCOPE_APPFOLDER.toString(),
      "https://www.googleapis.com/auth/drive",
      "https://www.googleapis.com/auth/drive.apps"
  ));

  /**
   * Clears the cached OAuth token of the client's account.
   */
  protected static void clearAccountTokens(Context context, DriveClient client) {
    // Fetches the token cached for the same scope string testJavaApi uses and then clears it, so
    // the next getToken call must fetch a new one; failures are only logged.
    LOG.info("clearAccountTokens", null);
    try {
      String scope = "oauth2:" + buildScopeString();
      LOG.debug("getAuthToken getting old authtoken", null);

      final String oldToken = GoogleAuthUtil.getToken(context.getApplicationContext(), client.accountName, scope);

      LOG.debug("getAuthToken clearing old authtoken", null);
      GoogleAuthUtil.clearToken(context.getApplicationContext(), oldToken);
    } catch (Exception e) {
      LOG.warn("Error", e);
    }
  }

  /**
   * Hashes each certificate's encoding with SHA-1, formats the hash as colon-separated lowercase
   * hex and returns true at the first hash found in trusted. Any parse or digest error is logged
   * and gives false, and so does an empty signature array. The digest is reset after each
   * certificate and in finally, so no partial state carries into the next call.
   */
  public static boolean signaturesMatch(Signature[] curr, Set<String> trusted) {
    synchronized (lock) {
      try {
        if (digest == null) {
          digest = MessageDigest.getInstance("SHA1");
        }

        for (Signature cert : curr) {
          CertificateFactory cf = CertificateFactory.getInstance("X509");
          Certificate c = cf.generateCertificate(new ByteArrayInputStream(cert.toByteArray()));
          byte[] publicKey = digest.digest(c.getEncoded());
          String hexString = GoogleDriveAuth.toHex(publicKey, true);
          String match = hexString.toLowerCase();
          if (trusted.contains(match)) {
            return true;
          }
          // Skipped on a match; the finally block resets the digest in that case.
          digest.reset();
        }
      } catch (Exception e) {
        LOG.warn("Failed to compare cert hashes: " + e, null);
      } finally {
        if (digest != null) {
          digest.reset();
        }
      }
      return false;
    }
  }

  /**
   * Queues a job on the account's client that fetches a token with every Drive scope and passes it
   * to the callback with status 1, or status 3 on any exception. With clearOldToken, a SaveTask is
   * queued first on the same executor, so it runs before the token job. The connection step in
   * ActionRunnable may report another status before the job runs.
   */
  public static void getAuthToken(Context context, @NonNull final Account2 account,
      final boolean clearOldToken, final boolean userInteracting,
      final ResultCallback cb) {
    LOG.debug("getAuthToken - forceRefresh = " + clearOldToken + "; requestAuth = " + userInteracting, null);

    DriveClient client = getClient(account);

    if (clearOldToken) {
      // getClient returns the same instance for the same user id, so this is the same client and
      // executor as above.
      DriveClient refreshClient = getClient(account);
      //client refresh
      SaveTask refreshAuth = new SaveTask(context, null, context, refreshClient);
      refreshClient.executor.execute(refreshClient.new ActionRunnable(refreshAuth));
    }

    DriveAction authJob = new BaseDriveAction(context, cb) {
      // The api client is unused; the token comes from GoogleAuthUtil for the linked name, and
      // returning 0 means nothing is awaited.
      @Override
      public int takeAction(GoogleApiClient ignored) {
        LOG.debug("getAuthToken/takeAction - called", null);
        try {
          String scope = "oauth2:" + buildScopeString();
          LOG.debug("getAuthToken - getting new auth token", null);
          String token = GoogleAuthUtil.getToken(context.getApplicationContext(),
              client.accountName,
              scope);

          ResultCallback callback = getCallback();
          if (callback != null) {
            AuthResult result = new AuthResult(1);
            result.token = token;
            callback.onResult(result);
          } else {
            LOG.warn("getAuthToken/takeAction - callback was null; not calling onResult", null);
          }

        } catch (Exception e) {
          LOG.error("getAuthToken - exception thrown: ", e);
          ResultCallback callback = getCallback();
          if (callback != null) {
            callback.onResult(new AuthResult(3));
          } else {
            LOG.warn("getAuthToken/takeAction - callback was null; not calling onResult in exception catch block", null);
          }
        }
        return 0;
      }

      @Override
      public String getAuthLabel() {
        LOG.debug("getAuthToken/getAuthLabel - called", null);
        ResultCallback callback = getCallback();
        if (callback != null && callback.getLabel() != null) {
          return callback.getLabel();
        }
        return "pasted_link_connect";
      }

      // Whether linking may prompt follows the caller's userInteracting flag.
      @Override
      public boolean shouldRequestAuth() {
        LOG.debug("getAuthToken/shouldRequestAuth - returning " + userInteracting, null);
        return userInteracting;
      }
    };
    client.executor.execute(client.new ActionRunnable(authJob));
  }

  /**
   * One client per user id, created on first use and kept in clients. Synchronized on the class,
   * the same monitor as onActivityResult.
   */
  @NonNull
  private static synchronized DriveClient getClient(final Account2 account) {
    if (clients.get(account.getUserId()) == null) {
      clients.put(account.getUserId(), new DriveClient(account));
    }
    return clients.get(account.getUserId());
  }

  /**
   * Queues an action that lets the user pick a Drive file. It prefers the installed Drive app's
   * picker when exactly one verified app qualifies; that picker returns a document uri. Otherwise
   * it falls back to the Drive API picker, which returns a DriveId. ActionRunnable waits for the
   * request code returned, and onActivityResult handles the result.
   */
  public static void openDrivePicker(Activity activity,
      @NonNull final Account2 account,
      final ResultCallback cb) {

    DriveClient client = getClient(account);
    DriveAction action = new BaseDriveAction(activity, cb) {
      // linkOnly records whether the app picker was started, which tells onActivityResult which
      // extra to read; requestCode holds the last code issued.
      boolean linkOnly = false;
      int requestCode;


      @Override
      public int takeAction(GoogleApiClient gApiClient) {
        // Connecting here may prompt, since true is passed as user-initiated.
        if (!gApiClient.isConnected()) {
          client.connect(activity, true);
        }

        try {
          Intent pickerIntent = new Intent(Intent.ACTION_PICK);
          pickerIntent.setClassName("com.google.android.apps.docs", "com.google.android.apps.docs.app.PickActivity");
          // Zero or several verified apps skip to the API picker.
          if (queryVerifiedDriveApps(activity, pickerIntent).size() == 1) {
            pickerIntent.putExtra("linkOnly", true);
            pickerIntent.putExtra("accountName", client.accountName);

            requestCode = client.nextRequestCode();

            // If the app picker cannot be started, execution falls through to the API picker.
            if (1 == client.startActivityForResult(activity, pickerIntent, requestCode)) {
              linkOnly = true;
              return requestCode;
            }
          }
        } catch (Exception e) {
          LOG.warn("Couldn't find drive app to handle picker", e);
        }

        try {
          try {
            // fall back to the Drive API picker
            IntentSender picker = new OpenFileActivityBuilder().build(gApiClient);

            requestCode = client.nextRequestCode();

            // startIntentSender returns -1 without an activity, which ActionRunnable treats as
            // nothing to wait for.
            return client.startIntentSender(activity, picker, null, 0, 0, 0, null, requestCode);

          } catch (IllegalStateException e) {
            // Relinks and connects, then retries the Drive API picker under a new request code.
            // Returning 0 means nothing is awaited.
            if (client.connectAccount(activity, true, true, "google_drive_icon") != null) {
              client.connect(activity, true);
              IntentSender picker = new OpenFileActivityBuilder().build(client.apiClient);
              requestCode = client.nextRequestCode();
              return client.startIntentSender(activity, picker, null, 0, 0, 0, null, requestCode);
            }
            return 0;
          }
        } catch (Exception e) {
          // Any failure to build or send either picker reports status 5 and returns 0.
          LOG.error("Unable to send intent", e);
          ResultCallback callback = getCallback();
          if (callback != null) {
            callback.onResult(new AuthResult(5));
          }

        }
        return 0;
      }

      // With no callback, handling ends at once; a result other than OK, or OK without data,
      // reports status 5.
      @Override
      public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

        final ResultCallback callback = getCallback();
        if (callback == null) {
          return;
        }

        if (resultCode != Activity.RESULT_OK) {
          LOG.error("Didn't get file from picker", null);
          callback.onResult(new AuthResult(5));
          return;
        }

        if (data == null) {
          LOG.error("Got OK response from picker, but null data intent", null);
          callback.onResult(new AuthResult(5));

          return;
        }

        // The app picker path resolves the uri through a content provider call on a new thread, so
        // the executor is not held. A non-empty htmlUri goes to onUrl; anything else, including a
        // null reply or any exception, gives status 5.
        if (linkOnly) {
          final Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
          Thread docFetcher = new Thread() {

            @Override
            public void run() {
              try {
                Bundle params = new Bundle();
                params.putParcelable(Intent.EXTRA_STREAM, uri);
                Bundle docInfo = activity.getContentResolver().call(uri,
                    "documentInfo", null, params);
                if (!TextUtils.isEmpty(docInfo.getString("htmlUri"))) {
                  Tracker.trackEvent("google_integration", "add_doc",
                      "picker");
                  callback.onUrl(docInfo.getString("htmlUri"));
                } else {
                  callback.onResult(new AuthResult(5));
                }
              } catch (Exception e) {
                callback.onResult(new AuthResult(5));
              }
            }
          };
          docFetcher.start();
        } else {

          // The API picker path needs the DriveId extra; without it every extra is logged and
          // status 5 is reported. A valid id queues a metadata fetch on the same client, which
          // runs after this action finishes.
          DriveId driveId = data.getParcelableExtra("response_drive_id");
          if (driveId == null) {
            LOG.error("Got OK response from picker, but driveId extra: ", null);

            Bundle extras = data.getExtras();
            for (String key : extras.keySet()) {
              LOG.error("key=" + key + " value=" + extras.get(key), null);
            }

            callback.onResult(new AuthResult(5));

            return;
          }
          LOG.debug("got Drive Id back, now fetch file info: " + driveId.encodeToString(), null);
          Tracker.trackEvent("google_integration", "add_doc", "picker");
          GoogleDriveAuth.fetchFileMetadata(getActivity(), account, driveId, callback);
        }
      }

      @Override
      public String getAuthLabel() {
        return "google_drive_icon";
      }
    };
    client.executor.execute(client.new ActionRunnable(action));
  }

  /**
   * Queues an action that requests the file's metadata asynchronously and returns 0, so the
   * executor does not wait. The library callback later passes the metadata to onMetadata, or
   * status 5 to onResult on failure.
   */
  public static void fetchFileMetadata(Context diffContext, @NonNull Account2 account, final DriveId driveId, final ResultCallback callback) {
    DriveClient client = getClient(account);
    DriveAction action =
        new BaseDriveAction(diffContext, callback) {
          @Override
          public int takeAction(GoogleApiClient gApiClient) {
            driveId.asDriveResource().getMetadata(gApiClient).setResultCallback(new com.google.android.gms.common.api.ResultCallback<DriveResource.MetadataResult>() {
              @Override
              public void onResult(@NonNull DriveResource.MetadataResult result) {
                if (!result.getStatus().isSuccess()) {
                  LOG.error("Problem while trying to fetch metadata", null);
                  ResultCallback callback = getCallback();
                  if (callback != null) {
                    callback.onResult(new AuthResult(5));
                  }
                } else {
                  Metadata metadata = result.getMetadata();
                  LOG.debug("Metadata successfully fetched for driveId: "
                      + metadata.getTitle(), null);
                  ResultCallback callback = getCallback();
                  if (callback != null) {
                    callback.onMetadata(metadata);
                  }

                }
              }
            });
            return 0;
          }
        };
    client.executor.execute(client.new ActionRunnable(action));
  }

  /**
   * Creates the client if needed; the name stays null until the client links or its name is set.
   */
  public static String getAccountName(@NonNull Account2 account) {
    return getClient(account).accountName;
  }

  /**
   * Puts a space after every scope, the last one included: scopes a, b, c, d give "a b c d ".
   * Callers prefix "oauth2:" to form the token scope.
   */
  protected static String buildScopeString() {
    String blob = "";

    for (String coolScope : driveScopes) {
      blob += coolScope + " ";
    }
    return blob;
  }

  /**
   * Keeps only activities for the intent that belong to the Drive package, have a trusted signing
   * certificate hash and, for ACTION_PICK intents, have at least the minimum version. Without
   * Google services the list is empty. Any exception stops the scan and returns what was found so
   * far, and callers act only when exactly one app qualifies.
   */
  protected static List<ResolveInfo> queryVerifiedDriveApps(Context context, Intent pickerIntent) {

    List<ResolveInfo> found = new ArrayList<ResolveInfo>();
    if (!LocaleUtil.isGoogleAvailable()) {
      return found;
    }
    try {
      boolean isPickerIntent = Intent.ACTION_PICK.equals(pickerIntent.getAction());
      PackageManager packageManager = context.getPackageManager();
      for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(pickerIntent, 0)) {

        PackageInfo info = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_SIGNATURES);

        if ("com.google.android.apps.docs".equals(info.packageName)
            && signaturesMatch(info.signatures, TRUSTED_CERT_HASHES)
            && (!isPickerIntent || isVersionAtLeast(info.versionName, "2.3.474.23.35"))) {
          found.add(resolveInfo);
        }
      }
    } catch (Exception e) {
      LOG.warn("Failed to find verified Drive App: " + e, null);
    }

    if (found.isEmpty()) {
      LOG.info("Failed to find verified Drive App", null);
    }

    return found;
  }

  public static final Pattern DOCS_URL_PATTERN =
      Pattern.compile("https:\\/\\/(docs|drive).google.com\\/[^\\s\"]+[\\/\\=]([^\\s\\/<#=%&@.]{20,120})([^\\\"\\<\\s&]*)");

  /**
   * The whole link must match; null gives false.
   */
  public static boolean isDriveUrl(String link) {
    return link != null && DOCS_URL_PATTERN.matcher(link).matches();
  }

  /**
   * Hands an activity result to the drive client of every account.
   */
  public synchronized static void onActivityResult(int requestCode, int resultCode, Intent data) {
    LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);
    // Only a client whose thread waits on this code reads the result; the others just store it.
    for (Account2 account : AccountUtils.accountManager().getAccounts()) {
      getClient(account).deliverResult(requestCode, resultCode, data);
    }
  }

  /**
   * For a matching link it builds an open-by-id URL and, when exactly one verified Drive app
   * handles it, starts that app directly. Links already in EditorResourceCache also carry the
   * linked account name. Any other link, or a case without exactly one verified app, opens the
   * original link with a plain ACTION_VIEW, and errors from starting the activity propagate.
   */
  public static void openDriveDoc(Activity activity,
      @NonNull final Account2 account,
      final String driveLink)
      throws Exception {

    Tracker.trackEvent("google_integration", "open_doc", "click_doc");
    LOG.info("Open google drive doc", null);

    Matcher matcher = DOCS_URL_PATTERN.matcher(driveLink);
    if (matcher.matches()) {
      Uri uri = Uri.parse("https://drive.google.com/open?id=" + matcher.group(2));
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      List<ResolveInfo> driveApps = queryVerifiedDriveApps(activity, intent);
      if (driveApps.size() == 1) {
        ResolveInfo resolveInfo = driveApps.get(0);

        boolean isForManipulation = EditorResourceCache.INSTANCE.get(driveLink) != null;
        if (isForManipulation) {
          intent.putExtra("accountName", getClient(account).accountName);
        }

        intent.addFlags(537395200);

        intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
            resolveInfo.activityInfo.name));

        activity.startActivity(intent);

        // return early
        return;
      }
    }

    //fallback behavior
    LOG.info("Open google drive doc - not specific", null);
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(driveLink)));
  }

  /** The Drive token the Evernote service already holds for the account (stored by GoogleData.action), or null when it holds none. */
  private static String getServerDriveToken(@NonNull Account2 account) throws Exception {
    // A not-found error from the service maps to null; any other error propagates to the caller.
    try {
      return EvernoteService.getSessionForAccount(account).getScopedGoogleOAuthCredential(TextUtils.join(" ", driveScopes)).getOAuthToken();
    } catch (edam.EDAMNotFoundException e) {
      return null;
    }
  }

  /**
   * Skips the upload when the service already holds a Drive token. Otherwise it sends a GET to the
   * account's service URL with the URL-encoded code, authenticated by the session token in an auth
   * cookie. A non-2xx reply or a missing body throws. Every failure, including those thrown inside
   * the try, closes the body and is rethrown wrapped in TTransportException.
   */
  protected static void sendAuthCode(@NonNull final Account2 account, String authCode) throws Exception {
    String reqURL = null;
    ResponseBody closeable = null;
    LOG.info("attempting to get auth code for server", null);
    if (getServerDriveToken(account) != null) {
      //We have a valid token so no need to send.
      LOG.info("No need to send, already has valid token", null);

      return;
    }

    reqURL = account.getAccountInfo().getServiceUrl() + "/GoogleData.action?storeRefreshToken&driveOnly=true&code=" + Uri.encode(authCode);
    final String currentAuthToken = EvernoteService.getSessionForAccount(account).getAuthenticationToken();
    LOG.info("sending auth code to server", null);

    try {

      final Request request = new Request.Builder()
          .url(reqURL)
          .addHeader("Cookie", "auth=" + currentAuthToken)
          .build();
      final Response response = AccountUtils.httpClient().newCall(request).execute();
      closeable = response.body();

      if (!response.isSuccessful()) {
        throw new TTransportException("HTTP Response code: " + response.code());
      }

      if (closeable == null) {
        throw new TTransportException("Response body was null");
      }
      LOG.info("successfully sent auth code to server", null);
      IoUtil.close(closeable);


    } catch (Exception e) {
      IoUtil.close(closeable);
      LOG.info("Failure trying to send auth code to server : " + e.getMessage(), e);

      throw new TTransportException(e);
    }
  }


  /**
   * Compares dot-separated numeric parts from the left: equal parts are skipped as strings, the
   * first differing pair is compared as integers, and when one list is a prefix of the other the
   * longer one wins. Example: "2.3.474.23.36" against "2.3.474.23.35" differs at the fifth part,
   * and 36 > 35 gives true; "2.3" is a shorter prefix and gives false. A non-numeric part makes
   * Integer.valueOf throw.
   */
  private static boolean isVersionAtLeast(String v1, String v2) {
    String[] split1 = v1.split("\\.");
    String[] split2 = v2.split("\\.");

    int ii = 0;
    while (ii < split1.length && ii < split2.length && split1[ii].equals(split2[ii])) {
      ++ii;
    }
    int c;
    if (ii < split1.length && ii < split2.length) {
      c = Integer.signum(Integer.valueOf(split1[ii]).compareTo(Integer.valueOf(split2[ii])));
    } else {
      c = Integer.signum(split1.length - split2.length);
    }
    boolean atLeast = c >= 0;
    if (!atLeast) {
      LOG.warn("drive: version is too low: " + v1, null);
    }
    return atLeast;
  }


  /**
   * Shows a toast for a failed connection; a network error gets its own message.
   *
   * @param result used to determine which err toast to show.
   */
  public static void showConnectionErrorToast(@Nullable AuthResult result) {
    if (result == null) {
      LOG.warn("showConnectionErrorToast - result is null; aborting", null);
      return;
    }

    // Only status 4 picks the network message; every other status, success included, shows the
    // general error.
    final boolean netErr = result.status == 4;

    ToastUtils.show(netErr ? R.string.connecting_account_network_error :
        R.string.connecting_account_error, Toast.LENGTH_LONG, 0);
  }

  /**
   * Pairs each supported Google document MIME type with the icon drawn for it.
   */
  public enum DriveDocType {
    DOCS("application/vnd.google-apps.document", R.drawable.google_drive_docs_icon),
    SHEETS("application/vnd.google-apps.spreadsheet", R.drawable.google_drive_sheets_icon);

    private int iconResourceId;
    private String mime;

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
}
