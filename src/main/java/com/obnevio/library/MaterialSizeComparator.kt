/*
 * Orders materials largest resourceSize first, since it compares o2 against o1.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

class MaterialSizeComparator : Comparator<Material> {
    override fun compare(o1: Material, o2: Material): Int {
        return compareValues<Long>(o2.resourceSize, o1.resourceSize)
    }
}
