/*
 * Lazily creates one RecordService from RetrofitManager's Retrofit on the first read of service,
 * calling reset() first when no Retrofit exists yet.
 */
package com.obnevio.record.api

import com.obnevio.retrofit.manager.RetrofitManager

object ServiceProvider {
    private val serviceLazy: Lazy<RecordService> = lazy {
        val instance = RetrofitManager.getInstance()
        if (instance.retrofit == null) {
            instance.reset()
        }
        instance.retrofit!!.create(RecordService::class.java)
    }

    @JvmStatic
    val service: RecordService
        get() = serviceLazy.value
}
