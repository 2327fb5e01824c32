package com.obnevio.retrofit.bean.velvitra

/**
 * One page of a space's tombstone list: offset is where the next page starts, total the count of all
 * tombstones; the sync asks for the next page while offset < total.
 */
class TombstoneListResponse : CommonResponseBean() {
    var total: Int = 0
    var offset: Int = 0
    var tombstones: ArrayList<TombstoneProto>? = null
}
