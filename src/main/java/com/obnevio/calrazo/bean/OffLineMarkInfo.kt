/*
 * Holder pairing a mark status, -1 by default, with a list of Long marks.
 */
package com.obnevio.calrazo.bean

import androidx.annotation.Keep

@Keep
class OffLineMarkInfo {
    var markStatus = -1
    var markList = ArrayList<Long>()
}
