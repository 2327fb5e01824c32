/*
 * Polls the view model's current status up to three times, ten seconds apart, to see whether quota
 * now lets a blocked note proceed. Quota checks run on the IO dispatcher. When the time-quota
 * check for a converted paywall or the polish check for a polished paywall passes, it refreshes
 * the overall task status and cancels the view model's task job. It also cancels and stops when no
 * paywall remains. If every attempt fails, it only logs and returns without touching the job.
 */
package com.obnevio.peltelio.note.presenter

import app.lanlevel.MediaHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Re-checks the user's quota a few times, ten seconds apart, until a paywall no longer applies.
internal class PaywallCheckCoroutine(
    private val noteGuid: String,
    private val viewModel: AiMediaNoteViewModel,
    private val isLinked: Boolean,
) {

    suspend fun execute() {
        val maxAttempts = 3
        val intervalMs = 10_000L

        // Attempts run 0 to 2 and are logged as 1/3 to 3/3.
        for (attempt in 0 until maxAttempts) {
            MediaHelper.logInfo("Paywall check attempt ${attempt + 1}/$maxAttempts for note $noteGuid")

            val currentStatus = viewModel.getCurrentStatus()
            // The converted paywall is tested first, so it wins when both paywalls are present.
            when {
                currentStatus.hasConvertedPaywall() -> {
                    val duration = viewModel.getAudioDuration(noteGuid, isLinked)
                    val result = withContext(Dispatchers.IO) {
                        CheckUserTimeQuotaCoroutine().checkUserTimeQuota(duration)
                    }
                    // Only the first component of the quota result decides whether to proceed.
                    if (result.component1()) {
                        MediaHelper.logInfo("User has enough time quota, fetching task status for note $noteGuid")
                        viewModel.fetchOverallTaskStatus(noteGuid, isLinked)
                        viewModel.taskJob?.cancel()
                        return
                    }
                }
                currentStatus.hasPolishedPaywall() -> {
                    val result = withContext(Dispatchers.IO) {
                        PolishQuotaCheck()
                    }
                    if (result) {
                        MediaHelper.logInfo("User has enough polish quota, fetching task status for note $noteGuid")
                        viewModel.fetchOverallTaskStatus(noteGuid, isLinked)
                        viewModel.taskJob?.cancel()
                        return
                    }
                }
                else -> {
                    MediaHelper.logInfo("No active paywall, stopping paywall check for note $noteGuid")
                    viewModel.taskJob?.cancel()
                    return
                }
            }

            // No delay follows the last attempt, so the loop waits at most 20 seconds in total.
            if (attempt < maxAttempts - 1) {
                delay(intervalMs)
            }
        }

        MediaHelper.logInfo("Finished $maxAttempts paywall check attempts for note $noteGuid")
    }
}
