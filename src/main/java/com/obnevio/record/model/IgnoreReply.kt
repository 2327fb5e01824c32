/*
 * Reply carrying only a required Status, unlike replies that give it a default.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
data class IgnoreReply(val status: Status)
