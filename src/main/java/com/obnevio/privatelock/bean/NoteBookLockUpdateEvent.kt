/*
 * Event pairing a notebook guid with its Int locked value.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class NoteBookLockUpdateEvent(val guid:String,val locked:Int)
