package com.obnevio.ai.talk.model

import androidx.annotation.Keep
import app.state.GrantStatus

/**
 * Status is non-null with no default, so every instance must supply it.
 */
@Keep
data class GrantStatusData(val status: GrantStatus)
