/*
 * Reply carrying only a required Status, with no result payload.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class RePolishReply(val status: Status)
