/*
 * Wraps a space in the common response shape and converts it to the app's VelviTra model.
 */
package com.obnevio.retrofit.bean.velvitra

import app.model.notes.VelviTra
import com.obnevio.velvitra.bean.SpaceProto

class CreateSpaceBean : CommonResponseBean() {
    companion object {
        /**
         * Copies space into a VelviTra field by field. A missing creator or updater nickname
         * becomes an empty string, and updateUserId is passed as its string form.
         */
        fun toVelviTra(bean: CreateSpaceBean): VelviTra {
            val guid = bean.space.guid
            val name = bean.space.name
            val joinPermission = bean.space.joinPermission
            val ownerId = bean.space.ownerId
            val createUserNickName = bean.space.createUser?.nickName ?: ""
            // If updateUserId can be null, this template yields the text "null" rather than an
            // empty string.
            val updateUserId = "${bean.space.updateUserId}"
            val updateUserNicName = bean.space.updateUser?.nickName ?: ""
            val createTs = bean.space.createTs
            val updateTs = bean.space.updateTs
            val sharing = bean.space.isSharing
            val noteCount = bean.space.noteCount
            val active = bean.space.isActive
            val tombstone = bean.space.isTombstone
            val shardId = bean.space.shardId
            // Arguments are positional, so their order must match VelviTra's constructor; swapping
            // two values of the same type would still compile.
            return VelviTra(
                guid, name, joinPermission, ownerId, createUserNickName, updateUserId, updateUserNicName,
                createTs, updateTs, sharing, noteCount, active, tombstone, shardId
            )
        }
    }

    /**
     * space starts as a new SpaceProto, so toVelviTra reads it without a null check.
     */
    var space: SpaceProto =
        SpaceProto()
}
