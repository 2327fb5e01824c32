/*
 * Pairs an A/B test identifier with its assigned group name.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class AbTestInfo(val abTestID: String , val groupName: String)
