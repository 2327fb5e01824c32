/*
 * Response wrapper whose data, when non-null, holds the experiment assignment as Data.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class ExperimentResult(
    val message: String,
    val code: Long,
    val data: Data?
)
