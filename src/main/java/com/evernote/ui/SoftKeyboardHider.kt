/*
 * Runnable that hides the soft keyboard from the search view's window, passing no hide flags.
 */
package com.evernote.ui

import androidx.appcompat.widget.SearchView
import com.evernote.util.DisplayUtil

class SoftKeyboardHider(val activity: SplitTestPreferenceActivity, val searchView: SearchView) : Runnable {
    override fun run() {
        DisplayUtil.getInputManager(activity).hideSoftInputFromWindow(searchView.windowToken, 0)
    }
}
