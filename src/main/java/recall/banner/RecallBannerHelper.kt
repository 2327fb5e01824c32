/*
 * Decides whether to show a win-back banner to a user whose premium term is near its end or
 * already past it. showRecallBannerIfNeeded clears the container, checks a remote switch and the
 * days left, then takes the recall offer either from a same-day JSON cache or from the server.
 * Both paths end in BannerRecallCallback.onSuccess, which inflates the banner and wires the
 * listeners. Those listeners write the clicked flag back under the same cache key.
 */
package recall.banner

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import com.evernote.AppPreferences
import com.evernote.client.AccountInfo2
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.evernote.util.LocaleUtils2
import com.evernote.util.TimeUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.recall.bean.ReCallUserInfo
import com.obnevio.recall.bean.RecallUserInfoResponse
import app.config2.ConfigManager
import logging3.Timber as AppLogger

object RecallBannerHelper {
    /**
     * Shared by every fetch and only ever incremented, so the ten-retry limit covers all 603
     * retries in the process, not the retries of each call.
     */
    private var retryCount = 0

    /**
     * info is the previously cached offer, or null; it is used only to carry over the clicked
     * flag. The callback is never called for a null body, for a 603 once the retries run out, or
     * for any other non-200 code.
     */
    private fun fetchRecallInfo(callback: RecallCallback, info: ReCallUserInfo?) {
        val account = AccountUtils.accountManager().account
        val request = AppEventBusHolder.getInstance().newRequest()
        request.url(account.info().serviceUrl + "/third/marketing/recall/v1/getEvent")
        request.addHeader("auth", account.info().authToken)
        request.addParam("clientType", "ANDROID")
        request.execute(object : Callback() {
            override fun onFailure(statusCode: Int, message: String?) {
                callback.onFailure(message)
            }

            override fun onSuccess(statusCode: Int, body: String?) {
                if (body != null) {
                    val res = Gson().fromJson(body, RecallUserInfoResponse::class.java)
                    // Stamping the time before the response is cached lets
                    // showRecallBannerIfNeeded tell a same-day entry from a stale one.
                    res.lastRequestTime = System.currentTimeMillis()
                    when (res.status.code) {
                        200 -> {
                            // When the new expirate equals the cached one, the cached clicked flag
                            // is kept, so a banner the user already accepted or dismissed stays
                            // hidden after the refresh.
                            if (info?.expirate == res.data.expirate) {
                                res.data.clickedBanner = info!!.clickedBanner
                            }
                            callback.onSuccess(res)
                            val json = Gson().toJson(res)
                            AppPreferences.writeStringValue(
                                "recall_banner_cache_key",
                                json
                            )
                        }

                        603 -> {
                            // Retries at once, recursively, with the same callback and cached
                            // info; once the counter reaches 10 it only logs.
                            if (retryCount < 10) {
                                retryCount++
                                fetchRecallInfo(callback, info)
                            } else {
                                if (AppLogger.isLoggable(3, null)) {
                                    AppLogger.log(3, null, null, "retrytimes $retryCount")
                                }
                            }
                        }

                        else -> {
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null, "recallInfoByNetwork ${res.status.code}")
                            }
                        }
                    }
                }
            }
        })
    }

    fun showRecallBannerIfNeeded(context: Context, container: ViewGroup) {
        // Cleared before any check, so a banner from an earlier call disappears even when this
        // call returns early.
        container.removeAllViews()
        val recallEntranceEnabled = ConfigManager.getInstance().getValue(
            "recall_old_user_entrance_enable",
            false
        ) as Boolean
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "recallBannerIfNeed $recallEntranceEnabled")
        }
        if (!recallEntranceEnabled) {
            return
        }
        val accountInfo = AccountUtils.accountManager().account.info()
        // 距离到期的天数
        val remainDays = (accountInfo.premiumExpiration - System.currentTimeMillis()) * 1.0f / 86400000
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "recallBannerIfNeed $remainDays   ${accountInfo.premiumExpiration} ")
        }
        // The banner is shown only when remainDays is at most the configured threshold, 7 by
        // default; with 8 days left, the method returns here.
        if (remainDays >
            (ConfigManager.getInstance().getValue(
                "recall_old_user_show_banner_before_due",
                7
            ) as Number).toFloat() * 1.0f
        ) {
            return
        }
        val callback: RecallCallback = BannerRecallCallback(accountInfo, context, container)
        var lastInfo: String? = AppPreferences.getStringValue("recall_banner_cache_key", "")
        if (lastInfo == null) {
            lastInfo = ""
        }
        if (lastInfo.isEmpty()) {
            // 没有缓存说明请求网络
            fetchRecallInfo(callback, null)
        } else {
            // 有缓存数据,判断缓存是不是当天的
            val info = Gson().fromJson(lastInfo, RecallUserInfoResponse::class.java)
            val lastTime = info.lastRequestTime
            // A lastRequestTime of 0 means the entry lacks the timestamp. The entry is refreshed,
            // and the cached data is still passed so the clicked flag can carry over.
            if (lastTime == 0L) {
                // 缓存是旧数据,重新请求一次
                fetchRecallInfo(callback, info.data)
            } else if (TimeUtils.isSameDay(lastTime)) {
                // 是当天,直接取缓存的
                callback.onSuccess(info)
            } else {
                // Entries from an earlier day are fetched again. The listeners rewrite the cache
                // with the original lastRequestTime, so a click does not move the entry's day
                // forward.
                fetchRecallInfo(callback, info.data)
            }
        }
    }

    /**
     * Renders the banner from a recall response. One instance is built per
     * showRecallBannerIfNeeded call and holds that call's account info, context and container.
     */
    private class BannerRecallCallback internal constructor(
        private val accountInfo: AccountInfo2,
        private val context: Context,
        private val group: ViewGroup
    ) : RecallCallback {
        override fun onSuccess(response: RecallUserInfoResponse) {
            if (response.status.code == 200) {
                val data = response.data
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(
                        3, null, null,
                        "recallBannerIfNeed expirate  ${data.expirate.toLong() > System.currentTimeMillis()}   ${data.clickedBanner}"
                    )
                }
                // Shows nothing unless the offer's expirate, converted with toLong, is still ahead
                // of the current time in milliseconds and the banner was never accepted or
                // dismissed.
                if (data.expirate.toLong() > System.currentTimeMillis() && !data.clickedBanner) {
                    // True once the premium term has already ended; this choice picks both the
                    // title text and the tracking key.
                    val expire = accountInfo.premiumExpiration - System.currentTimeMillis() < 0
                    group.removeAllViews()
                    val expireKey =
                        if (expire) "auto_winback_banner_expired" else "auto_winback_banner_expiring"
                    @SuppressLint("InflateParams") val inflate =
                        View.inflate(context, R.layout.include_recall_banner, null)
                    val text: TextView? = inflate.findViewById(R.id.title)
                    text?.text = if (expire) { context.getString(R.string.recall_user_has_due_title) } else { context.getString(R.string.recall_user_going_to_be_due_title) }
                    val discount = inflate.findViewById<TextView>(R.id.discount)
                    // Offers marked used show the recurring title. Otherwise the discount is
                    // shown: Chinese text divides the value by ten, and other locales show 100
                    // minus it with "%", so an integer 30 gives "3" or "70%".
                    discount.text = if (response.data.used) {
                        context.getString(R.string.recall_user_recurring_title)
                    } else {
                        if (LocaleUtils2.isChinese()) {
                            context.getString(
                                R.string.recall_user_discount_title,
                                (response.data.superPercentSaved / 10).toString()
                            )
                        } else {
                            context.getString(
                                R.string.recall_user_discount_title,
                                (100 - response.data.superPercentSaved).toString() + "%"
                            )
                        }
                    }
                    // One map is shared by the saw_upsell event and both listeners, so all three
                    // events carry client=android.
                    val hashMap = HashMap<String, String>()
                    hashMap["client"] = "android"
                    val close = inflate.findViewById<View>(R.id.close)
                    close.setOnClickListener(
                        DismissBannerClickListener(
                            expireKey,
                            hashMap,
                            group,
                            response
                        )
                    )
                    // The whole banner view takes the accept listener and the close view inside it
                    // takes the dismiss listener; both listeners change the same response object.
                    inflate.setOnClickListener(
                        AcceptBannerClickListener(
                            expireKey,
                            hashMap,
                            response,
                            context
                        )
                    )
                    group.addView(inflate)
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "showRecallBanner")
                    }
                    Tracker.trackEvent("auto_winback", "saw_upsell", expireKey, null, hashMap)
                }
            }
        }

        /**
         * Failures only log, so no banner appears and nothing is cached.
         */
        override fun onFailure(msg: String?) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "recallBanner $msg")
            }
        }
    }
}
