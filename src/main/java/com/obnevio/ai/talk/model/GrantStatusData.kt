/*
 * Carries a grant status with an optional analyze status and description.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep
import app.state.AnalyzeStatus
import app.state.GrantStatus

@Keep
data class GrantStatusData(
    val status: GrantStatus,
    val analyzeStatus: AnalyzeStatus? = null,
    val desc: String? = null,
) {
    /**
     * Only ANALYZING counts, as in GrantProgressData.
     */
    fun inProgress(): Boolean {
        // A null analyzeStatus, the default when only status is given, yields false.
        return analyzeStatus == AnalyzeStatus.ANALYZING
    }
}
