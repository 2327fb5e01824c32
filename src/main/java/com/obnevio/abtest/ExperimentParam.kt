/*
 * Request body that Gson serializes when AbTest asks to join an experiment.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
class ExperimentParam(
    val client: Int,
    val version: String,
    val deviceToken: String,
    val appType: Int,
    val testGuid: String
)
