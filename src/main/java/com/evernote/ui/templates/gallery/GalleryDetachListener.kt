/*
 * Ends the global template preview when the gallery's WebView leaves its window.
 */
package com.evernote.ui.templates.gallery

import android.view.View
import app.preview.GlobalTemplateCacheHolder

class GalleryDetachListener(private val thisRef: TemplateGalleryFragment)
    : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    /**
     * The listener unregisters itself, so the preview is finished once per registration.
     */
    override fun onViewDetachedFromWindow(v: View) {
        GlobalTemplateCacheHolder.finishPreview()
        thisRef.webView.removeOnAttachStateChangeListener(this)
    }
}
