package com.obnevio.retrofit.bean.velvitra

import se.a_2

/**
 * Every field is nullable and starts null. guid is annotated noteId, and updateUserId is an Int
 * here.
 */
class NoteProto : CommonResponseBean() {
    @a_2("noteId")
    var guid: String? = null
    @a_2("notebookId")
    var notebookId: String? = null
    @a_2("spaceId")
    var spaceId: String? = null
    @a_2("updateUserId")
    var updateUserId: Int? = null
    @a_2("updateTs")
    var updateTs: Long? = null
    @a_2("outerUserCount")
    var outerUserCount: Int? = null
    @a_2("isActive")
    var isActive: Boolean? = null
    @a_2("hasOuterUser")
    var hasOuterUser: Boolean? = null
}
