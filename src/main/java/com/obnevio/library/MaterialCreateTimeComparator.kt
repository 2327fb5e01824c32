/*
 * Orders materials newest first: it compares o2 against o1, which reverses the natural createTime
 * order.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

class MaterialCreateTimeComparator : Comparator<Material> {
    override fun compare(o1: Material, o2: Material): Int {
        return compareValues(o2.createTime, o1.createTime)
    }
}
