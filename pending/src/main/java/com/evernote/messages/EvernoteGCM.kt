/*
 * Decides whether Google Play Services push messaging can be used for the signed-in accounts,
 * registers GCM ids with the Evernote server, and otherwise refreshes EvernoteWebSocketService.
 * The cached playServicesResult drives everything: it starts at -3 (unchecked), checkPlayServices
 * turns it into 0 (usable), -1 (unusable for good) or another code that is queried again later,
 * and unregister resets it to -3. A 0 result leads checkPlayServices into registerIfNeeded.
 * registerWithGcm and sendRegistrationIdToBackend store the id, the id sent to the server and the
 * shared secret on the account, which needsRegistration compares on later runs. Checks started
 * from UI run off the main thread through checkPlayServicesFromUI.
 */
package com.evernote.messages

import android.os.AsyncTask
import android.text.TextUtils
import com.evernote.AppComponent
import com.evernote.Evernote
import edam.EDAMUserException as UserException
import rpc.GcmRegistration
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.common.util.MarketUtils
import com.evernote.platform.core.android.component.ComponentFactory
import logging2.Logger2
import com.evernote.platform.gcm.AvailabilityChecker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AccountUtils
import com.evernote.util.DeviceUtil
import java.io.IOException

open class EvernoteGCM(private val availabilityChecker: AvailabilityChecker) {
    private val lock = Any()

    /**
     * Cached availability: -3 until checked, 0 when usable, -1 once found unusable for good; other
     * codes stay cached but are queried again on the next check.
     */
    private var playServicesResult: Int
    protected val stateLock = Any()

    companion object {
        private const val GCM_UNINITIALIZED_STATUS = -3
        private const val SENDER_ID = "YOUR_GCM_SENDER_ID"
        // Lives in the companion object, so it is shared by every instance for the life of the
        // process and is never reset in this class.
        protected var dialogShown = false
        protected val LOG = Logger2.forTag(EvernoteGCM::class.java.simpleName)

        @JvmStatic
        @Synchronized
        fun getInstance(): EvernoteGCM {
            return ComponentFactory
                .getComponent(Evernote.getAppContext(), AppComponent::class.java).evernoteGcm()
        }
    }

    init {
        this.playServicesResult = GCM_UNINITIALIZED_STATUS
    }

