package com.obnevio.ralverix.connect.guide

import com.obnevio.R

/**
 * The pen feature's fixed pictures and names:
 * - [icons] and [names], paired by index, one per pen model in [RalveRixCodeType] order (the type
 *   picker lists them; guide pages of the sample notebook take the picture at their page index);
 * - [getBackgroundResIds], the printed page backgrounds of the B5 notebook by page index;
 * - [DEFAULT_CODE], the cover code of a cover that belongs to no partner product (cover list
 *   sends no event for it), and [DEFAULT_ZERO], the first pen type index.
 */
object RalveRixAssets {

    const val DEFAULT_CODE = 0

    const val DEFAULT_ZERO = 0

    @JvmStatic
    val icons: List<Int> = RalveRixCodeType.values().map { iconOf(it) }

    @JvmStatic
    val names: List<String> = RalveRixCodeType.values().map { nameOf(it) }

    private val b5Backgrounds = listOf<Int>(
        R.drawable.ralverix_b5_page_title,
        R.drawable.ralverix_b5_page_ruled
    )

    @JvmStatic
    fun getBackgroundResIds(): List<Int> = b5Backgrounds

    private fun iconOf(type: RalveRixCodeType): Int = when (type) {
        RalveRixCodeType.CODE_TYPE_LITE -> R.drawable.ic_ralverix_pen_lite
        RalveRixCodeType.CODE_TYPE_NEO -> R.drawable.ic_ralverix_pen_neo
        RalveRixCodeType.CODE_TYPE_EVER_PEN -> R.drawable.ic_ralverix_pen_ever
        RalveRixCodeType.CODE_TYPE_SLIM -> R.drawable.ic_ralverix_pen_slim
    }

    // The model names RalveRixBLService reads from the pen (130-T41A, 130-T41, YX-201, V8L), as sold
    private fun nameOf(type: RalveRixCodeType): String = when (type) {
        RalveRixCodeType.CODE_TYPE_LITE -> "Smart Pen Lite"
        RalveRixCodeType.CODE_TYPE_NEO -> "Smart Pen Neo"
        RalveRixCodeType.CODE_TYPE_EVER_PEN -> "Ever Pen"
        RalveRixCodeType.CODE_TYPE_SLIM -> "Smart Pen Slim"
    }
}
