/*
 * Sealed base for session events. Subclasses supply id, role, text, event name and session id, and
 * this class adds a hide flag, a creation timestamp and a fixed appType.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
sealed class Event {

    abstract val id: String
    abstract var role: String?
    abstract var text: String?
    abstract val event: String
    abstract val sessionId:String?
    var isHide:Boolean = false

    @Transient
    var createTime = System.currentTimeMillis().toString()

    @SerializedName(value = "appType")
    val appType = 14

    /**
     * A null other never counts as the same cell, and both id and role must match.
     */
    fun inSameCell(other: Event?) : Boolean {
        if (other == null)return false
        return this.id == other.id && this.role == other.role
    }

    fun surviveTime(): Long{
        // An unparseable createTime gives 0 instead of throwing. For example, a creation time of
        // 1000 with a current time of 1500 gives 500.
        createTime.toLongOrNull()?.let {
            return System.currentTimeMillis() - it
        }
        return 0
    }

    /**
     * By default only USER-role events ask to be saved as a note. Subclasses may override this.
     */
    open fun wantToSaveNote(): Boolean {
        return role=="USER"
    }

    open fun wantToSaveRecord(): Boolean {
        return true
    }

}
