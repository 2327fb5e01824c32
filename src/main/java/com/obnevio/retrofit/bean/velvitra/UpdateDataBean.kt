package com.obnevio.retrofit.bean.velvitra

import com.obnevio.velvitra.bean.SpaceProto

/**
 * The server's answer to a change in a shared space: the space as it now stands and the
 * notebooks, note metadata, members and tombstones that changed with it. A part the answer does
 * not carry stays null.
 */
class UpdateDataBean : CommonResponseBean() {
    var space: SpaceProto? = null
    var notebooks: ArrayList<NoteBookBean>? = null
    var notes: ArrayList<NoteProto>? = null
    var members: ArrayList<MemberBean>? = null
    var tombstones: ArrayList<TombstoneProto>? = null
}
