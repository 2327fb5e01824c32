/*
 * Orders items by Material.resourceSize, smallest first; an argument that is not a Material fails
 * the cast with ClassCastException.
 */
package com.obnevio.library.http

import com.obnevio.library.bean.Material

class MaterialSizeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T) = compareValues((o1 as Material).resourceSize, (o2 as Material).resourceSize)
}
