/*
 * Holds a template reply with a code, a message, an isBuy flag and a template; only code can be
 * reassigned.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep

@Keep
data class LatestTemplateByIdReply(
    var code: String,
    val message: String,
    val isBuy: Boolean,
    val template: Template
)
