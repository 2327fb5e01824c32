/*
 * Backs a cashier screen by turning a chosen SKU into a list of usable coupons and a preselected
 * coupon, loading a countdown, and claiming one pending coupon on start. setSelectedSkuCode writes
 * both a LiveData and a StateFlow. A coroutine started in init collects the flow and, for a
 * non-empty code, resets the quantity and fetches coupons into availableCoupons and
 * selectedCoupon. start reads a per-user list of pending coupon ids from prefs, claims the first
 * one and selects the first coupon returned. fetchCountDownFromServer fills the countdown LiveData
 * on its own and sets it to null on failure.
 */
package com.obnevio.coupon.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.payment.countdown.model.CountDown
import com.evernote.payment.countdown.model.GetCountDownRsp
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.coupon.model.PromotionType
import com.obnevio.coupon.model.respone.CommonCouponRsp
import com.obnevio.coupon.model.respone.UserCoupon
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.utils.GsonUtils
import com.obnevio.utils.WithoutAccountPrefs
import countdown.CountDownApi
import either.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import app.privilege.ResultCode

/**
 * @Description Model Layer of Tool Cashier Page
 */

class ToolCashierVM(application: Application) : AndroidViewModel(application) {
    /**
     * Last countdown from the server, or null after a failed or non-200 fetch; it is exposed only
     * through getCountDownLiveData.
     */
    private val countDownLiveData = MutableLiveData<CountDown?>()
    /**
     * Chosen quantity; it is reset to 0 for each new SKU and read through selectedQuantityValue,
     * which maps null to 0.
     */
    private val selectedQuantity = MutableLiveData<Int?>()
    /**
     * LiveData copy of the SKU for getSelectedSkuCode and productCode; a null SKU is stored here
     * as an empty string.
     */
    internal val selectedSkuCode = MutableLiveData<String?>()

    // 使用 StateFlow 替代 LiveData
    private val skuCodeState = MutableStateFlow<String?>(null)
    /**
     * Read-only view of skuCodeState; the collector started in init drives every coupon fetch from
     * it.
     */
    val skuCodeFlow: StateFlow<String?> = skuCodeState.asStateFlow()

    val needShowReceiveCoupon = MutableLiveData<Boolean?>()
    val recommendedCoupons = MutableLiveData<List<UserCoupon?>?>()
    /**
     * Coupons for the current SKU after the latest successful fetch, with a re-listed used coupon
     * placed first; coupons returns this same object.
     */
    val availableCoupons = MutableLiveData<List<UserCoupon?>?>()
    /**
     * Coupon preselected for the current SKU; it is set after each successful fetch and after each
     * successful claim.
     */
    internal val selectedCoupon = MutableLiveData<UserCoupon?>()
    /**
     * Coupon marked as used; when a later fetch lists it again, it is flipped to available, moved
     * to the front of the list, and this field is cleared.
     */
    val usedCoupon = MutableLiveData<UserCoupon?>()

    init {
        // 使用 viewModelScope 在 ViewModel 初始化时启动协程
        viewModelScope.launch {
            // StateFlow skips a value equal to the current one, so setting the same SKU again
            // starts no new fetch; the initial null and "" are ignored by onSkuSelected.
            skuCodeFlow.collect { skuCode ->
                onSkuSelected(skuCode)
            }
        }
    }

