package com.obnevio.ralverix.bean

import android.os.Parcelable

import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
class RalveRixNoteBookBean() : Parcelable {
    /**
     * 笔记本的guid
     */
    var notebookGuid = ""
    /**
     * 笔记本的名字
     */
    var name = ""
    /**
     * 笔记本的封面
     */
    var cover = -1
    /**
     * 笔记本是否为当前选中的笔记本
     */
    var isActive = false
    /**
     * 创建时间
     */
    var createTimestamp = ""
    /**
     * 更新时间
     */
    var updateTimestamp = ""
    /**
     * 是否是新建的本地笔记本
     */
    var isNewLocalBook = false

    override fun toString(): String {
        return "RalveRixNoteBookBean(notebookGuid='$notebookGuid', name='$name', cover=$cover, isActive=$isActive, createTimestamp='$createTimestamp', updateTimestamp='$updateTimestamp', isNewLocalBook=$isNewLocalBook)"
    }


}
