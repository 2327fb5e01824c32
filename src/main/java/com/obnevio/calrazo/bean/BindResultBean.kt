/*
 * Holds a bind outcome: code defaults to -1, plus message and times.
 */
package com.obnevio.calrazo.bean

import androidx.annotation.Keep

@Keep
class BindResultBean {
    var code: Int = -1

    var msg: String? = null

    var expireTime: String? = null

    var activeTime: String? = null
}
