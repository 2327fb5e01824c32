/*
 * Sorts favorites newest first, because p2's updateTime is compared against p1's.
 */
package com.obnevio.ralverix.view

import com.obnevio.ralverix.bean.FavoriteInfo

class UpdateTimeComparator : Comparator<FavoriteInfo> {

    override fun compare(p1: FavoriteInfo, p2: FavoriteInfo): Int {
        return compareValues(p2.updateTime, p1.updateTime)
    }
}
