/*
 * Orders MaterialVip items by id, largest first; null items and null ids sort last.
 */
package com.obnevio.mine.fragment

import com.obnevio.material.vip.common.bean.MaterialVip

class VipIdComparator<T : Any> : Comparator<MaterialVip<T>> {
    override fun compare(o1: MaterialVip<T>?, o2: MaterialVip<T>?): Int =
        compareValues(o2?.id, o1?.id)
}