    /**
     * 选择sku的监听，查询用户/该账号可用优惠券
     * @param skuCode
     */
    private fun onSkuSelected(skuCode: String?) {
        if (!skuCode.isNullOrEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "onSkuSelected()")
            }
            // setValue is used directly because the collector runs on viewModelScope's main
            // dispatcher; the reset happens before the fetch, so it holds even if the fetch fails.
            selectedQuantity.setValue(0)
            fetchAvailableCouponWithRecommend(skuCode)
        }
    }

    /**
     * 领取优惠券
     * @param couponId
     * @return
     */
    private suspend fun receiveCouponSuspend2(couponId: Int): Either<Throwable?, List<UserCoupon?>?> {
        // Both a thrown error and a non-success code end as Left; success gives Right with a
        // non-null list whose entries may still be null.
        try {
            // 将耗时的网络请求切换到 IO 线程，避免长时间阻塞共享线程/主线程
            val response: CommonCouponRsp? = withContext(Dispatchers.IO) {
                PrivilegeCouponNetManager.receiveCoupon(couponId)
            }

            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "ToolCashierVM receiveCouponSuspend() response: " + GsonUtils.gson.toJson(response)
                )
            }

            // A null response and any code other than ResultCode.SUCCESS both raise an exception
            // carrying the code text, which the catch below returns as Left.
            if (response != null && response.code == ResultCode.SUCCESS) {
                val result = response.userCoupons
                return Either.Right(result ?: ArrayList())
            } else {
                throw Exception((response?.code ?: "").toString())
            }
        } catch (e: Throwable) {
            return Either.Left(e)
        }
    }

    /**
     * 领取优惠券：成功时为领到的券（可为空列表，不为 null），失败为 Left。
     */
    internal suspend fun receiveCouponSuspend(couponId: Int): Either<Throwable?, List<UserCoupon>> =
        when (val result = receiveCouponSuspend2(couponId)) {
            is Either.Right -> Either.Right(result.b.orEmpty().filterNotNull())
            is Either.Left -> result
        }

    /**
     * 从服务器获取倒计时信息
     */
    fun fetchCountDownFromServer() {
        // runCatching only sees errors thrown while launching; failures inside the coroutine are
        // caught by the inner try and turned into a null result.
        runCatching {
            viewModelScope.launch {
                // 同样将可能较耗时的网络请求切到 IO 线程执行
                val result: GetCountDownRsp? = withContext(Dispatchers.IO) {
                    try {
                        val manager = RetrofitManager.getInstance()
                        // A missing Retrofit instance is rebuilt with reset; if it is still null,
                        // the !! throws and the catch yields null.
                        if (manager.retrofit == null) {
                            manager.reset()
                        }
                        val retrofit = manager.retrofit!!
                        val countDownServer = retrofit.create(
                            CountDownApi::class.java
                        )
                        // Retrofit's body() is null for a non-2xx HTTP response, so that case
                        // takes the same null path as a thrown error.
                        countDownServer.getCountDown("yx_cashier").body()
                    } catch (throwable: Throwable) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(
                                6, null, null,
                                "fetchCountDownFromServer() init retrofit throw exception:::" + throwable.message
                            )
                        }
                        null
                    }
                }

                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "fetchCountDownFromServer() response: " + GsonUtils.gson.toJson(result)
                    )
                }

                // 切回主线程更新 LiveData
                withContext(Dispatchers.Main) {
                    // Only a body with code 200 publishes its countdown; a null result or any
                    // other code sets null, replacing any earlier countdown.
                    if (result != null && result.code == 200) {
                        countDownLiveData.setValue(result.countdown)
                    } else {
                        countDownLiveData.setValue(null)
                    }
                }
            }
        }.onFailure { throwable ->
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "fetchCountDownFromServer() onFailed:::" + throwable.message)
            }
            // setValue runs on the caller's thread here, so this path needs a main-thread caller.
            countDownLiveData.setValue(null)
        }
    }

    /**
     * 查询当前 sku 可用的优惠券
     */
    private fun fetchAvailableCouponWithRecommend(skuCode: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "fetchAvailableCouponWithRecommend() ")
        }
        if (!skuCode.isNullOrEmpty()) {
            runCatching {
                viewModelScope.launch {
                    // Left covers both network errors and non-success codes; Right may hold an
                    // empty list, for example during maintenance.
                    val result = fetchAvailableCouponCall(skuCode)
                    if (result is Either.Right) {
                        val userCoupons: MutableList<UserCoupon?>? =
                            result.b
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(
                                4, null, null,
                                "fetchAvailableCouponWithRecommend() userCoupons = " + GsonUtils.gson
                                    .toJson(userCoupons)
                            )
                        }
                        // 默认选中第一个优惠券
                        val availableCoupon = userCoupons?.firstOrNull()
                        // availableCoupon was captured before the insertion below, so the default
                        // selection is the server's first entry, not the re-inserted used coupon.
                        val usedCoupon = usedCoupon.value
                        var needUpdate = false
                        // Only a coupon with status USED is handled. It is put at index 0 whether
                        // or not the server listed it, but needUpdate is set only on a match.
                        if (usedCoupon != null && usedCoupon.status == PrivilegeCouponConst.COUPON_STATUS_USED) {
                            // 已经使用过的优惠券又查询回来时，改为可用
                            if (userCoupons != null) {
                                val iterator = userCoupons.iterator()
                                while (iterator.hasNext()) {
                                    val coupon = iterator.next()
                                    if (coupon != null && coupon.userCouponID == usedCoupon.userCouponID) {
                                        if (Logger.isLoggable(4, null)) {
                                            Logger.log(
                                                4, null, null,
                                                "fetchAvailableCouponWithRecommend() userCoupons "
                                            )
                                        }
                                        // The status change mutates the same object that the
                                        // usedCoupon LiveData still holds, before that LiveData is
                                        // cleared further down.
                                        usedCoupon.status =
                                            PrivilegeCouponConst.COUPON_STATUS_AVAILABLE
                                        needUpdate = true
                                        // Removing the server's copy prevents a duplicate: fetched
                                        // [A, B, C] with used coupon B, matched by userCouponID,
                                        // becomes [A, C], then [B, A, C] after the insert.
                                        iterator.remove()
                                        // break stops at the first matching id, so at most one
                                        // copy is removed.
                                        break
                                    }
                                }
                            }
                            // 将已使用的券放到第一位显示
                            userCoupons?.add(0, usedCoupon)
                        }
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(
                                4, null, null,
                                "fetchAvailableCouponWithRecommend() needUpdate = $needUpdate"
                            )
                        }
                        // A null list is published as an empty list, so observers receive a
                        // non-null value.
                        val newList: List<UserCoupon?> = userCoupons ?: ArrayList()
                        // The main-thread check picks setValue or postValue; with postValue, only
                        // the last of several quick posts reaches observers.
                        if (DisplayUtils.isMainThread()) {
                            availableCoupons.setValue(newList)
                        } else {
                            availableCoupons.postValue(newList)
                        }
                        if (DisplayUtils.isMainThread()) {
                            selectedCoupon.setValue(availableCoupon)
                        } else {
                            selectedCoupon.postValue(availableCoupon)
                        }
                        // On a match, the used coupon replaces the default selection set just
                        // above, so on the main thread selectedCoupon briefly holds
                        // availableCoupon first.
                        if (needUpdate) {
                            // 已使用的券回查成功后，需要更新切换至可用
                            if (DisplayUtils.isMainThread()) {
                                // this@ToolCashierVM is needed because a local usedCoupon, the
                                // coupon object, shadows the LiveData field of the same name.
                                this@ToolCashierVM.usedCoupon.setValue(null)
                                selectedCoupon.setValue(usedCoupon)
                            } else {
                                this@ToolCashierVM.usedCoupon.postValue(null)
                                selectedCoupon.postValue(usedCoupon)
                            }
                        }
                    } else {
                        // 查询可用失败
                        val throwable = (result as Either.Left).a
                        // Failures are only logged; availableCoupons and selectedCoupon keep their
                        // previous values.
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(
                                6, null, throwable,
                                "fetchAvailableCouponWithRecommend() onFailed:::"
                            )
                        }
                    }
                }
            }.onFailure { throwable ->
                if (Logger.isLoggable(6, null)) {
                    Logger.log(
                        6, null, null,
                        "fetchAvailableCouponWithRecommend() onFailed:::" + throwable.message
                    )
                }
            }
        }
    }

    /**
     * 查询可用优惠券，适用于查询已使用和未使用均查询
     *
     * @return
     */
    private suspend fun fetchAvailableCouponCall(skuCode: String?): Either<Throwable?, MutableList<UserCoupon?>?> {
        val couponType = PromotionType.COUPON_CASHIER
        // The SKU is mapped to a product id before coupons of the cashier promotion type are
        // queried for it.
        val productId = PayHelper.getProductIdBySku(skuCode)

        try {
            // Any exception from this call, whether network, HTTP or parsing, is caught below and
            // returned as Left.
            val rsp = privilegeCouponService.getAvailableCouponsWithAllStatus(
                productId, couponType
            )

            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "ToolCashierVM fetchAvailableCouponCall response: " + GsonUtils.gson.toJson(rsp)
                )
            }

            // A null coupon list becomes an empty mutable list, so Right never carries null from
            // here.
            val userCoupons = rsp.userCoupons ?: ArrayList()
            // Maintenance is checked before the code, so during maintenance the result is Right
            // whatever the code is, and the caller shows the coupons received, possibly none,
            // instead of an error.
            if (rsp.isInMaintain) {
                return Either.Right(userCoupons)
            }

            // 业务错误：在 CommonCouponRsp 内部包含业务 code
            if (rsp.code != ResultCode.SUCCESS) {
                // The business code's text becomes the exception message; for example, code 500
                // gives an Exception whose message is "500".
                val error = Exception(rsp.code.toString())
                return Either.Left(error)
            }

            return Either.Right(userCoupons)
        } catch (e: Throwable) {
            // 网络异常 or HTTP/IO 异常
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "fetchAvailableCouponCall() error")
            }
            return Either.Left(e)
        }
    }

    /**
     * 重置已使用优惠券
     * @param coupon 要处理的优惠券
     */
    fun resetUsedCoupon(coupon: UserCoupon?) {
        // Clears usedCoupon, using setValue on the main thread and postValue elsewhere, so
        // background callers are allowed.
        if (DisplayUtils.isMainThread()) {
            usedCoupon.setValue(null)
        } else {
            usedCoupon.postValue(null)
        }
    }

    fun getCountDownLiveData(): MutableLiveData<CountDown?> {
        return countDownLiveData
    }

    val selectedQuantityValue: Int
        get() {
            // Reads 0 when no quantity has been set yet.
            return selectedQuantity.value ?: 0
        }

    fun getSelectedSkuCode(): String? {
        return selectedSkuCode.value
    }

    /** The selected SKU, the product the coupon dialog picks a coupon for. */
    val productCode: String?
        get() = selectedSkuCode.value

    /** The coupons usable on the selected SKU. */
    val coupons: MutableLiveData<List<UserCoupon?>?>
        get() = availableCoupons

    /**
     * 设置选中的数量，如果在子线程中需要切回主线程后使用postValue
     * @param quantity
     */
    fun setSelectedQuantity(quantity: Int) {
        if (DisplayUtils.isMainThread()) {
            selectedQuantity.setValue(quantity)
        } else {
            selectedQuantity.postValue(quantity)
        }
    }

    /**
     * 设置选中的SKU编码
     * @param skuCode
     */
    fun setSelectedSkuCode(skuCode: String?) {
        // The old code is read only for the log line; after a postValue it can still be the value
        // from before the last pending post.
        val oldSkuCode = getSelectedSkuCode()
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "ToolCashierVM setSelectedSkuCode() oldSkuCode=$oldSkuCode,skuCode=$skuCode"
            )
        }
        // Null becomes an empty string in both the LiveData and the flow, so they hold the same
        // value; only the flow write leads to a coupon fetch.
        if (DisplayUtils.isMainThread()) {
            selectedSkuCode.setValue(skuCode ?: "")
        } else {
            selectedSkuCode.postValue(skuCode ?: "")
        }
        // 同时更新 StateFlow
        skuCodeState.value = skuCode ?: ""
    }

    /**
     * 检查是否有待领取的收银台优惠券，有则领取
     */
    fun start() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "ToolCashierVM start() ")
        }
        val couponType = PromotionType.COUPON_CASHIER
        // 判断是否需要领取优惠券
        val firstCouponId = checkNeedShowReceiveCouponDialog(couponType)
        // An id of 0 or below means nothing is pending, so no claim is attempted.
        if (firstCouponId > 0) {
            receiveCoupon(couponType, firstCouponId)
        }
    }

    /**
     * 检查是否有待领取的优惠券
     * @param promotionType 优惠券的促销类型
     * @return 第一个待领取的优惠券ID，没有则返回0
     */
    private fun checkNeedShowReceiveCouponDialog(promotionType: PromotionType): Int {
        // Pending ids are stored under a key built from the user id and the promotion type's
        // ordinal; for example, user 42 with ordinal 3 reads
        // "42_3_coupon_cashier_promos_not_show".
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "ToolCashierVM checkNeedShowReceiveCouponDialog()")
        }
        // 检查是否有未显示的优惠券
        val notShowingCouponList: ArrayList<Int> = WithoutAccountPrefs.getSerializableList(
            AccountUtils.accountManager().account.info()
                .userId.toString() + "_" +
                    promotionType.ordinal + "_coupon_cashier_promos_not_show"
        ) ?: ArrayList()
        // A missing stored list is treated the same as an empty one.
        if (notShowingCouponList.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "ToolCashierVM checkNeedShowReceiveCouponDialog() isEmpty"
                )
            }
            // 0 means nothing is pending; start relies on this value.
            return 0
        }
        // Only the first id is returned; a later successful claim removes the whole stored list,
        // other ids included.
        return notShowingCouponList[0]
    }

    /**
     * 领取优惠券
     * @param promotionType 优惠券的促销类型
     * @param firstCouponId 需要领取的优惠券ID
     */
    private fun receiveCoupon(promotionType: PromotionType, firstCouponId: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "ToolCashierVM receiveCoupon() $promotionType"
            )
        }
        runCatching {
            viewModelScope.launch {
                // This calls the raw variant, so the list may be null or contain null entries.
                val result = receiveCouponSuspend2(firstCouponId)
                if (result is Either.Right) {
                    val userCoupons: MutableList<UserCoupon?>? =
                        result.b?.toMutableList()
                    if (Logger.isLoggable(4, "PrivilegeCoupon")) {
                        Logger.log(
                            4, "PrivilegeCoupon", null,
                            "ToolCashierVM single login " + GsonUtils.gson.toJson(userCoupons)
                        )
                    }
                    // A success with no coupons clears nothing and selects nothing, so the pending
                    // list stays for the next start.
                    if (!userCoupons.isNullOrEmpty()) {
                        //清除已经领取了的券号
                        WithoutAccountPrefs.remove(
                            getApplication(),
                            AccountUtils.accountManager().account.info()
                                .userId.toString() + "_" +
                                    promotionType.ordinal + "_coupon_cashier_promos_not_show"
                        )
                        //领取完成后自动选中第一个券(领取接口的返回是按照面值从大到小的)
                        val coupon = userCoupons[0]
                        // Selecting the claimed coupon does not change availableCoupons; that list
                        // changes only on the next SKU fetch.
                        if (DisplayUtils.isMainThread()) {
                            selectedCoupon.setValue(coupon)
                        } else {
                            selectedCoupon.postValue(coupon)
                        }
                    }
                } else {
                    // The error is passed to CUtil.receiveCouponError before logging; the pending
                    // list is kept, so the next start tries the same id again.
                    CUtil.receiveCouponError(
                        getApplication(),
                        (result as Either.Left).a
                    )
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(
                            6, null, (result as Either.Left).a,
                            "ToolCashierVM receiveCoupon " + promotionType + " onFailed:::"
                        )
                    }
                }
            }
        }.onFailure { throwable ->
            if (Logger.isLoggable(6, null)) {
                // This only reports errors thrown while launching; errors from the claim itself
                // are handled inside the coroutine.
                Logger.log(
                    6, null, null,
                    "ToolCashierVM receiveCoupon $promotionType onFailure :::" + throwable.message
                )
            }
        }
    }
}
