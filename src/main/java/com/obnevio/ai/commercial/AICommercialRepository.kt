/*
 * Calls ChargePopupService with the account's auth token and the device user agent as headers. Any
 * exception is turned into a null result, which the handler reads as a failed or missing response.
 */
package com.obnevio.ai.commercial

import com.evernote.util.AccountUtils
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.task.ai.core.net.model.BaseResponseModel
import device.DeviceInfo

class AICommercialRepository {
    private val service by lazy {
        RetrofitManager.getInstance().run {
            // If RetrofitManager has no Retrofit instance yet, it is reset before the service is
            // created.
            if (retrofit == null) {
                reset()
            }
            retrofit!!.create(ChargePopupService::class.java)
        }
    }

    suspend fun fetchChargePopupState(): BaseResponseModel<GetChargePopupResultModel>? {
        return try {
            val authToken =
                AccountUtils.accountManager().getAccount().getInfo().getAuthToken() ?: ""
            val userAgent = DeviceInfo.getUserAgent()
            service.fetchChargePopupState(
                authToken,
                userAgent
            )
        } catch (e: Exception) {
            // The lazy service is first used inside the try, so a failure while building it also
            // ends up here as null.
            null
        }
    }

    suspend fun recordChargePopupState(): BaseResponseModel<RecordChargePopupResultModel>? {
        return try {
            val authToken =
                AccountUtils.accountManager().getAccount().getInfo().getAuthToken() ?: ""
            val userAgent = DeviceInfo.getUserAgent()
            service.recordChargePopupState(
                authToken,
                userAgent
            )
        } catch (e: Exception) {
            null
        }
    }
}
