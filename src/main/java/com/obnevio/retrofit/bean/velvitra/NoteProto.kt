/*
 * Note response bean whose noteId key maps to guid. All fields are nullable and stay null when
 * their key is absent. updateUserId is an Int here, while NoteBookBean holds it as a String.
 */
package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName

class NoteProto : CommonResponseBean() {
    @SerializedName("noteId")
    var guid: String? = null
    @SerializedName("notebookId")
    var notebookId: String? = null
    @SerializedName("spaceId")
    var spaceId: String? = null
    @SerializedName("updateUserId")
    var updateUserId: Int? = null
    @SerializedName("updateTs")
    var updateTs: Long? = null
    @SerializedName("outerUserCount")
    var outerUserCount: Int? = null
    @SerializedName("isActive")
    var isActive: Boolean? = null
    @SerializedName("hasOuterUser")
    var hasOuterUser: Boolean? = null
}
