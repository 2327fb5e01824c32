/*
 * Parcelable request carrying a mac string and a name.
 */
package com.obnevio.cyrilin.note.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class CyriLinRenameRequest(val mac: String, val name: String) : Parcelable
