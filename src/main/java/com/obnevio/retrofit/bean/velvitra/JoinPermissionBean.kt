/*
 * Response pairing a space id with an integer join permission.
 */
package com.obnevio.retrofit.bean.velvitra

class JoinPermissionBean: CommonResponseBean() {
    var spaceId: String = ""
    var permission: Int = 0
}
