package com.evernote.util

import android.view.View

/**
 * Sets only the bottom padding, keeping the other three.
 */
fun View.setPaddingBottom(bottom: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, bottom)
}
