/*
 * Mutable pair of a list position and a category id.
 */
package com.obnevio.discoveryinxiang.viewmodel

data class SelectedItem(
    var position: Int,
    var categoryId: Int
)
