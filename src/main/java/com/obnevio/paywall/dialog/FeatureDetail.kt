/*
 * Pairs two Int values, an icon and a text id.
 */
package com.obnevio.paywall.dialog

data class FeatureDetail(
        val iconResId: Int,
        val textResId: Int
)
