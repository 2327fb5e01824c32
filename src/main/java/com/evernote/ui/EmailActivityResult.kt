/*
 * Parcelable pair of send-failed and success flags, with one shared all-false instance that
 * getDefault returns.
 */
package com.evernote.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmailActivityResult(
    val isSendFailed: Boolean,
    val isSuccess: Boolean
) : Parcelable {
    companion object {
        private val DEFAULT = EmailActivityResult(isSendFailed = false, isSuccess = false)

        @JvmStatic
        fun getDefault(): EmailActivityResult {
            return DEFAULT
        }
    }
}
