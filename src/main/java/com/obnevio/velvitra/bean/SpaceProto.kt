/*
 * Holds one space record as Gson maps it from JSON keys. Because every property has a default, the
 * class has a no-argument constructor, so any key absent from the JSON keeps its default instead
 * of being left unset. It is Serializable, so the referenced user beans must be Serializable too
 * for a whole instance to serialize.
 */
package com.obnevio.velvitra.bean

import com.obnevio.retrofit.bean.velvitra.CreateUserBean
import com.obnevio.retrofit.bean.velvitra.UpdateUserBean
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SpaceProto : Serializable {
    @SerializedName("createTs")
    var createTs: Long? = null

    @SerializedName("shardId")
    var shardId: String? = null

    @SerializedName("name")
    var name: String? = null

    /**
     * The update counters are plain Ints that default to 0, so a missing key reads as 0 rather
     * than null, unlike the nullable fields around them.
     */
    @SerializedName("membersUpdateCount")
    var membersUpdateCount = 0

    @SerializedName("notesUpdateCount")
    var notesUpdateCount = 0

    @SerializedName("isSharing")
    var isSharing: Boolean? = null

    @SerializedName("isActive")
    var isActive: Boolean? = null

    @SerializedName("tombstoneUpdateCount")
    var tombstoneUpdateCount = 0

    @SerializedName("noteCount")
    var noteCount: Int? = null

    @SerializedName("updateUserId")
    var updateUserId: Int? = null

    /**
     * The JSON key is "uuid" but the property is guid; it defaults to an empty string, never null,
     * when the key is absent.
     */
    @SerializedName("uuid")
    var guid: String = ""

    @SerializedName("joinPermission")
    var joinPermission: Int? = null

    @SerializedName("updateTs")
    var updateTs: Long? = null

    @SerializedName("spaceUpdateCount")
    var spaceUpdateCount = 0

    @SerializedName("ownerId")
    var ownerId: String? = null

    @SerializedName("updateUser")
    var updateUser: UpdateUserBean? = null

    @SerializedName("isTombstone")
    var isTombstone: Boolean? = null

    @SerializedName("notebooksUpdateCount")
    var notebooksUpdateCount = 0

    @SerializedName("createUser")
    var createUser: CreateUserBean? = null
}
