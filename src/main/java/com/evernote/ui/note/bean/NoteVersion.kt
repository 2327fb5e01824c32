/*
 * Holds one saved version of a note: its snapshot, creation time, each collaborator's join and
 * leave timestamps keyed by uid, an optional description and collaborator user info.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.android.ce.event.UserInfo
import java.io.Serializable

@Keep
class NoteVersion : Serializable {

    var snapshot: String = ""

    //创建时间
    var ts: Long = 0

    //协作者的 uid 和 加入/离开 这个版本的时间戳
    var uids: MutableMap<String, MutableList<Long>> = mutableMapOf()

    //desc描述
    var desc: String? = null

    var userInfos: MutableList<UserInfo> = arrayListOf()

    @Keep
    class Desc : Serializable {
        var type: String = ""

        var ts: Long = 0
    }
}
