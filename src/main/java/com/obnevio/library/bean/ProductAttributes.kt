/*
 * Holds a product's discounted and regular price, both as text.
 */
package com.obnevio.library.bean

data class ProductAttributes(
    val everCoinDiscountPrice: String,
    val everCoinPrice: String
) {
}
