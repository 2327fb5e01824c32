/*
 * Callback contract for reporting which option was picked for a given binding name.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.OptionsPopupOption

interface OptionsPopupListener {
    fun onOptionSelected(bindingName: String, option: OptionsPopupOption)
}
