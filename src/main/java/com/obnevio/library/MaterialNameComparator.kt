/*
 * Orders materials by name ascending, using String's case-sensitive natural ordering.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

class MaterialNameComparator : Comparator<Material> {
    override fun compare(o1: Material, o2: Material): Int {
        return compareValues<String>(o1.name, o2.name)
    }
}
