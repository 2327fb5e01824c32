package com.obnevio.retrofit.bean.velvitra

import app.model.notes.VelviTra
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.velvitra.bean.SpaceProto

/**
 * The list of shared spaces the server returns, with the paywall data and notebook limit that go
 * with them and the account's monolith usn.
 */
class SpaceBean : CommonResponseBean() {
    var space: ArrayList<SpaceProto> = arrayListOf()
    var payWalls: PayWalls? = null
    var notebookLimit: Int = 0
    var monolithUsn: Int? = null

    companion object {
        /**
         * Copies a space into a VelviTra field by field. A missing creator or updater nickname
         * becomes an empty string, and updateUserId is passed as its string form.
         */
        fun toVelviTra(space: SpaceProto): VelviTra = VelviTra(
            space.guid, space.name, space.joinPermission, space.ownerId,
            space.createUser?.nickName ?: "", "${space.updateUserId}", space.updateUser?.nickName ?: "",
            space.createTs, space.updateTs, space.isSharing, space.noteCount, space.isActive,
            space.isTombstone, space.shardId
        )

        /** Every space of the bean, in order. */
        fun toVelviTraList(bean: SpaceBean): ArrayList<VelviTra> = bean.space.mapTo(ArrayList()) { toVelviTra(it) }
    }
}
