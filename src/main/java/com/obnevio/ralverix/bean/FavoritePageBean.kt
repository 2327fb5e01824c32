/*
 * Serializable page record whose type starts at -1 and whose pages list starts empty rather than
 * null.
 */
package com.obnevio.ralverix.bean

import java.io.Serializable

class FavoritePageBean() : Serializable {

    var favoriteGuid: String = ""
    var oriPageNumber: Int = 0
    var degreeRotation: Int = 0
    var pageGuid: String = ""
    var type = -1
    var isDelete = false

    var pages: ArrayList<RalveRixDotData> = ArrayList()
}