    fun checkPlayServicesFromUI(activity: EvernoteFragmentActivity) {
        if (!AccountUtils.isGcmSupported()) {
            return
        }
        // 0 and -1 are final results that checkPlayServices will not recompute, so there is
        // nothing to start.
        if (this.playServicesResult == 0 || this.playServicesResult == -1) {
            LOG.info("checkPlayServicesFromUI already checked and nothing to do - last code: ${this.playServicesResult}", null)
            return
        }
        // The check runs on AsyncTask's thread pool because checkPlayServices may register or
        // refresh the WebSocket service; only onPostExecute, on the main thread, touches the
        // activity.
        object : AsyncTask<Void?, Void?, Int?>() {
            override fun doInBackground(vararg params: Void?): Int? {
                return this@EvernoteGCM.checkPlayServices()
            }

            override fun onPostExecute(result: Int?) {
                val resultStatus = result!!
                // -3 comes back when checkPlayServices skipped the query, for example with no
                // accounts yet, so there is nothing to report.
                if (resultStatus == 0 || resultStatus == -3) {
                    return
                }
                try {
                    if (resultStatus == -2 || resultStatus == -1) {
                        LOG.warn("Google Play Services not available code: $resultStatus", null)
                        return
                    }
                    // Only code 2 combined with shouldPromptForUpdate() reaches the branch that
                    // sets dialogShown; every other code is just logged.
                    if (resultStatus == 2 && availabilityChecker.shouldPromptForUpdate()) {
                        LOG.warn("Google Play Services is available, but update required - code: $resultStatus", null)
                        if (DeviceUtil.isEmulator()) {
                            LOG.info("Google Play Services - skip update dialog, is emulator", null)
                            return
                        }
                        if (!dialogShown && !activity.isFinishing && activity.mVisibleState == 2) {
                            LOG.warn("Showing dialog", null)
                            dialogShown = true
                        }
                    } else {
                        LOG.info("Google Play Services not available, but not user recoverable - code: $resultStatus", null)
                    }
                } catch (e: Exception) {
                    LOG.info("Error trying to show dialog for Google Play Services update", e)
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Asks the account info for the id stored with the current app version passed in; an empty or
     * null id becomes null.
     */
    fun getRegistrationId(account: Account2): String? {
        val registrationId = account.info().getGcmRegistrationId(
            MarketUtils.appVersion(
                Evernote.getAppContext(),
                MarketUtils.App.EVERNOTE
            )
        )
        if (TextUtils.isEmpty(registrationId)) {
            LOG.info("Registration not found.", null)
            return null
        }
        return registrationId
    }

    /**
     * True when there is no id, when the id differs from the one last sent to the server, or when
     * no shared secret is stored. Example: id "A" stored and sent with a secret gives false; a
     * null sent id gives true.
     */
    protected fun needsRegistration(account: Account2): Boolean {
        val registrationId = getRegistrationId(account)
        if (TextUtils.isEmpty(registrationId)) {
            return true
        }
        return registrationId != account.info().getGcmRegIdSentToServer() || account.info().getGcmSharedSecret() == null
    }

    @Synchronized
    fun isPlayServicesReady(): Boolean {
        // Only an unchecked (-3) cache triggers checkPlayServices, which can register or refresh
        // the WebSocket service as a side effect.
        return if (this.playServicesResult != GCM_UNINITIALIZED_STATUS) this.playServicesResult == 0 else checkPlayServices() == 0
    }

    /**
     * Stops scanning as soon as one account needs registration; with none, it returns without
     * checking Play Services. It locks this instance as checkPlayServices does, and since the
     * monitor is reentrant the two calling each other on one thread does not block.
     */
    @Synchronized
    fun registerIfNeeded() {
        var requiresRegistration = false
        val accounts = AccountUtils.accountManager().accountList()
        for (a in accounts) {
            if (needsRegistration(a)) {
                requiresRegistration = true
                break
            }
        }
        if (!requiresRegistration) {
            return
        }
        try {
            var status = this.playServicesResult
            if (status == GCM_UNINITIALIZED_STATUS) {
                status = checkPlayServices()
            }
            if (status == 0) {
                // On status 0 the work is handed to a GcmRegistrationAction built around this
                // instance.
                r.a.b.p(GcmRegistrationAction(this)).x(r.a.q0.a.c()).u()
                return
            } else if (status == -1) {
                LOG.info("Google Play not installed on device", null)
                return
            } else {
                // Both remaining branches only log, differing in whether k_2.j accepts the status;
                // neither registers.
                com.google.android.gms.common.d_2.j()
                if (com.google.android.gms.common.k_2.j(status)) {
                    LOG.warn("Google Play Services not available, but is user recoverable - code: $status", null)
                    return
                } else {
                    LOG.warn("Not sure what went wrong code: $status", null)
                    return
                }
            }
        } catch (e: Exception) {
            LOG.info("Error initializing GCM", e)
        }
    }

    /**
     * A non-empty id is saved on the account with the current app version and true returned; an
     * empty result or IOException returns false and leaves the stored id alone.
     */
    protected fun registerWithGcm(account: Account2): Boolean {
        val appContext = Evernote.getAppContext()
        try {
            val regid = com.google.android.gms.gcm.b.a(appContext).b(SENDER_ID)
            if (!TextUtils.isEmpty(regid)) {
                val marketUtils = MarketUtils.appVersion(Evernote.getAppContext(), MarketUtils.App.EVERNOTE)
                LOG.info("Saving regId on app version $marketUtils", null)
                account.info().setGcmRegistrationId(regid, marketUtils)
                return true
            }
            LOG.error("Register return empty or null regId", null)
            return false
        } catch (ex: IOException) {
            LOG.error("Failed to register", ex)
            return false
        }
    }

    protected fun sendRegistrationIdToBackend(account: Account2, regid: String?) {
        // Same test as needsRegistration minus the empty check, so an id already sent with a
        // secret on file isn't sent again.
        if (regid != null && (regid != account.info().getGcmRegIdSentToServer() || account.info().getGcmSharedSecret() == null)) {
            try {
                val session = EvernoteService.getSession(Evernote.getAppContext(), account.info())
                val userInfo = GcmRegistration()
                userInfo.setGcmRegistrationId(regid)
                val userInfoBack = session.getUserStoreClient().registerGcm(session.getAuthenticationToken(), userInfo)
                // Recorded only after registerGcm returns; if the reply carries no shared secret,
                // needsRegistration keeps reporting true for this account.
                account.info().setGcmRegIdSentToServer(regid)
                if (userInfoBack.isSetSharedSecret()) {
                    account.info().setGcmSharedSecret(userInfoBack.getSharedSecret())
                }
                LOG.info("Successfully sent GCM id to server", null)
            } catch (e: UserException) {
                LOG.error("Error Code: ${e.getErrorCode()} param: ${e.getParameter()}", null)
            } catch (e2: Throwable) {
                LOG.error("sendRegistrationIdToBackend failure", e2)
            }
        }
    }

    fun unregister(account: Account2) {
        var multipleAccounts = false
        val context = Evernote.getAppContext()
        val marketUtils = MarketUtils.appVersion(context, MarketUtils.App.EVERNOTE)
        try {
            val session = EvernoteService.getSession(context, account.info())
            session.getUserStoreClient().unregisterGcm(session.getAuthenticationToken())
            // Local id, secret and sent id are cleared only if the server call above succeeded.
            account.info().setGcmRegistrationId(null, marketUtils)
            account.info().setGcmSharedSecret(null)
            account.info().setGcmRegIdSentToServer(null)
            LOG.info("Successfully cleared GCM registration from Evernote from server", null)
        } catch (e: Exception) {
            LOG.error("Failed to unregister GCM with Evernote Server", e)
        }
        val accounts = AccountUtils.accountManager().accountList().iterator()
        while (accounts.hasNext()) {
            // Sets the flag if any listed account differs from the one being removed.
            if (accounts.next() != account) {
                multipleAccounts = true
            }
        }
        if (!multipleAccounts) {
            try {
                com.google.android.gms.gcm.b.a(context).c()
                LOG.info("Successfully unregistered with GCM", null)
            } catch (e2: Exception) {
                LOG.error("Failed to unregister GCM", e2)
            }
        }
        // Reset even if the server call failed, so the next check queries Play Services again.
        playServicesResult = GCM_UNINITIALIZED_STATUS
        LOG.info("clearing regId on app version $marketUtils", null)
    }

    @Synchronized
    protected fun checkPlayServices(): Int {
        // Without GCM support the cache is returned untouched, with no registration or WebSocket
        // refresh.
        if (!AccountUtils.isGcmSupported()) {
            return playServicesResult
        }
        val context = Evernote.getAppContext()
        synchronized(this.lock) {
            // No accounts, or a final 0 or -1, returns from the whole method here, skipping the
            // follow-up below.
            if (AccountUtils.accountManager().hasAccounts().not() || this.playServicesResult == 0 || this.playServicesResult == -1) {
                return this.playServicesResult
            } else {
                try {
                    playServicesResult = com.google.android.gms.common.d_2.j().g(context)
                } catch (e2: Exception) {
                    LOG.error("Error checking for Google Play Services, setup WebSocket", e2)
                } finally {
                    // Any status other than 0 that can't be resolved becomes -1, so WebSocket is used instead
                    if (playServicesResult != 0) {

                        // Still -3 means the query threw before assigning; it is recorded as -2 so
                        // it isn't mistaken for unchecked.
                        if (GCM_UNINITIALIZED_STATUS == playServicesResult) {
                            playServicesResult = -2
                        }
                        try {
                            com.google.android.gms.common.d_2.j()
                            // A code that passes all three tests keeps its value and is queried
                            // again next time. Example: the query throws, -3 becomes -2; if k_2.j
                            // rejects -2 it becomes -1, otherwise -2 stays when Play and the gms
                            // package are installed.
                            if (!com.google.android.gms.common.k_2.j(playServicesResult)) {
                                LOG.info("Can't use GCM because status code returned is not user resolvable: $playServicesResult", null)
                                playServicesResult = -1
                            } else if (!MarketUtils.isGooglePlayInstalled(context)) {
                                LOG.info("Can't use GCM because Google Play isn't installed on device, setup WebSocket", null)
                                playServicesResult = -1
                            } else if (!MarketUtils.isPackageInstalled(context, "com.google.android.gms")) {
                                LOG.info("Can't use GCM because Google Play Services isn't installed on device, setup WebSocket", null)
                                playServicesResult = -1
                            }
                        } catch (e: Exception) {
                            LOG.error("Error checking whether Google Play is installed", e)
                            playServicesResult = -1
                        }
                    }
                }
            }
        }
        // 0 leads straight into registerIfNeeded; any other result refreshes the WebSocket service
        // for all accounts.
        if (playServicesResult == 0) {
            registerIfNeeded()
        } else {
            try {
                EvernoteWebSocketService.refresh(context, AccountUtils.accountManager().accountList())
            } catch (e3: Exception) {
                LOG.warn("Error refreshing WebSocketService", e3)
            }
        }

        return playServicesResult
    }
}
