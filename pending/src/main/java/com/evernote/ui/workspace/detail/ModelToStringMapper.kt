/*
 * Maps an l_2 event to the string form of the value d() returns.
 */
package com.evernote.ui.workspace.detail

import mh.l_2

internal object ModelToStringMapper: (l_2) -> String {
    override fun invoke(event: l_2): String = event.d().toString()
}
