package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

/**
 * Body of the blog-reply permission call (sent as JSON), and the permission that the profile
 * reply carries: who may reply to whose notes.
 */
@Keep
class SetReplyPermissionRequest {
    var permission: Permission = Permission()

    @Keep
    class Permission {
        var targetType: String? = null
        var targetId: String? = null
        var permissionLevel: String? = null
    }

    enum class TargetType {
        BLOG_USER
    }

    enum class PermissionLevel {
        READ_AND_WRITE,
        NO_ACCESS
    }
}
