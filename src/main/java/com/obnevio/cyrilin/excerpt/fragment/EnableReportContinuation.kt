/*
 * Shows the report entry fully opaque and enabled, if the binding has that view.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

private fun EMExcerptEditFragment.enableReport() {
    binding?.tvEntryReport?.run {
        alpha = 1f
        isEnabled = true
        visibility = View.VISIBLE
    }
}
