/*
 * Models the membership reply; success() is true only for code 200, so a null code counts as
 * failure.
 */
package com.obnevio.membership.entity

import androidx.annotation.Keep

@Keep
data class MembershipResponseInfo(
    var code: Int?,
    var data: MemberShipListData?,
    var message: String?

) {
    fun success(): Boolean {
        return code == 200
    }
}
