/*
 * Immutable playback status for one note, with an optional message and progress counts.
 */
package com.obnevio.everheadset.bean

import androidx.annotation.Keep
import app.playback.PlayState

@Keep
data class PlayStateInfo(val noteId:String,val state: PlayState,val msg:String="",val progress:Int=0,val maxProgress:Int=0)
