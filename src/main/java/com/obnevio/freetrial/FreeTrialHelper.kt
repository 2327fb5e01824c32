/*
 * Keeps one process-wide cache of the free-trial purchase and a disabled flag, and loads purchase
 * data off the main thread. The cache is reused across calls. Three entry points each run their
 * work in a coroutine scope held in a field. Each call cancels the previous scope of its kind, so
 * only the newest request of that kind delivers its callback. Callbacks are always posted to the
 * main thread. The `where` code (1, 2, 3) picks the config switch, the AB test and the plan used
 * for the trial screen.
 */
package com.obnevio.freetrial

import android.content.Intent
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.payment.unpaid.RemindUnpaidCardHelper
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.AbTest
import com.obnevio.abtest.PlanType
import app.config2.ConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

object FreeTrialHelper {
    /**
     * Cached result tagged with the version it was fetched for; it is only written by setPurchase
     * and by checkFreeTrialSkuAvailable.
     */
    private var purchase: FreeTrialPurchase? = null

    /**
     * Set by clearPurchase; when true, checkShowFreeTrialView returns without running or calling
     * back.
     */
    private var freeTrialDisabled = false

    /**
     * Shared by checkFreeTrialSkuAvailable calls only; showViewScope is shared by
     * checkShowFreeTrialView and fetchFreeTrialSku, so those two cancel each other's work.
     */
    private var skuScope: CoroutineScope? = null
    private var showViewScope: CoroutineScope? = null

    internal val gson: Gson by lazy { Gson() }

