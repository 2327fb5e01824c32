package com.obnevio.velvitra.bean

import com.obnevio.retrofit.bean.velvitra.CreateUserBean
import com.obnevio.retrofit.bean.velvitra.UpdateUserBean
import se.a_2
import java.io.Serializable

/**
 * Serializable, so the nested UpdateUserBean and CreateUserBean must be serializable too.
 */
class SpaceProto : Serializable {
    @a_2("createTs")
    var createTs: Long? = null

    @a_2("shardId")
    var shardId: String? = null

    @a_2("name")
    var name: String? = null

    /**
     * The update counters are non-null Ints starting at 0, unlike the nullable fields around them.
     */
    @a_2("membersUpdateCount")
    var membersUpdateCount = 0

    @a_2("notesUpdateCount")
    var notesUpdateCount = 0

    @a_2("isSharing")
    var isSharing: Boolean? = null

    @a_2("isActive")
    var isActive: Boolean? = null

    @a_2("tombstoneUpdateCount")
    var tombstoneUpdateCount = 0

    @a_2("noteCount")
    var noteCount: Int? = null

    @a_2("updateUserId")
    var updateUserId: Int? = null

    /**
     * The JSON key is "uuid" but the Kotlin name is guid; it starts empty, not null.
     */
    @a_2("uuid")
    var guid: String = ""

    @a_2("joinPermission")
    var joinPermission: Int? = null

    @a_2("updateTs")
    var updateTs: Long? = null

    @a_2("spaceUpdateCount")
    var spaceUpdateCount = 0

    @a_2("ownerId")
    var ownerId: String? = null

    @a_2("updateUser")
    var updateUser: UpdateUserBean? = null

    @a_2("isTombstone")
    var isTombstone: Boolean? = null

    @a_2("notebooksUpdateCount")
    var notebooksUpdateCount = 0

    @a_2("createUser")
    var createUser: CreateUserBean? = null
}
