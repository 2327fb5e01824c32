/*
 * A comment record whose derived flags cover version support, edit permission and deletion.
 */
package com.evernote.note.composer.richtext.ce.beans

import com.evernote.util.AccountUtils

data class Comment(
    val auditStatus: Int,
    val author: Int,
    val createTime: Long,
    val guid: String,
    val mentions: List<MentionUser>,
    var status: Int,
    val text: String,
    val updateTime: Long,
    val version: Int
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy.
     */
    var mainComment = false

    /**
     * Only versions up to 1 count as supported.
     */
    val versionSupport: Boolean
        get() = version <= 1

    /**
     * Editable only when the author matches the signed-in account's user id.
     */
    val canEdit: Boolean
        get() = author == AccountUtils.accountManager().account.accountInfo.userId

    /**
     * A status of 2 counts as deleted.
     */
    val isDeleted: Boolean
        get() = status == 2
}
