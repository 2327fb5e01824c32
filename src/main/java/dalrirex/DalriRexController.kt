/*
 * Decides whether a user who registered recently has hit a to-do ("qingdan") or mind map paywall a
 * set number of times, and shows that paywall. Each public run method logs and hands off to a
 * private doPlanA step. That step first tests the registration window and the stored hit count,
 * but the result only writes a log line. It then shows the paywall and, if still inside the
 * window, adds one to that paywall's count. Counts live in WithoutAccountPrefs under the account
 * id joined to a per-paywall key, so checking and counting must build the same key.
 */
package dalrirex

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.task.paywall.PayWallChecker
import com.evernote.util.AccountUtils
import com.evernote.util.TimeUtils
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.mindmap.paywall.PayWallRouter
import com.obnevio.utils.WithoutAccountPrefs
import app.config2.ConfigManager
import logging3.Timber as AppLogger
import org.json.JSONObject

/**
 * Holds no mutable fields of its own; all state it reads or writes lives in ConfigManager,
 * UserInfoManager and WithoutAccountPrefs.
 */
object DalriRexController {

    /**
     * Subtracts the stored registerTime from the current time in milliseconds and compares it with
     * the configured hour count converted to milliseconds. Example: with 72 hours the limit is
     * 259,200,000 ms, so a user who registered 10 hours ago gets true. A delta exactly equal to
     * the limit gives false.
     */
    private fun checkIsIn72Hours(): Boolean {
        val deltaTime = System.currentTimeMillis() - UserInfoManager.getInstance().registerTime
        // The window length is read on every call and falls back to 72 when the config has no
        // value for this key.
        val configTimeHours = ConfigManager.getInstance().getValue(
            "config_user_register_rule_hours_interval",
            72
        )
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,configTimeHours阿波罗:$configTimeHours")
        }

