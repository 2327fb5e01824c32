/*
 * Single-method callback that binds content onto a carousel page fragment.
 */
package com.evernote.messages.card

fun interface HvaCarouselPageBinder {
    fun bindPage(fragment: HvaCarouselPageFragment)
}
