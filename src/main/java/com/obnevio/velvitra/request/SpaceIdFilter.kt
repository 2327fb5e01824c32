/*
 * Predicate that keeps a space entry only when its spaceId equals one of the given IDs, so an
 * empty ID array rejects every entry.
 */
package com.obnevio.velvitra.request

import app.functional.UnaryFunction
import com.obnevio.velvitra.request.SpaceUpdateCache as BaseVelviTraRequestManager

internal class SpaceIdFilter(private val spaceIds: Array<out String>) :
        UnaryFunction<BaseVelviTraRequestManager.SpaceList.SpaceEntry, Boolean> {
    override fun invoke(it: BaseVelviTraRequestManager.SpaceList.SpaceEntry): Boolean {
        return it.spaceId in spaceIds
    }
}