        if (deltaTime < TimeUtils.hoursToMillis(configTimeHours)) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "DalriRexController,checkIsIn72Hours:true")
            }
            return true
        }
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,checkIsIn72Hours:false")
        }
        return false
    }


    /**
     * Returns true only when the stored count equals the threshold exactly, so it is true for a
     * single hit and false again once the count moves past it. Mind map and qingdan keys take
     * their threshold from config; any other key uses a fixed threshold of 3.
     */
    private fun checkPaywallIsHit3Times(context: Context, paywallTypeKey: String): Boolean {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,checkPaywallIsHit3Times,paywallTypeKey=$paywallTypeKey")
        }

        // Key format example: account id 42 and key qingdan_new_paywall_times give
        // "42_qingdan_new_paywall_times". A count that was never written reads as 0.
        val lastHitTimes =
            WithoutAccountPrefs.getInt(
                context,
                AccountUtils.accountManager().account.accountInfo.accountId.toString() + "_" + paywallTypeKey,
                0
            )
        when (paywallTypeKey) {
            "mindmap_node_over_paywall_times",
            "mindmap_notebook_dir_paywall_times",
            "mindmap_export_map_paywall_times",
            "mindmap_outline_mode_paywall_times" -> {
                // Re-read from ConfigManager on each call; nothing is cached between calls.
                val discoverConfigJsonStr = this.paywallHitTimesConfig
                var mindMapPaywalMaxTimes = 0
                try {
                    // optInt yields 0 when the field is absent. If the string cannot be parsed,
                    // the exception is caught and the value also stays 0.
                    mindMapPaywalMaxTimes = JSONObject(discoverConfigJsonStr).optInt("mindMappingForOptimizeUserPayments")
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "DalriRexController,mindMapPaywalMaxTimes:$mindMapPaywalMaxTimes")
                    }
                } catch (e: java.lang.Exception) {
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, null, "DalriRexController,getMindMapPaywallTimes,$e")
                    }
                }
                // Because both sides gain one, the test below amounts to lastHitTimes ==
                // configured value. Example: config 2 makes the max 3, and a stored count of 2
                // gives 2 + 1 == 3, so the result is true. With a missing field the max becomes 1,
                // which matches only a stored count of 0.
                mindMapPaywalMaxTimes += 1
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "DalriRexController,checkPaywallHit3Times,last paywall hit times is=$lastHitTimes")
                }
                if (lastHitTimes + 1 == mindMapPaywalMaxTimes) {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "DalriRexController,checkPaywallIsHit3Times,撞击" + mindMapPaywalMaxTimes + "次,开始打点")
                    }
                    return true
                };
            }
            "qingdan_new_paywall_times",
            "qingdan_note_paywall_times",
            "qingdan_reminder_paywall_times",
            "qingdan_repeat_event_paywall_times",
            "qingdan_repeat_task_paywall_times" -> {
                val discoverConfigJsonStr = this.paywallHitTimesConfig
                var qingdanPaywallMaxTimes = 0
                try {
                    // Same rule as the mind map branch, but the threshold comes from the
                    // taskForOptimizeUserPayments field of the same JSON.
                    qingdanPaywallMaxTimes = JSONObject(discoverConfigJsonStr).optInt("taskForOptimizeUserPayments")
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "DalriRexController,qingdanPaywallMaxTimes:$qingdanPaywallMaxTimes")
                    }
                } catch (e: java.lang.Exception) {
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, null, "DalriRexController,getQingDanPaywallTimes,$e")
                    }
                }
                qingdanPaywallMaxTimes += 1
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "DalriRexController,checkPaywallHit3Times,last paywall hit times is=$lastHitTimes")
                }
                if (lastHitTimes + 1 == qingdanPaywallMaxTimes) {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "DalriRexController,checkPaywallIsHit3Times,撞击" + qingdanPaywallMaxTimes + "次,开始打点")
                    }
                    return true
                };
            }
            else -> {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "DalriRexController,checkPaywallHit3Times,last paywall hit times is=$lastHitTimes")
                }
                // True when exactly two earlier hits are stored, so the current hit is the third.
                if (lastHitTimes + 1 == 3) {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "DalriRexController,checkPaywallIsHit3Times,撞击" + 3 + "次,开始打点")
                    }
                    return true
                }
            }
        }
        // Reached when no branch found an exact match, including counts above the threshold.
        return false
    }


    /**
     * 执行planA：展示清单paywall，注册72小时内累加本地撞击次数
     */
    fun runQingDanPlanA(mActivity: Activity, accountInfo: AccountInfo, type: Int, planCallback: PlanCallback) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,step0-task,,$type,${getQingDanPaywallKey(type)}")
        }

        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,step4:原逻辑，执行planA")
        }

        // Reports plan A (isPlanB = false) to the caller before any check runs or the paywall is
        // shown. This path never reports plan B.
        planCallback.onPlanResult(false)
        doPlanAForQingDan(mActivity, accountInfo, type)
    }

    /**
     * Runs in a fixed order: check, show the paywall, then count. The check therefore sees only
     * earlier hits, not the current one.
     */
    private fun doPlanAForQingDan(activity: Activity, accountInfo: AccountInfo, type: Int) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,doPlanAForQingDan start.")
        }
        // Short-circuit evaluation skips reading the count once the registration window has
        // passed. A true result has no effect beyond the log line.
        if (checkIsIn72Hours() && checkPaywallIsHit3Times(
                activity.applicationContext,
                getQingDanPaywallKey(type)
            )
        ) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "DalriRexController,doPlanAForQingDan,72小时内，撞击3次，B分组打点")
            }
        }
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,doPlanAForQingDan,展示清单paywall，开始")
        }

        PayWallChecker.getInstance().showPayWallDialog(
            activity,
            type,
            false
        )
        // The window is tested again here, so hits after the window are never counted. Types not
        // listed below, such as 1, are shown but not counted.
        if (checkIsIn72Hours()) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "DalriRexController,doPlanAForQingDan,本地计数开始")
            }
            val context = activity.applicationContext
            // These type-to-key pairs must match getQingDanPaywallKey. Otherwise the counter being
            // incremented would not be the one the check reads.
            when (type) {
                0 ->
                    addPaywallCount(context, "qingdan_new_paywall_times")
                2 ->
                    addPaywallCount(context, "qingdan_reminder_paywall_times")
                3 ->
                    addPaywallCount(context, "qingdan_note_paywall_times")
                4 ->
                    addPaywallCount(context, "qingdan_repeat_task_paywall_times")
                5 ->
                    addPaywallCount(context, "qingdan_repeat_event_paywall_times")
            }
        }
    }

    /**
     * Performs a read-modify-write on the per-account key. The default of 0 makes the first call
     * store 1.
     */
    private fun addPaywallCount(context: Context, paywallTypeKey: String) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,countAdd start.")
        }
        val currentValue =
            WithoutAccountPrefs.getInt(
                context,
                AccountUtils.accountManager().account.accountInfo.accountId.toString() + "_" + paywallTypeKey,
                0
            )
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,$paywallTypeKey" + ",累加前的次数值:$currentValue")
        }

        WithoutAccountPrefs.putInt(
            context,
            AccountUtils.accountManager().account.accountInfo.accountId.toString() + "_" + paywallTypeKey,
            currentValue + 1
        )
        // Read back only so the log can show the stored result; the value is not used otherwise.
        val currentValue2 =
            WithoutAccountPrefs.getInt(
                context,
                AccountUtils.accountManager().account.accountInfo.accountId.toString() + "_" + paywallTypeKey,
                0
            )
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,$paywallTypeKey" + ",累加后的次数值:$currentValue2")
        }
    }

    /**
     * 执行planA：展示mindmap paywall，注册72小时内累加本地撞击次数
     */
    fun runMindMapPlanA(
        activity: Activity,
        fragmentManager: FragmentManager,
        accountInfo: AccountInfo,
        mindMapPayWallHelper: PayWallRouter,
        param: String,
        type: Int,
        type2: String,
        requestCode: Int,
        isNeedExitBack: Boolean
    ) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,step0-mindmap,,$type,${getMindMapPaywallKey(type)}")
        }

        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,step4:原逻辑，执行planA")
        }

        // Unlike the qingdan path there is no PlanCallback. All arguments are passed through to
        // doPlanAForMindMap unchanged.
        doPlanAForMindMap(activity, accountInfo, fragmentManager, mindMapPayWallHelper,param, type, type2,requestCode,isNeedExitBack)
    }

    /**
     * Follows the same check, show, count order as doPlanAForQingDan, but shows the paywall
     * through the supplied PayWallRouter.
     */
    private fun doPlanAForMindMap(
        activity: Activity,
        accountInfo: AccountInfo,
        fragmentManager: FragmentManager,
        mindMapPayWallHelper: PayWallRouter,
        param: String,
        type: Int,
        type2: String,
        requestCode: Int,
        isNeedExitBack: Boolean
    ) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,doPlanAForMindMap start.")
        }
        // As with qingdan, a true result only produces a log line. The count it reads excludes the
        // hit being shown now.
        if (checkIsIn72Hours() && checkPaywallIsHit3Times(
                activity.applicationContext,
                getMindMapPaywallKey(type)
            )
        ) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "DalriRexController,doPlanAForMindMap,72小时内，撞击3次，分组打点")
            }
        }
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "DalriRexController,doPlanAForMindMap,开始展示mindmap paywall")
        }
        // The paywall is shown whatever the check returned; the window and count never block it.
        mindMapPayWallHelper.showPaywall(type, fragmentManager, activity, param, requestCode, isNeedExitBack)
        if (checkIsIn72Hours()) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "DalriRexController,doPlanAForMindMap,开始本地计数")
            }
            val context = activity.applicationContext
            // Only types 1, 4 and 5 are counted. These pairs must stay in step with
            // getMindMapPaywallKey so checking and counting use the same key.
            when (type) {
                1 ->
                    addPaywallCount(context, "mindmap_node_over_paywall_times")
                4 ->
                    addPaywallCount(context, "mindmap_notebook_dir_paywall_times")
                5 ->
                    addPaywallCount(context, "mindmap_export_map_paywall_times")
            }
        }
    }


    /**
     * In the code here, onPlanResult is called only from runQingDanPlanA, and always with false.
     */
    interface PlanCallback {
        fun onPlanResult(isPlanB: Boolean)
    }


    /**
     * Fetches the JSON config string again on every access and logs it. Callers parse it
     * themselves and treat parse failures as a threshold of 0.
     */
    private val paywallHitTimesConfig: String
        private get() {
            val configJson = ConfigManager.getInstance().getValue("optimizeUserPaymentsForFeatures", "")
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "DalriRexController,paywallHitTimesConfig:$configJson")
            }
            return configJson
        }

    /**
     * Maps a qingdan paywall type to its counter key. Types 0 and 2–5 are mapped; any other type
     * gets the fallback key, which falls into the fixed threshold branch of
     * checkPaywallIsHit3Times.
     */
    private fun getQingDanPaywallKey(type: Int):String {
        return when (type) {
            0 -> "qingdan_new_paywall_times"
            2 -> "qingdan_reminder_paywall_times"
            3 -> "qingdan_note_paywall_times"
            4 -> "qingdan_repeat_task_paywall_times"
            5 -> "qingdan_repeat_event_paywall_times"
            else -> ""
        }
    }

    /**
     * Maps mind map types 1, 4 and 5 to counter keys. Any other type gets the fallback key, which
     * is checked against the fixed threshold of 3.
     */
    private fun getMindMapPaywallKey(type: Int):String {
        return when (type) {
            1 -> "mindmap_node_over_paywall_times"
            4 -> "mindmap_notebook_dir_paywall_times"
            5 -> "mindmap_export_map_paywall_times"
            else -> ""
        }
    }


}
