/*
 * Pairs an analyze status with a description; both checks read only the status.
 */
package com.obnevio.ai.talk.model

import androidx.annotation.Keep
import app.state.AnalyzeStatus

@Keep
data class GrantProgressData(val status: AnalyzeStatus, val desc: String) {
    fun inProgress(): Boolean {
        return status == AnalyzeStatus.ANALYZING
    }

    /**
     * Any status other than these two returns false from both checks.
     */
    fun wellDone(): Boolean {
        return status == AnalyzeStatus.ANALYZE_SUCCESS
    }
}
