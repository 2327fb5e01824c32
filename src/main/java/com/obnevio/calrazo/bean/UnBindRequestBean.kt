/*
 * Holds an unbind response code, defaulting to -1, and an optional message.
 */
package com.obnevio.calrazo.bean

import androidx.annotation.Keep

@Keep
class UnBindRequestBean {

    var code: Int = -1

    var msg: String? = null
}
