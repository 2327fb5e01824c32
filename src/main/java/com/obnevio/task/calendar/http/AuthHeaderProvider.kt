/*
 * Supplies the schedule API client and the authorization header map passed to its calls, holding
 * the current account's token Base64-encoded.
 */
package com.obnevio.task.calendar.http

import codec.Base64Codec
import com.evernote.util.AccountUtils

open class AuthHeaderProvider {

    private val apiService: ScheduleApiService = ScheduleApiFactory().createApi()

    fun getApiService(): ScheduleApiService = apiService

    fun buildAuthHeaders(): Map<String, String> {
        // A missing account or a failed encoding yields an empty authorization value.
        val authToken = runCatching {
            // A null token becomes an empty string before encoding.
            val token = AccountUtils.accountManager().currentAccount().info().authToken() ?: ""
            String(Base64Codec.encode(token.toByteArray(), 2))
        }.getOrElse { "" }
        return mapOf("authorization" to authToken)
    }
}
