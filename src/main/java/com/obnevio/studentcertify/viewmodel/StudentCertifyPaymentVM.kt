/*
 * Loads the payment display data for this screen and publishes it as UI state. requestSku builds a
 * request from the current account's auth token and the optional offer and promo codes. It calls
 * the display endpoint through the shared Retrofit instance, parses the response's JSON result
 * string and copies it into the state flow. Any throwable instead stores null data.
 */
package com.obnevio.studentcertify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.paymentNew.PayTab.request.LoadAndroidDisplayDataForSuperVipRequest
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentInfoWrapper
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentRsp
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.AccountUtils
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.studentcertify.model.StudentCertifyUiState
import com.obnevio.utils.GsonUtils
import app.payment.SuperVipDisplayApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import device.DeviceInfo
import wallet.PayType

class StudentCertifyPaymentVM : ViewModel() {

    private val payResult = MutableLiveData<Any>()
    /**
     * Selection starts on the Alipay payment way and its recurring app pay type.
     */
    private val selectedPaymentWay = MutableLiveData(PaymentWay.ALI_PAY)
    private val selectedPayType = MutableLiveData(PayType.ALIPAY_APP_RECURRING.payType())

    private val mutableState = MutableStateFlow(StudentCertifyUiState())

    val uiState: StateFlow<StudentCertifyUiState> = mutableState
        .asStateFlow()

    fun requestSku(
        offerCode: String?,
        superPromoCode: String?,
    ) {
        // Runs in viewModelScope, so the request is cancelled when the view model is cleared; null
        // codes are sent as empty strings.
        viewModelScope.launch {
            try {
                val request = LoadAndroidDisplayDataForSuperVipRequest().apply {
                    this.auth = AccountUtils.accountManager().currentAccount().info().authToken() ?: ""
                    this.offer = offerCode ?: ""
                    this.superPromoCode = superPromoCode ?: ""
                    this.version = 5
                }
                val retrofitManager = RetrofitManager.getInstance()
                // A missing Retrofit instance gets one reset before use; if it is still null, the
                // !! throws and the catch below handles it.
                if (retrofitManager.retrofit == null) {
                    retrofitManager.reset()
                }
                val api = retrofitManager.retrofit!!.create(SuperVipDisplayApi::class.java)
                val response: SuperVipPaymentRsp? = api.loadDisplayData(DeviceInfo.getUserAgent(), request)
                // A null response or result is replaced by an empty string before parsing, and the
                // parsed value itself is nullable.
                val responseResult = GsonUtils.fromJson<SuperVipPaymentInfoWrapper>(
                    response?.result.orEmpty(),
                    SuperVipPaymentInfoWrapper::class.java
                )
                // The level check skips serialising the parsed data back to JSON when that log
                // level is off.
                if (Logger.isLoggable(4, null)) {
                    val sb = StringBuilder()
                    sb.append("response::: ")
                        .append(responseResult?.let { GsonUtils.toJson(it) })
                    Logger.log(4, null, null, sb.toString())
                }
                // copy keeps the state's other fields; both paths pass false first, so success and
                // failure differ only in the data.
                mutableState.value = mutableState.value.copy(false, responseResult)
            } catch (throwable: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "requestSku onFailure:::" + throwable.message)
                }
                mutableState.value = mutableState.value.copy(false, null)
            }
        }
    }
}