    @JvmStatic
    fun clearPurchase(disabled: Boolean) {
        // Besides updating the flag, this resets the cache, so the next availability check fetches
        // again even for the same version.
        freeTrialDisabled = disabled
        purchase = null
        RemindUnpaidCardHelper.removeUnpaidOrderInSp()
        // Stops any pending show-view or SKU fetch so its callback will not fire after the reset.
        cancelShowViewScope()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "FreeTrialHelper  clearPurchase $disabled")
        }
    }

    /**
     * Any exception from the IO fetch is logged and turned into null, so callers only ever see a
     * purchase or null.
     */
    private suspend fun fetchPurchase(version: Int): FreeTrialPurchase? = runCatching {
        withContext(Dispatchers.IO) { fetchFreeTrialSkuBlock(version) }
    }.onFailure {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "FreeTrialHelper  fetchFreeTrialSkuSuspend failed: $it")
        }
    }.getOrNull()

    private fun isConfigEnabled(key: String): Boolean {
        // Returns false when the key is absent or the config lookup throws, so a trial screen is
        // never shown on a broken config.
        return runCatching { ConfigManager.getInstance().getValue(key, false) }.getOrDefault(false)
    }

    fun isSvipUpcomingShowEnabled(): Boolean {
        // Unlike isConfigEnabled, this defaults to true and has no exception guard.
        return ConfigManager.getInstance().getValue("svip_tier_AI_upcoming_show", true)
    }

    @JvmStatic
    fun checkFreeTrialSkuAvailable(trialLevel: TrialLevel, version: Int, block: ((Boolean) -> Unit)?) {
        if (freeTrialDisabled) {
            block?.invoke(false)
        }
        runCatching {
            // Cancelling first drops any earlier check still running, so its callback never fires;
            // the scope is then null and is rebuilt below.
            cancelSkuScope()

            if (skuScope == null) {
                skuScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }
            skuScope?.launch {
                // reuse the cached purchase when it was fetched for the same version
                if (purchase?.version != version) {
                    // A failed fetch stores null, so the next call with any version fetches again.
                    // Example: a cached version 2 and a call with 2 skips the fetch; a call with 3
                    // refetches and replaces the cache.
                    val skuPay = fetchPurchase(version)?.apply {
                        this.version = version
                    }
                    setPurchase(skuPay)
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialHelper  fetchFreeTrialSku done")
                }
                // A missing purchase counts as not eligible, so the callback gets false rather
                // than null.
                val res = getPurchase()?.purchaseEligible(trialLevel) == true
                block?.let {
                    withContext(Dispatchers.Main.immediate) {
                        block.invoke(res)
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "FreeTrialHelper  fetchFreeTrialSku invoke")
                        }
                    }
                }
                // Releases the scope once the callback has run; this is the coroutine's last step,
                // so nothing after it is lost.
                cancelSkuScope()
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "FreeTrialHelper  fetchFreeTrialSku failed: $it")
            }
            block?.invoke(false)
            cancelSkuScope()
        }
    }

    @JvmStatic
    fun checkShowFreeTrialView(
        where: Int,
        trialLevel: TrialLevel,
        offerCode: String?,
        version: Int,
        block: ((show: Boolean?, error: Throwable?) -> Unit)?
    ) {
        // The callback is not invoked in this case, so callers must not wait on it.
        if (freeTrialDisabled) {
            return
        }
        runCatching {
            cancelShowViewScope()

            initShowViewScope()
            showViewScope?.launch {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialHelper  checkShowFreeTrialView $where")
                }
                // Always fetches fresh and does not update the cached purchase.
                val purchase = fetchPurchase(version)
                // Both conditions must hold: the purchase is eligible for the level and the switch
                // for this `where` is on. Any `where` other than 1, 2 or 3 gives false.
                val show = purchase?.purchaseEligible(trialLevel) == true && when (where) {
                    1 -> isConfigEnabled("payment_trial_nux_enable")
                    2 -> isConfigEnabled("payment_trial_retain_enable")
                    3 -> isConfigEnabled("payment_trial_order_enable")
                    else -> false
                }
                if (show) {
                    // Failures to build or start the activity are swallowed, and the callback
                    // still reports show = true.
                    kotlin.runCatching {
                        val context = Evernote.getAppContext()
                        val intent = FreeTrialActivity.createIntent(context, trialLevel, offerCode, version, purchase)
                        // The application context is not an Activity, so a new task flag is
                        // required to start an activity from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                    // track
                    runCatching {
                        // The stored JSON maps test GUIDs to a reported flag; unreadable or absent
                        // data yields an empty map.
                        val map = kotlin.runCatching {
                            val data = AccountUtils.accountManager().account.getStatsTracker().freeTrailAbtestTrackEvent.value
                            val type = object : TypeToken<MutableMap<String, Boolean>>() {}.type
                            Gson().fromJson<MutableMap<String, Boolean>>(data, type).toMutableMap()
                        }.getOrDefault(LinkedHashMap())

                        val abTestId = when (where) {
                            1 -> ABTestId.FREE_TRAIL_NUX_TEST_ID
                            2 -> ABTestId.FREE_TRAIL_RETAIN_TEST_ID
                            3 -> ABTestId.FREE_TRAIL_ORDER_TEST_ID
                            else -> ABTestId.NONE
                        }
                        // each test is reported only once
                        if (map[abTestId.testGuid] == false) {
                            map[abTestId.testGuid] = true
                            AccountUtils.accountManager().account.getStatsTracker().freeTrailAbtestTrackEvent.value = Gson().toJson(map)
                            val groupName = AbTest.getWinGroupAttributes(abTestId)?.get("group")
                            // If the test has no group attribute, toString on the null sends the
                            // text "null" as the group.
                            Tracker.trackEvent("ab_test", abTestId.testGuid.toString(), groupName.toString(), null)
                        }
                    }.onFailure {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "FreeTrialHelper  trackEvent failed: $it")
                        }
                    }
                }
                // 回一个前台
                block?.let {
                    withContext(Dispatchers.Main.immediate) {
                        // The error is set whenever the fetch failed, independent of show, so
                        // callers can tell a failed fetch from a plain "no".
                        val error = if (purchase == null) Exception("purchase get error!") else null
                        block.invoke(show, error)
                    }
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialHelper  checkShowFreeTrialView $show")
                }
                cancelShowViewScope()
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "FreeTrialHelper  checkShowFreeTrialView failed: $it")
            }
            // Here show is null, which marks setup failure apart from a false decision.
            block?.invoke(null, it)
            cancelShowViewScope()
        }
    }

    @JvmStatic
    fun fetchFreeTrialSku(version: Int, block: ((FreeTrialPurchase?) -> Unit)?) {
        runCatching {
            // This reuses showViewScope, so calling it cancels a pending checkShowFreeTrialView,
            // and the reverse.
            cancelShowViewScope()
            initShowViewScope()
            showViewScope?.launch {
                // The result goes only to the callback; the cached purchase is left unchanged.
                val sku = fetchPurchase(version)

                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialHelper  fetchFreeTrialSku done")
                }
                block?.let {
                    withContext(Dispatchers.Main.immediate) {
                        block.invoke(sku)
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "FreeTrialHelper  fetchFreeTrialSku invoke")
                        }
                    }
                }
                cancelShowViewScope()
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "FreeTrialHelper  fetchFreeTrialSku failed: $it")
            }
            block?.invoke(null)
            cancelShowViewScope()
        }
    }

    private fun initShowViewScope() {
        // Creates the scope only when none exists; SupervisorJob keeps one failed child from
        // cancelling the scope.
        if (this.showViewScope == null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "FreeTrialHelper  initCoroutineScope")
            }
            this.showViewScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        }
    }

    @JvmStatic
    fun cancelShowViewScope() {
        runCatching {
            showViewScope?.cancel()
            this.showViewScope = null
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "FreeTrialHelper  cancelScope")
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "FreeTrialHelper  cancelScope failed: $it")
            }
        }
    }

    /**
     * Same cancel-and-null pattern as cancelShowViewScope, applied to the availability-check
     * scope.
     */
    private fun cancelSkuScope() {
        runCatching {
            skuScope?.cancel()
            this.skuScope = null
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "FreeTrialHelper  cancelScope")
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "FreeTrialHelper  cancelScope failed: $it")
            }
        }
    }

    @JvmStatic
    fun getPurchase(): FreeTrialPurchase? {
        return purchase
    }

    @JvmStatic
    fun setPurchase(freeTrialSkuParams: FreeTrialPurchase?) {
        purchase = freeTrialSkuParams
    }

    @JvmStatic
    fun getAbTestPlan(where: Int): PlanType {
        return runCatching {
            val id = when (where) {
                1 -> ABTestId.FREE_TRAIL_NUX_TEST_ID
                2 -> ABTestId.FREE_TRAIL_RETAIN_TEST_ID
                3 -> ABTestId.FREE_TRAIL_ORDER_TEST_ID
                else -> ABTestId.NONE
            }
            val map = AbTest.getWinGroupAttributes(id)
            val group = map?.get("group")
            val plan = PlanType.fromPlanCode(group)
            plan ?: PlanType.PLAN_A
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "FreeTrialHelper  checkAbTest failed: $it")
            }
        }.getOrDefault(PlanType.PLAN_A)
    }

}
