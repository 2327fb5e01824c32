/*
 * Notebook response bean whose JSON keys differ from its property names, per the SerializedName
 * annotations: notebookId becomes guid, notebookName becomes name, and createTs and updateTs
 * become createTime and updateTime. Every field is nullable and starts null, so absent keys stay
 * null.
 */
package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName

class NoteBookBean: CommonResponseBean() {
    @SerializedName("notebookId")
    var guid: String? = null
    @SerializedName("notebookName")
    var name: String? = null
    @SerializedName("spaceId")
    var spaceId: String? = null
    @SerializedName("createUserId")
    var createUserId: String? = null
    @SerializedName("updateUserId")
    var updateUserId: String? = null
    @SerializedName("createTs")
    var createTime: Long? = null
    @SerializedName("updateTs")
    var updateTime: Long? = null
    @SerializedName("hasOuter")
    var hasOuter: Boolean? = null
    @SerializedName("noteCount")
    var noteCount: Int? = null
    @SerializedName("isActive")
    var isActive: Boolean? = null
    }
