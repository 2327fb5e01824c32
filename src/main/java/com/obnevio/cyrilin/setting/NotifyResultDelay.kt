/*
 * Reports a fixed result to the callback after a 500 ms suspending delay.
 */
package com.obnevio.cyrilin.setting

import kotlinx.coroutines.delay

internal class NotifyResultDelay(private val notifyResult: (Boolean) -> Unit, private val result: Boolean) {

    suspend operator fun invoke() {
        delay(500)
        notifyResult.invoke(result)
    }
}
