/*
 * Fetches the running coupon-cashier promotions from the server and keeps two id lists per user
 * and type in WithoutAccountPrefs: ids not yet shown and ids already shown.
 * refreshAndSavePromotion starts the fetch in the background. On success it either clears the
 * not-shown list (empty reply) or stores the reply's ids minus the shown ones. Callers read
 * getNotShownPidList and, after showing a promotion, record it with savePidToShowPidList, so later
 * refreshes leave that id out of any newly stored not-shown list. Keys combine the user id with
 * the PromotionType ordinal, so reordering that enum changes which stored list is read.
 */
package com.obnevio.coupon.controller

import coupon.api.CouponApi
import com.evernote.util.AccountUtils
import com.obnevio.coupon.model.PromotionType
import com.obnevio.coupon.model.request.GetValidPromotionsReq
import com.obnevio.coupon.model.respone.MarketingPromotion
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.utils.GsonUtils
import com.obnevio.utils.WithoutAccountPrefs
import either.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger

object CouponPromotionController {

    // 优惠券拉去会员活动接口, 拉取为进行中 可用的会员活动活动
    private suspend fun fetchPromotionSuspend(
        promotionType: PromotionType
    ): Either<Throwable, List<MarketingPromotion>> {
        // Any exception thrown inside is caught here and returned as Either.Left, including the
        // one built from a non-200 code. A normal result comes back as Either.Right.
        return runCatching {
            val response = withContext(Dispatchers.IO) {
                val promotionPartner = GetValidPromotionsReq(
                    appType = 1,
                    deviceType = 5,
                    promotionType = promotionType.ordinal,
                    version = "10.8.89"
                )
                // Retrofit is initialised on first use if it has not been set up yet. The auth
                // token falls back to an empty string when it is null.
                val retrofitManager = RetrofitManager.getInstance()
                if (retrofitManager.retrofit == null) {
                    retrofitManager.initRetrofit()
                }
                retrofitManager.retrofit!!.create(CouponApi::class.java).getValidPromotions(
                    auth = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "",
                    request = promotionPartner
                ).body()
            }
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(
                    4, null, null,
                    "CouponPromotionController fetchPromotionSuspend() $promotionType response: ${GsonUtils.gson.toJson(response)}"
                )
            }
            // A null body, or any code other than 200, becomes an Exception whose message is the
            // code, or empty when there is no body. A 200 reply without a promotion list yields an
            // empty Right.
            if (response != null && response.code == 200) {
                val result: List<MarketingPromotion> = response.marketingPromotions ?: mutableListOf()
                Either.Right(result)
            } else {
                val code = response?.code?.toString() ?: ""
                throw Exception(code)
            }
        }.fold(onSuccess = {
            it
        }, onFailure = {
            Either.Left(it)
        })
    }

    /**
     * Stores the ids from promotions that are not yet in the shown list; any failure is only
     * logged. Example: with shown [3, 5] and server [3, 4, 5, 7], it stores [4, 7]. If every id
     * was already shown, nothing is written and the old not-shown list stays.
     */
    private fun savePromotions(promotionType: PromotionType, promotions: List<MarketingPromotion>) {
        runCatching {
            // runCatching is inline, so this return exits savePromotions itself before anything is
            // read or written.
            if (promotions.isEmpty()) return

            val notShownPidList = mutableListOf<Int>()
            val shownPidList = getShownPidList(promotionType)
            if (shownPidList.isEmpty()) {
                for (promotion in promotions) {
                    // 本地无展示过的活动 这次拉取到几条活就存几条
                    val promotionId = promotion.promotionId
                    notShownPidList.add(promotionId)
                }
            } else {
                // 有过展示过的活动 这次拉取 服务端返回的活动 只存未展示过的
                for (promotion in promotions) {
                    val promotionId = promotion.promotionId
                    if (!shownPidList.contains(promotionId)) {
                        notShownPidList.add(promotionId)
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(
                                4, null, null,
                                "CouponPromotionController savePidListFromServer() 未展示的活动pid::$promotionId"
                            )
                        }
                    }
                }
            }
            if (notShownPidList.isNotEmpty()) {
                saveNewPidListToLocal(promotionType, notShownPidList)
            }
        }.onFailure {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "savePromotion onFailure:::$it")
            }
        }
    }

    // 获取已展示的 活动列表
    private fun getShownPidList(promotionType: PromotionType): ArrayList<Int> {
        val authOrUid = AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
        // The key joins the user id, the enum ordinal and a fixed suffix, so each account and type
        // has its own list. Missing data reads as a new empty list.
        val key = "${authOrUid}_${promotionType.ordinal}_coupon_cashier_promos_shown"
        val listFromLocal = WithoutAccountPrefs.getSerializableList<Int>(key)
        if (listFromLocal == null) {
            return ArrayList()
        }
        return listFromLocal
    }

    // 存储本轮请求到且未展示过的 活动列表, 之前的列表会直接替换
    private fun saveNewPidListToLocal(promotionType: PromotionType, pidListFromServer: List<Int>) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "CouponPromotionController saveNewPidListToLocal()")
        }
        // An empty input never overwrites the stored list here.
        if (pidListFromServer.isEmpty()) return
        val pidListFromLocal = getNotShownPidList(promotionType)
        // 新的活动列表和保存的活动列表相同,不需要更新
        if (pidListFromServer == pidListFromLocal) return
        if (pidListFromLocal.isEmpty()) {
            pidListFromLocal.addAll(pidListFromServer)
        }
        val authOrUid = AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
        val key = "${authOrUid}_${promotionType.ordinal}_coupon_cashier_promos_not_show"
        WithoutAccountPrefs.putList(key, pidListFromServer)
    }

    // 获取本地 未展示过的活动列表
    fun getNotShownPidList(promotionType: PromotionType): ArrayList<Int> {
        val authOrUid = AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
        val key = "${authOrUid}_${promotionType.ordinal}_coupon_cashier_promos_not_show"
        val listFromLocal = WithoutAccountPrefs.getSerializableList<Int>(key)
        // Never returns null; a missing entry yields an empty list.
        if (listFromLocal == null) return ArrayList()
        return listFromLocal
    }

    // 从服务端获取优惠券会员活动, 并存在本地
    fun refreshAndSavePromotion() {
        val promotionType = PromotionType.COUPON_CASHIER
        // Accounts that are not China accounts return at once, without fetching or touching the
        // stored lists.
        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) return
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "CouponPromotionController refreshAndSavePromotion() $promotionType")
        }
        // This runs on GlobalScope, so the call returns before the fetch finishes. The work is not
        // tied to any screen's lifetime.
        GlobalScope.launch {
            when (val listFromServerEither = fetchPromotionSuspend(promotionType)) {
                is Either.Right -> {
                    val promotions = listFromServerEither.b
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(
                            4, null, null,
                            "CouponPromotionController refreshAndSavePromotion() success promotions:: $promotions"
                        )
                    }
                    if (promotions.isEmpty()) {
                        // An empty reply clears only the not-shown list, by writing an empty list
                        // under its key. The shown list is kept.
                        if (getNotShownPidList(promotionType).isNotEmpty()) {
                            // 如果服务端返回列表为空，则本地列表也相应清空
                            val newPidList = getNotShownPidList(promotionType)
                            if (newPidList.isNotEmpty()) {
                                newPidList.clear()
                                val authOrUid = AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
                                val key = "${authOrUid}_${promotionType.ordinal}_coupon_cashier_promos_not_show"
                                WithoutAccountPrefs.putList(key, newPidList)
                            }
                        }
                    } else {
                        savePromotions(promotionType, promotions)
                    }
                }

                is Either.Left -> {
                    // A failed fetch is only logged, and both stored lists stay as they were.
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(
                            6, null, null,
                            "CouponPromotionController refreshAndSavePromotion() fetchPromotionSuspend failed::${listFromServerEither.a}"
                        )
                    }
                }
            }
        }
    }

    // 添加会员活动 pid到已展示过的 活动列表中
    fun savePidToShowPidList(promotionType: PromotionType, pid: Int) {
        // Appends pid to the shown list. If pid is already present, newPidList stays empty and
        // nothing is written. Example: shown [3] plus pid 5 writes [3, 5]; pid 3 writes nothing.
        val shownPidList = getShownPidList(promotionType)
        val newPidList = mutableListOf<Int>()
        if (shownPidList.isEmpty()) {
            newPidList.add(pid)
        } else {
            if (!shownPidList.contains(pid)) {
                newPidList.addAll(shownPidList)
                newPidList.add(pid)
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "CouponPromotionController savePidToShowPidList() 此活动未展示过::$pid")
                }
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "CouponPromotionController savePidToShowPidList() 此活动已展示过::$pid")
                }
            }
        }
        if (newPidList.isNotEmpty()) {
            val authOrUid = AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
            val key = "${authOrUid}_${promotionType.ordinal}_coupon_cashier_promos_shown"
            WithoutAccountPrefs.putList(key, newPidList)
        }
    }

}
