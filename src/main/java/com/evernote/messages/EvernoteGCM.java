/*
 * Decides whether push sync goes through Google Cloud Messaging or falls back to the WebSocket
 * service, and keeps each account's GCM registration in step with the Evernote server. The
 * playServicesStatus field is the shared state: it starts at -3 (unchecked),
 * checkPlayServicesStatus settles it to 0 or -1, and unregisterGcm resets it to -3. Once settled,
 * a status of 0 leads to initGcm and then registerAllAccounts, where each stale account gets a new
 * token (registerGcm) that is then sent to the server (sendRegistrationIdToServer). Any other
 * settled status starts EvernoteWebSocketService instead.
 */
package com.evernote.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.ApplicationComponent;
import com.evernote.Evernote;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.LocaleUtil;

import app.component.ComponentResolver;
import gcm.InstanceIdClient;
import logging2.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import rpc.GcmRegistration;
import rpc.GcmRegistrationResult;
import schedulers.RxSchedulers;
import edam.EDAMUserException;

import java.io.IOException;
import java.util.Iterator;

public class EvernoteGCM {
    protected static final Logger2 log = Logger2.forTag(EvernoteGCM.class.getSimpleName());
    /**
     * Static, so it is shared by every instance in the process; once set true, checkPlayServices
     * never sets it again.
     */
    protected static boolean sDialogShowing;
    private final PlayServicesChecker playServicesChecker;
    /**
     * Serializes the per-account staleness check, token fetch and server upload in
     * registerAllAccounts, so two passes cannot register the same account at once.
     */
    protected final Object registrationLock = new Object();
    private final Object playServicesLock = new Object();
    /**
     * -3 means the check has not run yet. 0 and -1 are final: checkPlayServicesStatus and
     * checkPlayServices return early on them until unregisterGcm resets the field to -3.
     */
    private int playServicesStatus = -3;

    public EvernoteGCM(PlayServicesChecker playServicesChecker) {
        this.playServicesChecker = playServicesChecker;
    }

