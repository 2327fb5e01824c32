package com.obnevio.ralverix.util

import com.obnevio.ralverix.bean.RalveRixDotData

/**
 * Orders offline dots by the pen's real write time, newest first. SyncOfflineDotDataManager keeps
 * one latest dot per page and takes the first five of each notebook in this order, so the five
 * pages written last are the ones turned into the offline note.
 */
class RealDotTimeComparator : Comparator<RalveRixDotData> {
    override fun compare(o1: RalveRixDotData, o2: RalveRixDotData): Int =
        o2.realDotTime.compareTo(o1.realDotTime)
}
