/*
 * Wraps a mutable list of strings naming notes to delete.
 */
package com.obnevio.everheadset.bean

import androidx.annotation.Keep

@Keep
data class RxDeleteNotes(val list:ArrayList<String>)