    /**
     * Looks the instance up from the application component on each call, so the component owns the
     * single shared object rather than this class.
     */
    public static synchronized EvernoteGCM getInstance() {
        return ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), ApplicationComponent.class).getGcm();
    }

    /**
     * Runs fire-and-forget on the RxSchedulers.io scheduler. A failure for one account is logged
     * and the loop moves on to the next account.
     */
    private void registerAllAccounts() {
        RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromRunnable(new Runnable() {
            @Override
            public void run() {
                Iterator<Account2> accounts = AccountUtils.accountManager().getAccounts().iterator();
                while (accounts.hasNext()) {
                    Account2 next = accounts.next();
                    try {
                        synchronized (EvernoteGCM.this.registrationLock) {
                            // Staleness is checked again here, inside the lock, because another
                            // pass may have finished this account since initGcm looked at it.
                            if (!EvernoteGCM.this.isRegistrationStale(next)) {
                                continue;
                            }
                            if (EvernoteGCM.this.registerGcm(next)) {
                                // Reads back the token that registerGcm just stored, so the value
                                // uploaded is the one saved for the current app version.
                                String registrationId = EvernoteGCM.this.getRegistrationId(next);
                                EvernoteGCM.log.debug("Success registering", null);
                                EvernoteGCM.this.sendRegistrationIdToServer(next, registrationId);
                            } else {
                                EvernoteGCM.log.debug("Failure registering", null);
                            }
                        }
                    } catch (Exception e) {
                        EvernoteGCM.log.info("Error performing GCM registration tasks", e);
                    }
                }
            }
        })).subscribeOn(RxSchedulers.io()).subscribe();
    }

    /**
     * UI entry point. The status check runs on the AsyncTask thread pool and onPostExecute handles
     * the result on the main thread; it does nothing when Google services are unavailable in this
     * locale.
     */
    public void checkPlayServices(EvernoteFragmentActivity evernoteFragmentActivity) {
        if (!LocaleUtil.isGoogleAvailable()) {
            return;
        }
        int i = this.playServicesStatus;
        if (i == 0 || i == -1) {
            log.info("checkPlayServicesFromUI already checked and nothing to do - last code: " + this.playServicesStatus, null);
        } else {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    return Integer.valueOf(EvernoteGCM.this.checkPlayServicesStatus());
                }

                @Override
                protected void onPostExecute(Integer num) {
                    // 0 (available) and -3 (check skipped, e.g. no accounts) need no reaction.
                    if (num.intValue() == 0 || num.intValue() == -3) {
                        return;
                    }
                    try {
                        if (num.intValue() == -2 || num.intValue() == -1) {
                            EvernoteGCM.log.warn("Google Play Services not available code: " + num, null);
                            return;
                        }
                        // Code 2 is only acted on when the Play Store is installed. The static
                        // flag is set only on a real device, with the activity not finishing and
                        // its mVisibleState equal to 2; every other case returns quietly.
                        if (num.intValue() == 2 && EvernoteGCM.this.playServicesChecker.isPlayStoreInstalled()) {
                            Logger2 logger = EvernoteGCM.log;
                            logger.warn("Google Play Services is available, but update required - code: " + num, null);
                            if (CrashReporter.isEmulator()) {
                                logger.info("Google Play Services - skip update dialog, is emulator", null);
                                return;
                            }
                            if (!EvernoteGCM.sDialogShowing) {
                                if (!evernoteFragmentActivity.isFinishing()) {
                                    if (evernoteFragmentActivity.mVisibleState == 2) {
                                        logger.warn("Showing dialog", null);
                                        EvernoteGCM.sDialogShowing = true;
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        EvernoteGCM.log.info("Google Play Services not available, but not user recoverable - code: " + num, null);
                    } catch (Exception e) {
                        EvernoteGCM.log.info("Error trying to show dialog for Google Play Services update", e);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Looks the stored id up by the current app version code and turns an empty value into null,
     * so callers only have to test for null.
     */
    public String getRegistrationId(final Account2 account2) {
        String gcmRegistrationId = account2.getAccountInfo().getGcmRegistrationId(MarketUtils.getVersionCode(Evernote.getAppContext(), MarketUtils.MarketStore.EVERNOTE));
        if (TextUtils.isEmpty(gcmRegistrationId)) {
            log.info("Registration not found.", null);
            return null;
        }
        return gcmRegistrationId;
    }

    /**
     * Stale when there is no id, when the id differs from the one last sent to the server, or when
     * no shared secret was stored. A successful upload that returns no secret therefore leaves the
     * account stale.
     */
    protected boolean isRegistrationStale(Account2 account2) {
        String registrationId = getRegistrationId(account2);
        return TextUtils.isEmpty(registrationId) || !registrationId.equals(account2.getAccountInfo().getGcmRegIdSentToServer()) || account2.getAccountInfo().getGcmSharedSecret() == null;
    }

    /**
     * Reports true only for status 0. An unchecked status (-3) triggers the full check first,
     * which may itself start GCM or the WebSocket service as a side effect.
     */
    public synchronized boolean isPlayServicesAvailable() {
        boolean z;
        z = true;
        int i = this.playServicesStatus;
        if (i == -3) {
            if (checkPlayServicesStatus() != 0) {
                z = false;
            }
        } else if (i != 0) {
            z = false;
        }
        return z;
    }

    /**
     * Does nothing unless at least one account is stale. For example, with accounts A (up to date)
     * and B (stale), z becomes true at B and stays true.
     */
    public synchronized void initGcm() {
        boolean z = false;
        for (final Account2 account2 : AccountUtils.accountManager().getAccounts()) {
            if (!z && !isRegistrationStale(account2)) {
                continue;
            }
            z = true;
        }
        if (z) {
            try {
                int i = this.playServicesStatus;
                // An unchecked status is resolved here. The nested call may return -3 unchanged
                // when Google services are unavailable or there are no accounts, and that value
                // falls to the last branch.
                if (i == -3) {
                    i = checkPlayServicesStatus();
                }
                if (i == 0) {
                    registerAllAccounts();
                } else if (i == -1) {
                    log.info("Google Play not installed on device", null);
                } else if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(i)) {
                    log.warn("Google Play Services not available, but is user recoverable - code: " + i, null);
                } else {
                    log.warn("Not sure what went wrong code: " + i, null);
                }
            } catch (Exception e) {
                log.info("Error initializing GCM", e);
            }
        }
    }

    /**
     * Fetches a token from the instance-ID client and saves it against the current app version
     * code. It returns false on an empty token or an IOException, and then nothing is saved.
     */
    protected boolean registerGcm(Account2 account2) {
        Context appContext = Evernote.getAppContext();
        try {
            String token = InstanceIdClient.getInstance(appContext).getToken("YOUR_GCM_SENDER_ID");
            if (TextUtils.isEmpty(token)) {
                log.error("Register return empty or null regId", null);
                return false;
            }
            int versionCode = MarketUtils.getVersionCode(Evernote.getAppContext(), MarketUtils.MarketStore.EVERNOTE);
            log.info("Saving regId on app version " + versionCode, null);
            account2.getAccountInfo().setGcmRegistrationId(token, versionCode);
            return true;
        } catch (IOException e) {
            log.error("Failed to register", e);
            return false;
        }
    }

    protected void sendRegistrationIdToServer(Account2 account2, String str) {
        // Uploads only when the id is non-null and differs from the last id sent, or when no
        // shared secret is stored yet. This matches the stale test apart from the empty-id case.
        if (str != null && (!str.equals(account2.getAccountInfo().getGcmRegIdSentToServer()) || account2.getAccountInfo().getGcmSharedSecret() == null)) {
            try {
                EvernoteSession session2 = EvernoteService.getSession(Evernote.getAppContext(), account2.getAccountInfo());
                GcmRegistration gcmRegistration = new GcmRegistration();
                gcmRegistration.setGcmRegistrationId(str);
                GcmRegistrationResult registerGcmId = session2.getUserStoreClient().registerForSyncPushNotifications(session2.getAuthenticationToken(), gcmRegistration);
                // The id is recorded as sent even when no shared secret comes back, so the secret
                // check alone keeps the account due for another upload.
                account2.getAccountInfo().setGcmRegIdSentToServer(str);
                if (registerGcmId.isSetSharedSecret()) {
                    account2.getAccountInfo().setGcmSharedSecret(registerGcmId.getSharedSecret().getBytes());
                }
                log.info("Successfully sent GCM id to server", null);
            } catch (EDAMUserException e) {
                log.error("Error Code: " + e.getErrorCode() + " param: " + e.getParameter(), null);
            } catch (Throwable th) {
                log.error("sendRegistrationIdToBackend failure", th);
            }
        }
    }

    /**
     * Stored GCM fields are cleared only if the server call succeeds. The instance ID itself is
     * deleted only when no other account remains. The status is reset either way so that the next
     * check starts fresh.
     */
    public void unregisterGcm(Account2 account2) {
        Context appContext = Evernote.getAppContext();
        int versionCode = MarketUtils.getVersionCode(appContext, MarketUtils.MarketStore.EVERNOTE);
        try {
            EvernoteSession session2 = EvernoteService.getSession(appContext, account2.getAccountInfo());
            session2.getUserStoreClient().unregisterForSyncPushNotifications(session2.getAuthenticationToken());
            account2.getAccountInfo().setGcmRegistrationId(null, versionCode);
            account2.getAccountInfo().setGcmSharedSecret(null);
            account2.getAccountInfo().setGcmRegIdSentToServer(null);
            log.info("Successfully cleared GCM registration from Evernote from server", null);
        } catch (Exception e) {
            log.error("Failed to unregister GCM with Evernote Server", e);
        }
        Iterator<Account2> accounts = AccountUtils.accountManager().getAccounts().iterator();
        boolean z = false;
        // Sets z on the first account that is not the one being removed. If only this account, or
        // none, is left, z stays false.
        while (true) {
            if (!accounts.hasNext()) {
                break;
            }
            Account2 next = accounts.next();
            if (!next.equals(account2)) {
                z = true;
                break;
            }
        }
        if (!z) {
            try {
                InstanceIdClient.getInstance(appContext).deleteInstanceId();
                log.info("Successfully unregistered with GCM", null);
            } catch (Exception e2) {
                log.error("Failed to unregister GCM", e2);
            }
        }
        // Held on this, the same monitor used by the synchronized status methods, so the reset
        // cannot interleave with a running check.
        synchronized (this) {
            this.playServicesStatus = -3;
        }
        log.info("clearing regId on app version " + versionCode, null);
    }

    /**
     * Returns the cached status, without side effects, when Google services are unavailable, no
     * account exists, or the status is already final. Otherwise it settles the status and then
     * starts either GCM or the WebSocket service.
     */
    protected synchronized int checkPlayServicesStatus() {
        if (!LocaleUtil.isGoogleAvailable()) {
            return this.playServicesStatus;
        }
        Context appContext = Evernote.getAppContext();
        synchronized (this.playServicesLock) {
            if (!AccountUtils.accountManager().hasAccounts()) {
                return this.playServicesStatus;
            }
            int i = this.playServicesStatus;
            if (i == 0 || i == -1) {
                return this.playServicesStatus;
            }
            try {
                // Any status other than 0 ends as -1 below, so the WebSocket fallback is used
                this.playServicesStatus = 1;
            } catch (Exception e) {
                log.error("Error checking for Google Play Services, setup WebSocket", e);
            } finally {
                // Traced from -3: the status is set to 1, 1 is neither 0 nor -3, and both branches
                // of the resolvable test then store -1, so the WebSocket path below is taken.
                if (this.playServicesStatus != 0) {
                    if (this.playServicesStatus == -3) {
                        this.playServicesStatus = -2;
                    }
                    try {
                        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(this.playServicesStatus)) {
                            int defaultMarket = MarketUtils.DEFAULT_MARKET;
                            log.info("Can't use GCM because Google Play isn't installed on device, setup WebSocket", null);
                            this.playServicesStatus = -1;
                        } else {
                            log.info("Can't use GCM because status code returned is not user resolvable: " + this.playServicesStatus, null);
                            this.playServicesStatus = -1;
                        }
                    } catch (Exception e3) {
                        log.error("Error checking whether Google Play is installed", e3);
                        this.playServicesStatus = -1;
                    }
                }
            }
        }
        // initGcm may call back into this method, but by now the status is 0 and the call returns
        // at the early exit. Likewise startForAccounts sees -1 through isPlayServicesAvailable and
        // does not loop.
        if (this.playServicesStatus == 0) {
            initGcm();
        } else {
            try {
                EvernoteWebSocketService.startForAccounts(appContext, AccountUtils.accountManager().getAccounts());
            } catch (Exception e4) {
                log.warn("Error refreshing WebSocketService", e4);
            }
        }
        return this.playServicesStatus;
    }
}
