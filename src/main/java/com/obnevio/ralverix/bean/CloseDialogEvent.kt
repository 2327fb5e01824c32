/*
 * Immutable value carrying one Boolean result; equality compares only that flag.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class CloseDialogEvent(val result: Boolean)
