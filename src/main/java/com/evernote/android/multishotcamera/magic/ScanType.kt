/*
 * Scan modes shown as tabs, each with its title string; EMPTY has no title.
 */
package com.evernote.android.multishotcamera.magic

import com.evernote.android.multishotcamera.R

enum class ScanType(val titleId: Int) {
    EMPTY(0),
    EXTRACT_TEXT(R.string.amsc_tab_extract_text),
    PHOTO(R.string.amsc_tab_photo),
    MORE(R.string.amsc_tab_more)
}
