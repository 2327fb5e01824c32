/*
 * Serializable fields naming a note (guid, shard, user id) with a version snapshot, an optional
 * description and collaborators' join and leave timestamps.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class RecoveryNoteRequest:Serializable {
    var desc: String? = null
    var guid: String? = null
    var shard: String? = null
    var uid: Long = 0
    var snapshot: String = ""
    //协作者的 uid 和 加入/离开 这个版本的时间戳
    var collaboraters: MutableMap<String, MutableList<Long>> = mutableMapOf()

}
