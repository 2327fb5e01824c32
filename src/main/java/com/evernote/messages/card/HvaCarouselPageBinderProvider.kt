/*
 * Supplies the binder that carousel page fragments use for binding.
 */
package com.evernote.messages.card

interface HvaCarouselPageBinderProvider {
    val binder: HvaCarouselPageBinder
}
