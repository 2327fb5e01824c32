/*
 * Matches item models whose mac string equals the MAC given at construction.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.home.model.EMItemModel

class MacMatchPredicate(private val deleteMac: String) : (EMItemModel) -> Boolean {

    override fun invoke(it: EMItemModel): Boolean = it.mac == deleteMac
}
