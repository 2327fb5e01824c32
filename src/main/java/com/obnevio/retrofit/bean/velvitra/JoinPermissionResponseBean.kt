package com.obnevio.retrofit.bean.velvitra

/**
 * The join permission of the current user for a space: 0 verify the invite, 1 apply for permission,
 * 2 access locked.
 */
class JoinPermissionResponseBean : CommonResponseBean() {
    var joinPermission: Int = 0
}
