/*
 * Checks whether the wallet's available time covers a voice recording's length. The suspend
 * function waits until the wallet answers or 30 seconds pass. A QuotaAvailabilityCallback is
 * registered before loadAvailableTime runs. It completes a CompletableDeferred with the comparison
 * and writes the wallet's info text into a shared Ref. The function then unregisters the callback
 * and returns both values as a Pair. A timeout or any throw yields false.
 */
package com.obnevio.peltelio.note.presenter

import com.obnevio.wallet.WalletManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import app.lanlevel.MediaHelper

class CheckUserTimeQuotaCoroutine {
    suspend fun checkUserTimeQuota(voiceDuration: Long): Pair<Boolean, String> {
        return try {
            val quotaDeferred = CompletableDeferred<Boolean>()
            // Shared with the callback, which fills in the quota info
            val info = Ref.ObjectRef<String>()
            info.element = ""

            val observer = QuotaAvailabilityCallback(voiceDuration, info, quotaDeferred)

            WalletManager.getInstance().apply {
                // The listener is added before loading starts, so a reply that comes straight away
                // still reaches it.
                addSelectionListener(observer)
                loadAvailableTime()
            }

            val hasQuota = withTimeoutOrNull(30000) {
                quotaDeferred.await()
            } ?: run {
                MediaHelper.logErrorIgnoringCause("Time quota check timed out after 30 seconds")
                false
            }

            WalletManager.getInstance().removeSelectionListener(observer)
            MediaHelper.logInfo("Time quota check result: $hasQuota")

            Pair(hasQuota, info.element)
        } catch (e: Throwable) {
            MediaHelper.logError("Error checking time quota", e)
            Pair(false, "")
        }
    }

    class QuotaAvailabilityCallback(
        private val requiredTimeSeconds: Long,
        private val currentInfo: Ref.ObjectRef<String>,
        private val availableTimeLiveData: CompletableDeferred<Boolean>
    ) : WalletManager.OnSelectionListener {
        override fun onSelected(availableSeconds: Int, info: String?) {
            MediaHelper.logInfo("Checking time quota - Available: $availableSeconds seconds, Required: $requiredTimeSeconds seconds")
            currentInfo.element = info ?: ""
            // The check is inclusive: 120 available against 90 required gives true, and 90 against
            // 90 also gives true.
            val hasEnoughTime = availableSeconds >= requiredTimeSeconds
            // Only the first complete call counts, so later wallet reports do not change the
            // result.
            availableTimeLiveData.complete(hasEnoughTime)
        }
    }
}
