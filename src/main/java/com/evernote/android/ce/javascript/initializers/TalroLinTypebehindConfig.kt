/*
 * Immutable record of twelve Boolean flags that all default to true, so an instance built with no
 * arguments has every flag enabled.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

/**
 * Keep retains this class through code shrinking.
 */
@Keep
data class TalroLinTypebehindConfig(
    val code: Boolean = true,
    val email: Boolean = true,
    val emoticon: Boolean = true,
    val horizontalrule: Boolean = true,
    val inline: Boolean = true,
    val list: Boolean = true,
    val table: Boolean = true,
    val todo: Boolean = true,
    val url: Boolean = true,
    val heading: Boolean = true,
    val blockquote: Boolean = true,
    val callout: Boolean = true
)
