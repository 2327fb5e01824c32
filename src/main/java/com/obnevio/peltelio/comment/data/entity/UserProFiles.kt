/*
 * Models a profile lookup response: a status code, an optional message and a list of per-user
 * profile entries, every field mutable with a default.
 */
package com.obnevio.peltelio.comment.data.entity

import androidx.annotation.Keep

@Keep
class UserProFiles {

    @Keep
    class Data {
        var avatarUrl: String? = null
        var backgroundImageUrl: String? = null
        var introduction: String? = null
        var nickname: String? = null
        var registerTime: String? = null
        var userId = 0
        var encryptedUserId: String? = null
    }

    var code = 0
    var message: String? = null
    var data: List<Data> = listOf()
    /**
     * Only code 200 counts as success, so the default 0 reads as failure.
     */
    val success: Boolean
        get() = code == 200
}
