/*
 * Fetches the AI request counter over Retrofit. The AiCounterApi service is built once, on first
 * use, from RetrofitManager. requestAICounter picks the commercial endpoint or getRequestCounterV2
 * by isCommercialEnabled, and returns null on any exception.
 */
package com.obnevio.peltelio.ai.data

import com.evernote.util.AccountUtils
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.task.ai.core.net.AiCounterApi
import com.obnevio.task.ai.core.net.model.BaseResponseModel
import com.obnevio.task.ai.core.net.model.LimitCountModel

/**
 * AI请求一些配置请求
 */
class AIRepository {

    /**
     * If the initializer throws, lazy caches nothing, so the next access tries again;
     * requestAICounter catches that exception.
     */
    private val serviceLazy = lazy {
        RetrofitManager
            .getInstance()
            .run {
                if (retrofit == null) {
                    //为空时重新初始化一下
                    reset()
                }
                retrofit!!
            }
            .create(AiCounterApi::class.java)
    }

    suspend fun requestAICounter(): BaseResponseModel<LimitCountModel>? {
        return try {
            serviceLazy.value.run {
                // A missing auth token is sent as an empty string, so the request still goes out.
                val authToken = AccountUtils.accountManager().account.info().authToken ?: ""
                when (AiPaywallRemindManager.isCommercialEnabled()) {
                    true -> {
                        getRequestCounter(authToken) //商业化
                    }
                    else -> {
                        getRequestCounterV2(authToken)
                    }
                }
            }
        } catch (e: Exception) {
            null
        }
    }

}
