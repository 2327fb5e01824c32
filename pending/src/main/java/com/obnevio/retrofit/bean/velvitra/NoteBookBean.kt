package com.obnevio.retrofit.bean.velvitra

import se.a_2

/**
 * Every field is nullable and starts null. guid, name, createTime and updateTime are annotated
 * notebookId, notebookName, createTs and updateTs.
 */
class NoteBookBean: CommonResponseBean() {
    @a_2("notebookId")
    var guid: String? = null
    @a_2("notebookName")
    var name: String? = null
    @a_2("spaceId")
    var spaceId: String? = null
    @a_2("createUserId")
    var createUserId: String? = null
    @a_2("updateUserId")
    var updateUserId: String? = null
    @a_2("createTs")
    var createTime: Long? = null
    @a_2("updateTs")
    var updateTime: Long? = null
    @a_2("hasOuter")
    var hasOuter: Boolean? = null
    @a_2("noteCount")
    var noteCount: Int? = null
    @a_2("isActive")
    var isActive: Boolean? = null
    }
