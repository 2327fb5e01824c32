/*
 * Contract for code that acts on a SplitTestPreferenceActivity passed to visit.
 */
package com.evernote.ui

interface SplitTestPreferenceActivityVisitor {
    fun visit(act: com.evernote.ui.SplitTestPreferenceActivity)
}
