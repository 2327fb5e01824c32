/*
 * Wraps the registration API in two suspend calls that turn any thrown Exception into null.
 * Callers therefore cannot tell a failed request from a null response. The API proxy is created
 * once in the companion object, after the shared Retrofit instance has been initialised if it was
 * missing.
 */
package com.obnevio.ai.preview.net

import com.obnevio.ai.preview.model.ApplyForAIRegistrationRequestModel
import com.obnevio.ai.preview.net.model.BaseResponseModel
import com.obnevio.ai.preview.net.model.CommonDataModel
import com.obnevio.retrofit.manager.RetrofitManager
import device.DeviceInfo

class AIRegistrationRepository {

    companion object {
        private val api: AIRegistrationApi

        /**
         * This runs once, on first use of the companion. If initRetrofit still leaves retrofit
         * null, the !! throws and class initialisation fails.
         */
        init {
            // Make sure the shared Retrofit instance exists before creating the API
            val manager = RetrofitManager.getInstance()
            if (manager.retrofit == null) {
                manager.initRetrofit()
            }
            api = manager.retrofit!!.create(AIRegistrationApi::class.java)
        }
    }

    suspend fun applyForAIRegistration(
        jwt: String?,
        applyForAIRegistrationRequestModel: ApplyForAIRegistrationRequestModel?
    ): BaseResponseModel<CommonDataModel>? {
        return try {
            // The user agent is read inside the try, so a failure here also yields null.
            val userAgent: String = DeviceInfo.getUserAgent()
            api.submitApplication(jwt, userAgent, applyForAIRegistrationRequestModel)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The query map is forwarded unchanged, and the API signature permits null.
     */
    suspend fun getAIRegistrationStatus(
        jwt: String?,
        getAIRegistrationRequestModel: HashMap<String, String>?
    ): BaseResponseModel<CommonDataModel>? {
        return try {
            api.getStatus(jwt, getAIRegistrationRequestModel)
        } catch (e: Exception) {
            null
        }
    }

}
